/*
 * Callback receiving the file URI string of the photo the user tapped.
 */
package com.briderio.videostatusmaker.black_white.ImageSelector.listener;

public interface OnImageSelectListener {
    void OnSelect(String path);
}
