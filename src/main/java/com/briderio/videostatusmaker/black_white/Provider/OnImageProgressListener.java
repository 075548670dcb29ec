/*
 * Callback receiving a float progress value on each frame update.
 */
package com.briderio.videostatusmaker.black_white.Provider;

public interface OnImageProgressListener {
    void onImageProgressFrameUpdate(float progress);
}
