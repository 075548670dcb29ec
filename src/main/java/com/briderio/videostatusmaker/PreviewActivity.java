/*
 * Builds a status video from a photo, a music track and a theme clip, and previews them together
 * before rendering. A first run chains request codes 1, 2, 3 and MUSIC: pick a photo, crop it to
 * 9:16, choose a theme, then music, after which the music plays in a loop while the theme clip
 * plays over the photo. The imgPath, musicPath and themePath fields hold "Default" until chosen,
 * and checkStatus gates the preview on all three. Saving first offers a rewarded ad, then render
 * runs FFmpeg to merge the three into an MP4 and opens it in VideoViewActivity.
 */
package com.briderio.videostatusmaker;

import nl.bravobit.ffmpeg.FFmpeg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.MobileAds;
import com.briderio.videostatusmaker.alphaView.AlphaMovieView;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.AppUtils.LoadingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private AlphaMovieView alphaMovieView;
    private MediaPlayer mediaPlayer;
    private ImageView imageViewBackground;
    private AlertDialog.Builder alert;
    private LinearLayout mAddEffect, mAddImage, mAddMusic, mAddTheme, mSave;
    private RewardedVideoAd mRewardedVideoAd;
    private RelativeLayout mAdvertisement;
    private AlertDialog dialog;
    private Activity activity;
    private TextView mProgressText;

    /**
     * "Default" marks a path not yet chosen; checkStatus and the save button compare against this
     * exact text.
     */
    private String imgPath = "Default";
    private String musicPath = "Default";
    private String themePath = "Default";
    private String output;
    /**
     * 0 while the current photo has no effect drawn on it, 1 after the overlay is applied.
     */
    private int effectCount = 0;
    private int progressPercent = 0;
    /**
     * Track length in whole seconds, set by render and used by onProgress as the divisor for the
     * percentage.
     */
    private int durationSeconds = 0;

    /**
     * Asks, in a dialog that cannot be cancelled, whether to skip or watch a rewarded ad; both
     * answers end in render, which also runs when the ad fails to load or is closed, whether or
     * not a reward was earned.
     */
    private void showWatermarkDialog() {
        alert = new AlertDialog.Builder(activity);
        View subview = LayoutInflater.from(activity).inflate(R.layout.watermarkdialog, null);
        Button mSkip = subview.findViewById(R.id.btn_skip);
        Button mWatch = subview.findViewById(R.id.btn_watch);
        alert.setView(subview);
        alert.setCancelable(false);
        dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                render();
            }
        });
        mWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LoadingDialog loader = new LoadingDialog();
                loader.ShowDialog(activity);
                try {
                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                    RewardedVideoAdListener mRewardedVideoAdListener = new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            // The ad is shown only once loaded, and the loader is dismissed just
                            // before the ad covers the screen.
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
                            // Closing the ad removes the loader and the watermark dialog before
                            // rendering starts.
                            loader.DismissDialog(activity);
                            dialog.dismiss();
                            render();
                        }

                        @Override
                        public void onRewarded(RewardItem reward) {

                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            loader.DismissDialog(activity);
                            dialog.dismiss();
                            render();
                        }

                        @Override
                        public void onRewardedVideoCompleted() {

                        }
                    };

                    mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
                    loadRewardedVideoAd();
                } catch (Exception mExc) {
                }
            }
        });
        dialog.show();
    }

    private void PausePlayer() {
        alphaMovieView.pause();
        mediaPlayer.pause();
    }

    /**
     * Rebuilds the preview: draws the photo, replaces any earlier music player with one prepared
     * on musicPath, and feeds the theme clip to alphaMovieView through a file descriptor. An
     * IOException, such as a missing file, ends the set-up at that step with no message.
     */
    private void PrepairVideoPlayer() {
        changeBackground();
        try {
            // The old player is released only after an earlier call has set both fields; on the
            // first call mediaPlayer is still null.
            if (mediaPlayer != null && alphaMovieView != null) {
                mediaPlayer.release();
            }

            mediaPlayer = new MediaPlayer();
            alphaMovieView = findViewById(R.id.video_player);
            mediaPlayer.setDataSource(musicPath);
            // prepare is synchronous, so the duration that render later reads is known once this
            // returns.
            mediaPlayer.prepare();
            // Music loops on its own, and startLoopingPreview restarts the theme video when it ends,
            // so the preview runs without stopping.
            mediaPlayer.setLooping(true);

            Log.d("themedata", themePath);
            // The player takes its own copy of the descriptor, so the stream is closed right after.
            try (FileInputStream fileInputStream = new FileInputStream(new File(themePath))) {
                FileDescriptor fileDescriptor = fileInputStream.getFD();

                alphaMovieView.setVideoFromFile(fileDescriptor);
            }
            startLoopingPreview();

        } catch (IOException ignored) {
        }
    }

    private void ReleasePlayer() {
        alphaMovieView.release();
        mediaPlayer.release();
    }

    private void StartPlayer() {
        alphaMovieView.start();
        mediaPlayer.start();
    }

    /**
     * decodeFile returns null for a path it cannot decode, which leaves the background empty.
     */
    private void changeBackground() {
        imageViewBackground.setImageBitmap(null);
        Bitmap myBitmap = BitmapFactory.decodeFile(imgPath);
        imageViewBackground.setImageBitmap(myBitmap);
    }

    /**
     * True only when photo, theme and music have all been chosen, i.e. none is still "Default".
     */
    private boolean checkStatus() {
        if (imgPath.equals("Default")) {
            return false;
        }
        if (themePath.equals("Default")) {
            return false;
        }
        return !musicPath.equals("Default");
    }

    /**
     * Draws the effect1 drawable unscaled at the top-left corner over the photo at input, saves
     * the result as Image.jpg in the image directory at JPEG quality 100, and points imgPath at
     * that file so later previews and render use the overlaid photo. The combined bitmap is
     * returned even when saving fails.
     */
    private Bitmap getOverlayBitmap(String input) {
        Bitmap background = BitmapFactory.decodeFile(input);
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.effect1);
        // The canvas takes the photo's size and pixel format, so any part of the overlay beyond
        // the photo's edges is cut off.
        Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);

        File mFolder = new File(AppUtils.getImageDerectory(), "Image.jpg");
        Log.i("EffecteImage", String.valueOf(mFolder));
        // An earlier Image.jpg is removed so each effect is written to a fresh file.
        if (mFolder.exists()) {
            mFolder.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mFolder);
            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            imgPath = String.valueOf(mFolder);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmOverlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_preview);
        activity = this;

        fFmpeg = FFmpeg.getInstance(getApplicationContext());
        fFmpeg.isSupported();

        mAddImage = findViewById(R.id.mAddImage);
        mAddImage.setOnClickListener(this);
        mAddEffect = findViewById(R.id.mAddEffect);
        mAddEffect.setOnClickListener(this);
        mAddMusic = findViewById(R.id.mAddMusic);
        mAddMusic.setOnClickListener(this);
        mAddTheme = findViewById(R.id.mAddTheme);
        mAddTheme.setOnClickListener(this);
        mSave = findViewById(R.id.mSave);
        mSave.setOnClickListener(this);
        mAdvertisement = findViewById(R.id.Advertisement);

        imageViewBackground = findViewById(R.id.iv_image);
        // The player is set up before any file is chosen; pickImage then starts the guided photo,
        // theme and music chain.
        PrepairVideoPlayer();
        pickImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReleasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        PausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        StartPlayer();
    }

    public static final int IMAGE = 101;
    public static final int MUSIC = 102;
    public static final int THEME = 103;
    public static final String RESULT = "Result";

    private void startLoopingPreview() {
        StartPlayer();
        alphaMovieView.setOnVideoEndedListener(new AlphaMovieView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                alphaMovieView.start();
            }
        });
    }

    /**
     * Crops the photo picked in the guided first step to 9:16 within VIDEO_WIDTH by VIDEO_HEIGHT,
     * writing select.jpg; request code 2 sends the result to the branch that continues to theme
     * selection.
     */
    private void loadImage(Uri sourceUri) {
        imgPath = AppUtils.getImageDerectory() + "/select.jpg";
        File deleteFileOutput = new File(imgPath);
        deleteFileOutput.deleteOnExit();
        Uri destinationUri = Uri.fromFile(new File(imgPath));
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(9, 16)
                .withMaxResultSize(AppUtils.VIDEO_WIDTH, AppUtils.VIDEO_HEIGHT)
                .start(activity, 2);
    }

    /**
     * Used by the Add Image button: the same crop to select.jpg, but UCrop's own request code
     * brings the result to the REQUEST_CROP branch, which only redraws the background.
     */
    private void loadImagePicker(Uri sourceUri) {
        imgPath = AppUtils.getImageDerectory() + "/select.jpg";
        // A new photo has no effect on it yet.
        effectCount = 0;
        File deleteFileOutput = new File(imgPath);
        deleteFileOutput.deleteOnExit();
        Uri destinationUri = Uri.fromFile(new File(imgPath));
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(9, 16)
                .withMaxResultSize(AppUtils.VIDEO_WIDTH, AppUtils.VIDEO_HEIGHT)
                .start(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // MUSIC comes both from the Add Music button and from the end of the guided chain after
        // request 3; either way the preview is rebuilt once all three paths are set.
        if (resultCode == RESULT_OK && requestCode == MUSIC && data != null) {
            musicPath = data.getStringExtra(RESULT);
            if (checkStatus()) {
                PrepairVideoPlayer();
            }
        }

        if (resultCode == RESULT_OK && requestCode == THEME && data != null) {
            themePath = data.getStringExtra(RESULT);
            if (checkStatus()) {
                PrepairVideoPlayer();
            }
        }

        if (resultCode == RESULT_OK && requestCode == IMAGE && data != null) {
            loadImagePicker(data.getData());
        }

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            changeBackground();
        }

        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            loadImage(data.getData());
        }

        // After the first crop: if theme and music are already set only the background is redrawn,
        // otherwise theme selection starts with request 3.
        if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
            if (checkStatus()) {
                changeBackground();
            } else {
                startActivityForResult(new Intent(activity, ThemeSelectActivity.class), 3);
            }
        }
        // result of theme
        if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
            themePath = data.getStringExtra(RESULT);
            // The theme is followed straight away by music selection under MUSIC, which ends the
            // guided chain.
            startActivityForResult(new Intent(activity, MusicSelectActivity.class), MUSIC);
        }

        if (resultCode == RESULT_OK && requestCode == 4 && data != null) {
            musicPath = data.getStringExtra(RESULT);
            if (checkStatus()) {
                PrepairVideoPlayer();
            } else {
                finish();
            }
        }


        // Any cancelled request closes this activity, whichever screen returned it, including a
        // cancelled Add Image, Add Music or Add Theme pick.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    FFmpeg fFmpeg;

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 1 leads to loadImage and the guided first-run chain.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAddImage:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, IMAGE);
                break;
            case R.id.mAddEffect:
                // effectCount limits the effect to one use per photo, so the overlay is not drawn on
                // top of itself.
                if (effectCount == 0) {
                    imageViewBackground.setImageBitmap(getOverlayBitmap(imgPath));
                    effectCount++;
                } else {
                    Toast.makeText(activity, "Effect Already Applied.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mAddMusic:
                startActivityForResult(new Intent(activity, MusicSelectActivity.class), MUSIC);
                break;
            case R.id.mAddTheme:
                startActivityForResult(new Intent(activity, ThemeSelectActivity.class), THEME);
                break;
            case R.id.mSave:
                // Missing items are reported in the order photo, music, theme; only when all are
                // set does the watermark dialog appear.
                if (imgPath.equals("Default")) {
                    Toast.makeText(getApplicationContext(), "Please select photo", Toast.LENGTH_LONG).show();
                } else if (musicPath.equals("Default")) {
                    Toast.makeText(getApplicationContext(), "Please select music", Toast.LENGTH_LONG).show();
                } else if (themePath.equals("Default")) {
                    Toast.makeText(getApplicationContext(), "Please select theme", Toast.LENGTH_LONG).show();
                } else {
                    showWatermarkDialog();
                }

                break;
        }
    }

    private void loadRewardedVideoAd() {
        // The ad unit ID comes from the ggl_Reward_ads string resource; results arrive at the
        // listener set in showWatermarkDialog.
        mRewardedVideoAd.loadAd(getResources().getString(R.string.ggl_Reward_ads), new AdRequest.Builder().build());
    }

    /**
     * Shows a non-cancellable progress dialog and runs FFmpeg to merge the music, photo and theme
     * into an MP4 cut to the track's length; success opens the video and closes this screen,
     * failure dismisses the dialog with a retry message.
     */
    private void render() {
        View subview = LayoutInflater.from(activity).inflate(R.layout.create_dialog, null);
        alert = new AlertDialog.Builder(activity);
        mProgressText = subview.findViewById(R.id.mProgressText);
        alert.setView(subview);
        alert.setCancelable(false);
        // Duration in whole seconds, rounded down. A track of 27500 ms gives "27", so the output
        // is cut at "-t 27".
        String durationText = String.valueOf(mediaPlayer.getDuration() / 1000);

        try {
            durationSeconds = mediaPlayer.getDuration() / 1000;
        } catch (Exception e) {

        }
        System.out.println("==========" + durationText);

        // Names carry minute precision, so two renders in the same minute share one name and "-y"
        // lets the later one overwrite the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HHmm");
        String dateText = sdf.format(new Date());
        output = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Status Video/StatusVideo_" + dateText + ".mp4";
        File fileflow = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Status Video");
        if (!fileflow.exists()) {
            // mkdir creates only the last folder level, directly under the external storage root.
            fileflow.mkdir();
        }
        // Input 0 is the music, 1 the photo and 2 the theme; "-c:v libvpx" stands before the
        // theme's -i, so it selects the decoder for that input only. The filter scales the photo
        // to 720x1280, loops the theme's first 250 frames 10 times and overlays the theme on the
        // photo; "-t" ends the output at the music's whole-second length.
        String[] command = {"-i", musicPath, "-i", imgPath, "-c:v", "libvpx", "-i", themePath, "-filter_complex", "[1:v]scale=720:1280[rf];[2:v]loop=10:250[rr];[rf][rr]overlay", "-crf", "30" , "-t", durationText , "-preset", "ultrafast", "-y", output};
        fFmpeg.execute(command, new nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String message) {
                Log.d("FFMPEG_PROGRESS", message);
                // Progress is estimated from the "time=" value in FFmpeg's output
                String time = "time=";
                // A stats line reads like "... time=00:00:13.00 bitrate=..."; the text between the
                // two markers is the elapsed output time.
                int startPos = message.indexOf(time);
                String bitRate = " bitrate";
                int endPos = message.indexOf(bitRate);
                if (startPos != -1 && endPos != -1) {
                    String timeFrameStr = message.substring(startPos + time.length(), endPos);
                    if (timeFrameStr != "") {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Float duration = 0.0f;
                        try {
                            // Parsing the time on 1 January 1970 in UTC turns it into milliseconds
                            // since the epoch, i.e. elapsed milliseconds: "00:00:13.00" gives
                            // 13000.
                            Date mDate = format.parse("1970-01-01 " + timeFrameStr);
                            long timeInMilliseconds = mDate.getTime();
                            int mTimeIs = (int) timeInMilliseconds;
                            // Milliseconds times 100 over seconds is the percentage times 1000:
                            // with a 26-second track, 13000 * 100 / 26 = 50000, shown as 50% after
                            // the division by 1000 below.
                            duration = (float) (mTimeIs * 100 / durationSeconds);
                            progressPercent = 0;
                            progressPercent = Math.round(duration);
                            final Handler handler = new Handler();
                            // This runnable runs once and shows the latest progressPercent; each
                            // progress line posts a new one.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Values of 100% and above are not shown; on completion
                                    // onSuccess closes the dialog instead.
                                    if (progressPercent / 1000 < 100) {
                                        int _progress = progressPercent / 1000;
                                        mProgressText.setText("Progress "+_progress+"% Completed");


                                    }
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
                Toast.makeText(activity, "Please Re-try", Toast.LENGTH_LONG).show();
                Log.d("FFMPEG_Failure", message);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String message) {
                System.out.println(message);
                Intent intent = new Intent(activity, VideoViewActivity.class);
                // VideoViewActivity receives the output file path under the RESULT key.
                intent.putExtra(RESULT, output);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
        // The shared dialog field is reassigned here, so onFailure and onSuccess dismiss the
        // progress dialog; the watermark dialog was already dismissed before render was called.
        dialog = alert.create();
        dialog.show();
    }
}
