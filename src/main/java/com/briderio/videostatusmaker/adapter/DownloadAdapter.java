/*
 * Shows songs as rows with a title, a thumbnail and an action icon, and leaves the action to an
 * outside listener rather than downloading anything itself. Each bind checks whether the song's
 * name plus ".mp3" already exists in the music directory and picks the icon from that. Tapping the
 * icon hands the song to the listener given through setItemDownloadClickListener, so that listener
 * has to be set before the first tap. Tapping the thumbnail opens a fresh MediaPlayerDialog for
 * the song.
 */
package com.briderio.videostatusmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.listeners.ClipItemClickListener;
import com.briderio.videostatusmaker.listeners.ClipSelectListener;
import com.briderio.videostatusmaker.model.Song;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.MediaPlayerDialog;

import java.io.File;
import java.util.ArrayList;

public final class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    private Activity activity;
    /**
     * Receives the song whose action icon was tapped; it is only ever set through
     * setItemDownloadClickListener.
     */
    private ClipSelectListener Downloadlistner;
    private ClipItemClickListener listner;
    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show up here once the adapter is notified.
     */
    private ArrayList<Song> list = new ArrayList<>();
    private String title = "default";
    private Boolean isPlaing = false;
    private Boolean isNew = true;

    public final class DownloadViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDownload;
        private ImageView mThum;
        private TextView mTitle;

        public DownloadViewHolder(View view) {
            super(view);
            this.mDownload = view.findViewById(R.id.mDownload);
            this.mThum = view.findViewById(R.id.mThum);
            this.mTitle = view.findViewById(R.id.mTitle);
        }
    }

    public DownloadAdapter(Activity activity, ArrayList<Song> songs) {
        this.list = songs;
        this.activity = activity;
    }

    public final DownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DownloadViewHolder(((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_selector, viewGroup, false));
    }

    /**
     * The icon is chosen again on every bind, so a song saved since the last bind switches to the
     * use icon when its row is rebound.
     */
    public final void onBindViewHolder(DownloadViewHolder downloadViewHolder, int position) {
        final Song song = this.list.get(position);
        RequestBuilder request = null;
        // already downloaded songs show the "use" icon instead of the download icon
        if (new File(AppUtils.getMusicDerectory() + File.separator + song.getName() + ".mp3").exists()) {
            request = Glide.with(this.activity).asDrawable().load(R.drawable.ic_use);
        } else {
            request = Glide.with(this.activity).asDrawable().load(R.drawable.ic_download);
        }
        request.into(downloadViewHolder.mDownload);
        downloadViewHolder.mTitle.setText(song.getName());
        downloadViewHolder.mDownload.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // No file check happens here: the listener receives the song whether or not it is
                // already saved.
                DownloadAdapter.this.Downloadlistner.ItemClickListner(song);
            }
        });
        downloadViewHolder.mThum.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // A new dialog is built on each tap and is given the activity and the bound song.
                MediaPlayerDialog mediaPlayerDialog = new MediaPlayerDialog();
                mediaPlayerDialog.createView(DownloadAdapter.this.activity, song);
                mediaPlayerDialog.Build();
            }
        });
    }

    public final int getItemCount() {
        return this.list.size();
    }

    public final void setItemDownloadClickListener(ClipSelectListener clipSelectListener) {
        this.Downloadlistner = clipSelectListener;
    }
}
