/*
 * Checks the dashboard's navigation, its drawer and its storage permission handling. The field
 * builds a fresh dashboard for each test, and opened() clicks a view and returns the class name of
 * the activity it started. The permission tests deliver results through onRequestPermissionsResult
 * with request code 3 and PermissionUtils.permmisson. Where folders and the watermark are
 * expected, Host.grantStorage is called first.
 */
package com.briderio.videostatusmaker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briderio.videostatusmaker.black_white.VideoListActivity;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The two result codes passed to onRequestPermissionsResult.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    /** The dashboard as the splash opens it. */
    private final DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

    private String opened(int viewId) {
        // Each click must start an activity, or the returned intent is null and the next call
        // throws.
        dashboard.findViewById(viewId).performClick();
        return shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesDrawerItemsAndMenuOpenTheirScreens() {
        // The drawer header shows the version label.
        assertEquals("v 1.6", ((TextView) dashboard.findViewById(R.id.tv_version)).getText().toString());
        // The stand-in interstitial never loads, so the tiles navigate at once.
        assertEquals(VideoListActivity.class.getName(), opened(R.id.mBlack_White));
        assertEquals(PreviewActivity.class.getName(), opened(R.id.mLyrical));
        assertEquals(RingToneActivity.class.getName(), opened(R.id.mRingTone));
        assertEquals(MyCreationActivity.class.getName(), opened(R.id.mAlbum));
        assertEquals(FeedBackActivity.class.getName(), opened(R.id.ic_mfeedback));
        assertEquals(PolicyActivity.class.getName(), opened(R.id.ic_mpolicy));
        assertEquals(ShareActivity.class.getName(), opened(R.id.ic_mshare));
        assertEquals(SuggestActivity.class.getName(), opened(R.id.ic_msuggest));
        // clickMenuItem returns true once the settings item is handled.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.ic_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the drawer's slide run to its end: the host's frames, each advancing the drawer's scroll. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms, about a second of frames, are enough for the slide to finish.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's animation one step per frame.
            drawer.computeScroll();
        }
    }

    @Test
    public void theToolbarToggleOpensTheDrawerAndBackClosesItFirst() {
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the drawer toggle's navigation button
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back press closes the open drawer instead of finishing.
        dashboard.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(dashboard.isFinishing());
        // With the drawer closed, back finishes the dashboard.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void grantingStorageMakesTheFoldersAndTheWatermark() throws Exception {
        // The launch asks for storage with request code 3.
        PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(PermissionUtils.permmisson, request.requestedPermissions);

        // Other tests of this run may have made the folder already (APP_DIRECTORY is fixed at class load).
        if (AppUtils.APP_DIRECTORY.exists()) {
            try (Stream<Path> made = Files.walk(AppUtils.APP_DIRECTORY.toPath())) {
                // Reverse order deletes children before their folders.
                made.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Host.grantStorage();
        // Granting makes the four folders under filesDir and copies the watermark.
        dashboard.onRequestPermissionsResult(3, PermissionUtils.permmisson, new int[]{GRANTED, GRANTED});
        for (String dir : new String[]{"Music", "Theme", "Spectrum", "Lyrical"}) {
            assertTrue(dir, new File(dashboard.getFilesDir(), dir).isDirectory());
        }
        // The watermark is a byte-for-byte copy of the asset.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/watermark.png")),
                Files.readAllBytes(new File(dashboard.getFilesDir(), "watermark.png").toPath()));
        assertTrue(AppUtils.APP_DIRECTORY.isDirectory());
        // The app's video folder is named "Status Video".
        assertEquals("Status Video", AppUtils.APP_DIRECTORY.getName());
    }

    @Test
    public void storageGrantedBeforeTheLaunchStillMakesTheFoldersAndTheWatermark() {
        Host.grantStorage();
        DashBoardActivity granted = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Storage was already granted, so no request is made.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        for (String dir : new String[]{"Music", "Theme", "Spectrum", "Lyrical"}) {
            assertTrue(dir, new File(granted.getFilesDir(), dir).isDirectory());
        }
        assertTrue(new File(granted.getFilesDir(), "watermark.png").isFile());
    }

    @Test
    public void denialShowsTheAlertOnlyWithARationaleAndAllowOpensTheAppSettings() {
        String[] perms = PermissionUtils.permmisson;
        // A denial without a rationale shows no dialog and copies no watermark.
        dashboard.onRequestPermissionsResult(3, perms, new int[]{DENIED, DENIED});
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new File(dashboard.getFilesDir(), "watermark.png").exists());

        // The rationale is set for the first permission only.
        shadowOf(dashboard.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], true);
        dashboard.onRequestPermissionsResult(3, perms, new int[]{DENIED, DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permmission Alert",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the settings intent start.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this app's package.
        assertEquals("package:" + dashboard.getPackageName(), settings.getDataString());
    }
}
