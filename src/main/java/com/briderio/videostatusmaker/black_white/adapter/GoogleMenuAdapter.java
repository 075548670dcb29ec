/*
 * Shows a grid of MediaItem thumbnails with an AdMob unified native ad row after every six items.
 * getItemCount adds one ad slot per six items, getItemViewType makes each position whose remainder
 * by 7 is 6 an ad row, and onBindViewHolder maps every other position back to a list index by
 * subtracting the ad rows above it. Each ad row bind starts its own AdLoader request; when an ad
 * arrives, the row's holder keeps it, setNativeView fills a fresh ad_unified view, and that view
 * replaces the row's container contents. A tap on a thumbnail passes that row's MediaItem to the
 * ItemSelectListener.
 */
package com.briderio.videostatusmaker.black_white.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.ItemSelectListener;

import java.util.ArrayList;

public final class GoogleMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // A menu item view type.
    private int MENU_ITEM_VIEW_TYPE = 0;

    // The ad item view type.
    private int AD_ITEM_VIEW_TYPE = 1;
    /**
     * Used for Glide, for resources such as drawables and the ad unit id, and for inflating the ad
     * layout.
     */
    private Activity activity;
    /**
     * Item list shared with the caller; positions are mapped onto it, so its size sets both the
     * item rows and the number of ad rows.
     */
    private ArrayList<MediaItem> mData;
    private ItemSelectListener flistener;

    private LinearLayout adView;

    /**
     * Binds each asset view of the layout to its slot in the UnifiedNativeAdView, fills it from
     * the ad, and only then hands the ad to the view with setNativeAd, after every asset view is
     * set and filled.
     */
    private void setNativeView(UnifiedNativeAd nativeAd, UnifiedNativeAdView uAdView) {
        // Set the media view.
        uAdView.setMediaView((MediaView) uAdView.findViewById(R.id.ad_media));

        // Set other ad assets.
        uAdView.setHeadlineView(uAdView.findViewById(R.id.ad_headline));
        uAdView.setBodyView(uAdView.findViewById(R.id.ad_body));
        uAdView.setCallToActionView(uAdView.findViewById(R.id.ad_call_to_action));
        uAdView.setIconView(uAdView.findViewById(R.id.ad_app_icon));
        uAdView.setPriceView(uAdView.findViewById(R.id.ad_price));
        uAdView.setStarRatingView(uAdView.findViewById(R.id.ad_stars));
        uAdView.setStoreView(uAdView.findViewById(R.id.ad_store));
        // The headline is set without a null check, unlike the optional assets below.
        uAdView.setAdvertiserView(uAdView.findViewById(R.id.ad_advertiser));
        ((TextView) uAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Assets that are missing are hidden.
        if (nativeAd.getBody() == null) {
            // INVISIBLE rather than GONE keeps the space of a missing asset, so the ad layout does
            // not shift between ads.
            uAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            uAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) uAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            uAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            uAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) uAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            uAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) uAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            uAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            uAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            uAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) uAdView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            uAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            uAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) uAdView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            uAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) uAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            uAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            uAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) uAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            uAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the populated view with this native ad.
        uAdView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Attach lifecycle callbacks when the ad has a video asset.
        if (vc.hasVideoContent()) {
            // The callback only calls the default onVideoEnd, so the end of a video triggers
            // nothing in this adapter.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Stores the activity, list and listener as given; nothing is loaded until rows are bound.
     */
    public GoogleMenuAdapter(Activity act, ArrayList<MediaItem> mData, ItemSelectListener listener) {
        this.activity = act;
        this.mData = mData;
        this.flistener = listener;
    }

    /**
     * Ads appear at positions 6, 13, 20, ..., after every six items; the items after an ad move
     * down.
     */
    @Override
    public final int getItemViewType(int position) {
        // Determine the view type based on the position of the item within the RecyclerView.
        return position % 7 == 6 ? AD_ITEM_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder bind, final int position) {
        // Derived from the position alone, so it always matches the holder type onCreateViewHolder
        // built for this position.
        int viewType = getItemViewType(position);

        if (viewType == MENU_ITEM_VIEW_TYPE) {
            // Example: position 15 has 15 / 7 = 2 ad rows above it (positions 6 and 13), so it
            // shows mData index 13.
            final MenuViewHolder holder = (MenuViewHolder) bind;
            // The ad rows above this position are not items: position / 7 of them.
            final MediaItem data = mData.get(position - position / 7);

            // These counts come from AppUtils.RandomGen() on every bind, not from the MediaItem,
            // and a "+" is appended to each.
            holder.tv_view.setText(AppUtils.RandomGen() + "+");
            holder.tv_download.setText(AppUtils.RandomGen() + "+");
            holder.tv_share.setText(AppUtils.RandomGen() + "+");

            Glide.with(activity)
                    .load(data.thumb)
                    .apply(new RequestOptions().centerCrop())
                    .centerCrop()
                    .into(holder.iv_thumb);
            // data.frame is used as a drawable resource id for the title background.
            holder.txt_lyrical.setBackground(activity.getResources().getDrawable(data.frame));
            // Underscores in the item name are shown as spaces.
            holder.txt_lyrical.setText(data.name.replaceAll("_", " "));
            // A new listener is set on each bind, so a recycled row reports the item it now shows.
            holder.iv_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flistener.Listener(data);
                }
            });
        } else if (viewType == AD_ITEM_VIEW_TYPE) {
            // fill in ad data
            final GglAdViewHolder holder = (GglAdViewHolder) bind;

            // Any exception while building or starting the request is only logged, and the row
            // keeps whatever it showed before.
            try{
                // A new loader and request are made on every bind of an ad row, using the ad unit
                // id from R.string.ggl_Native_ads.
                AdLoader adLoader = new AdLoader.Builder(activity, activity.getResources().getString(R.string.ggl_Native_ads))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                                // Release the ad this row showed before
                                if (holder.nativeAd != null) {
                                    // Each row keeps its own ad, so the ads of other rows stay.
                                    holder.nativeAd.destroy();
                                }
                                // Kept on the holder so the next ad loaded for this row can
                                // destroy this one.
                                holder.nativeAd = nativeAd;
                                // Inflated without a parent; it gets its layout parameters when
                                // added to the row container below.
                                UnifiedNativeAdView adContainer = (UnifiedNativeAdView) activity.getLayoutInflater()
                                        .inflate(R.layout.ad_unified, null);
                                setNativeView(nativeAd, adContainer);
                                // Clearing first means a row that was rebound shows one ad, not a
                                // stack of them.
                                holder.ap_rlAdvertisement.removeAllViews();
                                holder.ap_rlAdvertisement.addView(adContainer);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // On failure nothing in the row changes; any earlier ad stays
                                // shown.
                                Log.d("GGL_ADS_Native", "Failed to load native ad..."+errorCode);
                            }
                        })
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }catch (Exception e){
                Log.d("GGL_Native", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Example: 13 items give 13 + 13 / 6 = 15 rows, with ads at positions 6 and 13; 5 or fewer
     * items give no ad rows.
     */
    @Override
    public final int getItemCount() {
        // One ad row after every six items.
        return mData.size() + mData.size() / 6;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == MENU_ITEM_VIEW_TYPE) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.thum, parent, false);
            holder = new MenuViewHolder(view);
        } else if (viewType == AD_ITEM_VIEW_TYPE) {
            // Ad rows use their own layout, whose ap_rlAdvertisement container receives the loaded
            // ad view.
            View adItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ggl_aditemview, parent, false);

            holder = new GglAdViewHolder(adItemView);
        }
        return holder;
    }

    /**
     * Caches the views of one thumbnail row so binding does no view lookups.
     */
    public final class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView txt_lyrical, tv_share, tv_download, tv_view;
        ImageView iv_thumb;

        public MenuViewHolder(View itemView) {
            super(itemView);
            txt_lyrical = itemView.findViewById(R.id.txt_lyrical);
            iv_thumb = itemView.findViewById(R.id.iv_thumb);
            tv_share = itemView.findViewById(R.id.tv_share);
            tv_download = itemView.findViewById(R.id.tv_download);
            tv_view = itemView.findViewById(R.id.tv_view);
        }
    }

    /**
     * The {@link RecyclerView.ViewHolder} for the ads view.
     */
    public final class GglAdViewHolder extends RecyclerView.ViewHolder {

        public TextView ap_tvLabel;
        /**
         * Container that is emptied and refilled with a new ad view each time an ad loads for this
         * row.
         */
        public RelativeLayout ap_rlAdvertisement;
        /**
         * The ad shown in this row.
         */
        UnifiedNativeAd nativeAd;

        /**
         * Constructor for the GglAdViewHolder used to set up the ad view.
         */
        GglAdViewHolder(View itemView) {
            super(itemView);
            ap_tvLabel = itemView.findViewById(R.id.ap_tvLabel);
            ap_rlAdvertisement = itemView.findViewById(R.id.ap_rlAdvertisement);
        }
    }

}
