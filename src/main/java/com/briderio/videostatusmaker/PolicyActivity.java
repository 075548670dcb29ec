/*
 * Shows the privacy-policy screen: a toolbar whose up arrow acts as Back, and a button that hands
 * the policy page to whatever app can view it. On creation it also starts a Facebook interstitial,
 * shown as soon as it loads while a loading dialog covers the wait, and a Google banner in the
 * layout's adView.
 */
package com.briderio.videostatusmaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.briderio.videostatusmaker.util.AppUtils.LoadingDialog;

public class PolicyActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    Button btn_policy;
    private LoadingDialog loader;
    /**
     * Page opened by the policy button through an ACTION_VIEW intent; the activity itself never
     * loads it.
     */
    String URL = "https://statusvideo.example/privacy-policy.html";
    private AdView mAdView;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        // The loader has to exist before loadFBInterstitial runs, since that method shows it at
        // once and its listener dismisses it.
        loader = new LoadingDialog();
        loadFBInterstitial();

        loadGGLBanner();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();
        btn_policy = findViewById(R.id.btn_policy);
        btn_policy.setOnClickListener(this);
    }

    private void loadFBInterstitial() {
        try {
            loader.ShowDialog(PolicyActivity.this);
            // The placement ID is read from the Fb_Interstitial string resource.
            interstitialAd = new InterstitialAd(this, getResources().getString(R.string.Fb_Interstitial));
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {


                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // On a load error the dialog is dismissed so it does not keep covering the
                    // screen; no ad is shown.
                    loader.DismissDialog(PolicyActivity.this);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown the moment it loads, so it appears over the policy screen
                    // without any user action.
                    loader.DismissDialog(PolicyActivity.this);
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
            Log.d("FB_Interstitial", "..Exception.." + e.getMessage());
        }
    }

    private void loadGGLBanner() {
        try {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The banner request carries no targeting; its listener receives events but reacts to
            // none of them.
            mAdView.loadAd(adRequest);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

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
            };

            mAdView.setAdListener(adListener);
        } catch (Exception e) {
            Log.d("GGL_ADS_banner", "..Exception.." + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the interstitial held by this activity before the activity goes away.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves exactly like Back; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the policy button starts the viewer intent; clicks from other views do nothing.
        if (v.getId() == R.id.btn_policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(URL));
            startActivity(intent);
        }
    }
}
