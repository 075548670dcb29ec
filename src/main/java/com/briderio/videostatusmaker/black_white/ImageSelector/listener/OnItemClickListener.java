/*
 * Callback receiving the tapped album together with its adapter position.
 */
package com.briderio.videostatusmaker.black_white.ImageSelector.listener;

import com.briderio.videostatusmaker.black_white.ImageSelector.AlbumLoader;

public interface OnItemClickListener {
    void itemclick(AlbumLoader.Album album, int position);
}
