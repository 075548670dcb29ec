/*
 * Callback contract invoked with the ThemeItem that the user clicked on.
 */
package com.briderio.videostatusmaker.listeners;

import com.briderio.videostatusmaker.model.ThemeItem;

public interface ThemeItemClickListener {

    void ItemClickListner(ThemeItem Item);

}
