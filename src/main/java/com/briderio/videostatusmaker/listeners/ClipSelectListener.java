/*
 * Callback contract for handling a selected Song clip, passed as argument.
 */
package com.briderio.videostatusmaker.listeners;

import com.briderio.videostatusmaker.model.Song;

public interface ClipSelectListener {

    void ItemClickListner(Song Item);

}
