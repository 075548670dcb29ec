/*
 * Tests the My Creations screen, the video player screen and AppUtils.getDownloadVideo. Videos
 * come from Host.media, given ffmpeg lavfi testsrc arguments, and are copied into
 * AppUtils.APP_DIRECTORY, which is shared across tests. Grid rows are fetched through
 * RingtoneTest.row, and the local tap() sends touches through the window's decor view so they
 * reach the player as on a device. The share buttons are checked through the intents they start,
 * with the share targets registered on the shadow package manager.
 */
package com.briderio.videostatusmaker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.model.ThemeItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    @Test
    public void myCreationsListsTheVideosAndOpensOne() throws Exception {
        // Storage is granted before the screen opens, so it lists the folder.
        Host.grantStorage();
        File folder = AppUtils.APP_DIRECTORY;
        folder.mkdirs();
        // Leftovers from other tests in the run are deleted so that only this test's files are
        // listed.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        File video = Host.media("v.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2");
        Files.copy(video.toPath(), new File(folder, "one.mp4").toPath());
        Files.copy(video.toPath(), new File(folder, "two.mp4").toPath());
        // A non-video file, which must not be listed.
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());

        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dashboard.findViewById(R.id.mAlbum).performClick();
        MyCreationActivity screen = Host.next(dashboard);
        RecyclerView grid = screen.findViewById(R.id.mRecyclerView);
        // The grid shows two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        Set<String> shown = new HashSet<>();
        for (ThemeItem item : screen.list) {
            shown.add(item.getUrl());
        }
        // Compared as a set, since the test does not fix the listing order.
        assertEquals(new HashSet<>(Arrays.asList(folder + "/one.mp4", folder + "/two.mp4")), shown);
        assertEquals(2, grid.getAdapter().getItemCount());

        RingtoneTest.row(grid, 1).findViewById(R.id.main_view).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the second row opens that row's own path.
        assertEquals(screen.list.get(1).getUrl(), next.getStringExtra("Result"));
    }

    @Test
    public void videosListedAfterTheGrantOpenOnTap() throws Exception {
        File folder = AppUtils.APP_DIRECTORY;
        folder.mkdirs();
        File video = Host.media("v.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2");
        Files.copy(video.toPath(), new File(folder, "one.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The screen is built before storage is granted.
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        Host.grantStorage();
        // The grant then arrives through the callback with request code 3 and both results 0,
        // which is PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(3, PermissionUtils.permmisson, new int[]{0, 0});

        RingtoneTest.row(screen.findViewById(R.id.mRecyclerView), 0).findViewById(R.id.main_view).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(screen.list.get(0).getUrl(), next.getStringExtra("Result"));
    }

    @Test
    public void videoPlaysPausesOnTouchAndShares() throws Exception {
        File video = Host.media("v.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2");
        VideoViewActivity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("Result", video.getPath()));
        // Idling lets the player start.
        ShadowLooper.idleMainLooper();
        VideoView player = screen.findViewById(R.id.mVideoView);
        View play = screen.findViewById(R.id.iv_play);
        assertTrue(player.isPlaying());

        // A tap pauses playback and shows the play icon; a second tap resumes it and hides the
        // icon.
        tap(screen, player);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(screen, player);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // Where the view itself gets the whole tap (down, then up), it still toggles once.
        long now = SystemClock.uptimeMillis();
        // These events go to the player directly, in its own coordinates, not through the window.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(player.isPlaying());

        screen.findViewById(R.id.iv_more).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent that carries the video as a file Uri.
        assertEquals(Uri.fromFile(video), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an activity that nothing resolves throws, so each
        // target app must be registered.
        shadowOf(app).checkActivities(true);
        for (String pkg : new String[]{"com.whatsapp", "com.instagram.android"}) {
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("video/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        int[] icons = {R.id.iv_whatsapp, R.id.iv_insta};
        String[] packages = {"com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < icons.length; i++) {
            screen.findViewById(icons[i]).performClick();
            Intent send = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // Facebook is not registered, so its button shows a toast instead.
        screen.findViewById(R.id.iv_fb).performClick();
        assertEquals("facebook not installed", ShadowToast.getTextOfLatestToast());
    }

    /** A finger down and up on view, through the window as a device delivers it. */
    private static void tap(VideoViewActivity screen, View view) {
        // The view's centre in window coordinates, where the decor view routes the touch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void downloadVideoListsOnlyTheMp4FilesOfTheFolder() throws Exception {
        File folder = Files.createTempDirectory("videos").toFile();
        // Only a.mp4 should count: b.MP4 differs in case, d.mp4.part has another ending, and e.mp4
        // is in a subfolder.
        for (String name : new String[]{"a.mp4", "b.MP4", "c.txt", "d.mp4.part", "sub/e.mp4"}) {
            new File(folder, name).getParentFile().mkdirs();
            new File(folder, name).createNewFile();
        }
        assertEquals(1, AppUtils.getDownloadVideo(folder).size());
        ThemeItem item = AppUtils.getDownloadVideo(folder).get(0);
        assertEquals("a.mp4", item.getName());
        assertEquals(folder + "/a.mp4", item.getUrl());
        // A folder that does not exist gives an empty list.
        assertTrue(AppUtils.getDownloadVideo(new File(folder, "missing")).isEmpty());
    }
}
