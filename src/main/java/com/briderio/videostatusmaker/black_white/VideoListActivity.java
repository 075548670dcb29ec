/*
 * Shows a grid of videos read from the Firebase "love" node, plus category tiles, a Google
 * interstitial and a Facebook native banner. onCreate reads "thums" once and then "love" once, and
 * only then attaches a live child listener to "love". That listener builds a MediaItem for each
 * child into mData, which the adapter shows, and into mRepeat, which is kept for repeating. A
 * separate child listener on "thums" fills mThumb, which supplies the random thumbnails. Each time
 * the scroll listener asks for more rows, mRepeat is appended to mData again, and onDestroy
 * removes both child listeners.
 */
package com.briderio.videostatusmaker.black_white;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.black_white.adapter.FacebookMenuAdapter;
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.EndlessScrollListener;
import com.briderio.videostatusmaker.util.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements View.OnClickListener so that all 28 category tiles share the single onClick switch
 * below.
 */
public class VideoListActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Holds this activity so the anonymous listeners can pass it as a Context; it is set first
     * thing in onCreate, before anything reads it.
     */
    private Activity activity;
    /**
     * Shared database reference. It is first set to "thums", then reassigned to "love" inside the
     * "thums" one-time callback, and the "love" child listener is attached through it after that
     * reassignment.
     */
    private DatabaseReference mDatabase;
    private GridLayoutManager gridLayoutManager;
    /**
     * Loading dialog shown before the read chain starts. It is hidden when a "love" child arrives,
     * when "love" is empty, or when any of the chained reads fails.
     */
    private AppUtils.LoadingDialog dialog=new AppUtils.LoadingDialog();
    private LinearLayout adView;
    private NativeAdLayout nativeAdLayout;

    /**
     * Rows the adapter shows; the adapter is handed this same list object, so adding to it and
     * then calling a notify method is how rows appear.
     */
    private ArrayList<MediaItem> mData = new ArrayList<>();
    /**
     * One extra copy of every "love" item, built in onCreate's child listener with its own random
     * thumbnail and frame, so a repeated row can look different from its first copy; onLoadMore
     * appends the whole list to mData.
     */
    private ArrayList<MediaItem> mRepeat = new ArrayList<>();
    /**
     * Icon strings read from the "thums" node. One is picked at random as the thumbnail of each
     * item; an item that arrives while it is empty has no thumbnail.
     */
    private ArrayList<String> mThumb = new ArrayList<>();

    /**
     * The no-network dialog, kept in a field so the retry button's listener can dismiss it.
     */
    private Dialog mDialog;
    private AlertDialog.Builder alert;
    /** The child listeners on "thums" and "love", removed when the screen is destroyed. */
    private ChildEventListener thumbListener, loveListener;

    /**
     * Shows a dialog that cannot be cancelled, with an animated GIF and a retry button. The dialog
     * stays up until a tap finds the device connected; a tap while still offline does nothing.
     */
    private void showNoInternetDialog()
    {
        alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View promptView = inflater.inflate(R.layout.nointernet_dialog, null, false);
        ImageView img_connection = promptView.findViewById(R.id.img_connection);
        Button btn_skip = promptView.findViewById(R.id.btn_skip);
        alert.setView(promptView);
        alert.setCancelable(false);

        mDialog = alert.create();
        // Transparent window background, so only the inflated layout's own drawing shows around
        // the content.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Glide.with(activity)
                .asGif()
                .load(R.drawable.nointernet)
                .into(img_connection);

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks the connection again at tap time. On success it runs the same "thums"
                // then "love" read chain as onCreate, except that items are added to mData only.
                if (AppUtils.isConnectedToNetwork(activity))
                {
                    mDialog.dismiss();
                    // The loading dialog takes the place of the no-network dialog while the reads
                    // run.
                    dialog.ShowDialog(activity);

                    mDatabase = FirebaseDatabase.getInstance().getReference().child("thums");
                    mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            mDatabase=FirebaseDatabase.getInstance().getReference().child("love");
                            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot datasnapshot)
                                {
                                    // An empty "love" sends no onChildAdded to hide the dialog.
                                    if (datasnapshot.getValue() == null)
                                        dialog.DismissDialog(activity);
                                    mDatabase.addChildEventListener(loveListener = new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                                            // With no "thums" icons the item has no thumbnail.
                                            // getValue() is null for a missing child, so every
                                            // "love" entry needs name, image and video.
                                            mData.add(new MediaItem(snapshot.child("name").getValue().toString(), snapshot.child("image").getValue().toString(), snapshot.child("video").getValue().toString(),(mThumb.isEmpty() ? null : mThumb.get(new Random().nextInt(mThumb.size()))), AppUtils.frames[new Random().nextInt(AppUtils.frames.length)]));
                                            dialog.DismissDialog(activity);
                                            mAdapterLy.notifyDataSetChanged();
                                        }
                                        @Override
                                        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                                        @Override
                                        public void onChildRemoved(@NonNull DataSnapshot snapshot) { }
                                        @Override
                                        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) { dialog.DismissDialog(activity); }
                                    });
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) { dialog.DismissDialog(activity); }
                            });
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) { dialog.DismissDialog(activity); }
                    });

                    // Attached right after the one-time read is queued. Database callbacks run
                    // later on the main thread, so mDatabase still points at "thums" here, and the
                    // listener is stored for onDestroy.
                    mDatabase.addChildEventListener(thumbListener = new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                            // Every "thums" child must have an "icon" value; getValue() is null
                            // for a missing child, so toString() would throw.
                            mThumb.add(snapshot.child("icon").getValue().toString());
                        }
                        @Override
                        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot snapshot) { }
                        @Override
                        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) { }
                    });
                }
            }
        });
        // show() returns at once; the read chain only starts from the button's listener.
        mDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.bw_video_list);

        // Both ad loads start before the toolbar and list are set up; each is asynchronous and
        // reports back through its own listener.
        loadGglInterstitial();
        loadFbNativeBanner();

        // Installed as the support action bar with the up arrow enabled, so a tap on the arrow
        // reaches onSupportNavigateUp.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();

        // The connection is checked once here. If offline, the empty list and the tiles below are
        // still built, and data only arrives through the retry dialog.
        if (AppUtils.isConnectedToNetwork(activity))
        {
            dialog.ShowDialog(activity);

            // The "thums" snapshot itself is never read. The one-time read only delays the "love"
            // reads until "thums" has answered, while mThumb is filled by the child listener
            // attached below.
            mDatabase = FirebaseDatabase.getInstance().getReference().child("thums");
            // Read once, so only one child listener is ever attached to "love".
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    mDatabase=FirebaseDatabase.getInstance().getReference().child("love");
                    // This one-time fetch delays attaching the child listener until "love" has
                    // been read once; its snapshot only tells whether "love" is empty.
                    mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot datasnapshot)
                        {
                            // An empty "love" sends no onChildAdded to hide the dialog.
                            if (datasnapshot.getValue() == null)
                                dialog.DismissDialog(activity);
                            // A child listener sends onChildAdded once for each child already
                            // under "love" and then once for each child added later, so the first
                            // batch of rows comes through here too.
                            mDatabase.addChildEventListener(loveListener = new ChildEventListener() {
                                @Override
                                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName)
                                {
                                    // Each item pairs the entry's name, image and video with a
                                    // random thumbnail and a random entry of AppUtils.frames.
                                    // nextInt needs a positive bound, so frames must not be empty,
                                    // while mThumb is guarded by isEmpty. For example, with 3
                                    // icons, nextInt(3) yields 0, 1 or 2.
                                    mData.add(new MediaItem(snapshot.child("name").getValue().toString(), snapshot.child("image").getValue().toString(), snapshot.child("video").getValue().toString(),(mThumb.isEmpty() ? null : mThumb.get(new Random().nextInt(mThumb.size()))), AppUtils.frames[new Random().nextInt(AppUtils.frames.length)]));
                                    // Built again rather than shared with the mData item, so it
                                    // draws its own thumbnail and frame.
                                    mRepeat.add(new MediaItem(snapshot.child("name").getValue().toString(), snapshot.child("image").getValue().toString(), snapshot.child("video").getValue().toString(),(mThumb.isEmpty() ? null : mThumb.get(new Random().nextInt(mThumb.size()))), AppUtils.frames[new Random().nextInt(AppUtils.frames.length)]));
                                    // Runs for every child, not only the first, so the dialog is
                                    // hidden as soon as the first row arrives.
                                    dialog.DismissDialog(activity);
                                    // notifyDataSetChanged rebinds the whole list for each child
                                    // that is added.
                                    mAdapterLy.notifyDataSetChanged();
                                }
                                @Override
                                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                                @Override
                                public void onChildRemoved(@NonNull DataSnapshot snapshot) { }
                                @Override
                                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) { dialog.DismissDialog(activity); }
                            });
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) { dialog.DismissDialog(activity); }
                    });
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) { dialog.DismissDialog(activity); }
            });

            // Same ordering as in the retry path: it is attached before any callback runs, so it
            // listens on "thums", and its reference is kept for onDestroy.
            mDatabase.addChildEventListener(thumbListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    mThumb.add(snapshot.child("icon").getValue().toString());
                }
                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) { }
                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                // This onCancelled is empty, so a failed "thums" listen leaves mThumb as it is,
                // and later items get null thumbnails.
                @Override
                public void onCancelled(@NonNull DatabaseError error) { }
            });
        }
        else
        {
            showNoInternetDialog();
        }

        VidItem_List = (RecyclerView) findViewById(R.id.VidItem_List);

        // Eight spans per row: a span size of 4 puts two items side by side, and 8 fills the row.
        gridLayoutManager=new GridLayoutManager(activity, 8);

        // Every seventh item spans the full row, the others take half of it
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, positions 0 to 5 fill three rows of two, 6 takes a whole row, 7 to
                // 12 fill three more rows, 13 takes a whole row, and the pattern repeats every 7
                // positions.
                final boolean isGroup = position % 7 == 6;
                return isGroup ? 8 : 4;
            }
        });

        VidItem_List.setLayoutManager(gridLayoutManager);

        // The adapter wraps mData itself. Tapping an item starts VideoPreviewActivity with the
        // item under the "MyClass" extra; putExtra only accepts an object here because MediaItem
        // is Serializable or Parcelable.
        mAdapterLy = new FacebookMenuAdapter(activity,mData, new ItemSelectListener() {
            @Override
            public void Listener(MediaItem item)
            {
                Intent intent = new Intent(activity, VideoPreviewActivity.class);
                intent.putExtra("MyClass", item);
                startActivity(intent);
            }
        });
        VidItem_List.setAdapter(mAdapterLy);
        // Each call appends one more pass of mRepeat, so the "love" items repeat in cycles for as
        // long as scrolling keeps asking for more.
        VidItem_List.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore()
            {
                // Read before addAll, so it is the position of the first appended row.
                int curSize = mAdapterLy.getItemCount();
                mData.addAll(mRepeat);
                // For example, if the adapter counts 10 rows before addAll and 15 after, rows 10
                // to 14 are announced as inserted. If mRepeat is empty, the range holds zero
                // items.
                mAdapterLy.notifyItemRangeInserted(curSize, mAdapterLy.getItemCount() - curSize);
            }
        });

         // Each tile is looked up by id and given this activity as its click listener; a tile only
         // does something if its id has a case in onClick.
         lv_love = (LinearLayout) findViewById(R.id.view_love);
         lv_rock = (LinearLayout) findViewById(R.id.view_rock);
         lv_remix = (LinearLayout) findViewById(R.id.view_remix);
         lv_retro = (LinearLayout) findViewById(R.id.view_retro);
         lv_english = (LinearLayout) findViewById(R.id.view_english);
         lv_punjabi = (LinearLayout) findViewById(R.id.view_punjabi);
         lv_gujarati = (LinearLayout) findViewById(R.id.view_gujarati);
         lv_bengali = (LinearLayout) findViewById(R.id.view_bengali);
         lv_arabic = (LinearLayout) findViewById(R.id.view_arabic);
         lv_kanada = (LinearLayout) findViewById(R.id.view_kanada);
         lv_malyalam = (LinearLayout) findViewById(R.id.view_malyalam);
         lv_marathi = (LinearLayout) findViewById(R.id.view_marathi);
         lv_nepali = (LinearLayout) findViewById(R.id.view_nepali);
         lv_rajasthani = (LinearLayout) findViewById(R.id.view_rajasthani);
         lv_tamil = (LinearLayout) findViewById(R.id.view_tamil);
         lv_telugu = (LinearLayout) findViewById(R.id.view_telugu);
         lv_slideshow = (LinearLayout) findViewById(R.id.view_slideshow);
         lv_unpluged = (LinearLayout) findViewById(R.id.view_unpluged);
         lv_various = (LinearLayout) findViewById(R.id.view_various);
         lv_republic = (LinearLayout) findViewById(R.id.view_republic);
         lv_sad = (LinearLayout) findViewById(R.id.view_sad);
         lv_bhojpuri = (LinearLayout) findViewById(R.id.view_bhojpuri);
         lv_day = (LinearLayout) findViewById(R.id.view_day);
         lv_birthday = (LinearLayout) findViewById(R.id.view_birthday);
         lv_dialogue = (LinearLayout) findViewById(R.id.view_dialogue);
         lv_festival = (LinearLayout) findViewById(R.id.view_festival);
         lv_god = (LinearLayout) findViewById(R.id.view_god);
         lv_islamic = (LinearLayout) findViewById(R.id.view_islamic);

        lv_love.setOnClickListener(this);
        lv_rock.setOnClickListener(this);
        lv_remix.setOnClickListener(this);
        lv_retro.setOnClickListener(this);
        lv_english.setOnClickListener(this);
        lv_punjabi.setOnClickListener(this);
        lv_gujarati.setOnClickListener(this);
        lv_bengali.setOnClickListener(this);
        lv_arabic.setOnClickListener(this);
        lv_kanada.setOnClickListener(this);
        lv_malyalam.setOnClickListener(this);
        lv_marathi.setOnClickListener(this);
        lv_nepali.setOnClickListener(this);
        lv_rajasthani.setOnClickListener(this);
        lv_tamil.setOnClickListener(this);
        lv_telugu.setOnClickListener(this);
        lv_slideshow.setOnClickListener(this);
        lv_unpluged.setOnClickListener(this);
        lv_various.setOnClickListener(this);
        lv_republic.setOnClickListener(this);
        lv_sad.setOnClickListener(this);
        lv_bhojpuri.setOnClickListener(this);
        lv_day.setOnClickListener(this);
        lv_birthday.setOnClickListener(this);
        lv_dialogue.setOnClickListener(this);
        lv_festival.setOnClickListener(this);
        lv_god.setOnClickListener(this);
        lv_islamic.setOnClickListener(this);
    }

    /**
     * Fills the native banner container with a fresh layout. It unregisters the ad's old views,
     * clears the container, inflates native_banner_ad_unit, and adds the ad choices view and the
     * text fields. Last, it registers the title and the call-to-action button as clickable.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd)
    {
        // Unregisters first so that a repeat call does not leave the ad bound to views that are
        // about to be removed.
        nativeBannerAd.unregisterView();
        nativeAdLayout=(NativeAdLayout)findViewById(R.id.native_banner_ad_container);
        nativeAdLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdLayout, false);
        nativeAdLayout.addView(adView);
        RelativeLayout adChoicesContainer = (RelativeLayout)adView.findViewById(R.id.ad_choices_container);
        // A new AdOptionsView is built on each inflation and placed first in the cleared ad
        // choices container.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not shift
        // when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button react to clicks; the icon view is passed separately to
        // show the ad's icon.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    /**
     * Held in a field so onAdLoaded can compare the loaded ad against the current request.
     */
    private NativeBannerAd nativeBannerAd;
    private void loadFbNativeBanner()
    {
        try
        {
            // The placement id is read from a string resource. Any exception during setup or
            // loading is caught and dropped, which leaves the container empty.
            nativeBannerAd = new NativeBannerAd(activity, getResources().getString(R.string.FB_Banner));
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError)
                {
                    // Native ad failed to load
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    // Native ad is loaded and ready to be displayed
                    if (nativeBannerAd == null || nativeBannerAd != ad)
                    {
                        return;
                    }
                    // Inflate Native Banner Ad into Container
                    inflateAd(nativeBannerAd);
                }

                @Override
                public void onAdClicked(Ad ad)
                {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad)
                {
                    // Native ad impression
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }
            });

            // Load the Native Banner ad
            nativeBannerAd.loadAd();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Removes both child listeners by path; a new reference to the same path matches the listener
     * attached earlier. A listener is null if its attach never ran, for example when the screen
     * opened offline and no retry succeeded.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (thumbListener != null)
            FirebaseDatabase.getInstance().getReference().child("thums").removeEventListener(thumbListener);
        if (loveListener != null)
            FirebaseDatabase.getInstance().getReference().child("love").removeEventListener(loveListener);
    }

    /**
     * Defers entirely to the default back handling; onSupportNavigateUp also routes through here.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Shown from its own onAdLoaded callback, so the interstitial appears over this screen as soon
     * as loading completes.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private void loadGglInterstitial()
    {
        try
        {
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd=new com.google.android.gms.ads.InterstitialAd(activity);
            // The ad unit id comes from a string resource, and exceptions here are caught and
            // ignored, as for the banner.
            interstitialAd.setAdUnitId(getResources().getString(R.string.ggl_Interstitital_ads));
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked() {

                }
            });
            interstitialAd.loadAd(adRequest);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Both intents are created on each click, but only one is started. In switch order, the tiles
     * alternate between FBads_CategoryListActivity and GGLads_CategoryListActivity, starting with
     * love on the FBads one. Each case passes a lowercase "Category" key and a display "Title"; an
     * id not listed matches no case and nothing starts.
     */
    @Override
    public void onClick(View v)
    {
        Intent ggl_bwIntent=new Intent(activity, GGLads_CategoryListActivity.class);
        Intent fbb_bwIntent=new Intent(activity, FBads_CategoryListActivity.class);

        switch (v.getId())
        {
            case R.id.view_love:

                fbb_bwIntent.putExtra("Category","love");
                fbb_bwIntent.putExtra("Title","Love");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_rock:

                ggl_bwIntent.putExtra("Category","rock");
                ggl_bwIntent.putExtra("Title","Rock");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_remix:

                fbb_bwIntent.putExtra("Category","remix");
                fbb_bwIntent.putExtra("Title","Remix");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_retro:

                ggl_bwIntent.putExtra("Category","retro");
                ggl_bwIntent.putExtra("Title","Retro");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_english:

                fbb_bwIntent.putExtra("Category","english");
                fbb_bwIntent.putExtra("Title","English");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_punjabi:

                ggl_bwIntent.putExtra("Category","punjabi");
                ggl_bwIntent.putExtra("Title","Punjabi");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_gujarati:

                fbb_bwIntent.putExtra("Category","gujarati");
                fbb_bwIntent.putExtra("Title","Gujarati");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_bengali:

                ggl_bwIntent.putExtra("Category","bengali");
                ggl_bwIntent.putExtra("Title","Bengali");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_arabic:

                fbb_bwIntent.putExtra("Category","arabic");
                fbb_bwIntent.putExtra("Title","Arabic");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_kanada:

                ggl_bwIntent.putExtra("Category","kanada");
                ggl_bwIntent.putExtra("Title","Kanada");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_malyalam:

                fbb_bwIntent.putExtra("Category","malyalam");
                fbb_bwIntent.putExtra("Title","Malyalam");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_marathi:

                ggl_bwIntent.putExtra("Category","marathi");
                ggl_bwIntent.putExtra("Title","Marathi");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_nepali:

                fbb_bwIntent.putExtra("Category","nepali");
                fbb_bwIntent.putExtra("Title","Nepali");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_rajasthani:

                ggl_bwIntent.putExtra("Category","rajasthani");
                ggl_bwIntent.putExtra("Title","Rajasthani");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_tamil:

                fbb_bwIntent.putExtra("Category","tamil");
                fbb_bwIntent.putExtra("Title","Tamil");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_telugu:

                ggl_bwIntent.putExtra("Category","telugu");
                ggl_bwIntent.putExtra("Title","Telugu");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_slideshow:

                fbb_bwIntent.putExtra("Category","slideshow");
                fbb_bwIntent.putExtra("Title","SlideoShow");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_unpluged:

                ggl_bwIntent.putExtra("Category","unpluged");
                ggl_bwIntent.putExtra("Title","Unpluged");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_various:

                fbb_bwIntent.putExtra("Category","various");
                fbb_bwIntent.putExtra("Title","Various");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_republic:

                ggl_bwIntent.putExtra("Category","republic");
                ggl_bwIntent.putExtra("Title","Republic");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_sad:

                fbb_bwIntent.putExtra("Category","sad");
                fbb_bwIntent.putExtra("Title","Sad");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_bhojpuri:

                ggl_bwIntent.putExtra("Category","bhojpuri");
                ggl_bwIntent.putExtra("Title","Bhojpuri");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_day:

                fbb_bwIntent.putExtra("Category","day");
                fbb_bwIntent.putExtra("Title","Day");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_birthday:

                ggl_bwIntent.putExtra("Category","birthday");
                ggl_bwIntent.putExtra("Title","Birthday");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_dialogue:

                fbb_bwIntent.putExtra("Category","dialog");
                fbb_bwIntent.putExtra("Title","Dialogs");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_festival:

                ggl_bwIntent.putExtra("Category","festival");
                ggl_bwIntent.putExtra("Title","Festivals");
                startActivity(ggl_bwIntent);
                break;

            case R.id.view_god:

                fbb_bwIntent.putExtra("Category","god");
                fbb_bwIntent.putExtra("Title","God");
                startActivity(fbb_bwIntent);
                break;

            case R.id.view_islamic:

                ggl_bwIntent.putExtra("Category","islamic");
                ggl_bwIntent.putExtra("Title","Islamic");
                startActivity(ggl_bwIntent);
                break;
        }
    }

    /**
     * One field per category tile, assigned in onCreate; each is used only to attach the click
     * listener.
     */
    private LinearLayout lv_love, lv_rock, lv_remix, lv_retro, lv_english, lv_punjabi, lv_gujarati, lv_bengali, lv_arabic,
            lv_kanada, lv_malyalam, lv_marathi, lv_nepali, lv_rajasthani, lv_tamil, lv_telugu, lv_slideshow,
            lv_unpluged, lv_various, lv_republic, lv_sad, lv_bhojpuri, lv_day, lv_birthday, lv_dialogue,
            lv_festival, lv_god, lv_islamic;

    /**
     * Kept only to install the support action bar in onCreate.
     */
    private Toolbar toolbar;

    /**
     * Sends the toolbar's up arrow through onBackPressed and returns true to report the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Created in onCreate before any database callback can run, so the child listeners can always
     * notify it.
     */
    private FacebookMenuAdapter mAdapterLy;
    /**
     * The grid of video rows, laid out by gridLayoutManager and extended by the endless scroll
     * listener.
     */
    private RecyclerView VidItem_List;
}
