/*
 * Shows the songs of one category, read from the Firebase Realtime Database node audio/<TAG>, in a
 * RecyclerView, with a Facebook banner and a Google interstitial around it. onCreate loads both
 * ads, sets up the toolbar and binds the shared song list to MusicDownloadAdapter, then calls
 * getMusic when the launching intent has extras. In getMusic, a child listener appends each song
 * to the list, and a value listener closes the loading dialog; onDestroy detaches both listeners
 * from the same reference. Separately, granted permission results copy the bundled watermark.png
 * asset into the app's private files directory.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briderio.videostatusmaker.adapter.MusicDownloadAdapter;
import com.briderio.videostatusmaker.model.Song;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class GGLRingtonCategoryActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private DatabaseReference reference;
    private ValueEventListener valueListener;
    private ChildEventListener childListener;
    private LinearLayoutManager layoutManager;
    private AdView adView;
    private RecyclerView mRecyclerView;
    private RelativeLayout mAdvertisement;
    private TextView mTitle;
    /**
     * Shared with the adapter built in onCreate: getMusic clears and fills this same instance, and
     * notifyDataSetChanged makes the adapter redraw from it.
     */
    private ArrayList<Song> list = new ArrayList<>();
    private MusicDownloadAdapter adapter;
    private AlertDialog.Builder alert;
    private Dialog dialog;
    private String musicPath;
    private Song mData;
    private Toolbar toolbar;
    private Activity activity;
    private AppUtils.LoadingDialog loader;

    /**
     * Builds a non-cancelable dialog from offline_dialog whose skip button closes it only once
     * AppUtils reports a network connection; a tap while offline leaves it open. The builder and
     * dialog are kept in fields.
     */
    private void showOfflineDialog() {
        alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View alertLayout = inflater.inflate(R.layout.offline_dialog, null, false);
        Button btnSkip = (Button) alertLayout.findViewById(R.id.btn_skip);
        alert.setView(alertLayout);
        alert.setCancelable(false);
        dialog = alert.create();
        // Makes the dialog window's own background transparent, so only the offline_dialog layout
        // is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnSkip.setOnClickListener(v -> {
            if (AppUtils.isConnectedToNetwork(activity)) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds a 50dp-high Facebook banner, placed by the FB_Banner string resource, into the
     * Advertisement container and starts loading it; every listener callback is empty, so load
     * errors pass silently. An exception during setup is logged under Sugg_Banner instead of
     * stopping onCreate.
     */
    private void loadBanner() {
        try {
            adView = new AdView(this, getResources().getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
            mAdvertisement = findViewById(R.id.Advertisement);
            mAdvertisement.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            adView.loadAd();
        } catch (Exception e) {
            Log.d("Sugg_Banner", e.getMessage());
        }

    }

    /**
     * Requests a Google interstitial for the ggl_Interstitital_ads unit and shows it as soon as
     * onAdLoaded fires, so it appears over this screen without any user action; setup exceptions
     * are logged under AdsException.
     */
    private void loadGGLInterstitial() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.ggl_Interstitital_ads));
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(request);
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {

                }
            });

        } catch (Exception e) {
            Log.d("AdsException", e.getMessage());
        }
    }

    /**
     * Makes sure the Music and Theme folders exist under the app's private files directory, then
     * copies the bundled watermark.png asset to getFilePath. If that file already exists, the
     * method returns right after the folder checks, so repeated calls do no copying.
     */
    private void writeFileToStorage() {
        File appDir = new File(getFilesDir().getAbsolutePath());

        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File musicDirectory = new File(appDir + File.separator + "Music");
        if (!musicDirectory.exists()) {
            musicDirectory.mkdir();
        }
        File themeDirectory = new File(appDir + File.separator + "Theme");
        if (!themeDirectory.exists()) {
            themeDirectory.mkdir();
        }

        AssetManager assetManager = getApplicationContext().getAssets();
        File newFile = new File(getFilePath());
        if (newFile.exists()) {
            return;
        }
        AppUtils.createInternalDirs(getApplicationContext());
        // try-with-resources closes both streams, even when a read or write fails, before the
        // catch blocks run.
        try (final InputStream in = assetManager.open("watermark.png");
             OutputStream out = new FileOutputStream(getFilePath())) {
            // The buffer is sized to the asset's available byte count, so a fully available asset
            // is copied in one read; the loop writes only the count actually read each time.
            byte[] buffer = new byte[in.available()];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            // A partial copy is removed, so the existence check above lets a later call copy again.
            newFile.delete();
        }
    }

    /**
     * Asks for both permissions in PermissionUtils.permmisson, with request code 3, when either
     * one is missing; the answer arrives later in onRequestPermissionsResult. It returns TRUE in
     * every case, so the value does not tell whether access is granted.
     */
    public Boolean checkPermisson() {
        if (!PermissionUtils.hasPermission(activity, PermissionUtils.permmisson[0]) ||
                !PermissionUtils.hasPermission(activity, PermissionUtils.permmisson[1])) {
            PermissionUtils.requestPermissions(activity, PermissionUtils.permmisson, 3);
        }

        return Boolean.TRUE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 3, the code used by checkPermisson, are handled.
        if (requestCode == 3) {
            // Results are checked in order. Each granted entry before the first denial calls
            // writeFileToStorage, and the first denial ends the loop. Example: [GRANTED, DENIED]
            // copies once, then handles the denial; [GRANTED, GRANTED] calls the copy twice, and
            // the second call returns at the existence check.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The explanation dialog appears only when the system says a rationale
                        // should be shown; otherwise a denial brings up no dialog.
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            new AlertDialog.Builder(GGLRingtonCategoryActivity.this).setTitle("Permmission Alert")
                                    .setMessage("Please Give Permmission To Access Files")
                                    .setPositiveButton("Allow", (dialog, which) -> {
                                        PermissionUtils.goToAppSettings(GGLRingtonCategoryActivity.this.activity);
                                    })
                                    .setNegativeButton("Cancel", (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .create()
                                    .show();
                        }
                    }
                    break;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    writeFileToStorage();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gglrington_category);
        loadBanner();
        loadGGLInterstitial();
        // activity is assigned only after the ad loaders, which use this directly. The later
        // helpers here use activity, so it must be set before getMusic runs.
        activity = this;
        loader = new AppUtils.LoadingDialog();
        mTitle = findViewById(R.id.mTitle);
        mTitle.setText("Select Song");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_black));
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the toolbar did not become the action bar; the up arrow
        // enabled here is handled by onSupportNavigateUp.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();
        layoutManager = new LinearLayoutManager(activity);
        adapter = new MusicDownloadAdapter(activity, list);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);


        // Without extras, the title stays Select Song and nothing is loaded. With extras, a
        // missing TITLE shows as the text null, and TAG picks the database node; for example, TAG
        // love reads audio/love.
        if (getIntent().getExtras() != null) {
            mTitle.setText("" + getIntent().getExtras().getString("TITLE"));
            getMusic(getIntent().getExtras().getString("TAG"));
        }

    }

    /**
     * Single source for the watermark location, used by writeFileToStorage both for the existence
     * check and as the copy target.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/watermark.png";
    }

    /**
     * Clears the current list, shows the loading dialog and attaches two listeners to audio/<TAG>.
     * The listeners are kept in fields so onDestroy can remove them from the same reference.
     */
    public void getMusic(String TAG) {
        try {
            list.clear();
            reference = FirebaseDatabase.getInstance().getReference().child("audio/" + TAG);
            loader.ShowDialog(activity);

            valueListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The loading dialog shown above is dismissed here, once the category data has
                    // arrived, or in onCancelled when the read is refused.
                    loader.DismissDialog(activity);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    loader.DismissDialog(activity);
                }
            });

            // onChildAdded runs once for each child already under the node and again for each
            // later addition, appending one Song per child in arrival order. Changes, removals and
            // moves leave the list as it is.
            childListener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    list.add(dataSnapshot.getValue(Song.class));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            // Any failure while setting up the read is logged with a fixed message, not the
            // exception's own text.
            Log.d("HB_TAG_Music_Data_Fatch", "" + "some kind of error");
        }
    }

    @Override
    protected void onDestroy() {
        // reference is set only by getMusic, so an activity opened without extras skips the
        // removal.
        if (reference != null) {
            reference.removeEventListener(valueListener);
            reference.removeEventListener(childListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button, and returning true marks the event
        // handled.
        onBackPressed();
        return true;
    }
}
