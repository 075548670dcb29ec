// Stand-in for ExoMedia 4.x's OnErrorListener: the player failed; true means handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
