/*
 * Callback contract for reacting when the user clicks a Song clip item.
 */
package com.briderio.videostatusmaker.listeners;

import com.briderio.videostatusmaker.model.Song;

public interface ClipItemClickListener {

    void ItemClickListner(Song Item);

}
