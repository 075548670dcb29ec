package com.briderio.videostatusmaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class VideoViewActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView mVideoView;
    /**
     * Set once from the "Result" extra; setVideoPlayer and every share action read it.
     */
    private String path;
    private Bundle bundle;
    private AdView mAdView;
    ImageView iv_fb, iv_insta, iv_more, iv_whatsapp, iv_play;

    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);

        loadGGLBanner();
        loadFBInterstitial();

        bundle = getIntent().getExtras();
        mVideoView = findViewById(R.id.mVideoView);
        // Without extras, path stays null and no video is set.
        if (bundle != null) {
            path = bundle.getString("Result");

            setVideoPlayer();
        }
        iv_fb = findViewById(R.id.iv_fb);
        iv_insta = findViewById(R.id.iv_insta);
        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_more = findViewById(R.id.iv_more);
        iv_fb.setOnClickListener(this);
        iv_insta.setOnClickListener(this);
        iv_whatsapp.setOnClickListener(this);
        iv_more.setOnClickListener(this);

        iv_play = findViewById(R.id.iv_play);
        // Restarting on completion makes the video loop.
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                mVideoView.restart();
            }
        });
        // Playback resumes after every seek, even if the video was paused before it.
        mVideoView.setOnSeekCompletionListener(new OnSeekCompletionListener() {
            @Override
            public void onSeekComplete() {
                mVideoView.start();
            }
        });

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One tap toggles once: only the finger going down counts, not the move and up
                // events of the same tap.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    iv_play.setVisibility(View.VISIBLE);
                } else {
                    mVideoView.start();
                    iv_play.setVisibility(View.GONE);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }


    /**
     * Exceptions from finding or loading the banner are logged and the screen carries on without
     * it; the listener's callbacks do nothing.
     */
    private void loadGGLBanner() {
        try {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClicked() {

                }
            });
        } catch (Exception e) {
            Log.d("GGL_ADS_banner", "..Exception.." + e.getMessage());
        }
    }

    /**
     * The interstitial is shown from onAdLoaded, so it appears as soon as loading finishes, with
     * no user action, unless this screen is closing or gone by then. Load errors are ignored.
     */
    private void loadFBInterstitial() {
        try {
            // The placement id comes from the string resource Fb_Interstitial.
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.Fb_Interstitial));
            interstitialAd.setAdListener(new InterstitialAdListener() {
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
                    if (!isFinishing() && !isDestroyed()) {
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
            Log.d("FB_Interstitial", "..Exception.." + e.getMessage());
        }
    }

    private void setVideoPlayer() {
        Log.d("VideoPath", "..." + path);

        // For an .mp4 path the URI form is set first and setVideoPath then sets the same string
        // again; other paths go only through setVideoPath.
        if (path.endsWith(".mp4")) {
            mVideoView.setVideoURI(Uri.parse(path));
        }
        mVideoView.setVideoPath(path);
        // Playback starts once the player reports it is prepared.
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                mVideoView.start();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, right after onCreate.
        mVideoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoView.release();
        mAdView.destroy();
        // interstitialAd stays null if its creation threw in loadFBInterstitial.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The switch goes by view id; every case builds an ACTION_SEND with the file at path as
        // EXTRA_STREAM and the promo text as EXTRA_TEXT.
        switch (v.getId()) {

            case R.id.iv_whatsapp:
                Intent whatsapp = new Intent(Intent.ACTION_SEND);
                whatsapp.setType("video/mp4");
                // Setting the package sends straight to one app; if that app is absent,
                // startActivity throws ActivityNotFoundException, which is caught below and shown
                // as a toast.
                whatsapp.setPackage("com.whatsapp");
                Uri imageuri = Uri.fromFile(new File(path));
                whatsapp.putExtra(Intent.EXTRA_STREAM, imageuri);
                whatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                whatsapp.putExtra(Intent.EXTRA_TEXT, "Download Now Status Video App:\nhttps://play.google.com/store/apps/details?id=com.briderio.videostatusmaker");
                try {
                    startActivity(whatsapp);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "whatsapp not installed", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.iv_fb:
                Intent FBIntent = new Intent(Intent.ACTION_SEND);
                FBIntent.setType("video/*");
                FBIntent.setPackage("com.facebook.katana");
                Uri fbURI = Uri.fromFile(new File(path));
                FBIntent.putExtra(Intent.EXTRA_STREAM, fbURI);
                FBIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                FBIntent.putExtra(Intent.EXTRA_TEXT, "Download Now Status Video App:\nhttps://play.google.com/store/apps/details?id=com.briderio.videostatusmaker");
                try {
                    startActivity(FBIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "facebook not installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_insta:
                Intent InstaIntent = new Intent(Intent.ACTION_SEND);
                // Same flow again, with a third fixed package and its own toast when that app is
                // missing.
                InstaIntent.setType("video/*");
                InstaIntent.setPackage("com.instagram.android");
                Uri instaURI = Uri.fromFile(new File(path));
                InstaIntent.putExtra(Intent.EXTRA_STREAM, instaURI);
                InstaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                InstaIntent.putExtra(Intent.EXTRA_TEXT, "Download Now Status Video App:\nhttps://play.google.com/store/apps/details?id=com.briderio.videostatusmaker");
                try {
                    startActivity(InstaIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "instagram not installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_more:
                // No package is set, so the system chooser lists the apps that accept a video
                // send.
                Intent msg = new Intent(Intent.ACTION_SEND);
                String text = "Download Now Status Video App:\nhttps://play.google.com/store/apps/details?id=com.briderio.videostatusmaker";
                msg.setType("video/*");
                msg.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                msg.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(msg, "Share to"));
                break;
        }
    }
}
