/*
 * Lists songs and downloads a tapped song's mp3 into the music directory, showing a blocking
 * progress dialog while it runs. A tap on the icon checks the target path at tap time: an existing
 * file only shows a toast with the path, otherwise the adapter records the file name and starts a
 * DownloadTask on the song's URL. The task shows the dialog before it starts, streams the bytes on
 * a background thread while publishing percent values to setProgressto, then dismisses the dialog
 * and, on success, switches the tapped row's icon to the use icon. The file name, dialog, progress
 * bar and icon view are adapter-wide fields shared by the click handler and the task, so each
 * holds the values of the download started most recently.
 */
package com.briderio.videostatusmaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.model.Song;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.MediaPlayerDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public final class MusicDownloadAdapter extends RecyclerView.Adapter<MusicDownloadAdapter.MusicViewHolder> {
    private Activity activity;
    private androidx.appcompat.app.AlertDialog.Builder alert;
    private Dialog dialog;
    /**
     * Icon of the row whose download was started last; onPostExecute swaps its drawable after a
     * successful save.
     */
    ImageView img_download;
    private ArrayList<Song> list = new ArrayList<>();
    /**
     * Progress bar inside the dialog currently shown; assigned by showDownloadDialog and driven by
     * setProgressto.
     */
    private ProgressBar prb_download_progress;
    /**
     * File name, the song name plus ".mp3", that the task writes to; it is set before the task is
     * started.
     */
    private String title = "default";
    private Boolean isPlaing = false;
    private Boolean isNew = true;

    public final class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDownload;
        private ImageView mThum;
        private TextView mTitle;

        public MusicViewHolder(View view) {
            super(view);
            this.mDownload = view.findViewById(R.id.mDownload);
            this.mThum = view.findViewById(R.id.mThum);
            this.mTitle = view.findViewById(R.id.mTitle);
        }
    }

    public MusicDownloadAdapter(Activity activity, ArrayList<Song> songs) {
        this.list = songs;
        this.activity = activity;
    }

    /**
     * The dialog is made non-cancelable so back presses and outside touches cannot close it during
     * a download; onPostExecute is where it is dismissed.
     */
    private void showDownloadDialog() {
        this.alert = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.download_dialog, null, false);
        this.prb_download_progress = (ProgressBar) view.findViewById(R.id.prb_download_progress);
        this.alert.setView(view);
        this.alert.setCancelable(false);
        this.dialog = this.alert.create();
        // Fully transparent, so only the inflated layout's own background shows.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.show();
    }

    public final MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MusicViewHolder(((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_selector, viewGroup, false));
    }

    /**
     * musicPath is computed once per bind, but the click handler tests it again when tapped, so a
     * file saved after the bind produces the toast instead of a second download.
     */
    public final void onBindViewHolder(MusicViewHolder musicViewHolder, int position) {
        final Song song = this.list.get(position);
        final String musicPath = AppUtils.getMusicDerectory() + File.separator + song.getName() + ".mp3";
        musicViewHolder.mDownload.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (new File(musicPath).exists()) {
                    Toast.makeText(MusicDownloadAdapter.this.activity, "Saved At: " + musicPath, Toast.LENGTH_LONG).show();
                    return;
                }
                // title must be set before execute, because doInBackground reads it through
                // outputFile.
                MusicDownloadAdapter.this.title = song.getName() + ".mp3";
                new DownloadTask().execute(song.getUrl());
                // Assigning after execute is still in time: onPostExecute is delivered on the main
                // thread and cannot run until this click handler returns.
                MusicDownloadAdapter.this.img_download = musicViewHolder.mDownload;
            }
        });
        musicViewHolder.mThum.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                MediaPlayerDialog mediaPlayerDialog = new MediaPlayerDialog();
                mediaPlayerDialog.createView(MusicDownloadAdapter.this.activity, song);
                mediaPlayerDialog.Build();
            }
        });
        RequestBuilder request = null;
        if (new File(musicPath).exists()) {
            request = Glide.with(this.activity).asDrawable().load(R.drawable.ic_use);
        } else {
            request = Glide.with(this.activity).asDrawable().load(R.drawable.ic_download);
        }
        request.into(musicViewHolder.mDownload);
        musicViewHolder.mTitle.setText(song.getName());
    }

    public final int getItemCount() {
        return this.list.size();
    }

    /**
     * Before the first download there is no dialog and no progress bar, so the null check skips
     * the update.
     */
    public final void setProgressto(int progress) {
        if (this.dialog != null) {
            this.prb_download_progress.setProgress(progress);
        }
    }

    // Downloads the song into the music directory, reporting progress in percent.
    public final class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Resolves title inside the music directory and rejects any name whose canonical path
         * leaves it, e.g. "../x.mp3".
         */
        private File outputFile() throws IOException {
            File dir = AppUtils.getMusicDerectory();
            File file = new File(dir, MusicDownloadAdapter.this.title);
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + MusicDownloadAdapter.this.title);
            }
            return file;
        }

        /**
         * Runs off the main thread. It opens one connection just to read the content length, then
         * opens a separate stream from the URL to read the body in 1024-byte chunks, writing each
         * chunk to the file.
         */
        protected final String doInBackground(String... urls) {
            BufferedInputStream bufferedInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // mkdir creates only the last directory level, so its parent directory must
                // already exist.
                if (!AppUtils.getMusicDerectory().exists()) {
                    AppUtils.getMusicDerectory().mkdir();
                }
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Used only as the divisor of the progress percentage.
                int contentLength = connection.getContentLength();
                bufferedInputStream = new BufferedInputStream(url.openStream(), 8192);
                fileOutputStream = new FileOutputStream(outputFile());
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    // total is a long, so 100 * total does not overflow for large files; e.g.
                    // 500,000 of 2,000,000 bytes gives 100 * 500000 / 2000000 = 25, published as
                    // "25".
                    publishProgress("" + (int) ((100 * total) / contentLength));
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                bufferedInputStream.close();
                // A non-null result tells onPostExecute that the song was saved.
                return MusicDownloadAdapter.this.title;
            } catch (Exception e) {
                // close the streams and remove the partially written file
                try {
                    // A name rejected by outputFile also ends up here; calling outputFile again
                    // then throws once more, the inner catch swallows it, and no file outside the
                    // music directory is touched.
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    File file = outputFile();
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (IOException ignored) {
                }
                Log.e("Error: ", e.getMessage());
                return null;
            }
        }

        /**
         * Runs on the main thread; it dismisses whichever dialog the dialog field holds, which is
         * the one shown for the most recent download.
         */
        protected final void onPostExecute(String result) {
            if (MusicDownloadAdapter.this.dialog != null) {
                MusicDownloadAdapter.this.dialog.dismiss();
                // A failed download (null result) keeps the download icon.
                if (result != null) {
                    Glide.with(MusicDownloadAdapter.this.activity).asDrawable().load(R.drawable.ic_use).into(MusicDownloadAdapter.this.img_download);
                }
            }
        }

        /**
         * showDownloadDialog both creates and shows the dialog before the background work begins.
         */
        protected final void onPreExecute() {
            super.onPreExecute();
            MusicDownloadAdapter.this.showDownloadDialog();
            if (MusicDownloadAdapter.this.dialog != null) {
                MusicDownloadAdapter.this.dialog.show();
            }
        }

        protected final void onProgressUpdate(String... values) {
            // Each value is the decimal string passed to publishProgress, parsed back to an int in
            // the range the bar uses.
            MusicDownloadAdapter.this.setProgressto(Integer.parseInt(values[0]));
        }
    }
}
