/*
 * Shows a list of ringtone songs read from the Firebase Realtime Database, plus nine category
 * labels that each open a category screen. onCreate wires the views and calls getMusic for the
 * "love" node. getMusic fills the list that MusicDownloadAdapter displays, and onDestroy detaches
 * the listeners kept in the reference, valueListener and childListener fields. A
 * storage-permission flow uses request code 3: checkPermisson asks for two permissions, and
 * onRequestPermissionsResult calls writeFileToStorage for granted results, which copies a bundled
 * watermark image into internal storage. A banner ad and an offline dialog are also set up here.
 */
package com.briderio.videostatusmaker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briderio.videostatusmaker.adapter.MusicDownloadAdapter;
import com.briderio.videostatusmaker.model.Song;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.AppUtils.LoadingDialog;
import com.briderio.videostatusmaker.util.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class RingToneActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTitle;
    private Toolbar toolbar;
    private Activity activity;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private MusicDownloadAdapter adapter;
    /**
     * Handed to MusicDownloadAdapter in onCreate; getMusic clears it, the child listener appends
     * Song objects to it, and each append is followed by notifyDataSetChanged.
     */
    private ArrayList<Song> list = new ArrayList<>();
    /**
     * Node and listeners of the latest getMusic call, kept so onDestroy can detach them; each
     * getMusic call overwrites all three.
     */
    private DatabaseReference reference;
    private ValueEventListener valueListener;
    private ChildEventListener childListener;
    private Song mData;
    private LoadingDialog loader;
    private TextView mLove, mKrishna, mFriendship, mTelugu, mKannada, mTamil, mMalayalam, mPunjabi, mGujarati;
    private String musicPath;
    private ProgressBar prb_download_progress;


    private AlertDialog.Builder alert;
    private Dialog dialog;

    /**
     * Builds a non-cancelable dialog from offline_dialog, so back presses and outside taps do not
     * close it. Its skip button closes it only while AppUtils.isConnectedToNetwork reports a
     * connection, so taps made while offline leave it open.
     */
    private void showOfflineDialog() {
        alert = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.offline_dialog, null, false);
        Button btn_skip = view.findViewById(R.id.btn_skip);
        alert.setView(view);
        alert.setCancelable(false);
        dialog = alert.create();
        // A transparent window background means only the inflated layout's own background shows,
        // not the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        btn_skip.setOnClickListener(v -> {
            if (AppUtils.isConnectedToNetwork(activity)) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private AdView mAdView;

    //load Google banner ads
    private void loadGGLBanner() {

        // Any exception from finding the ad view or loading the ad is logged under GGL_ADS_banner,
        // and onCreate carries on without an ad.
        try {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Every callback in this listener is empty, so ad events do not change the screen.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdClicked() {

                }
            });
        } catch (Exception e) {
            Log.d("GGL_ADS_banner", "..Exception.." + e.getMessage());

        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_tone);
        // Must run after setContentView, because it looks up R.id.adView in the inflated layout.
        loadGGLBanner();

        // activity has to be set before getMusic runs, since getMusic passes it to the loading
        // dialog.
        activity = RingToneActivity.this;
        loader = new LoadingDialog();
        mTitle = findViewById(R.id.mTitle);
        mTitle.setText("Select Song");
        //toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_black));
        setSupportActionBar(toolbar);
        // requireNonNull throws if setSupportActionBar did not install an action bar; the up arrow
        // shown here is handled by onSupportNavigateUp.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();

        layoutManager = new LinearLayoutManager(activity);
        adapter = new MusicDownloadAdapter(activity, list);
        mLove = findViewById(R.id.mLove);
        mKrishna = findViewById(R.id.mKrishna);
        mFriendship = findViewById(R.id.mFriendship);
        mTelugu = findViewById(R.id.mTelugu);
        mKannada = findViewById(R.id.mKannada);
        mTamil = findViewById(R.id.mTamil);
        mMalayalam = findViewById(R.id.mMalayalam);
        mPunjabi = findViewById(R.id.mPunjabi);
        mGujarati = findViewById(R.id.mGujarati);
        mLove.setOnClickListener(this);
        mKrishna.setOnClickListener(this);
        mFriendship.setOnClickListener(this);
        mTelugu.setOnClickListener(this);
        mKannada.setOnClickListener(this);
        mTamil.setOnClickListener(this);
        mMalayalam.setOnClickListener(this);
        mPunjabi.setOnClickListener(this);
        mGujarati.setOnClickListener(this);

        // The adapter already holds list, so songs that arrive before setAdapter below still
        // appear once the RecyclerView is attached.
        getMusic("love");
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Detaches both listeners so Firebase callbacks no longer dismiss the loader or refresh
        // the adapter after the activity is destroyed.
        reference.removeEventListener(valueListener);
        reference.removeEventListener(childListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Replaces the list contents with the children stored under "audio/<musicItem>". For example,
     * "love" reads "audio/love". The loading dialog closes when the value callback fires or the
     * read is cancelled. Each child is converted to a Song and appended in the order it arrives,
     * and every addition refreshes the whole adapter. Errors thrown while attaching the listeners
     * are only logged.
     */
    public void getMusic(String musicItem) {
        try {
            list.clear();
            reference = FirebaseDatabase.getInstance().getReference().child("audio/" + musicItem);
            loader.ShowDialog(activity);
            // The value listener stays attached, so the loader dismissal also runs on each later
            // change to the node, not only on the first load.
            valueListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    loader.DismissDialog(activity);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    loader.DismissDialog(activity);
                }
            });
            childListener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    list.add(dataSnapshot.getValue(Song.class));
                    adapter.notifyDataSetChanged();
                }

                // Changes, removals and moves of existing children are ignored, so the list only
                // grows while this listener is attached.
                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            Log.d("HB_TAG_Music_Data_Fatch", "some kind of error");
        }
    }

    @Override
    public void onClick(View view) {
        // Both intents are built on every click, and only the one for the tapped label is started.
        // TAG carries the lower-case key and TITLE the display text. For example, tapping mKrishna
        // starts GGLRingtonCategoryActivity with TAG "krishna" and TITLE "Krishna", while tapping
        // mLove starts FBRingtonCategoryActivity with TAG "love". A view whose id matches no case
        // starts nothing.
        Intent ggl_category = new Intent(activity, GGLRingtonCategoryActivity.class);
        Intent fb_category = new Intent(activity, FBRingtonCategoryActivity.class);
        switch (view.getId()) {
            case R.id.mLove:
                fb_category.putExtra("TAG", "love");
                fb_category.putExtra("TITLE", "Love");
                startActivity(fb_category);
                break;
            case R.id.mKrishna:
                ggl_category.putExtra("TAG", "krishna");
                ggl_category.putExtra("TITLE", "Krishna");
                startActivity(ggl_category);
                break;
            case R.id.mFriendship:
                fb_category.putExtra("TAG", "friendship");
                fb_category.putExtra("TITLE", "FriendShip");
                startActivity(fb_category);
                break;
            case R.id.mTelugu:
                ggl_category.putExtra("TAG", "telugu");
                ggl_category.putExtra("TITLE", "Telugu");
                startActivity(ggl_category);
                break;
            case R.id.mKannada:
                fb_category.putExtra("TAG", "kannada");
                fb_category.putExtra("TITLE", "Kannada");
                startActivity(fb_category);
                break;
            case R.id.mTamil:
                ggl_category.putExtra("TAG", "tamil");
                ggl_category.putExtra("TITLE", "Tamil");
                startActivity(ggl_category);
                break;
            case R.id.mMalayalam:
                fb_category.putExtra("TAG", "malayalam");
                fb_category.putExtra("TITLE", "Malayalam");
                startActivity(fb_category);
                break;
            case R.id.mPunjabi:
                ggl_category.putExtra("TAG", "punjabi");
                ggl_category.putExtra("TITLE", "Punjabi");
                startActivity(ggl_category);
                break;
            case R.id.mGujarati:
                fb_category.putExtra("TAG", "gujarati");
                fb_category.putExtra("TITLE", "Gujarati");
                startActivity(fb_category);
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 is handled here, the code that checkPermisson passes when it asks
        // for permissions.
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                // Results are checked in order, and each granted entry before the first denial
                // triggers a copy attempt. Repeat calls return early once watermark.png exists.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // The rationale dialog appears only on Android 6.0 and later, and only when
                    // the system reports that a rationale should be shown for this permission.
                    // After a "don't ask again" denial it reports false, so no dialog appears. The
                    // Allow button opens the app's settings through PermissionUtils.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            new AlertDialog.Builder(RingToneActivity.this).setTitle("Permmission Alert").setMessage("Please Give Permmission To Access Files").setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtils.goToAppSettings(activity);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    }
                    // stop at the first denied permission
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The KitKat check matches the @TargetApi level declared on
                    // writeFileToStorage.
                    writeFileToStorage();
                }
            }
        }
    }

    /**
     * For example, if getFilesDir() is /x/files, this returns /x/files/watermark.png;
     * writeFileToStorage both checks for and writes this path.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/" + "watermark.png";
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void writeFileToStorage() {
        // The files directory and its Music and Theme subfolders are created before the existence
        // check below, so this happens on every call, even when the watermark is already present.
        File dir = new File(getFilesDir().getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdir();
        }
        File musicDir = new File(String.valueOf(dir) + File.separator + "Music");
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }
        File themeDir = new File(String.valueOf(dir) + File.separator + "Theme");
        if (!themeDir.exists()) {
            themeDir.mkdir();
        }
        AssetManager assetManager = getApplicationContext().getAssets();
        File outPutFile = new File(getFilePath());
        if (outPutFile.exists()) {
            return;
        }
        // AppUtils.createInternalDirs runs only on calls that go on to copy the asset.
        AppUtils.createInternalDirs(getApplicationContext());
        // copy the bundled watermark asset into internal storage
        try (InputStream in = assetManager.open("watermark.png");
             OutputStream out = new FileOutputStream(getFilePath())) {
            // The buffer size comes from in.available(), the asset stream's estimate of how many
            // bytes can be read without blocking.
            byte[] buffer = new byte[in.available()];
            int read;
            // Reads until end of stream, so a file larger than one buffer is still written in
            // full. A failed copy is only printed, not reported to the caller, and its partial
            // file is removed so a later call copies again.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
            outPutFile.delete();
        }
    }

    /**
     * Requests both entries of PermissionUtils.permmisson with code 3 when either one is missing,
     * and the outcome arrives later in onRequestPermissionsResult. It returns true whether or not
     * a request was made, so the return value does not tell whether the permissions are held.
     */
    public Boolean checkPermisson() {
        if (!PermissionUtils.hasPermission(activity, PermissionUtils.permmisson[0]) || !PermissionUtils.hasPermission(activity, PermissionUtils.permmisson[1])) {
            PermissionUtils.requestPermissions(activity, PermissionUtils.permmisson, 3);

        }
        return true;
    }
}
