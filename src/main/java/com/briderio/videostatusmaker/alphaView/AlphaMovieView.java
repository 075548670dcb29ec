package com.briderio.videostatusmaker.alphaView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays the theme clip over the photo behind it: a translucent surface placed above the window,
 * fed by an android.media.MediaPlayer. The clip is drawn as it is decoded; keying its alpha in a
 * GL shader, so that only parts of it cover the photo, is renderer work and is not rebuilt here.
 */
public class AlphaMovieView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Called each time the clip has played to its end.
     */
    public interface OnVideoEndedListener {
        void onVideoEnded();
    }

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean surfaceReady;
    private OnVideoEndedListener onVideoEndedListener;

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        setZOrderMediaOverlay(true);
    }

    /**
     * Replaces any earlier clip with this file and prepares it; start() plays it. The player
     * draws on the surface once it exists.
     */
    public void setVideoFromFile(FileDescriptor fileDescriptor) throws IOException {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onVideoEndedListener != null) {
                    onVideoEndedListener.onVideoEnded();
                }
            }
        });
        if (surfaceReady) {
            mediaPlayer.setDisplay(getHolder());
        }
        mediaPlayer.setDataSource(fileDescriptor);
        mediaPlayer.prepare();
        prepared = true;
    }

    public void setOnVideoEndedListener(OnVideoEndedListener listener) {
        this.onVideoEndedListener = listener;
    }

    /**
     * Plays from the current position, or from the start once the clip has ended. Does nothing
     * while no clip is prepared.
     */
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Frees the player; a later setVideoFromFile makes a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
