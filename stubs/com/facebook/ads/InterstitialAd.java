// Stand-in for Facebook Audience Network's InterstitialAd: no ad is ever served, so every load
// reports "no fill" to the listener on the main looper and isAdLoaded() stays false.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** The failure reaches the listener set when it is delivered. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    @Override
    public void destroy() {
        adListener = null;
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing to show; says so by returning false. */
    public boolean show() {
        return false;
    }
}
