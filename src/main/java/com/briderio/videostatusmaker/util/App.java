package com.briderio.videostatusmaker.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.j;
import com.google.android.gms.internal.ads.dnl;
import com.google.android.gms.internal.ads.dnr;
import com.google.android.gms.internal.ads.dny;
import com.google.android.gms.internal.ads.dpe;
import com.google.android.gms.internal.ads.dqh;
import com.google.android.gms.internal.ads.dqi;
import com.google.android.gms.internal.ads.dqj;
import com.google.android.gms.internal.ads.dqk;
import com.google.android.gms.internal.ads.dra;
import com.google.android.gms.internal.ads.drm;
import com.google.android.gms.internal.ads.drx;
import com.google.android.gms.internal.ads.jq;
import com.google.android.gms.internal.ads.jv;
import com.google.android.gms.internal.ads.wj;
import com.google.android.gms.internal.ads.wt;
import com.briderio.videostatusmaker.black_white.Provider.OnImageProgressListener;
import com.briderio.videostatusmaker.black_white.Provider.ThemeStyle;

import java.util.ArrayList;

/**
 * Application subclass holding process-wide state; getInstance returns null until onCreate has
 * run.
 */
public class App extends Application {

    public static boolean isBreak;

    public String videoName;
    public int TotalImage;

    private ArrayList<String> selectedImages = new ArrayList<>();

    public ThemeStyle Theme = ThemeStyle.Shine;

    public boolean isEditModeEnable = false;
    public int min_pos = Integer.MAX_VALUE;

    private OnImageProgressListener onProgressReceiver;

    public static App instance;

    public static App getInstance() { return instance; }

    public void setOnProgressReceiver(OnImageProgressListener onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public OnImageProgressListener getOnProgressReceiver() {
        return onProgressReceiver;
    }

    /**
     * Replaces the list rather than appending; the caller's list is kept by reference, so later
     * changes to it show here.
     */
    public void addSelectedImage(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Reads the "theme" preferences file and falls back to Shine's name when nothing is stored.
     */
    public String getCurrentTheme1() {
        SharedPreferences mPrefs = getSharedPreferences("theme",0);
        return mPrefs.getString("current_theme", ThemeStyle.Shine.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance already works for anything the rest of onCreate triggers.
        App.instance = this;
        // The completion status is ignored; the listener is only handed to the setup below.
        OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        };
        // Initialize the Mobile Ads SDK
        dqh adsManager = dqh.a();
        // Setup runs under this lock and only while the field is still null, so a repeated
        // onCreate path does not redo it.
        synchronized (dqh.a) {
            if (adsManager.b == null) {
                try {
                    jq.a().a(this, null);
                    dnl adClientFactory = dny.b();
                    adsManager.b = (dpe) new dnr(adClientFactory, this).a(this, false);
                    adsManager.b.a(new dqk(adsManager, listener, (byte) 0));
                    adsManager.b.a(new jv());
                    adsManager.b.a();
                    adsManager.b.a(null, com.google.android.gms.b.b_2.a((Runnable) () -> adsManager.a(this)));
                    // Skipped when both values are -1.
                    if (adsManager.c.a != -1 || adsManager.c.b != -1) {
                        j configuration = adsManager.c;
                        try {
                            adsManager.b.a(new dra(configuration));
                        } catch (RemoteException e) {
                            wt.c("Unable to set request configuration parcel.", e);
                        }
                    }
                    drx.a(this);
                    drm<Boolean> initFlag = drx.ck;
                    if (!dny.e().a(initFlag).booleanValue() && !adsManager.b()) {
                        wt.c("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        adsManager.d = new dqi(adsManager);
                        wj.a.post(new dqj(adsManager, listener));
                    }
                } catch (RemoteException e) {
                    // A RemoteException stops the remaining setup; if it comes after the
                    // assignment above, the field stays non-null and this block is not retried.
                    wt.d("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
        // Runs outside the lock and after it, whether or not the block above ran or failed.
        AudienceNetworkAds.initialize(this);
    }
}
