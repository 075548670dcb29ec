/*
 * Opens CategoryListActivity with a "title" extra and checks that the grid shows the themes stored
 * under that title in lowercase ('love' for "Love", 'rock' for "Rock"). With no active network the
 * screen instead shows a dialog whose skip button does nothing until the network returns. Once it
 * is back, skip closes the dialog and loads the grid. The test reuses RingtoneTest.row to lay the
 * grid out.
 */
package com.briderio.videostatusmaker;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeLinkTest {

    @Test
    public void categoryListShowsTheLoveThemesOrTheOfflineDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CategoryListActivity.class).putExtra("title", "Love");
        // getActivityInfo throws NameNotFoundException unless the manifest declares the activity,
        // so this check also proves the screen is registered.
        assertEquals(CategoryListActivity.class.getName(),
                app.getPackageManager().getActivityInfo(new ComponentName(app, CategoryListActivity.class), 0).name);
        String photo = "file://" + Host.photo();
        // The love category holds two themes and rock one, so each screen's item count shows which
        // category it read.
        Host.database("{'theme':{'love':{'1':{'title':'Rose','url':'" + photo + "'},'2':{'title':'Heart','url':'" + photo + "'}},"
                + "'rock':{'1':{'title':'Drums','url':'" + photo + "'}}}}");

        CategoryListActivity screen = Host.open(intent);
        ShadowLooper.idleMainLooper();
        assertEquals("Love", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.rv_vieolist);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Rose", ((TextView) RingtoneTest.row(grid, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Heart", ((TextView) RingtoneTest.row(grid, 1).findViewById(R.id.tv_title)).getText().toString());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored later, after it is cleared to make the
        // device look offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        CategoryListActivity rock = Host.open(new Intent(app, CategoryListActivity.class).putExtra("title", "Rock"));
        ShadowLooper.idleMainLooper();
        Dialog offline = ShadowDialog.getLatestDialog();
        offline.findViewById(R.id.btn_skip).performClick();
        // Offline, skip leaves the dialog showing rather than closing it.
        assertTrue(offline.isShowing());

        // Back online, skip closes the dialog and the grid lists the category of the title.
        shadowOf(network).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(offline.isShowing());
        // The view is found again on the rock screen, because the grid was loaded only after skip
        // succeeded.
        grid = rock.findViewById(R.id.rv_vieolist);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Drums", ((TextView) RingtoneTest.row(grid, 0).findViewById(R.id.tv_title)).getText().toString());
    }
}
