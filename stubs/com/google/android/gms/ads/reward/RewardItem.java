// Stand-in for Google Mobile Ads' RewardItem: never handed out, as no rewarded ad is served.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
