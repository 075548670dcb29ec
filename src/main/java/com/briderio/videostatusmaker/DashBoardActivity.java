/*
 * Serves as the home screen: it holds a navigation drawer, four feature tiles and several rows of
 * links, along with an interstitial ad and a native ad. The four feature tiles go through
 * InterstitalCloased, which stores the tapped tile's OnClosedListener in adClosed. That listener
 * runs at once if no interstitial is loaded, and otherwise runs when the shown interstitial is
 * dismissed. When storage permissions are granted, either already at startup or in
 * onRequestPermissionsResult, it copies the watermark asset into internal files and creates the
 * app folders. onDestroy releases both ads.
 */
package com.briderio.videostatusmaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.briderio.videostatusmaker.black_white.VideoListActivity;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener {
    private InterstitialAd mInterstitialAd;
    private LinearLayout adView;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private LinearLayout ic_mhome, ic_msuggest, ic_mshare, ic_mpolicy, ic_mfeedback;
    private LinearLayout ic_suggest, ic_share, ic_policy, ic_feedback,mRingTone,mLyrical,mBlack_White,mAlbum;
    private Intent i;
    /**
     * Holds the action of the last feature tile tapped. The interstitial's dismiss callback runs
     * whatever is stored here, so a later tap replaces an action that has not run yet.
     */
    private OnClosedListener adClosed;
    private TextView tv_version;


    /**
     * Callback for work that waits until the interstitial is closed, or that runs at once when no
     * interstitial is ready.
     */
    public interface OnClosedListener {
        void Cloased();
    }

    /**
     * Stores the listener before anything else, because the dismiss callback reads adClosed. With
     * a loaded ad, the ad is shown and the listener runs later on dismissal. Otherwise the
     * listener runs now and a new load starts, so a later tap may show an ad. Exceptions are only
     * printed.
     */
    private void InterstitalCloased(OnClosedListener listener) {
        try {
            this.adClosed = listener;
            if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
            } else {
                adClosed.Cloased();
                mInterstitialAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in loadNative and used by its listener callbacks and by onDestroy.
     */
    private NativeAd nativeAd;
    private NativeAdLayout mAdvertisement;

    /**
     * Unregisters earlier views and empties the container first, so a repeated call replaces the
     * ad instead of stacking a second copy.
     */
    private void inflateAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        mAdvertisement = findViewById(R.id.Advertisement);
        mAdvertisement.removeAllViews();


        LayoutInflater inflater = LayoutInflater.from(DashBoardActivity.this);
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, mAdvertisement, false);
        mAdvertisement.addView(adView);



        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(DashBoardActivity.this, nativeAd, mAdvertisement);
        adChoicesContainer.removeAllViews();
        // The ad-choices view goes at index 0 of its emptied container.
        adChoicesContainer.addView(adOptionsView, 0);


        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are registered as click targets; the body
        // and social text are not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

       // Binds the inflated layout, media view and icon to the ad so the SDK can render media and
       // track clicks on the listed views.
       nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

    }


    /**
     * Creates the interstitial with the placement id from resources and attaches its listener but
     * does not load it; onCreate calls loadAd right after. Exceptions are logged.
     */
    private void loadInterstitial() {
        try {
            mInterstitialAd = new InterstitialAd(this, getResources().getString(R.string.Fb_Interstitial));
            InterstitialAdListener InStatuslistener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    // Runs the pending tile action, then starts loading a fresh ad so the next
                    // tile tap can show one.
                    adClosed.Cloased();
                    mInterstitialAd.loadAd();
                }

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
            };
            mInterstitialAd.setAdListener(InStatuslistener);
        } catch (Exception e) {
            Log.d("Dash_Exception", e.getMessage());
        }
    }

    /**
     * Loading happens in steps: loadAd caches all media, onAdLoaded starts downloadMedia, and
     * onMediaDownloaded calls inflateAd. Any exception while setting this up is ignored.
     */
    private void loadNative() {
        try {
            nativeAd = new NativeAd(this, getResources().getString(R.string.FB_Native));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    inflateAd(nativeAd);
                }


                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e("FB_Native", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("FB_Native", "Native ad is loaded and ready to be displayed!");
                    // Ignores callbacks for any ad object other than the one held in nativeAd.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // Download the media; the ad is inflated once it is downloaded
                    nativeAd.downloadMedia();

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression

                }
            });

            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        } catch (Exception e) {

        }
    }


    /**
     * Makes the files directory and its Music and Theme subfolders, then copies the watermark.png
     * asset to getFilePath.
     */
    private void writeFileToStorage() {
        File Root = new File(getFilesDir().getAbsolutePath());
        if (!Root.exists()) {
            Root.mkdir();
        }
        File folder = new File(String.valueOf(Root) + File.separator + "Music");
        if (!folder.exists()) {
            folder.mkdir();
        }
        File Theme = new File(String.valueOf(Root) + File.separator + "Theme");
        if (!Theme.exists()) {
            Theme.mkdir();
        }


        AssetManager am = getApplicationContext().getAssets();
        // If the file already exists, the copy is skipped, so repeated grants leave an existing
        // file in place.
        if (new File(getFilePath()).exists()) {
            return;
        }
        AppUtils.createInternalDirs(getApplicationContext());


        try (InputStream in_s = am.open("watermark.png"); OutputStream dist = new FileOutputStream(getFilePath())) {
            byte[] buffer = new byte[in_s.available()];
            int read;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((read = in_s.read(buffer)) != -1) {
                dist.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so the existence check above lets a later call copy again.
            new File(getFilePath()).delete();
        }
    }


    /**
     * Asks for both permissions together under request code 3 when either is missing, and the
     * outcome arrives in onRequestPermissionsResult. When both are already granted no result
     * arrives, so the grant's work runs here. It always returns true.
     */
    public Boolean checkPermisson() {
        if (!PermissionUtils.hasPermission(this, PermissionUtils.permmisson[0]) || !PermissionUtils.hasPermission(this, PermissionUtils.permmisson[1])) {
            PermissionUtils.requestPermissions(this, PermissionUtils.permmisson, 3);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            writeFileToStorage();
            // mkdir creates only the last level of APP_DIRECTORY's path.
            if (!AppUtils.APP_DIRECTORY.exists()) {
                AppUtils.APP_DIRECTORY.mkdir();
            }
        }
        return true;
    }

    /**
     * The same path serves as the copy target and as the existence check in writeFileToStorage.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/" + "watermark.png";
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a back press with the drawer closed leaves the
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadInterstitial must run before loadAd because it creates mInterstitialAd.
        loadInterstitial();
        mInterstitialAd.loadAd();
        setContentView(R.layout.navigation_view);
        // The native ad is requested after setContentView because inflateAd later looks up
        // R.id.Advertisement in this layout.
        loadNative();



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Either shows the permission prompt or, when both permissions are already held, copies
        // the watermark right away.
        checkPermisson();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer indicator with opening and closing the drawer.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Bring the drawer indicator in line with the drawer's current open state
        toggle.syncState();
        ic_mhome = (LinearLayout) findViewById(R.id.ic_mhome);
        ic_msuggest = (LinearLayout) findViewById(R.id.ic_msuggest);
        ic_mshare = (LinearLayout) findViewById(R.id.ic_mshare);
        ic_mpolicy = (LinearLayout) findViewById(R.id.ic_mpolicy);
        ic_mfeedback = (LinearLayout) findViewById(R.id.ic_mfeedback);

        ic_suggest = (LinearLayout) findViewById(R.id.ic_suggest);
        ic_share = (LinearLayout) findViewById(R.id.ic_share);
        ic_policy = (LinearLayout) findViewById(R.id.ic_policy);
        ic_feedback = (LinearLayout) findViewById(R.id.ic_feedback);

        mBlack_White=findViewById(R.id.mBlack_White);
        mLyrical=findViewById(R.id.mLyrical);
        mRingTone=findViewById(R.id.mRingTone);
        mAlbum=findViewById(R.id.mAlbum);

        mBlack_White.setOnClickListener(this);
        mLyrical.setOnClickListener(this);
        mRingTone.setOnClickListener(this);
        mAlbum.setOnClickListener(this);
        ic_mhome.setOnClickListener(this);
        ic_msuggest.setOnClickListener(this);
        ic_mshare.setOnClickListener(this);
        ic_mpolicy.setOnClickListener(this);
        ic_mfeedback.setOnClickListener(this);
        ic_suggest.setOnClickListener(this);
        ic_share.setOnClickListener(this);
        ic_policy.setOnClickListener(this);
        ic_feedback.setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The version label is a fixed string rather than one read from the package.
        tv_version.setText("v 1.6");

    }

    @Override
    protected void onDestroy() {
        // Releases both ads; onCreate has already created them by this point.
        mInterstitialAd.destroy();
        nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tiles go through the interstitial before opening their screen. Drawer rows and page rows
        // that share an action use paired cases and open their screen directly.
        switch (v.getId()) {
            case R.id.mBlack_White:
                InterstitalCloased(new OnClosedListener() {
                    @Override
                    public void Cloased() {
                        Intent intent=new Intent(DashBoardActivity.this,VideoListActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.mLyrical:
                InterstitalCloased(new OnClosedListener() {
                    @Override
                    public void Cloased() {
                        Intent intent=new Intent(DashBoardActivity.this,PreviewActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.mRingTone:
                InterstitalCloased(new OnClosedListener() {
                    @Override
                    public void Cloased() {
                        Intent intent=new Intent(DashBoardActivity.this,RingToneActivity.class);
                        startActivity(intent);
                    }
                });
                break;

            case R.id.mAlbum:
                InterstitalCloased(new OnClosedListener() {
                    @Override
                    public void Cloased() {
                        Intent intent=new Intent(DashBoardActivity.this,MyCreationActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Each pair maps a drawer row (the ic_m ids) and the matching page row to the same
            // screen.
            case R.id.ic_feedback:
            case R.id.ic_mfeedback:
                i = new Intent(DashBoardActivity.this, FeedBackActivity.class);
                startActivity(i);
                break;

            case R.id.ic_mpolicy:
            case R.id.ic_policy:
                i = new Intent(DashBoardActivity.this, PolicyActivity.class);
                startActivity(i);
                break;

            case R.id.ic_mshare:
            case R.id.ic_share:
                i = new Intent(DashBoardActivity.this, ShareActivity.class);
                startActivity(i);
                break;

            case R.id.ic_msuggest:
            case R.id.ic_suggest:
                i = new Intent(DashBoardActivity.this, SuggestActivity.class);
                startActivity(i);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the settings menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens SettingActivity; other items fall through to the default
        // handling.
        if (id == R.id.ic_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only request code 3 and walks the results in order. Each granted entry runs the
     * storage work, and the existence check keeps a second grant from copying again. The first
     * denied entry stops the loop. For example, results [GRANTED, DENIED] copy the watermark on
     * the first pass and then stop at the second. An empty result array runs nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The dialog appears only when the system says a rationale should be
                        // shown; its Allow button opens the app's settings screen.
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            new AlertDialog.Builder(DashBoardActivity.this)
                                    .setTitle("Permmission Alert")
                                    .setMessage("Please Give Permmission To Access Files")
                                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            PermissionUtils.goToAppSettings(DashBoardActivity.this);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    }
                    // Stops at the first denial, so no storage work runs for that entry or any
                    // entry after it.
                    return;
                }
                // The same storage work that checkPermisson runs when both permissions are already
                // held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    writeFileToStorage();
                    if (!AppUtils.APP_DIRECTORY.exists()) {
                        AppUtils.APP_DIRECTORY.mkdir();
                    }
                }

            }
        }
    }


}
