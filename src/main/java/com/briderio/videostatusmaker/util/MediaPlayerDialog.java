/*
 * Shows a non-cancelable dialog that previews one Song with a play/pause disc and a close button.
 * createView builds the view and the dialog and Build shows it, so createView must come first. The
 * title field remembers which song the current MediaPlayer was loaded for, letting a tap on the
 * disc either toggle that player or load a new one.
 */
package com.briderio.videostatusmaker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.model.Song;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class MediaPlayerDialog {

    private ImageView mClose,mDisc;
    private TextView mTitle;
    // Holds the name of the song the player was loaded for; its starting value default stands for
    // none loaded.
    private String title;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private MediaPlayer mediaPlayer;

    public MediaPlayerDialog() {
        this.title = "default";
    }

    public final void Build() {
        if(dialog != null) {
            dialog.show();
        }
    }

    public final void createView(Context context, final Song data) {
        View v = LayoutInflater.from(context).inflate(R.layout.media_player, null);
        builder = new AlertDialog.Builder(context);

        mDisc = v.findViewById(R.id.mDisc);
        mClose = v.findViewById(R.id.mClose);
        // Closing releases the player and resets the disc icon before dismissing, so playback
        // stops with the dialog.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                mDisc.setImageResource(R.drawable.ic_play_music);
                if(mediaPlayer != null){
                    mediaPlayer.release();
                }
                dialog.dismiss();
            }
        });

        mTitle = v.findViewById(R.id.mTitle);
        mTitle.setText(data.getName());
        mDisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Same song: toggles pause and start on the existing player and switches the icon
                // to match; with no player nothing happens.
                if(title.equals(data.getName())){
                    if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mDisc.setImageResource(R.drawable.ic_play_music);
                    }else {
                        if(mediaPlayer != null) {
                            mediaPlayer.start();
                            mDisc.setImageResource(R.drawable.ic_pause_music);
                        }
                    }
                }else {
                    title = data.getName();
                    try {
                        // An earlier player for another song is released before being replaced.
                        if(mediaPlayer != null){
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(data.getUrl());
                        // prepareAsync returns at once, so playback and the pause icon wait for
                        // onPrepared rather than following this call.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public final void onPrepared(MediaPlayer player) {
                                player.start();
                                mDisc.setImageResource(R.drawable.ic_pause_music);
                                // Logs the duration in whole seconds, for example 185000 ms as
                                // 185.
                                Log.d("Prog","run: " + (mediaPlayer.getDuration() / 1000));
                            }
                        });
                    } catch (Exception e) {
                        // The song could not be opened, so the next tap loads it afresh instead of
                        // starting an unprepared player.
                        title = "default";
                    }
                }
            }
        });

        builder.setView(v);
        builder.setCancelable(false);
        dialog = builder.create();
    }
}
