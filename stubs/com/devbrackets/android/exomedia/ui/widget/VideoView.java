// Stand-in for ExoMedia 4.x's VideoView: a surface view that plays the given path or URI through
// android.media.MediaPlayer and reports to ExoMedia's listener interfaces.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

/**
 * Extends SurfaceView and registers itself as its own holder's callback, unlike ExoMedia's
 * VideoView, which is a RelativeLayout that holds a separate video surface.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private boolean prepared;
    private boolean surfaceReady;
    /** Set by start() and cleared by pause(); a start before the player is prepared waits for it. */
    private boolean playWhenReady;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompletionListener onSeekCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoPath(String path) {
        open(path, null);
    }

    public void setVideoURI(Uri uri) {
        open(null, uri);
    }

    /** Replaces any earlier player and prepares the new source asynchronously. */
    private void open(String path, Uri uri) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            if (mp != player) {
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (playWhenReady && !mp.isPlaying()) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekCompletionListener != null) {
                onSeekCompletionListener.onSeekComplete();
            }
        });
        // Always handled here, so MediaPlayer does not report a failed source as completed.
        player.setOnErrorListener((mp, what, extra) -> {
            reportError(new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            if (uri != null) {
                player.setDataSource(getContext(), uri);
            } else {
                player.setDataSource(path);
            }
            if (surfaceReady) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void reportError(Exception e) {
        if (onErrorListener != null) {
            onErrorListener.onError(e);
        }
    }

    public void start() {
        playWhenReady = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Plays again from the beginning; false when nothing is prepared. */
    public boolean restart() {
        if (!prepared) {
            return false;
        }
        player.seekTo(0);
        start();
        return true;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
