/*
 * Robolectric tests of ThemeSelectActivity, which the preview's theme button opens and which lists
 * the themes passed under 'theme'. Tapping a theme downloads it behind a progress dialog into
 * AppUtils.getThemeDerectory() as name + ".mp4", then finishes with RESULT_OK and that path in the
 * "Result" extra. If the file already exists, the screen returns it at once. A failed download
 * returns nothing. The grid places a double-width ad cell after every six themes. grid() lays the
 * list out at a chosen height so that the cells to be checked exist.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeSelectTest {

    @Test
    public void tapDownloadsTheThemeOnceAndReturnsItsLocalFile() throws Exception {
        File clip = Host.clip();
        Host.database("{'theme':{'t1':{'name':'Rose','url':'file://" + clip + "'},'t2':{'name':'Moon','url':'file://" + clip + "'}}}");
        Host.grantStorage();
        // The local file name is the theme's name plus ".mp4", here "Rose.mp4".
        File local = new File(AppUtils.getThemeDerectory(), "Rose.mp4");
        // Deleting the file forces the first tap to download rather than take the shortcut for an
        // existing file.
        local.delete();
        PreviewActivity preview = LyricalTest.preview();
        // Takes the activity the preview started by itself off the queue, so the next one read is
        // the one the theme button starts.
        shadowOf(preview).getNextStartedActivityForResult();

        ThemeSelectActivity themes = open(preview);
        // Two themes are fewer than the six that come before an ad, so no ad cell is added.
        assertEquals(2, grid(themes, 1920).getAdapter().getItemCount());
        grid(themes, 1920).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.prb_download_progress));
        // The screen finishes only after the download completes, so waiting for isFinishing also
        // waits for the file.
        Host.waitFor(themes::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertEquals(local.getPath(), shadowOf(themes).getResultIntent().getStringExtra("Result"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(local.toPath()));
        assertFalse(progress.isShowing());

        // Downloaded already: returned at once, the file left as it is.
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        themes = open(preview);
        grid(themes, 1920).findViewHolderForAdapterPosition(0).itemView.performClick();
        // No wait is needed here: with the file present, the tap finishes the screen at once.
        assertTrue(themes.isFinishing());
        assertEquals(local.getPath(), shadowOf(themes).getResultIntent().getStringExtra("Result"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void everySeventhCellIsAFullWidthAd() throws Exception {
        StringBuilder json = new StringBuilder("{'theme':{");
        // i runs from 10 to 23, giving 14 themes named T10 to T23; the ternary puts a comma before
        // every entry but the first.
        for (int i = 10; i < 24; i++) {
            json.append(i > 10 ? "," : "").append("'t").append(i).append("':{'name':'T").append(i).append("','url':'file:///none.webm'}");
        }
        Host.database(json.append("}}").toString());
        ThemeSelectActivity themes = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        // A 6000 px height lays out all 16 cells; at 1920 px the lower cells would have no view
        // holder and the loop would hit null.
        RecyclerView grid = grid(themes, 6000);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // 14 themes and an ad after every six.
        assertEquals(16, grid.getAdapter().getItemCount());
        for (int i = 0; i < 16; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            // Themes fill positions 0 to 5, an ad takes 6, themes take 7 to 12 and an ad takes 13,
            // leaving 14 and 15 for the last two themes, 16 cells in all.
            boolean ad = i == 6 || i == 13;
            // An ad spans 8 columns, twice the 4 of a theme.
            assertEquals(ad ? 8 : 4, spans.getSpanSize(i));
            assertEquals("" + i, ad, cell.findViewById(R.id.native_ad_container) != null);
            assertEquals("" + i, !ad, cell.findViewById(R.id.iv_thum) != null);
        }
        // Laying out the grid without tapping a cell must not set a result.
        assertNull(shadowOf(themes).getResultIntent());
    }

    @Test
    public void failedDownloadIsNotReturned() throws Exception {
        Host.database("{'theme':{'t1':{'name':'Lost','url':'file:///nonexistent/lost.webm'}}}");
        Host.grantStorage();
        ThemeSelectActivity themes = Robolectric.buildActivity(ThemeSelectActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        grid(themes, 1920).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing());
        // The screen stays open after the failure, so the caller receives no path.
        assertFalse(themes.isFinishing());
        // The source is a .webm file, but the local name would still be "Lost.mp4", which must not
        // exist.
        assertFalse(new File(AppUtils.getThemeDerectory(), "Lost.mp4").exists());
    }

    /** Taps the preview's theme button and opens the screen it starts, with its data delivered. */
    private static ThemeSelectActivity open(PreviewActivity preview) {
        preview.findViewById(R.id.mAddTheme).performClick();
        ThemeSelectActivity themes = Host.next(preview);
        ShadowLooper.idleMainLooper();
        return themes;
    }

    /** The grid, laid out at 1080 x height so its cells exist. */
    private static RecyclerView grid(Activity activity, int height) {
        RecyclerView grid = activity.findViewById(R.id.mRecyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Cells below the given height are not created, so the height has to cover every position
        // the caller reads.
        grid.layout(0, 0, 1080, height);
        return grid;
    }
}
