/*
 * Holds the paths the user has picked, in pick order, and shows each as a thumbnail with a close
 * icon that removes it. setData appends paths one at a time and RemoveAllData clears them. Each
 * removal is reported to a listener with its index before the entry leaves the list.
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
import com.briderio.videostatusmaker.black_white.ImageSelector.listener.OnImageRemoveListener;

import java.util.ArrayList;

public final class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder> {
    private Activity activity;
    private OnImageRemoveListener OnImageRemove;
    /**
     * Glide loads these entries exactly as stored, so they must already be loadable strings such
     * as file URIs.
     */
    private ArrayList<String> list = new ArrayList<>();

    public final class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_close;
        ImageView iv_thumb;

        public SelectedImageViewHolder(View view) {
            super(view);
            this.iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            this.iv_close = (ImageView) view.findViewById(R.id.iv_close);
        }
    }

    public SelectedImageAdapter(Activity activity) {
        this.activity = activity;
    }

    public final void RemoveAllData() {
        this.list.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.list.size();
    }

    @Override
    public final void onBindViewHolder(SelectedImageViewHolder selectedImageViewHolder, final int position) {
        Glide.with(this.activity).load(this.list.get(position)).centerCrop().into(selectedImageViewHolder.iv_thumb);
        selectedImageViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is told first, while the entry still sits at this index. Any list
                // it keeps in the same order can then drop the same index.
                SelectedImageAdapter.this.OnImageRemove.OnRemove(position);
                SelectedImageAdapter.this.list.remove(position);
                // A full refresh rebinds every cell, so each click handler captures its new
                // position. Without it, the cells after the removed one would keep stale indexes.
                SelectedImageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final SelectedImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SelectedImageViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.lv_img_select, viewGroup, false));
    }

    /**
     * Appends rather than replaces, and there is no duplicate check, so the same path can appear
     * twice.
     */
    public final void setData(String path) {
        this.list.add(path);
        notifyDataSetChanged();
    }

    public final void setOnImageRemove(OnImageRemoveListener onImageRemoveListener) {
        this.OnImageRemove = onImageRemoveListener;
    }
}
