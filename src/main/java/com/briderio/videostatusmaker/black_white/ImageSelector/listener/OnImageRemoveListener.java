/*
 * Callback reporting the list index of a picked image that was removed.
 */
package com.briderio.videostatusmaker.black_white.ImageSelector.listener;

public interface OnImageRemoveListener {
    void OnRemove(int position);
}
