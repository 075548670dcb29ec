/*
 * Streams a preview of the media item passed in the intent, loops it and lets a tap toggle pause,
 * then on the create button prepares storage and hands the item to EditVideoActivity. The create
 * path runs in order: storage permissions, which also copy the watermark asset into internal
 * storage, then a connectivity check, then a look for a cached Lyrical/<name>.webm file. A cached
 * file opens the editor at once; otherwise DownloadTask fetches the video behind a progress dialog
 * and opens the editor when done. The player, mVideo and the download dialog are shared between
 * the activity and its inner task. A Facebook interstitial, shown as soon as it loads, and an
 * AdMob banner are requested on create.
 */
package com.briderio.videostatusmaker.black_white;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The activity is its own click listener, but onClick only acts on btn_create.
 */
public class VideoPreviewActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    /**
     * Preview player: started on resume, paused on pause and while downloading, and released in
     * onDestroy.
     */
    private VideoView ExoPlayer;
    private Button btn_create;
    /**
     * Item read from the "MyClass" extra; its image field is the preview source, video the
     * download URL and name the cached file name. Stays null when the intent has no extras.
     */
    private MediaItem mVideo;
    private Activity activity;
    private InterstitialAd interstitialAd;
    /**
     * Download progress dialog built by showDownloadDialog; setProgressto and onPostExecute check
     * it for null before using it.
     */
    private Dialog dialog;
    private AlertDialog.Builder alert;
    private AlertDialog.Builder mBuilder;
    /**
     * No-internet dialog, rebuilt on each call to showNoInternetDialog.
     */
    private Dialog mDialog;
    private AdView mAdView;
    /**
     * Preview source copied from mVideo.image and passed to the player in setupVideoPlayer.
     */
    private String Url;
    private ImageView iv_play;
    /**
     * Progress bar inside the download dialog; assigned only once showDownloadDialog has run.
     */
    ProgressBar prb_download_progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = VideoPreviewActivity.this;
        setContentView(R.layout.bw_video_preview);
        loadFbInterstitial();
        // The banner lookup finds R.id.adView, so it must run after setContentView.
        loadGGLBanner();
        Bundle bd = getIntent().getExtras();
        iv_play=findViewById(R.id.iv_play);
        btn_create = findViewById(R.id.btn_create);
        btn_create.setOnClickListener(this);
        ExoPlayer = findViewById(R.id.exoPlayer);
        if (bd != null) {
            // The item travels as a Serializable under the key "MyClass"; the same key is used
            // when forwarding it to EditVideoActivity.
            mVideo = (MediaItem) bd.getSerializable("MyClass");
            Url = mVideo.image;
            // When offline, the no-internet dialog's skip button calls setupVideoPlayer later,
            // once a connection is found.
            if (AppUtils.isConnectedToNetwork(activity)) {
                setupVideoPlayer();
            } else {
                showNoInternetDialog();
            }
        }
        // Restarting on completion makes the preview loop endlessly.
        ExoPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                ExoPlayer.restart();
            }
        });
        ExoPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch installs the click listener again; returning false lets the view go
                // on to handle the touch and fire that click, which toggles playback and shows the
                // play icon only while paused.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ExoPlayer.isPlaying()) {
                            ExoPlayer.pause();
                            iv_play.setVisibility(View.VISIBLE);
                        } else {
                            ExoPlayer.start();
                            iv_play.setVisibility(View.GONE);
                        }
                    }
                });

                return false;
            }
        });

    }

    /**
     * Points the player at Url and starts it only once the source is prepared; the error listener
     * is attached inside that callback, after preparation.
     */
    private void setupVideoPlayer() {
        Log.d("path", Url);

        Url.endsWith(".mp4");
        this.ExoPlayer.setVideoPath(Url);
        this.ExoPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                ExoPlayer.start();
                ExoPlayer.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(Exception e) {
                        return false;
                    }
                });
            }
        });

    }


    /**
     * Returns true when both entries of PermissionUtils.permmisson are held, after copying the
     * watermark on KitKat and later. Otherwise it requests them with code 3, which
     * onRequestPermissionsResult matches, and returns false so onClick stops there.
     */
    public Boolean checkPermisson() {
        if (PermissionUtils.hasPermission(activity, PermissionUtils.permmisson[0]) && PermissionUtils.hasPermission(activity, PermissionUtils.permmisson[1])) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            } else {
                writeFileToStorage();
            }
            return true;
        }
        PermissionUtils.requestPermissions(activity, PermissionUtils.permmisson, 3);
        return false;
    }

    /**
     * Makes sure the Music and Theme folders exist under the internal files dir, then copies the
     * watermark.png asset to getFilePath() only when no copy exists yet.
     */
    private void writeFileToStorage() {
        File appDir = new File(getFilesDir().getAbsolutePath());
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File appDirMP3;
        appDirMP3 = new File(appDir + File.separator + "Music");
        if (!appDirMP3.exists()) {
            appDirMP3.mkdir();
        }
        File appDirVideo;
        appDirVideo = new File(appDir + File.separator + "Theme");
        if (!appDirVideo.exists()) {
            appDirVideo.mkdir();
        }

        AssetManager assetManager = getApplicationContext().getAssets();
        File file = new File(getFilePath());
        if (file.exists()) {
        } else {
            AppUtils.createInternalDirs(getApplicationContext());
            // try-with-resources closes the asset and the output file even if the copy throws;
            // errors are only printed.
            try (InputStream in = assetManager.open("watermark.png"); OutputStream out = new FileOutputStream(getFilePath())) {
                byte[] buffer = new byte[in.available()];
                // Each pass writes just the count that read returned, and the loop ends when read
                // reports end of stream with -1.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3, the one checkPermisson uses, is handled here.
        if (requestCode == 3) {
            for (int j = 0; j < grantResults.length; j++) {
                // The first denied entry ends the loop through one of the returns below. Only when a
                // rationale is due does the user get the dialog that leads to app settings.
                if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale exists only from API 23, so older
                    // versions return on a denial without any dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissions[j])) {
                            new AlertDialog.Builder(this).setTitle("Permmission Alert").setMessage("Please Give Permmission To Access Files").setPositiveButton("Allow", new DialogInterface.OnClickListener() {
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
                            return;
                        }
                        return;
                    }
                    return;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                } else {
                    // Runs once for each granted entry met before a denial; after the first copy,
                    // later calls find the file and skip copying.
                    writeFileToStorage();
                }
            }
        }
    }

    /**
     * The one watermark location: writeFileToStorage both checks and writes this path inside the
     * app's internal files dir.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/watermark.png";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here and not used again by this activity.
        ExoPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts on every resume, even when the user had paused it by tap.
        ExoPlayer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ExoPlayer.isPlaying()) {
            ExoPlayer.pause();
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_create has this activity as its click listener.
        switch (v.getId()) {
            case R.id.btn_create:
                if (checkPermisson()) {
                    if (AppUtils.isConnectedToNetwork(activity)) {
                        // The cache path matches the one DownloadTask writes, so an item named
                        // "rain" is looked up as <filesDir>/Lyrical/rain.webm and, when present,
                        // opens the editor without a download.
                        File file = new File(getFilesDir() + "/Lyrical/" + mVideo.name + ".webm").getAbsoluteFile();
                        if (file.exists()) {
                            startActivity(new Intent(activity, EditVideoActivity.class).putExtra("MyClass", this.mVideo));
                            finish();
                        } else {
                            // mVideo.video becomes f_url[0] in doInBackground.
                            new DownloadTask().execute(mVideo.video);
                        }
                    } else {
                        showNoInternetDialog();
                    }
                }
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog from download_dialog with a transparent window, so the user
     * waits for the task to finish, and keeps its progress bar for setProgressto.
     */
    private void showDownloadDialog() {
        alert = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View promptView = layoutInflater.inflate(R.layout.download_dialog, null, false);
        prb_download_progress = (ProgressBar) promptView.findViewById(R.id.prb_download_progress);
        alert.setView(promptView);
        alert.setCancelable(false);
        dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The dialog check also stands for the progress bar, since both are set in showDownloadDialog.
     */
    public void setProgressto(int progress) {
        if (dialog != null)
            prb_download_progress.setProgress(progress);
    }

    /**
     * Download flow: onPreExecute and onPostExecute run on the UI thread and doInBackground off
     * it; progress travels as percent strings that onProgressUpdate parses back to ints.
     */
    public final class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Target folder, resolved once when the task is created; mkdir below creates only this
         * last level inside the files dir.
         */
        File folder = new File(getFilesDir() + "/Lyrical").getAbsoluteFile();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadDialog();
            // The preview is paused for the download and started again in onPostExecute.
            ExoPlayer.pause();
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                if (!folder.exists()) {
                    folder.mkdir();
                }

                URL url = new URL(f_url[0]);
                // This first connection is used only to read the content length; the bytes come
                // from a second stream opened by url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();

                int lenghtOfFile = connection.getContentLength();

                // Input is buffered in 8192 bytes and read in 1024-byte chunks; both streams are
                // closed by try-with-resources before the method returns.
                try (InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                     OutputStream output = new FileOutputStream(folder + "/" + mVideo.name + ".webm")) {

                    byte data[] = new byte[1024];

                    long total = 0;

                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // The running total is a long, so total * 100 cannot overflow int for large
                        // files. For example, 512000 bytes read of 2048000 publishes "25". A server
                        // that sends no length (-1) gets no progress.
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        output.write(data, 0, count);
                    }

                    // Flushes the last buffered bytes before the stream closes.
                    output.flush();
                }

            } catch (Exception e) {
                // Remove a partially downloaded file
                File file = new File(folder + "/" + mVideo.name + ".webm");
                if (file.exists()) {
                    file.delete();
                }
                Log.e("Error: ", e.toString());
                // No video: onPostExecute opens no editor.
                return null;
            }


            // The saved video's path; null above when the download failed.
            return folder + "/" + mVideo.name + ".webm";
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            // Parses the percent string, for example "25", back into an int for the bar.
            setProgressto(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String image_path) {
            // The editor is opened only when the dialog exists and the video was saved.
            // showDownloadDialog sets the dialog in onPreExecute, before any background work.
            if (dialog != null) {
                dialog.dismiss();
                // Playback resumes whether or not the download succeeded.
                ExoPlayer.start();
                if (image_path == null)
                    return;
                Intent intent=new Intent(activity, EditVideoActivity.class);
                // The same "MyClass" extra carries the item, and finish removes this preview from
                // the back stack.
                startActivity(intent.putExtra("MyClass", mVideo));
                finish();
            }
        }
    }

    /**
     * Creates a Facebook interstitial with the Fb_Interstitial id and shows it from onAdLoaded as
     * soon as it arrives; the other callbacks are empty and any setup exception is ignored.
     */
    private void loadFbInterstitial() {
        try {
            interstitialAd = new InterstitialAd(activity, getResources().getString(R.string.Fb_Interstitial));
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
            interstitialAd.loadAd();
        } catch (Exception e) {

        }

    }

    /**
     * Requests an AdMob banner into R.id.adView; a setup exception is logged under
     * "GGL_ADS_banner", and the listener callbacks hold no code.
     */
    private void loadGGLBanner() {
        try {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }
            });
        } catch (Exception e) {
            Log.d("GGL_ADS_banner", "..Exception.." + e.getMessage());
        }
    }

    /**
     * Builds a non-cancelable dialog from nointernet_dialog with a transparent window; its skip
     * button is the only way out.
     */
    private void showNoInternetDialog() {
        mBuilder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View promptView = layoutInflater.inflate(R.layout.nointernet_dialog, null, false);
        ImageView imgConnection = promptView.findViewById(R.id.img_connection);
        Button btn_skip = (Button) promptView.findViewById(R.id.btn_skip);
        mBuilder.setView(promptView);
        mBuilder.setCancelable(false);
        mDialog = mBuilder.create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Glide loads the nointernet drawable into the dialog's image view.
        Glide.with(activity).asDrawable().load(R.drawable.nointernet).into(imgConnection);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the tap does nothing and the dialog stays; with one it
                // closes and playback is set up, even when reached from the create button.
                if (AppUtils.isConnectedToNetwork(activity)) {
                    mDialog.dismiss();
                    setupVideoPlayer();
                }
            }
        });
        mDialog.show();
    }
}
