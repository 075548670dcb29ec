/*
 * Lets the user submit a text suggestion to the Firebase Realtime Database while ads are shown.
 * onCreate shows the loading dialog, starts a Facebook interstitial, loads a Google banner from
 * the layout, then sets up the toolbar and the submit button. Each accepted submit stores the text
 * under a new push key below "suggestion" and clears the field. onDestroy releases both ad objects
 * before the activity is torn down.
 */
package com.briderio.videostatusmaker;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.briderio.videostatusmaker.util.AppUtils;

public class SuggestActivity extends AppCompatActivity {
    DatabaseReference databaseReference;
    EditText editText;
    private InterstitialAd interstitialAd;
    private AppUtils.LoadingDialog loader;
    private AdView mAdView;
    Button materialButton;
    Toolbar toolbar;

    /**
     * The listener is attached before loadAd. The loader is dismissed after the ad is shown in
     * onAdLoaded, or in onError when loading fails. Setup exceptions are only logged.
     */
    private void loadFBInterstitial() {
        try {
            this.loader.ShowDialog(this);
            this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.Fb_Interstitial));
            this.interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public final void onAdClicked(Ad ad) {
                }

                @Override
                public final void onAdLoaded(Ad ad) {
                    SuggestActivity.this.interstitialAd.show();
                    SuggestActivity.this.loader.DismissDialog(SuggestActivity.this);
                }

                @Override
                public final void onError(Ad ad, AdError adError) {
                    SuggestActivity.this.loader.DismissDialog(SuggestActivity.this);
                }

                @Override
                public final void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public final void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public final void onLoggingImpression(Ad ad) {
                }
            });
            this.interstitialAd.loadAd();
        } catch (Exception e) {
            Log.d("FB_Interstitial", "..Exception.." + e.getMessage());
        }
    }

    /**
     * The banner view comes from activity_suggest, so this must run after setContentView, as
     * onCreate does. Exceptions are only logged.
     */
    private void loadGGLBanner() {
        try {
            this.mAdView = (AdView) findViewById(R.id.adView);
            this.mAdView.loadAd(new AdRequest.Builder().build());
            this.mAdView.setAdListener(new AdListener() {
                @Override
                public final void onAdClicked() {
                }

                @Override
                public final void onAdClosed() {
                }

                @Override
                public final void onAdFailedToLoad(int i) {
                }

                @Override
                public final void onAdLeftApplication() {
                }

                @Override
                public final void onAdLoaded() {
                }

                @Override
                public final void onAdOpened() {
                }
            });
        } catch (Exception e) {
            Log.d("GGL_ADS_banner", "..Exception.." + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_suggest);
        // The loader must exist before loadFBInterstitial, which shows it first.
        this.loader = new AppUtils.LoadingDialog();
        loadFBInterstitial();
        loadGGLBanner();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();
        this.editText = (EditText) findViewById(R.id.textInputEditText);
        this.materialButton = (Button) findViewById(R.id.materialButton);
        this.materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The reference to the "suggestion" node is fetched again on every click.
                SuggestActivity.this.databaseReference = FirebaseDatabase.getInstance().getReference().child("suggestion");
                // push().getKey() makes a unique key on the client without writing anything. It is
                // generated even when the text is rejected below.
                String key = SuggestActivity.this.databaseReference.push().getKey();
                String suggestion = SuggestActivity.this.editText.getText().toString();
                // Text shorter than 3 characters is rejected, so "ok" (2) shows the error and
                // "good" (4) is stored. The length test alone already covers the empty string.
                if (suggestion.equals("") || suggestion.length() < 3) {
                    SuggestActivity.this.editText.setError("Enter Text First");
                    return;
                }
                // setValue writes asynchronously. The field is cleared and the toast shown without
                // waiting for the write to finish.
                SuggestActivity.this.databaseReference.child(key).setValue(suggestion);
                SuggestActivity.this.editText.setText("");
                Toast.makeText(SuggestActivity.this, "Your Suggestion is Submitted", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both ad fields are assigned in onCreate. They are destroyed before super.onDestroy.
        this.interstitialAd.destroy();
        this.mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
