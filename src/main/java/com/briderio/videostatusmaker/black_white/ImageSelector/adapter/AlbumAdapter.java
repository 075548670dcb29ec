/*
 * Shows one grid cell per album, with its cover photo loaded by Glide and its bucket name beneath,
 * and reports taps on the cover to a listener. The owner calls setData to replace the whole list
 * and setItemclick to register the callback. Each bind reads the album at that position and ties
 * the click handler to it.
 */
package com.briderio.videostatusmaker.black_white.ImageSelector.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.black_white.ImageSelector.AlbumLoader;
import com.briderio.videostatusmaker.black_white.ImageSelector.listener.OnItemClickListener;

import java.util.ArrayList;

public final class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Activity activity;
    private OnItemClickListener itemclick;
    /**
     * Starts empty so getItemCount returns 0 before setData runs. setData later swaps in the
     * caller's list by reference.
     */
    private ArrayList<AlbumLoader.Album> list = new ArrayList<>();

    public final class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumb;
        TextView tv_name;

        public AlbumViewHolder(View view) {
            super(view);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
        }
    }

    public AlbumAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.list.size();
    }

    @Override
    public final void onBindViewHolder(AlbumViewHolder albumViewHolder, final int position) {
        final AlbumLoader.Album album = this.list.get(position);
        Glide.with(this.activity).load("file://" + album.coverPhoto.path).centerCrop().into(albumViewHolder.iv_thumb);
        albumViewHolder.tv_name.setText(album.bucketName);
        albumViewHolder.iv_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The album and position are captured when the cell is bound. setItemclick must
                // have been called before any tap, because the field is read here without a check.
                AlbumAdapter.this.itemclick.itemclick(album, position);
            }
        });
    }

    @Override
    public final AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.lv_fol, viewGroup, false));
    }

    public final void setData(ArrayList<AlbumLoader.Album> albums) {
        this.list = albums;
        notifyDataSetChanged();
    }

    public final void setItemclick(OnItemClickListener onItemClickListener) {
        this.itemclick = onItemClickListener;
    }
}
