/*
 * Shows the photos of one album as a grid of thumbnails and passes the file URI of a tapped photo
 * to a selection listener. The photo list lives in a static field, so every instance, and any code
 * reading ImageAdapter.list, sees whichever list was set last. Constructing an adapter resets it
 * to empty.
 */
package com.briderio.videostatusmaker.black_white.ImageSelector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.black_white.ImageSelector.AlbumLoader;
import com.briderio.videostatusmaker.black_white.ImageSelector.listener.OnImageSelectListener;

import java.util.ArrayList;

public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * The field is static and shared. The constructor and setData both replace it, so getItemCount
     * and every bind read the newest data from any instance.
     */
    public static ArrayList<AlbumLoader.Photo> list = null;
    OnImageSelectListener imageSelect;
    private Activity activity;

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_close;
        ImageView iv_thumb;

        public ImageViewHolder(View view) {
            super(view);
            this.iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            this.iv_close = (ImageView) view.findViewById(R.id.iv_close);
            // The cell layout carries a close icon. It is hidden here because this grid only picks
            // photos and does not remove them.
            this.iv_close.setVisibility(View.GONE);
        }
    }

    public ImageAdapter(Activity activity) {
        list = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return list.size();
    }

    @Override
    public final void onBindViewHolder(ImageViewHolder imageViewHolder, int position) {
        final String path = list.get(position).path;
        Glide.with(this.activity).load("file://" + path).centerCrop().into(imageViewHolder.iv_thumb);
        imageViewHolder.iv_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImageAdapter.this.imageSelect.OnSelect("file://" + path);
            }
        });
    }

    @Override
    public final ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.lv_img, viewGroup, false));
    }

    public final void setData(ArrayList<AlbumLoader.Photo> photos) {
        list = photos;
        notifyDataSetChanged();
    }

    public final void setImageSelect(OnImageSelectListener onImageSelectListener) {
        this.imageSelect = onImageSelectListener;
    }
}
