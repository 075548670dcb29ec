/*
 * Shows link items as rows of a title and a thumbnail, with the image loaded through Glide and
 * cached on disk. A tap on the thumbnail passes the bound item to the ClickListener set through
 * setItemClickListner, so it must be set before the first tap. The adapter keeps the list
 * reference it is given and reads from it directly on each bind and count.
 */
package com.briderio.videostatusmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.model.LinkItem;

import java.util.ArrayList;

public final class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    private Activity activity;
    /**
     * Receives the tapped item; it is only set through setItemClickListner.
     */
    private ClickListener listner;
    private ArrayList<LinkItem> mArrayList = new ArrayList<>();

    /**
     * Callback that receives the LinkItem whose thumbnail was tapped.
     */
    public interface ClickListener {
        void Clicked(LinkItem linkItem);
    }

    public final class ThumbViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        CardView main_view;
        ImageView iv_thum;

        public ThumbViewHolder(View view) {
            super(view);
            this.tv_title = view.findViewById(R.id.tv_title);
            this.main_view = view.findViewById(R.id.main_view);
            this.iv_thum = view.findViewById(R.id.iv_thum);
        }
    }

    public ThumbAdapter(Activity activity, ArrayList<LinkItem> linkItems) {
        this.mArrayList = linkItems;
        this.activity = activity;
    }

    public final ThumbViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThumbViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_thum, viewGroup, false));
    }

    public final void onBindViewHolder(ThumbViewHolder thumbViewHolder, int position) {
        // The item is captured by the click handler below, so each tap reports the item that was
        // bound at this position when the handler was set.
        LinkItem linkItem = this.mArrayList.get(position);
        thumbViewHolder.iv_thum.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ThumbAdapter.this.listner.Clicked(linkItem);
            }
        });
        thumbViewHolder.tv_title.setText(linkItem.getTitle());
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so a rebound row can reload from the cache.
        Glide.with(this.activity).asDrawable().diskCacheStrategy(DiskCacheStrategy.ALL).load(linkItem.getUrl()).into(thumbViewHolder.iv_thum);
    }

    public final int getItemCount() {
        return this.mArrayList.size();
    }

    public final void setItemClickListner(ThumbAdapter.ClickListener onClickListener) {
        this.listner = onClickListener;
    }
}
