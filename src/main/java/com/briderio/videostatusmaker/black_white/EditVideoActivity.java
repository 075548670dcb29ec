/*
 * Lets the user pick images and turns them into a video status. The picked images go to App, then
 * a dialog offers to skip or to watch a rewarded ad. The skip button, or the ad closing or failing
 * to load, starts ImageCreatorService. When that service's callback reports success, an ffmpeg
 * command blends the chosen .webm clip over the generated image frames, adds a watermark and
 * writes an MP4. The MP4's path is saved to preferences and opened in VideoViewActivity. Progress
 * from both stages is shown through setProcess, and a native ad is loaded into the screen
 * meanwhile.
 */
package com.briderio.videostatusmaker.black_white;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.VideoViewActivity;
import com.briderio.videostatusmaker.black_white.ImageSelector.ImagePicker;
import com.briderio.videostatusmaker.black_white.Provider.ImageCreatorService;
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.App;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EditVideoActivity extends AppCompatActivity {
    final AppUtils.LoadingDialog loader = new AppUtils.LoadingDialog();
    private String path;
    String output;
    /**
     * Editor for the private "lastlink" preferences; onSuccess writes the finished video's path
     * under the "link" key.
     */
    private SharedPreferences.Editor editor;
    private RewardedVideoAd mRewardedVideoAd;
    private Activity activity;
    private AlertDialog.Builder alert;
    private AlertDialog dialog;
    private App appController;
    ImageCreatorService imageCreatorService;
    LinearLayout view_processview;
    private Toolbar toolbar;
    /**
     * Handle of the running ffmpeg job, passed to killRunningProcesses once the job reports
     * success.
     */
    private FFtask ffmpegTask;
    private FFmpeg fFmpeg;
    private String text_p = "";
    /**
     * Rendering progress scaled by 1000: onProgress multiplies milliseconds by 100 and divides by
     * seconds, so 25000 here means 25%.
     */
    private int progressPercent = 0;
    /**
     * Length of the source clip in whole seconds; it bounds the output through -t and is the
     * divisor for the progress calculation.
     */
    private int durationSec = 0;
    private TextView text_progress;
    private TextView text_numofprogress;
    private LinearLayout adView;
    /**
     * Clip description received in the "MyClass" extra; its name locates the .webm file that is
     * laid over the images.
     */
    private MediaItem data;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;

    private SharedPreferences sharedpreferences;
    private Boolean isSuccess = false;

    /**
     * Reads the container's duration metadata, given in milliseconds as a string, and truncates it
     * to whole seconds by integer division, e.g. "15700" gives 15. The retriever is released
     * before the string is parsed.
     */
    public static int getDuration(String resourcePath) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        retriever.setDataSource(resourcePath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) Long.parseLong(duration) / 1000;
    }

    /**
     * Builds a non-cancelable dialog, so the user must pick Skip or Watch; both buttons lead to
     * dismissing it and calling startImageService, directly or after the ad callbacks.
     */
    private void showWatermarkDialog() {

        alert = new AlertDialog.Builder(activity);

        LayoutInflater li = LayoutInflater.from(activity);
        View dialogView = li.inflate(R.layout.watermarkdialog, null);
        Button btn_skip = (Button) dialogView.findViewById(R.id.btn_skip);
        Button btn_watch = (Button) dialogView.findViewById(R.id.btn_watch);

        alert.setView(dialogView);
        alert.setCancelable(false);
        dialog = alert.create();
        // Fully transparent, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startImageService();
            }
        });
        btn_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local loader shadows the field, so each press gets its own spinner,
                // dismissed in the loaded, closed or failed callback.
                final AppUtils.LoadingDialog loader = new AppUtils.LoadingDialog();
                loader.ShowDialog(activity);
                try {
                    // The listener is attached before loadRewardedVideoAd runs, so the loaded
                    // callback is in place to show the ad as soon as it is ready.
                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            // Rechecked before show(), which can only play an ad that has finished
                            // loading.
                            if (mRewardedVideoAd.isLoaded()) {
                                loader.DismissDialog(activity);
                                mRewardedVideoAd.show();
                            }
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {

                        }

                        @Override
                        public void onRewardedVideoStarted() {

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            // Closing the ad moves on to rendering whether or not onRewarded
                            // fired, since that callback does nothing.
                            loader.DismissDialog(activity);
                            dialog.dismiss();
                            startImageService();
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {

                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        @Override
                        public void onRewardedVideoCompleted() {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            // A failed load does not block the user; rendering starts just as it
                            // does after Skip.
                            loader.DismissDialog(activity);
                            dialog.dismiss();
                            startImageService();
                        }
                    });
                    loadRewardedVideoAd();
                } catch (Exception e) {

                }
            }
        });
        dialog.show();
    }

    /**
     * Resets the shared App state (break flag, image total, and min_pos set to Integer.MAX_VALUE)
     * so a new run does not inherit values from an earlier one. The current theme from App travels
     * as the "selected_theme" extra, and startProcessing then attaches the progress callback and
     * shows the loader.
     */
    private void startImageService() {
        App.isBreak = false;
        appController.TotalImage = 0;
        appController.min_pos = Integer.MAX_VALUE;
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", appController.getCurrentTheme1());
        startService(intent);
        startProcessing();
    }

    private void openImagePicker() {
        // Request code 3 must match the check in onActivityResult, which is where the picked list
        // is read.
        Intent intent = new Intent(this, ImagePicker.class).putExtra(AppUtils.ImageKey, 3);
        startActivityForResult(intent, 3);
    }

    /**
     * Binds the loaded ad into native_ad_container; the old registration and the container's child
     * views are cleared first, so repeated calls don't stack ad views or leave stale click
     * targets.
     */
    private void inflateAd(final NativeAd nativeAd) {
        nativeAdLayout = findViewById(R.id.native_ad_container);
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(EditVideoActivity.this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(EditVideoActivity.this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are clickable; the media and icon views are
        // passed separately to registerViewForInteraction.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Loads the native ad in two steps: onAdLoaded starts the media download, and only
     * onMediaDownloaded inflates the ad, so it appears with its assets ready. Exceptions thrown
     * during setup are caught and ignored, leaving the container empty.
     */
    private void loadFbNativeBanner() {
        try {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(EditVideoActivity.this, getResources().getString(R.string.FB_Native));
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("FB_Native", "Native ad finished downloading all assets.");
                inflateAd(nativeAd);

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FB_Native", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the one this activity currently
                // holds.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Download the ad media.
                nativeAd.downloadMedia();

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("FB_Native", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("FB_Native", "Native ad impression logged!");
            }
        });

        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        }catch (Exception e){

        }
    }

    private void loadRewardedVideoAd() {

        // The ad unit id comes from the ggl_Reward_ads string resource; load results arrive in the
        // listener set in showWatermarkDialog.
        mRewardedVideoAd.loadAd(getResources().getString(R.string.ggl_Reward_ads),
                new AdRequest.Builder().build());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker request code 3 with RESULT_OK is handled here: the "result" extra holds the
        // chosen image paths, which App stores before the skip-or-watch choice is offered.
        if (resultCode == RESULT_OK && requestCode == 3) {
            ArrayList<String> imagelist = data.getStringArrayListExtra("result");

            appController.addSelectedImage(imagelist);
            showWatermarkDialog();
            return;
        }
        // Backing out of the picker closes this screen. Other result codes do nothing.
        if (resultCode == RESULT_CANCELED)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake through the long image and ffmpeg stages.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appController = App.getInstance();
        activity = this;

        setContentView(R.layout.bw_edit_video);
        loadFbNativeBanner();

        // data.name is read in the success callback to build the clip path, so rendering relies on
        // this extra being present.
        if (getIntent().getExtras() != null)
            data = (MediaItem) getIntent().getExtras().get("MyClass");
        view_processview = findViewById(R.id.view_processview);

        imageCreatorService = new ImageCreatorService();
        // The editor is used in onSuccess to store the output path.
        this.sharedpreferences = getSharedPreferences("lastlink", MODE_PRIVATE);
        this.editor = this.sharedpreferences.edit();

        // The picker opens straight away; cancelling it finishes this activity through
        // onActivityResult.
        openImagePicker();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Shows the stage-1 text and the animated loader, then registers the callback on
     * imageCreatorService. Process forwards percentages to setProcess, Sucess builds and starts
     * the ffmpeg run, and failed hides the progress view.
     */
    public void startProcessing() {
        ImageView loader = findViewById(R.id.customLoader);
        this.text_progress = findViewById(R.id.text_progress);
        this.text_numofprogress = findViewById(R.id.text_numofprogress);
        this.text_numofprogress.setText("Process Running (1/2)");
        this.text_progress.setText("Photo Effect Applying 0%");

        Glide.with(this).load(R.raw.gif).into(loader);
        imageCreatorService.setDLL(new DownloadCallback() {
            @Override
            public void Process(int p, int nop) {
                setProcess(p, nop);
            }

            @Override
            public void Sucess() {
                progressPercent = 0;
                // The %02d pattern makes ffmpeg read numbered files such as img01.jpg in
                // .Music/Images on external storage as one image sequence.
                File imageDirectory = new File((new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".Music")) + File.separator + "Images");
                imageDirectory.mkdirs();
                String selectedOutputPath_image = imageDirectory + File.separator + "img%02d.jpg";

                File mBaseDirectory = new File((new File(getFilesDir().getAbsolutePath())) + File.separator + "Lyrical");
                mBaseDirectory.mkdirs();

                // The clip lives in the app's Lyrical folder, and ".webm" is appended only when
                // the name lacks it, e.g. "rain" becomes Lyrical/rain.webm.
                String path = mBaseDirectory + File.separator + (data.name.endsWith(".webm") ? data.name :
                        data.name + ".webm");
                EditVideoActivity.this.path = path;


                // The file name holds day-month-year and hour-minute, so two runs in the same
                // minute produce the same path, which -y lets ffmpeg overwrite.
                String timeStamp = new SimpleDateFormat("dd-MM-yyyy-HHmm").format(new Date());
                File mOutputDirectory = AppUtils.APP_DIRECTORY;
                mOutputDirectory.mkdirs();
                String outputFileUri = mOutputDirectory + File.separator + "StatusVideo_" + timeStamp + ".mp4";
                output = outputFileUri;
                // watermark.png in the app's files directory becomes the third ffmpeg input.
                String selectedOutputPath = new File((new File(getFilesDir().getAbsolutePath())) + File.separator + "watermark.png").toString();
                durationSec = 0;
                durationSec = getDuration(path);

                // Input 0 is the clip, input 1 the looped image sequence at 10 fps, and input 2
                // the watermark. colorkey makes near-black clip pixels transparent (similarity
                // 0.1, blend 0.9), the clip is overlaid on the images, and the watermark is placed
                // 350 px right and 5 px down. The clip's audio is copied without re-encoding, and
                // -t cuts the output to the clip's length because the looped images never end on
                // their own.
                String[] cmd = {
                        "-i",
                        path,
                        "-r","10",
                        "-loop",
                        "1",
                        "-i",
                        selectedOutputPath_image,
                        "-i",
                        selectedOutputPath,
                        "-filter_complex",
                        "[0:v]colorkey=0x000000:0.1:0.9[out];[1:v][out]overlay[o];[o][2:v]overlay=350:5",
                        "-map",
                        "0:a",
                        "-c:a",
                        "copy",
                        "-preset",
                        "ultrafast",
                        "-crf",
                        "30",
                        "-t",
                        String.valueOf(durationSec),
                        "-y",
                        outputFileUri};

                ffmpegTask = null;
                fFmpeg = null;
                // When the ffmpeg library reports the device as unsupported, the progress view is
                // hidden and no video is rendered.
                fFmpeg = FFmpeg.getInstance(EditVideoActivity.this);
                if (fFmpeg.isSupported()) {
                    ffmpegTask = fFmpeg.execute(cmd, ffmpegListener);
                } else {
                    view_processview.setVisibility(View.GONE);
                    Toast.makeText(appController, "Your device not supported.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failed(String error) {
                // An image-stage failure only shows a toast and hides the progress view; the user
                // can't retry from this screen.
                Toast.makeText(appController, "Please Try Again service.", Toast.LENGTH_SHORT).show();
                view_processview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * to notify the user about ffmpeg lib decision
     */
    ExecuteBinaryResponseHandler ffmpegListener = new ExecuteBinaryResponseHandler() {

        @Override
        public void onSuccess(String message) {
            // Saves the output path under "link" with commit, a synchronous write that finishes
            // before this activity does. It then removes any leftover skip.mp4 from the files
            // directory and opens VideoViewActivity with the path in the "Result" extra.
            view_processview.setVisibility(View.GONE);
            editor.putString("link", output).commit();
            File File_Name = new File(getFilesDir().getAbsoluteFile(), "skip.mp4");
            if (File_Name.exists())
                File_Name.delete();
            isSuccess = true;
            FFmpeg.killRunningProcesses(ffmpegTask);
            Log.d("VideoPath", "..." + output);

            Intent launch = new Intent(EditVideoActivity.this, VideoViewActivity.class);
            launch.putExtra("Result", output);
            startActivity(launch);
            finish();
            Toast.makeText(EditVideoActivity.this, "Video Saved Successfully", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onProgress(String message) {
            // Takes the time= field from an ffmpeg status line, e.g. "... time=00:00:05.00
            // bitrate=..." yields "00:00:05.00". Prefixed with the epoch date and parsed in UTC,
            // getTime gives the elapsed milliseconds: 5000 × 100 / 20 s = 25000, and 25000 / 1000
            // shows 25%.
            Log.d("FFMPEG_PROGRESS", message);
            String time = "";
            int a=0;
            int b=0;
            a = message.indexOf("time=");
            b = message.indexOf(" bitrate");
            // Lines without both markers, such as ffmpeg's header output, are skipped.
            if (a!=-1&&b!=-1) {
                String parsedTime = message.substring(a + 5, b);
                if (time != parsedTime) {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    time = parsedTime;
                    Float a1 = 0.f;

                    try {
                        // The cast binds to getTime() alone, so the millisecond count is narrowed
                        // to int before it is multiplied by 100.
                        int progress = (int) sdf.parse("1970-01-01 " + time).getTime() * 100 / durationSec;
                        a1 = (float) progress;
                        progressPercent = 0;
                        progressPercent = Math.round((a1));

                        // The update runs 500 ms later on the looper of the thread that created
                        // this Handler. Values of 100 or more are not shown, so the render stage
                        // never displays 100%.
                        final Handler handler = new Handler();
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if ((progressPercent / 1000) < 100)
                                            setProcess(progressPercent / 1000, 2);
                                    }
                                }, 500);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailure(String message) {
            // Each failure message is stored under its own push key beneath Error_v_2_6 in
            // Firebase Realtime Database, so failures never overwrite each other.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Error_v_2_6");
            databaseReference.child(databaseReference.push().getKey()).setValue(message);
            Toast.makeText(appController, "Please Try Again ffmpeg.", Toast.LENGTH_SHORT).show();
            view_processview.setVisibility(View.GONE);
        }
    };

    /**
     * percent is a percentage and p a stage: 1 photo effects, 2 rendering, 3 saving. Example:
     * (40, 2) shows "Process Running (2/2)" and "Video Rendering 40%". text_p persists, so other p
     * values reuse the last prefix.
     */
    public void setProcess(int percent, int p) {
        // Stages 1 and 2 change the text only once the views have been found. Stage 3 sets the "_"
        // marker so the shared update below leaves the saving text in place.
        Log.d("TYPE", "..p=" + percent + "..nop=" + p);

        if (p == 1 && text_numofprogress != null) {
            text_p = "Photo Effect Applying ";
            text_numofprogress.setText("Process Running (" + p + "/2)");
        } else if (p == 2 && text_numofprogress != null && text_progress != null) {
            text_p = "Video Rendering ";
            text_numofprogress.setText("Process Running (" + p + "/2)");
        } else if (p == 3) {
            text_p = "_";
            text_progress.setText("Video Saving..." + percent + "%");
            text_numofprogress.setText("");
        }
        if (text_progress != null) {
            if (!text_p.equals("_"))
                text_progress.setText(text_p + percent + "%");
        }
    }

}
