package com.briderio.videostatusmaker.black_white.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter that shows MediaItem thumbnails with a Facebook native ad row after every six
 * items, so every seventh row is an ad and the items after it move down.
 */
public final class FacebookMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // A menu item view type.
    private int MENU_ITEM_VIEW_TYPE = 0;

    // The ad item view type.
    private int AD_ITEM_VIEW_TYPE = 1;
    private Activity activity;
    private ArrayList<MediaItem> mData;
    private ItemSelectListener flistener;

    private LinearLayout adView;

    public FacebookMenuAdapter(Activity act, ArrayList<MediaItem> mData, ItemSelectListener listener) {
        this.activity = act;
        this.mData = mData;
        this.flistener = listener;
    }

    /**
     * Positions are zero-based, so rows 6, 13, 20, ... are ads and six menu rows come before each
     * ad. onCreateViewHolder and onBindViewHolder rely on these same two type values.
     */
    @Override
    public final int getItemViewType(int position) {
        // Determine the view type based on the position of the item within the RecyclerView.
        return position % 7 == 6 ? AD_ITEM_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder bind, final int position) {
        int viewType = getItemViewType(position);

        if (viewType == MENU_ITEM_VIEW_TYPE) {
            final MenuViewHolder holder = (MenuViewHolder) bind;
            // The ad rows above this position are not items: position / 7 of them.
            final MediaItem data = mData.get(position - position / 7);

            // A new AppUtils.RandomGen() value is taken on every bind, so the counters change
            // whenever a row is rebound.
            holder.tv_view.setText(AppUtils.RandomGen() + "+");
            holder.tv_download.setText(AppUtils.RandomGen() + "+");
            holder.tv_share.setText(AppUtils.RandomGen() + "+");

            Glide.with(activity)
                    .load(data.thumb)
                    .apply(new RequestOptions().centerCrop())
                    .centerCrop()
                    .into(holder.iv_thumb);
            holder.txt_lyrical.setBackground(activity.getResources().getDrawable(data.frame));
            // Underscores become spaces for display, e.g. "happy_birthday" shows as "happy
            // birthday".
            holder.txt_lyrical.setText(data.name.replaceAll("_", " "));
            // The listener is set on every bind so that a recycled holder reports the item it
            // currently shows.
            holder.iv_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flistener.Listener(data);
                }
            });
        } else if (viewType == AD_ITEM_VIEW_TYPE) {
            // fill in ad data
            final FbAdViewHolder holder = (FbAdViewHolder) bind;

            try{
                // Each ad row bind starts a new request for this row's own ad, releasing the one
                // it held before.
                if (holder.nativeAd != null) {
                    holder.nativeAd.destroy();
                }
                holder.nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.FB_Native));
                holder.nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                        Log.e("FB_Native", "Native ad finished downloading all assets.");

                        // This fills the container of the holder that started the request with
                        // that holder's ad.
                        inflateAd(holder.nativeAd, holder.ap_rlAdvertisement);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        Log.e("FB_Native", "Native ad failed to load: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Only the ad this row requested last is used
                        if (holder.nativeAd == null || holder.nativeAd != ad) {
                            return;
                        }
                        // Download the ad media asset
                        holder.nativeAd.downloadMedia();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                        Log.d("FB_Native", "Native ad clicked!");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                        Log.d("FB_Native", "Native ad impression logged!");
                    }
                });

                // ALL asks the SDK to cache every media asset before onMediaDownloaded is called.
                holder.nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            }catch (Exception e){
                Log.d("FB_Native", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Builds the ad layout inside the row's NativeAdLayout and registers the ad with the SDK.
     */
    private void inflateAd(NativeAd nativeAd, NativeAdLayout rlAdvertisementf) {
        // Detaches the ad from any view it was registered with before, since it is registered
        // again below.
        nativeAd.unregisterView();
        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(activity);
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, rlAdvertisementf, false);
        // Cleared first, so a rebound row shows a single ad.
        rlAdvertisementf.removeAllViews();
        rlAdvertisementf.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, rlAdvertisementf);
        // Clearing the container first keeps a single options view in it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action are clickable. The media and icon views are passed
        // so the SDK can render them.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    @Override
    public final int getItemCount() {
        // One ad row after every six items.
        return mData.size() + mData.size() / 6;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns only these two values, so holder is never null in practice.
        if (viewType == MENU_ITEM_VIEW_TYPE) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.thum, parent, false);
            holder = new MenuViewHolder(view);
        } else if (viewType == AD_ITEM_VIEW_TYPE) {
            View adItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_aditemview, parent, false);

            holder = new FbAdViewHolder(adItemView);
        }
        return holder;
    }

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
    public final class FbAdViewHolder extends RecyclerView.ViewHolder {

        public TextView ap_tvLabel;
        /**
         * This must be a NativeAdLayout, because inflateAd passes it to AdOptionsView.
         */
        public NativeAdLayout ap_rlAdvertisement;
        /**
         * The ad requested for this row.
         */
        NativeAd nativeAd;

        /**
         * Constructor for the FbAdViewHolder used to set up the ad view.
         */
        FbAdViewHolder(View itemView) {
            super(itemView);
            ap_tvLabel = itemView.findViewById(R.id.ap_tvLabel);
            ap_rlAdvertisement = itemView.findViewById(R.id.native_ad_container);
        }
    }

}
