/*
 * Process-wide Application that publishes itself through a static instance when created and starts
 * the Google Mobile Ads and Audience Network SDKs. Screens share editing state through its public
 * fields and accessors: the selected image paths, the chosen theme, the progress listener and the
 * edit-mode values. getCurrentTheme1 reads the stored theme name from private preferences, not
 * from the in-memory Theme field.
 */
package com.briderio.videostatusmaker.util;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.briderio.videostatusmaker.black_white.Provider.OnImageProgressListener;
import com.briderio.videostatusmaker.black_white.Provider.ThemeStyle;

import java.util.ArrayList;

public class App extends Application {

    public static boolean isBreak;

    public String videoName;
    public int TotalImage;

    private ArrayList<String> selectedImages = new ArrayList<>();

    public ThemeStyle Theme = ThemeStyle.Shine;

    public boolean isEditModeEnable = false;
    public int min_pos = Integer.MAX_VALUE;

    private OnImageProgressListener onProgressReceiver;

    /**
     * Assigned in onCreate, so getInstance returns null only before the application object has
     * been created.
     */
    public static App instance;

    public static App getInstance() { return instance; }

    public void setOnProgressReceiver(OnImageProgressListener onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public OnImageProgressListener getOnProgressReceiver() {
        return onProgressReceiver;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    public void addSelectedImage(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    public String getCurrentTheme1() {
        SharedPreferences mPrefs = getSharedPreferences("theme", MODE_PRIVATE);
        // Falls back to the name of Shine when nothing has been saved under current_theme.
        return mPrefs.getString("current_theme", ThemeStyle.Shine.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.instance = this;
        OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        };
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, listener);
        AudienceNetworkAds.initialize(this);
    }
}
