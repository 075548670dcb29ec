/*
 * Runs the black-and-white feature end to end under Robolectric. Each test writes a JSON database
 * with database() and opens the list from the dashboard with list(). It then lays grids out at a
 * fixed size with laidOut(), so view holders exist, and taps items through to the preview and the
 * editor. Network state is switched through the shadow connectivity manager held in the fields,
 * and storage is granted through Host before any screen that writes files. The photo-to-video
 * tests call cacheClip() before edit(), so Create finds the template already saved and skips its
 * download; the last three tests check the scroll trigger, the ad-row spacing and the progress
 * texts directly.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.black_white.EditVideoActivity;
import com.briderio.videostatusmaker.black_white.FBads_CategoryListActivity;
import com.briderio.videostatusmaker.black_white.GGLads_CategoryListActivity;
import com.briderio.videostatusmaker.black_white.ImageSelector.ImagePicker;
import com.briderio.videostatusmaker.black_white.Provider.ImageCreatorService;
import com.briderio.videostatusmaker.black_white.VideoListActivity;
import com.briderio.videostatusmaker.black_white.VideoPreviewActivity;
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.EndlessScrollListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11: the black-and-white list, its categories, the preview and the video made from photos. */
@RunWith(RobolectricTestRunner.class)
public class BlackWhiteTest {
    /**
     * The test application whose services, files and cache directories the screens under test use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The connectivity service the screens consult; tests save its active network info before
     * clearing it, so they can put it back afterwards.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Shadow of that service, used to set the active network to null (offline) and back again.
     */
    private final ShadowConnectivityManager network = shadowOf(connectivity);

    /**
     * A database with two "thums" icons and the given nodes ("love:2" holds love_1, love_2); each
     * item's image is the playable clip, its video a copy the player does not know.
     */
    private static File database(String... nodes) throws Exception {
        // The clip from Host serves as every item's image, so the preview's player has something
        // it can play.
        File clip = Host.clip();
        File video = new File(Host.MEDIA, "bw-video.webm");
        // A separate copy under another name makes the item's video a different file from its
        // image, so a test can delete it to make the download fail while the image still plays.
        Files.copy(clip.toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Single-quoted JSON with two "thums" entries. For example, database("love:2") yields
        // {'thums':{...},'love':{'love_1':{...},'love_2':{...}}}, where each item has name, image
        // and video keys.
        StringBuilder json = new StringBuilder("{'thums':{'t1':{'icon':'i1'},'t2':{'icon':'i2'}}");
        for (String node : nodes) {
            // part[0] is the node name and part[1] its item count; a node written without ":"
            // would throw on part[1].
            String[] part = node.split(":");
            json.append(",'").append(part[0]).append("':{");
            for (int i = 1; i <= Integer.parseInt(part[1]); i++) {
                String name = part[0] + "_" + i;
                // A comma goes before every item but the first, so the node's object stays valid
                // JSON.
                json.append(i > 1 ? ",'" : "'").append(name).append("':{'name':'").append(name)
                        .append("','image':'file://").append(clip).append("','video':'file://").append(video).append("'}");
            }
            json.append('}');
        }
        // Closes the outer object; the file returned by Host.database is kept by the tests that
        // read the database back later.
        return Host.database(json.append('}').toString());
    }

    private static VideoListActivity list() {
        // setup() takes the dashboard through create, start and resume, as the launch would.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // The black-and-white tile on the dashboard starts the list screen.
        dashboard.findViewById(R.id.mBlack_White).performClick();
        // Host.next hands back the activity the dashboard started, typed to what the caller
        // assigns.
        return Host.next(dashboard);
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        // Idling first lets work posted during setup (such as filling the adapter) run; without
        // that, and without the layout below, findViewHolderForAdapterPosition returns null.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(id);
        // Exact 1080x1920 specs give the grid a real size, so its layout manager binds holders for
        // the visible positions.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static String name(RecyclerView grid, int position) {
        // Reads the item's txt_lyrical label; the position must be laid out and must not be an ad
        // row, or the lookup yields null.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_lyrical)).getText().toString();
    }

    /** Taps the grid item at position and opens the preview it starts. */
    private static VideoPreviewActivity tap(Activity screen, int grid, int position) {
        // The click goes to iv_thumb inside the row, which is the view that starts the preview.
        laidOut(screen, grid).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_thumb).performClick();
        return Host.next(screen);
    }

    private static MediaItem item(Intent intent) {
        // The item travels in the intent as a Serializable under the key "MyClass".
        return (MediaItem) intent.getSerializableExtra("MyClass");
    }

    @Test
    public void listFillsFromThumsAndLoveThenLoadsMoreAndOpensACategory() throws Exception {
        database("love:8");
        VideoListActivity list = list();
        RecyclerView grid = laidOut(list, R.id.VidItem_List);
        // 8 from "love"; the short list is already at the end, so load-more repeats them once:
        // 16 items and an ad row after every six.
        assertEquals(18, grid.getAdapter().getItemCount());
        // The first row shows the node item love_1 with a space in place of the underscore.
        assertEquals("love 1", name(grid, 0));
        // Position 8 holds love 8 because the ad row at 6 pushes love_7 and love_8 down to 7 and
        // 8.
        assertEquals("love 8", name(grid, 8));

        list.findViewById(R.id.view_sad).performClick();
        // Only the started intent is checked, so the category screen itself is never built here.
        Intent sad = shadowOf(list).getNextStartedActivity();
        assertEquals(FBads_CategoryListActivity.class.getName(), sad.getComponent().getClassName());
        assertEquals("sad", sad.getStringExtra("Category"));
        assertEquals("Sad", sad.getStringExtra("Title"));
    }

    @Test
    public void listOfflineShowsTheDialogWhoseButtonRetries() throws Exception {
        database("love:2");
        // Saved so the test can bring the network back after running offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        VideoListActivity list = list();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first retry runs while still offline, so the dialog stays up and the grid stays
        // empty.
        dialog.findViewById(R.id.btn_skip).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, laidOut(list, R.id.VidItem_List).getAdapter().getItemCount());

        // With the network back, the next retry closes the dialog and fills the list.
        network.setActiveNetworkInfo(online);
        dialog.findViewById(R.id.btn_skip).performClick();
        assertFalse(dialog.isShowing());
        RecyclerView grid = laidOut(list, R.id.VidItem_List);
        // Two items are fewer than six, so there is no ad row.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("love 2", name(grid, 1));
    }

    @Test
    public void categoryListShowsItsNodeAndATapOpensThePreview() throws Exception {
        // Two nodes: sad has two items and rock has seven.
        database("sad:2", "rock:7");
        VideoListActivity list = list();
        for (int tile : new int[]{R.id.view_sad, R.id.view_rock}) {
            list.findViewById(tile).performClick();
            AppCompatActivity category = Host.next(list);
            String node = category.getIntent().getStringExtra("Category");
            // The sad tile opens the FBads category screen and the rock tile the GGLads one, each
            // titled from the intent's "Title" extra.
            assertEquals(tile == R.id.view_sad ? FBads_CategoryListActivity.class : GGLads_CategoryListActivity.class, category.getClass());
            assertEquals(category.getIntent().getStringExtra("Title"), category.getSupportActionBar().getTitle());
            RecyclerView grid = laidOut(category, R.id.bw_category_list);
            // Rock's seven items plus one ad row at position 6 give 8; sad's two give 2.
            assertEquals(tile == R.id.view_sad ? 2 : 8, grid.getAdapter().getItemCount());
            assertEquals(node + " 2", name(grid, 1));
            if (tile == R.id.view_rock) {
                // rock_7 sits at position 7, just after the ad row.
                assertEquals("rock 7", name(grid, 7));
            }

            VideoPreviewActivity preview = tap(category, R.id.bw_category_list, 1);
            // The preview receives the node's item under its underscore name, not the displayed
            // text.
            assertEquals(node + "_2", item(preview.getIntent()).name);
        }
    }

    @Test
    public void previewPlaysTheImageAndCreateDownloadsTheVideoOnce() throws Exception {
        database("love:1");
        // Storage is granted first, since Create writes the download to disk.
        Host.grantStorage();
        VideoListActivity list = list();
        VideoPreviewActivity preview = tap(list, R.id.VidItem_List, 0);
        // Idling lets the player prepare and start.
        ShadowLooper.idleMainLooper();
        assertTrue(((VideoView) preview.findViewById(R.id.exoPlayer)).isPlaying());

        preview.findViewById(R.id.btn_create).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The preview finishes only after the download completes and the editor is started.
        Host.waitFor(preview::isFinishing);
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.prb_download_progress)).getProgress());
        assertFalse(progress.isShowing());
        // The download is saved under filesDir/Lyrical/<item name>.webm, the same path cacheClip()
        // writes to.
        File saved = new File(app.getFilesDir(), "Lyrical/love_1.webm");
        // The saved bytes match the item's video file, not its image clip.
        assertArrayEquals(Files.readAllBytes(new File(Host.MEDIA, "bw-video.webm").toPath()), Files.readAllBytes(saved.toPath()));
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("love_1", item(edit).name);

        // Cached: the editor opens at once, with no download dialog.
        preview = tap(list, R.id.VidItem_List, 0);
        preview.findViewById(R.id.btn_create).performClick();
        assertTrue(preview.isFinishing());
        assertEquals("love_1", item(shadowOf(preview).getNextStartedActivity()).name);
        // No new dialog was created: the latest is still the earlier progress dialog.
        assertEquals(progress, ShadowDialog.getLatestDialog());

        // Offline: the no-internet dialog instead of the player; its button sets the player up.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network stands for being offline.
        network.setActiveNetworkInfo(null);
        preview = tap(list, R.id.VidItem_List, 0);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        // Offline, the player is not set up, so idling does not start playback.
        ShadowLooper.idleMainLooper();
        assertFalse(((VideoView) preview.findViewById(R.id.exoPlayer)).isPlaying());
        network.setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_skip).performClick();
        // Idling after the retry lets the player that was just set up start.
        ShadowLooper.idleMainLooper();
        assertFalse(offline.isShowing());
        assertTrue(((VideoView) preview.findViewById(R.id.exoPlayer)).isPlaying());
    }

    @Test
    public void aFailedDownloadOpensNoEditor() throws Exception {
        database("love:1");
        // The item's video is gone, so its download fails.
        Files.delete(new File(Host.MEDIA, "bw-video.webm").toPath());
        Host.grantStorage();
        VideoPreviewActivity preview = tap(list(), R.id.VidItem_List, 0);
        preview.findViewById(R.id.btn_create).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The wait is on the dialog closing, not on the preview finishing, because the failed path
        // does not finish it.
        Host.waitFor(() -> !progress.isShowing());
        assertFalse(preview.isFinishing());
        assertNull(shadowOf(preview).getNextStartedActivity());
        // No file is left at the save path after the failure.
        assertFalse(new File(app.getFilesDir(), "Lyrical/love_1.webm").exists());
    }

    /**
     * From the list's first item with its clip cached: Create, the picker answered with photos,
     * the watermark dialog skipped, and the image service started as the host would.
     */
    private EditVideoActivity edit(VideoListActivity list, File... photos) throws Exception {
        // The host decodes like a device: what is no picture (or no file) gives null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The clip is already cached, so Create goes straight to the editor with no download.
        VideoPreviewActivity preview = tap(list, R.id.VidItem_List, 0);
        preview.findViewById(R.id.btn_create).performClick();
        EditVideoActivity edit = Host.next(preview);
        // The editor asks ImagePicker for a result with request code 3 and the extra "Images" set
        // to 3.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The same start also shows in the plain started-activities list, where the picker's class
        // name is read.
        assertEquals(ImagePicker.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, pick.requestCode);
        assertEquals(3, pick.intent.getIntExtra("Images", 0));
        ArrayList<String> picked = new ArrayList<>();
        for (File photo : photos) {
            picked.add("file://" + photo);
        }
        // The picker's answer is delivered as RESULT_OK with the list under "result".
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        // The latest dialog is the watermark prompt; btn_skip dismisses it so processing can
        // start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_skip).performClick();
        // The editor only starts the service by intent; the test takes that intent to build and
        // run the service itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), service.getComponent().getClassName());
        // create() and then onStartCommand with flags 0 and start id 1, as the system would call
        // them.
        Robolectric.buildService(ImageCreatorService.class, service).create().startCommand(0, 1);
        // The service reports stage 1 of 2 back to the editor's label.
        assertEquals("Process Running (1/2)", ((TextView) edit.findViewById(R.id.text_numofprogress)).getText().toString());
        return edit;
    }

    /** The template clip cached where the preview looks for it, its duration known to the host. */
    private File cacheClip() throws Exception {
        // This is the path the preview checks, so a file here makes Create skip the download.
        File cached = new File(app.getFilesDir(), "Lyrical/love_1.webm");
        // The Lyrical folder may not exist when the dashboard's storage setup has not run.
        cached.getParentFile().mkdirs();
        Files.copy(Host.clip().toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Host.playable registers the copied clip so its duration is known to the host.
        Host.playable(cached);
        return cached;
    }

    @Test
    public void photosBecomeFramesAndFfmpegRendersTheStatusVideo() throws Exception {
        database("love:1");
        Host.grantStorage();
        cacheClip();
        File photo = Host.photo();
        // The same photo is passed twice, giving two runs of frames.
        EditVideoActivity edit = edit(list(), photo, photo);

        Host.waitFor(edit::isFinishing);
        // The frames are written under external storage in .Music/Images.
        File frames = new File(Environment.getExternalStorageDirectory(), ".Music/Images");
        // Each photo holds a run of 20 frames (2 s at 10 fps), then the next photo follows.
        assertEquals(40, frames.list().length);
        // img00 and img19 are the first and last frames of the first photo's run, so their bytes
        // match.
        assertArrayEquals(Files.readAllBytes(new File(frames, "img00.jpg").toPath()), Files.readAllBytes(new File(frames, "img19.jpg").toPath()));
        // Both the first and the very last frame are checked for the 720x1280 output size.
        for (String frame : new String[]{"img00.jpg", "img39.jpg"}) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(frames, frame).getPath(), bounds);
            // inJustDecodeBounds reads only the size, through the host's decoder.
            assertEquals(720 + "x" + 1280, bounds.outWidth + "x" + bounds.outHeight);
        }
        assertEquals("Photo Effect Applying 100%", ((TextView) edit.findViewById(R.id.text_progress)).getText().toString());

        Intent view = shadowOf(edit).getNextStartedActivity();
        // The editor ends by opening VideoViewActivity with the video's path in "Result".
        assertEquals(VideoViewActivity.class.getName(), view.getComponent().getClassName());
        File video = new File(view.getStringExtra("Result"));
        assertEquals(AppUtils.APP_DIRECTORY, video.getParentFile());
        // Name pattern: StatusVideo_, then two digits, dash, two digits, dash, four digits, dash,
        // four digits, and .mp4.
        assertTrue(video.getName().matches("StatusVideo_\\d\\d-\\d\\d-\\d{4}-\\d{4}\\.mp4"));
        // ffprobe from the host's PATH prints the format duration as a bare number.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()).start();
        // The rendered video must last 3 seconds, give or take half a second.
        assertEquals(3.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.5);
    }

    @Test
    public void anUnreadablePhotoOrABrokenWatermarkFailsWithItsToast() throws Exception {
        // The database file is kept so its contents can be read after the failure.
        File db = database("love:1");
        Host.grantStorage();
        cacheClip();
        // The watermark the dashboard would have copied is broken; the preview keeps an existing one.
        Files.write(new File(app.getFilesDir(), "watermark.png").toPath(), "not a picture".getBytes());
        File text = new File(app.getCacheDir(), "note.jpg");
        // A text file with a .jpg name, which the decoder cannot read.
        Files.write(text.toPath(), "not a photo".getBytes());
        VideoListActivity list = list();

        // A readable photo first, then the unreadable file.
        EditVideoActivity edit = edit(list, Host.photo(), text);
        // The service stage fails with the "service" toast.
        Host.waitFor(() -> "Please Try Again service.".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress view is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.view_processview).getVisibility());
        // The first photo's whole run was written; the unreadable second one starts none.
        assertEquals(20, new File(Environment.getExternalStorageDirectory(), ".Music/Images").list().length);

        // The second run uses one good photo, so the frame stage succeeds and the failure comes
        // from the ffmpeg stage.
        EditVideoActivity second = edit(list, Host.photo());
        // That stage fails with the "ffmpeg" toast.
        Host.waitFor(() -> "Please Try Again ffmpeg.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, second.findViewById(R.id.view_processview).getVisibility());
        // The editor stays open after the failure.
        assertFalse(second.isFinishing());
        // After the ffmpeg failure the database contains the key Error_v_2_6.
        assertTrue(Host.read(db).contains("Error_v_2_6"));
    }

    // The rules the jobs rest on.

    @Test
    public void endlessScrollAsksForMoreWithinFiveRowsOfTheEndOncePerPage() {
        // One-element arrays, so the anonymous adapter and listener can read and change the
        // counts.
        int[] count = {16}, loads = {0};
        RecyclerView rows = new RecyclerView(app);
        rows.setLayoutManager(new GridLayoutManager(app, 1));
        rows.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                // Each row is 100 px tall in a 1000 px high list, so ten rows fit on screen.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        rows.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Counts each time the listener asks for more.
                loads[0]++;
            }
        });
        rows.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 500, 1000);
        // 10 rows on screen: 16 - 10 > 0 + 5 at the top; one row down it is 6 <= 1 + 5.
        assertEquals(10, rows.getChildCount());
        assertEquals(0, loads[0]);
        // Scrolling one row down triggers the first load.
        rows.scrollBy(0, 100);
        assertEquals(1, loads[0]);
        // Still loading: nothing more until the count grows.
        rows.scrollBy(0, 100);
        assertEquals(1, loads[0]);
        count[0] = 26;
        // The count grows to 26, which clears the loading state on the next scroll.
        rows.getAdapter().notifyItemRangeInserted(16, 10);
        // The first visible row moves from 2 to 10: 26 - 10 = 16 > 10 + 5, so there is no load
        // yet.
        rows.scrollBy(0, 800);
        assertEquals(1, loads[0]);
        // One more row gives 26 - 11 = 15 <= 11 + 5, so the second load fires.
        rows.scrollBy(0, 100);
        assertEquals(2, loads[0]);
    }

    @Test
    public void everySeventhPositionIsAFullWidthAdRowAndTheItemsMoveDown() throws Exception {
        database("love:8");
        // Built directly, without the dashboard; it reads the same database.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView grid = laidOut(list, R.id.VidItem_List);
        // The grid's span lookup decides how wide each position is.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        for (int position : new int[]{0, 5, 6, 7, 12, 13, 14}) {
            // Ad rows fall at 6 and 13, each after six items.
            boolean ad = position == 6 || position == 13;
            // Ads take all 8 spans, the full width; items take 4, so two items share a row.
            assertEquals(ad ? 8 : 4, spans.getSpanSize(position));
            // View type 1 marks an ad and 0 an item.
            assertEquals(ad ? 1 : 0, grid.getAdapter().getItemViewType(position));
        }
        // love_7 follows the ad, at 7.
        assertNull(grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.txt_lyrical));
        assertEquals("love 7", name(grid, 7));
        // 16 items with ads at 6 and 13 make 18.
        assertEquals(18, grid.getAdapter().getItemCount());
    }

    @Test
    public void renderProgressAndStageTexts() throws Exception {
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class).setup().get();
        // startProcessing comes before setProcess, which updates the labels it shows.
        edit.startProcessing();
        TextView stage = edit.findViewById(R.id.text_numofprogress), progress = edit.findViewById(R.id.text_progress);
        edit.setProcess(40, 2);
        assertEquals("Process Running (2/2) Video Rendering 40%", stage.getText() + " " + progress.getText());
        // Stage 3 empties the stage label and shows the saving text.
        edit.setProcess(70, 3);
        assertEquals(" Video Saving...70%", stage.getText() + " " + progress.getText());
        // Going back to stage 1 restores the photo-effect text.
        edit.setProcess(10, 1);
        assertEquals("Process Running (1/2) Photo Effect Applying 10%", stage.getText() + " " + progress.getText());

        // Both fields are private, so reflection reads them.
        Field duration = EditVideoActivity.class.getDeclaredField("durationSec"), listener = EditVideoActivity.class.getDeclaredField("ffmpegListener");
        duration.setAccessible(true);
        // With a 20-second duration, the line's time=00:00:05.00 gives 5 / 20 = 25%.
        duration.setInt(edit, 20);
        listener.setAccessible(true);
        ExecuteBinaryResponseHandler ffmpeg = (ExecuteBinaryResponseHandler) listener.get(edit);
        ffmpeg.onProgress("frame=   50 fps=0.0 q=-1.0 size=N/A time=00:00:05.00 bitrate=N/A speed=10x");
        // Idling lets the posted label update run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Process Running (2/2) Video Rendering 25%", stage.getText() + " " + progress.getText());
        // Lines without a time, and 100% and over, leave the label as it is.
        ffmpeg.onProgress("Stream mapping:");
        ffmpeg.onProgress("frame=  200 fps=0.0 q=-1.0 size=N/A time=00:00:20.00 bitrate=N/A speed=10x");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The label still reads 25% after both lines.
        assertEquals("Video Rendering 25%", progress.getText().toString());
        // Each line's update runs once: nothing stays scheduled on the main looper.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
