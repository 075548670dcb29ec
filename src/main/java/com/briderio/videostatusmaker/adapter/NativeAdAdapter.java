/*
 * Fills a grid with theme thumbnails and inserts a native ad slot at every seventh position,
 * positions 6, 13, 20 and so on. Thumbnail positions map back to the theme list by subtracting the
 * ad slots that come before them, load the image with Glide and pass taps to the
 * ThemeItemClickListener. Each bind of an ad slot creates a new NativeAd, loads it, asks for its
 * media once it has loaded, and only after the media has downloaded calls inflateAd to build the
 * ad layout inside that slot's container. getItemCount and getItemViewType use the same 6-plus-1
 * pattern, so the count never yields a position past the end of the list.
 */
package com.briderio.videostatusmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.listeners.ThemeItemClickListener;
import com.briderio.videostatusmaker.model.ThemeItem;

import java.util.ArrayList;

public final class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Arbitrary distinct ids that getItemViewType returns and onCreateViewHolder and
     * onBindViewHolder test against.
     */
    private static final int AdView = 11;
    private static final int ThumbView = 22;
    private Activity activity;
    /**
     * Holds the layout from the latest inflateAd call; each call overwrites it.
     */
    private LinearLayout adView;
    private ThemeItemClickListener listner;
    private ArrayList<ThemeItem> list = new ArrayList<>();

    public final class AdViewHolder extends RecyclerView.ViewHolder {
        private NativeAdLayout nativeAdLayout;
        // The ad requested for this slot.
        private NativeAd nativeAd;

        public AdViewHolder(View view) {
            super(view);
            this.nativeAdLayout = view.findViewById(R.id.native_ad_container);
        }
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        CardView main_view;
        ImageView iv_thum;

        public VideoViewHolder(View view) {
            super(view);
            this.tv_title = view.findViewById(R.id.tv_title);
            this.main_view = view.findViewById(R.id.main_view);
            this.iv_thum = view.findViewById(R.id.iv_thum);
            this.tv_title.setVisibility(View.GONE);
        }
    }

    public NativeAdAdapter(Activity activity, ArrayList<ThemeItem> themeItems) {
        this.list = themeItems;
        this.activity = activity;
    }

    /**
     * unregisterView detaches the ad from any views it was registered with earlier, before it is
     * registered again at the end of this method.
     */
    private void inflateAd(NativeAd ad, NativeAdLayout nativeAdLayout) {
        ad.unregisterView();
        this.adView = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.native_ad_layout, nativeAdLayout, false);
        // Cleared first, so a rebound slot shows a single ad.
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(this.adView);
        LinearLayout adChoicesContainer = this.adView.findViewById(R.id.ad_choices_container);
        // The ad options view is built for this ad and placed first in its container, replacing
        // whatever the container held before.
        AdOptionsView adOptionsView = new AdOptionsView(this.activity, ad, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView adIconView = (AdIconView) this.adView.findViewById(R.id.native_ad_icon);
        TextView titleView = (TextView) this.adView.findViewById(R.id.native_ad_title);
        MediaView mediaView = (MediaView) this.adView.findViewById(R.id.native_ad_media);
        TextView socialContextView = (TextView) this.adView.findViewById(R.id.native_ad_social_context);
        TextView bodyView = (TextView) this.adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabelView = (TextView) this.adView.findViewById(R.id.native_ad_sponsored_label);
        Button callToActionButton = this.adView.findViewById(R.id.native_ad_call_to_action);
        titleView.setText(ad.getAdvertiserName());
        bodyView.setText(ad.getAdBodyText());
        socialContextView.setText(ad.getAdSocialContext());
        // INVISIBLE hides the button but keeps its space, so the layout does not shift when an ad
        // has no call to action.
        callToActionButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        callToActionButton.setText(ad.getAdCallToAction());
        sponsoredLabelView.setText(ad.getSponsoredTranslation());
        // only the title and the call-to-action button are clickable
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(titleView);
        clickableViews.add(callToActionButton);
        // Registers the whole layout, with the media and icon views for the ad's creatives and
        // only the listed views answering clicks.
        ad.registerViewForInteraction(this.adView, mediaView, adIconView, clickableViews);
    }

    /**
     * Both layouts are inflated on each call, but only the one matching viewType is wrapped and
     * returned.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adContainerView = layoutInflater.inflate(R.layout.item_ad_container, viewGroup, false);
        View thumbView = layoutInflater.inflate(R.layout.item_thum, viewGroup, false);
        if (viewType == AdView) {
            return new AdViewHolder(adContainerView);
        }
        if (viewType != ThumbView) {
            // getItemViewType only returns the two ids above, so this branch is not reached
            // through it.
            return null;
        }
        return new VideoViewHolder(thumbView);
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType != AdView) {
            if (itemViewType != ThumbView) {
                return;
            }
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // The ad slots above this position are not themes: position / 7 of them.
            final ThemeItem themeItem = this.list.get(position - position / 7);
            Glide.with(this.activity).asDrawable().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().load(themeItem.getUrl()).into(videoViewHolder.iv_thum);
            videoViewHolder.main_view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The listener has to be set through setItemClickListener before any thumbnail
                    // is tapped.
                    NativeAdAdapter.this.listner.ItemClickListner(themeItem);
                }
            });
        } else {
            final AdViewHolder adViewHolder = (AdViewHolder) holder;
            try {
                // Every bind of an ad slot starts a new request for the slot's own ad, releasing
                // the one it held before.
                if (adViewHolder.nativeAd != null) {
                    adViewHolder.nativeAd.destroy();
                }
                // The ad placement id is read from the FB_Native string resource.
                adViewHolder.nativeAd = new NativeAd(this.activity, this.activity.getResources().getString(R.string.FB_Native));
                adViewHolder.nativeAd.setAdListener(new NativeAdListener() {
                    public final void onAdClicked(Ad ad) {
                        Log.d("FB_Native", "Native ad clicked!");
                    }

                    public final void onAdLoaded(Ad ad) {
                        Log.d("FB_Native", "Native ad is loaded and ready to be displayed!");
                        // Identity check: a load callback for an older request that the slot no
                        // longer holds skips downloadMedia.
                        if (adViewHolder.nativeAd != null && adViewHolder.nativeAd == ad) {
                            adViewHolder.nativeAd.downloadMedia();
                        }
                    }

                    public final void onError(Ad ad, AdError adError) {
                        Log.e("FB_Native", "Native ad failed to load: " + adError.getErrorMessage());
                    }

                    public final void onLoggingImpression(Ad ad) {
                        Log.d("FB_Native", "Native ad impression logged!");
                    }

                    public final void onMediaDownloaded(Ad ad) {
                        Log.e("FB_Native", "Native ad finished downloading all assets.");
                        // Inflation waits until media is downloaded. It fills the slot captured at
                        // this bind with that slot's ad.
                        NativeAdAdapter.this.inflateAd(adViewHolder.nativeAd, adViewHolder.nativeAdLayout);
                    }
                });
                // MediaCacheFlag.ALL asks for all of the ad's media to be cached as part of the
                // load.
                adViewHolder.nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * With 13 themes this returns 13 + 13 / 6 = 15 positions, with ads at 6 and 13; with 5 themes
     * it returns 5 and shows no ad.
     */
    public final int getItemCount() {
        // One ad slot after every six themes.
        return this.list.size() + this.list.size() / 6;
    }

    // every seventh position is an ad slot
    public final int getItemViewType(int position) {
        // Position 6 gives 6 % 7 == 6 and is an ad; position 7 gives 0 and is a thumbnail again.
        return position % 7 == 6 ? AdView : ThumbView;
    }

    public final void setItemClickListener(ThemeItemClickListener themeItemClickListener) {
        this.listner = themeItemClickListener;
    }
}
