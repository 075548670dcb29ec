// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialisation succeeds and does
// nothing else.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
