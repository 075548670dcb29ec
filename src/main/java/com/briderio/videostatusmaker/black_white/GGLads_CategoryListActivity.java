/*
 * Swaps only the grid adapter; the eight-span layout, the database reads and the tap that opens
 * VideoPreviewActivity all come from the parent.
 */
package com.briderio.videostatusmaker.black_white;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.black_white.adapter.GoogleMenuAdapter;
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.ItemSelectListener;

import java.util.ArrayList;

/**
 * The category grid of FBads_CategoryListActivity with AdMob native rows (GoogleMenuAdapter).
 */
public class GGLads_CategoryListActivity extends FBads_CategoryListActivity {

    /**
     * The parent's onCreate calls this before any items arrive, passing its own item list and tap
     * listener.
     */
    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(ArrayList<MediaItem> data, ItemSelectListener listener) {
        return new GoogleMenuAdapter(this, data, listener);
    }
}
