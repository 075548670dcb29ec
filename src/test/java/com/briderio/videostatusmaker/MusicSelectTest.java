/*
 * Tests the music picker against a database JSON file of audio categories, where each song has a
 * name and a file URL pointing at Host's song. The first test opens the picker from the lyrical
 * editor and switches categories. It then checks the preview player, the offline dialog, and a
 * download that copies the file into the music directory and finishes with its path under
 * "Result". The other tests check that a song name with "../" is never saved outside that
 * directory, and that a failed download leaves the picker open. The list helper lays out the
 * RecyclerView so that its rows exist to be clicked.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.util.AppUtils;
import com.google.firebase.database.FirebaseDatabase;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicSelectTest {

    @Test
    public void categoryPreviewOfflineThenDownloadReturnsTheMp3() throws Exception {
        File song = Host.song();
        String url = "'url':'file://" + song + "'";
        // Three songs in two categories, all pointing at the same generated song.
        Host.database("{'audio':{'love':{'s1':{'name':'Love One'," + url + "},'s2':{'name':'Love Two'," + url + "}},"
                + "'tamil':{'s1':{'name':'Tamil One'," + url + "}}}}");
        Host.grantStorage();
        File local = new File(AppUtils.getMusicDerectory(), "Tamil One.mp3");
        // A copy left from an earlier run is deleted, so the byte comparison at the end checks
        // this download.
        local.delete();
        PreviewActivity preview = LyricalTest.preview();
        // The gallery pick request the editor starts on opening is discarded so it does not get in
        // the way.
        shadowOf(preview).getNextStartedActivityForResult();
        preview.findViewById(R.id.mAddMusic).performClick();
        MusicSelectActivity music = Host.next(preview);
        // Idling lets the database listener deliver the songs to the list.
        ShadowLooper.idleMainLooper();

        TextView love = music.findViewById(R.id.mLove);
        TextView tamil = music.findViewById(R.id.mTamil);
        // Love is the category shown first, with its two songs.
        assertEquals(2, list(music).getAdapter().getItemCount());
        assertSelected(music, love, true);
        assertSelected(music, tamil, false);
        tamil.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(music).getAdapter().getItemCount());
        assertSelected(music, love, false);
        assertSelected(music, tamil, true);
        // A song added to the category no longer shown stays out of the list.
        FirebaseDatabase.getInstance().getReference().child("audio/love/s3/name").setValue("Love Three");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(music).getAdapter().getItemCount());
        // Rows exist only after layout, which list performs on each call.
        View row = list(music).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tamil One", ((TextView) row.findViewById(R.id.mTitle)).getText().toString());

        // The thumbnail opens the player dialog titled with the row's song.
        row.findViewById(R.id.mThum).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals("Tamil One", ((TextView) player.findViewById(R.id.mTitle)).getText().toString());
        player.findViewById(R.id.mClose).performClick();

        ConnectivityManager network = (ConnectivityManager) music.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the download shows the offline dialog, and its button keeps it
        // open until the network is back.
        shadowOf(network).setActiveNetworkInfo(null);
        row.findViewById(R.id.mDownload).performClick();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        offline.findViewById(R.id.btn_skip).performClick();
        assertTrue(offline.isShowing());
        shadowOf(network).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_skip).performClick();
        assertFalse(offline.isShowing());

        // The download shows a progress bar; the picker finishes once the file is saved.
        row.findViewById(R.id.mDownload).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.prb_download_progress));
        Host.waitFor(music::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        assertEquals(local.getPath(), shadowOf(music).getResultIntent().getStringExtra("Result"));
        // The saved file must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void songNameCannotLeaveTheMusicDirectory() throws Exception {
        String url = "'url':'file://" + Host.song() + "'";
        // Used as a file name, ../escape would resolve to escape.mp3 in the parent of the music
        // directory.
        Host.database("{'audio':{'love':{'s1':{'name':'../escape'," + url + "},'s2':{'name':'Safe'," + url + "}}}}");
        Host.grantStorage();
        File outside = new File(AppUtils.getMusicDerectory().getParentFile(), "escape.mp3");
        MusicSelectActivity music = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        list(music).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mDownload).performClick();
        // The escaping name starts no download dialog and does not finish the picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(music.isFinishing());
        // Downloads run one after another: once Safe's is done, an escaped one would be too.
        list(music).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mDownload).performClick();
        Host.waitFor(music::isFinishing);
        // The picker returns Safe's path.
        assertEquals(new File(AppUtils.getMusicDerectory(), "Safe.mp3").getPath(), shadowOf(music).getResultIntent().getStringExtra("Result"));
        // Checked only after Safe's download, so an escaped copy would already have been written
        // by now.
        assertFalse(outside.exists());
    }

    @Test
    public void failedDownloadIsNotReturned() throws Exception {
        // The URL points at a file that does not exist, so the download fails.
        Host.database("{'audio':{'love':{'s1':{'name':'Lost','url':'file:///nonexistent/lost.mp3'}}}}");
        Host.grantStorage();
        MusicSelectActivity music = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        list(music).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mDownload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !progress.isShowing());
        // After the progress dialog closes, the picker stays open and no partial Lost.mp3 is left
        // behind.
        assertFalse(music.isFinishing());
        assertFalse(new File(AppUtils.getMusicDerectory(), "Lost.mp3").exists());
    }

    /** Selected: bg_select_music and black text; otherwise bg_unselect_music and white text. */
    private static void assertSelected(Activity activity, TextView category, boolean selected) {
        int background = selected ? R.drawable.bg_select_music : R.drawable.bg_unselect_music;
        // Each view gets its own background object, so the fill colours are compared rather than
        // the drawables themselves.
        assertEquals(((GradientDrawable) activity.getDrawable(background)).getColor(), ((GradientDrawable) category.getBackground()).getColor());
        assertEquals(activity.getColor(selected ? android.R.color.black : android.R.color.white), category.getCurrentTextColor());
    }

    /** The song list, laid out so its rows exist. */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The size is measured exactly and then laid out at that size, so the RecyclerView binds
        // the rows that fit and findViewHolderForAdapterPosition can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
