/*
 * Callback interface that receives the MediaItem chosen in a list.
 */
package com.briderio.videostatusmaker.util;

import com.briderio.videostatusmaker.black_white.model.MediaItem;

public interface ItemSelectListener {
    void Listener(MediaItem item);
}
