// Stand-in for ExoMedia 4.x's OnSeekCompletionListener: a seek finished.
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {
    void onSeekComplete();
}
