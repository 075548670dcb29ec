/*
 * Shows four share buttons and a Google interstitial ad. Each button sends a fixed text with this
 * app's store link, either to one named app package or through the system chooser. onCreate shows
 * the loading dialog, starts the ad load and wires the buttons to onClick. Every share first goes
 * through checkPermisson. When permission is held, and on API 19 and up, it makes sure the Music
 * and Theme folders and a copy of the watermark.png asset exist in internal storage. When
 * permission is missing, the answer arrives in onRequestPermissionsResult, which runs the same
 * copy or offers an app-settings dialog.
 */
package com.briderio.videostatusmaker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bound in onCreate. onClick tells the buttons apart by view id, not by these references.
     */
    ImageView iv_fb;
    ImageView iv_insta;
    ImageView iv_more;
    ImageView iv_whatsapp;
    /**
     * Created in onCreate before loadGGLInterstitial runs, because that method calls ShowDialog on
     * it straight away.
     */
    private AppUtils.LoadingDialog loader;
    private InterstitialAd mInterstitialAd;
    Toolbar toolbar;

    /**
     * Creates the Music and Theme folders under the files dir when absent, then copies the
     * watermark asset unless the target already exists. It is called from checkPermisson on every
     * share click and from each granted permission result, so it runs often, and the exists checks
     * make repeat calls do nothing. mkdir is enough because the parent files dir is checked first.
     */
    private void writeFileToStorage() {
        File file = new File(getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            file.mkdir();
        }
        // Concatenating the File uses its path string, giving <filesDir>/Music.
        File musicDir = new File(file + File.separator + "Music");
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }
        File themeDir = new File(file + File.separator + "Theme");
        if (!themeDir.exists()) {
            themeDir.mkdir();
        }
        AssetManager assets = getApplicationContext().getAssets();
        // This check comes after the folder steps, so the folders are still created when the
        // watermark is already present.
        if (new File(getFilePath()).exists()) {
            return;
        }
        AppUtils.createInternalDirs(getApplicationContext());
        // Copy the bundled watermark asset into internal storage
        try (InputStream in = assets.open("watermark.png");
             OutputStream out = new FileOutputStream(getFilePath())) {
            // The buffer is sized from available(), and the loop keeps reading until read returns
            // -1 instead of trusting a single read.
            byte[] buffer = new byte[in.available()];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            // Reached when the asset or the output file cannot be opened, before any byte is
            // written, so there is no partial file to delete.
            e.printStackTrace();
        } catch (IOException e) {
            // A copy cut short is removed, so the exists() check above copies it again next time.
            new File(getFilePath()).delete();
            e.printStackTrace();
        }
    }

    /**
     * The loader stays visible until the listener reports a load or a failure, and both callbacks
     * dismiss it. Exceptions while setting up the ad are only logged.
     */
    private void loadGGLInterstitial() {
        try {
            this.loader.ShowDialog(this);
            this.mInterstitialAd = new InterstitialAd(this);
            this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.ggl_Interstitital_ads));
            this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClicked() {
                }

                @Override
                public final void onAdClosed() {
                }

                @Override
                public final void onAdFailedToLoad(int i) {
                    ShareActivity.this.loader.DismissDialog(ShareActivity.this);
                }

                @Override
                public final void onAdLeftApplication() {
                }

                @Override
                public final void onAdLoaded() {
                    // The ad is shown only while the activity is alive, for example not after the
                    // user has backed out. The loader is dismissed in both cases.
                    if (!isFinishing() && !isDestroyed()) {
                        ShareActivity.this.mInterstitialAd.show();
                    }
                    ShareActivity.this.loader.DismissDialog(ShareActivity.this);
                }

                @Override
                public final void onAdOpened() {
                }
            });
        } catch (Exception e) {
            Log.d("AdsException", e.getMessage());
        }
    }

    /**
     * Returns true only when both entries of PermissionUtils.permmisson are already held, after
     * the grant's work (no result arrives then). Otherwise it starts the system request with
     * code 3 and returns false. The click that triggered the check is then dropped, and the user
     * has to tap again after granting.
     */
    public Boolean checkPermisson() {
        // Indices 0 and 1 of PermissionUtils.permmisson must exist. The whole array is passed to
        // the request below.
        if (PermissionUtils.hasPermission(this, PermissionUtils.permmisson[0]) && PermissionUtils.hasPermission(this, PermissionUtils.permmisson[1])) {
            // Below API 19 the method still returns true, but no folders or watermark are set up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writeFileToStorage();
            }
            return true;
        }
        PermissionUtils.requestPermissions(this, PermissionUtils.permmisson, 3);
        return false;
    }

    /**
     * The single path used by writeFileToStorage for the existence check, the copy target and the
     * removal after a failed copy.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/watermark.png";
    }

    @Override
    public void onClick(View view) {
        // Replaces the process VM policy with one built from an empty builder, which clears any
        // detections set earlier, before an intent is started.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        Context applicationContext;
        String toastText;
        // iv_more goes to the chooser branch below. The three other ids each target one package
        // and reach the Toast only when that app is missing.
        int id = view.getId();
        if (id != R.id.iv_more) {
            switch (id) {
                case R.id.iv_fb:
                    if (checkPermisson()) {
                        // The text ends in "?id=" followed by getPackageName(), so the link always
                        // points to this app's own store page.
                        String shareText = "Download Now WaveMusic Video Status Maker:\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                        intent.setType("text/*");
                        // setPackage limits resolution to that single app. If it is not installed,
                        // startActivity throws ActivityNotFoundException, which is caught below.
                        intent.setPackage("com.facebook.katana");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        try {
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            applicationContext = getApplicationContext();
                            toastText = "facebook not installed";
                            // break leaves the switch and reaches the Toast with the context and
                            // the message set.
                            break;
                        }
                    } else {
                        return;
                    }
                case R.id.iv_insta:
                    if (checkPermisson()) {
                        String shareText = "Download Now WaveMusic Video Status Maker:\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                        intent.setType("text/*");
                        intent.setPackage("com.instagram.android");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        try {
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            applicationContext = getApplicationContext();
                            toastText = "instagram not installed";
                            break;
                        }
                    } else {
                        return;
                    }
                case R.id.iv_whatsapp:
                    if (checkPermisson()) {
                        String shareText = "Download Now WaveMusic Video Status Maker:\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                        intent.setType("text/*");
                        intent.setPackage("com.whatsapp");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        try {
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            applicationContext = getApplicationContext();
                            toastText = "whatsapp not installed";
                            break;
                        }
                    } else {
                        return;
                    }
                // Any other clicked id is ignored.
                default:
                    return;
            }
        } else if (checkPermisson()) {
            String shareText = "Download Now WaveMusic Video Status Maker:\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            intent.setType("text/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, "Share to"));
            return;
        } else {
            return;
        }
        // Reached only from the three catch blocks, because every other path returns earlier. That
        // is why applicationContext and toastText are always assigned here.
        Toast.makeText(applicationContext, toastText, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share);
        // The loader must exist before loadGGLInterstitial, which shows it at once.
        this.loader = new AppUtils.LoadingDialog();
        loadGGLInterstitial();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(this.toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();
        this.iv_fb = (ImageView) findViewById(R.id.iv_fb);
        this.iv_fb.setOnClickListener(this);
        this.iv_insta = (ImageView) findViewById(R.id.iv_insta);
        this.iv_insta.setOnClickListener(this);
        this.iv_whatsapp = (ImageView) findViewById(R.id.iv_whatsapp);
        this.iv_whatsapp.setOnClickListener(this);
        this.iv_more = (ImageView) findViewById(R.id.iv_more);
        this.iv_more.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3, the code sent by checkPermisson, is handled.
        if (requestCode == 3) {
            // Results are walked in order. Each granted entry runs writeFileToStorage, and the
            // first denied entry ends the loop. For example, [GRANTED, DENIED] copies once and
            // then may show the dialog, while [DENIED, GRANTED] never copies.
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        writeFileToStorage();
                    }
                } else {
                    // The dialog appears only on API 23 and up, and only when the platform says a
                    // rationale should be shown. Otherwise the denial passes silently.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[index])) {
                        new AlertDialog.Builder(this).setTitle("Permmission Alert").setMessage("Please Give Permmission To Access Files").setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // "Allow" hands off to PermissionUtils.goToAppSettings, because
                                // the user must grant the permission there.
                                PermissionUtils.goToAppSettings(ShareActivity.this);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button and closes this screen.
        onBackPressed();
        return true;
    }
}
