/*
 * Robolectric tests of the ringtone screens: ringtones() opens the dashboard, taps its ringtone
 * button and returns the RingToneActivity it starts, whose list shows the songs passed to
 * Host.database under 'audio'. The tests then tap rows to download a song from a file URL into
 * AppUtils.getMusicDerectory(), open the preview dialog, follow the category buttons and toggle
 * playback. They also check that a failed download and a name containing ".." write nothing. row()
 * lays the list out before a row is read, because a RecyclerView that was never laid out has no
 * view holders to tap.
 */
package com.briderio.videostatusmaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.model.Song;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.MediaPlayerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

    /** The row at position of a list, laid out so it can be tapped. */
    static View row(RecyclerView list, int position) {
        // Exact 1080 x 1920 specs make the list measure and lay out without a window, so it binds
        // the rows that fit on that screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must fall within the first 1920 px or this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.mTitle)).getText().toString();
    }

    /**
     * The songs string becomes the value of 'audio', so it must be an object keyed by category, as
     * in {'love':{...}}.
     */
    private static RingToneActivity ringtones(String songs) throws Exception {
        Host.database("{'audio':" + songs + "}");
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        dashboard.findViewById(R.id.mRingTone).performClick();
        RingToneActivity screen = Host.next(dashboard);
        // Runs the main looper's pending tasks, so work the new screen posted has finished before
        // the caller reads its views.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * The data holds a 'love' and a 'krishna' song, but the list shows only "Rain", so the main
     * screen lists the 'love' category alone.
     */
    @Test
    public void ringtonesDownloadPreviewAndOpenCategories() throws Exception {
        File song = Host.song();
        RingToneActivity screen = ringtones("{'love':{'s1':{'name':'Rain','url':'file://" + song + "'}},"
                + "'krishna':{'s1':{'name':'Flute','url':'file://" + song + "'}}}");
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rain", title(list, 0));

        File saved = new File(AppUtils.getMusicDerectory(), "Rain.mp3");
        // Deleting first makes the later byte comparison prove that this run wrote the file.
        saved.delete();
        row(list, 0).findViewById(R.id.mDownload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog closing marks the end of the download, so the file is complete once this
        // returns.
        Host.waitFor(() -> !progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.prb_download_progress)).getProgress());
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(saved.toPath()));
        // A second tap on a song that is already saved shows where it lies and does not download
        // again.
        row(list, 0).findViewById(R.id.mDownload).performClick();
        assertEquals("Saved At: " + saved, ShadowToast.getTextOfLatestToast());

        row(list, 0).findViewById(R.id.mThum).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals("Rain", ((TextView) player.findViewById(R.id.mTitle)).getText().toString());
        player.findViewById(R.id.mClose).performClick();
        assertFalse(player.isShowing());

        int[] labels = {R.id.mLove, R.id.mKrishna, R.id.mFriendship, R.id.mTelugu, R.id.mKannada,
                R.id.mTamil, R.id.mMalayalam, R.id.mPunjabi, R.id.mGujarati};
        String[] titles = {"Love", "Krishna", "FriendShip", "Telugu", "Kannada", "Tamil", "Malayalam", "Punjabi", "Gujarati"};
        for (int i = 0; i < labels.length; i++) {
            screen.findViewById(labels[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A substring test picks the screen: "krishna", "telugu", "tamil" and "punjabi" occur
            // in the string and expect GGLRingtonCategoryActivity, while "love", "friendship",
            // "kannada", "malayalam" and "gujarati" do not and expect FBRingtonCategoryActivity.
            Class<?> expected = "krishna telugu tamil punjabi".contains(titles[i].toLowerCase())
                    ? GGLRingtonCategoryActivity.class : FBRingtonCategoryActivity.class;
            assertEquals(expected.getName(), next.getComponent().getClassName());
            // TAG is the lowercased title, so "FriendShip" gives the tag "friendship", while TITLE
            // keeps the mixed case.
            assertEquals(titles[i].toLowerCase(), next.getStringExtra("TAG"));
            assertEquals(titles[i], next.getStringExtra("TITLE"));
        }
    }

    @Test
    public void categoryScreenListsTheSongsOfItsTag() throws Exception {
        // 'love' is empty and 'friendship' holds two songs, so the category screen must list s1
        // then s2 as "Buddy" and "Pals".
        RingToneActivity screen = ringtones("{'love':{},'friendship':{'s1':{'name':'Buddy','url':'file:///a.mp3'},"
                + "'s2':{'name':'Pals','url':'file:///b.mp3'}}}");
        screen.findViewById(R.id.mFriendship).performClick();
        GGLRingtonCategoryActivity category = Host.next(screen);
        ShadowLooper.idleMainLooper();
        assertEquals("FriendShip", ((TextView) category.findViewById(R.id.mTitle)).getText().toString());
        RecyclerView list = category.findViewById(R.id.mRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Buddy", title(list, 0));
        assertEquals("Pals", title(list, 1));
    }

    @Test
    public void aFailedDownloadKeepsTheDownloadIconAndSavesNothing() throws Exception {
        RingToneActivity screen = ringtones("{'love':{'s1':{'name':'Gone','url':'file:///missing/Gone.mp3'}}}");
        ImageView icon = row(screen.findViewById(R.id.mRecyclerView), 0).findViewById(R.id.mDownload);
        // The download icon is set some time after the row binds, so the test waits for it before
        // keeping the drawable to compare.
        Host.waitFor(() -> icon.getDrawable() != null);
        Drawable download = icon.getDrawable();
        icon.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 1000; // a failure must not load the "use" icon
        Host.waitFor(() -> !progress.isShowing() && System.currentTimeMillis() > end);
        // assertSame needs the very same Drawable object, so any icon loaded in its place fails
        // the test, even the same image.
        assertSame(download, icon.getDrawable());
        assertFalse(new File(AppUtils.getMusicDerectory(), "Gone.mp3").exists());
    }

    @Test
    public void aSongNameCannotWriteOutsideTheMusicDirectory() throws Exception {
        RingToneActivity screen = ringtones("{'love':{'s1':{'name':'../Escaped','url':'file://" + Host.song() + "'}}}");
        // "music directory/../Escaped.mp3" resolves to this file, so it is where a name used as a
        // raw path would land.
        File outside = new File(AppUtils.getMusicDerectory().getParentFile(), "Escaped.mp3");
        // Removing a file left by an earlier run keeps the assertion below meaningful.
        outside.delete();
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        row(list, 0).findViewById(R.id.mDownload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing());
        assertFalse(outside.exists());
    }

    @Test
    public void theDiscTogglesPlayAndPause() throws Exception {
        // An empty database is enough, because the song is built by hand and handed straight to
        // the dialog.
        Host.database("{}");
        RingToneActivity screen = Robolectric.buildActivity(RingToneActivity.class).setup().get();
        Song song = new Song();
        song.setName("Rain");
        song.setUrl("file://" + Host.song());
        MediaPlayerDialog dialog = new MediaPlayerDialog();
        dialog.createView(screen, song);
        dialog.Build();
        ImageView disc = ShadowDialog.getLatestDialog().findViewById(R.id.mDisc);
        // Reads the dialog's private mediaPlayer field by name, so renaming that field breaks this
        // test.
        Field field = MediaPlayerDialog.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);

        disc.performClick();
        ShadowLooper.idleMainLooper();
        MediaPlayer player = (MediaPlayer) field.get(dialog);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_music, shadowOf(disc.getDrawable()).getCreatedFromResId());
        disc.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_music, shadowOf(disc.getDrawable()).getCreatedFromResId());
        disc.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_music, shadowOf(disc.getDrawable()).getCreatedFromResId());
        // The third tap resumed the player already held in the field and did not create another
        // one.
        assertSame(player, field.get(dialog));
    }
}
