/*
 * Robolectric tests of the lyrical editor. The preview activity drives a chain of results: a
 * gallery pick (1), a crop (2), a theme (3) and music (102). The tests answer each request with
 * receiveResult and read the next request it leads to, using ffmpeg-made media from Host. Saving
 * runs a real ffmpeg render in the background, and the render helper waits with Host.waitFor until
 * the progress dialog closes. One test checks the finished MP4 with ffprobe. The other gives an
 * unreadable theme, then sets the ffmpeg.path property to a shell script to check the progress
 * text and that it stops changing once the render ends.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.briderio.videostatusmaker.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LyricalTest {

    @Test
    public void pickCropThemeMusicThenSaveRendersTheVideo() throws Exception {
        PreviewActivity preview = preview();
        IntentForResult theme = pickAndCrop(preview);
        // The crop result is stored as select.jpg in the app's image directory.
        File crop = new File(AppUtils.getImageDerectory(), "select.jpg");
        BufferedImage cropped = ImageIO.read(crop);
        assertTrue(cropped.getWidth() <= 720 && cropped.getHeight() <= 1280);
        // The crop keeps a 9:16 portrait shape within 720 by 1280; 720 by 1280 itself gives 720 /
        // 1280 = 0.5625, and any width and height within 0.01 of that ratio passes.
        assertEquals(9.0 / 16, (double) cropped.getWidth() / cropped.getHeight(), 0.01);

        // The first effect click writes Image.jpg and shows it in the preview; the second click
        // only toasts, so an effect is applied once.
        preview.findViewById(R.id.mAddEffect).performClick();
        assertTrue(new File(AppUtils.getImageDerectory(), "Image.jpg").exists());
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_image)).getDrawable());
        preview.findViewById(R.id.mAddEffect).performClick();
        assertEquals("Effect Already Applied.", ShadowToast.getTextOfLatestToast());

        // The theme request was read by pickAndCrop before the effect clicks.
        assertEquals(ThemeSelectActivity.class.getName(), theme.intent.getComponent().getClassName());
        // Answering the theme with the clip leads to the music request, code 102.
        IntentForResult music = answer(preview, theme, Host.clip());
        assertEquals(MusicSelectActivity.class.getName(), music.intent.getComponent().getClassName());
        assertEquals(102, music.requestCode);
        // Saving before any music is chosen only toasts and does not start the render.
        preview.findViewById(R.id.mSave).performClick();
        assertEquals("Please select music", ShadowToast.getTextOfLatestToast());
        answer(preview, music, Host.song());

        // Skip renders without a watermark; on success the preview finishes and starts the video
        // viewer with the output path under RESULT.
        render(preview, R.id.btn_skip);
        assertTrue(preview.isFinishing());
        Intent video = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        File output = new File(video.getStringExtra(PreviewActivity.RESULT));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Status Video"), output.getParentFile());
        // The name must be StatusVideo_, two digits, a dash, two digits, a dash, four digits, a
        // dash, four digits, then .mp4.
        assertTrue(output.getName(), output.getName().matches("StatusVideo_\\d\\d-\\d\\d-\\d{4}-\\d{4}\\.mp4"));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", output.getPath()).start();
        String duration = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, probe.waitFor());
        // Clip and song both last 3 seconds, so the render is expected to last 3 s, give or take
        // 0.5 s.
        assertEquals(3.0, Double.parseDouble(duration), 0.5);
    }

    @Test
    public void renderFailureAndProgressText() throws Exception {
        PreviewActivity preview = preview();
        IntentForResult theme = pickAndCrop(preview);
        // The canonical path is used both for registering the failure and for the result, so the
        // two strings match exactly.
        File notVideo = new File(Host.MEDIA, "not-a-video.webm").getCanonicalFile();
        Files.write(notVideo.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        // Registered as missing, the path makes the player fail with an IOException instead of
        // needing media info for a file that is not media.
        Host.missing(notVideo.getPath());
        // The preview accepts the theme without checking it, so the unreadable file still leads to
        // the music request.
        IntentForResult music = answer(preview, theme, notVideo);
        // A 20-second song: the render is cut at 20 s and progress is measured against it.
        answer(preview, music, Host.media("song20.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=20"));

        // Debian's ffmpeg cannot read the theme: onFailure, after the rewarded ad fails to load.
        render(preview, R.id.btn_watch);
        // A failed render toasts and leaves the preview open, so the user can try again.
        assertEquals("Please Re-try", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());

        // FFmpeg reports 5 s done: the stand-in hands each output line to onProgress.
        File fake = new File(Host.MEDIA, "ffmpeg-at-5s.sh");
        // The script prints one progress line in ffmpeg's format at 5 seconds to stderr and exits
        // with 1, so the render ends right after.
        Files.write(fake.toPath(), ("#!/bin/sh\necho 'frame=50 size=1kB time=00:00:05.00 bitrate=1.6kbits/s' >&2\nexit 1\n")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(fake.setExecutable(true));
        // The property is set for the whole JVM, so the finally block clears it to keep later
        // renders on the real ffmpeg.
        System.setProperty("ffmpeg.path", fake.getPath());
        try {
            Dialog progress = render(preview, R.id.btn_skip);
            // A second of looper time lets posted progress updates run on the main thread.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TextView text = progress.findViewById(R.id.mProgressText);
            // 5 s done out of the 20 s song gives 5 / 20 = 25%.
            assertEquals("Progress 25% Completed", text.getText().toString());
            // The render has ended: nothing writes the progress any more.
            text.setText("");
            // Five more seconds of looper time would run any repeating update that was left
            // posted; the text stays empty.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals("", text.getText().toString());
        } finally {
            System.clearProperty("ffmpeg.path");
        }
    }

    /**
     * The lyrical editor as the dashboard opens it. It prepares its player with "Default" first,
     * which fails with IOException, and then starts that unprepared player: on a device that is an
     * error event, not a crash, so the host's players emulate invalid states likewise.
     */
    static PreviewActivity preview() {
        // The editor's first prepare uses this name, so it is registered to fail with an
        // IOException.
        Host.missing("Default");
        // The listener applies to every player created afterwards, so it has to be set before the
        // activity builds its player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    /** Answers the gallery pick with the photo, runs the crop it starts, and returns the next request. */
    private static IntentForResult pickAndCrop(PreviewActivity preview) throws Exception {
        // Opening the editor starts the gallery pick right away, with request code 1.
        IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // The picked photo comes back as a file Uri in the result data.
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Host.photo())));
        IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        // The crop activity is actually built from the request, and its result code and intent are
        // passed back to the preview as is.
        Activity cropper = Host.open(crop.intent);
        shadowOf(preview).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        IntentForResult theme = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(3, theme.requestCode);
        return theme;
    }

    /** Answers a theme or music request with the file under "Result"; returns the next request. */
    private static IntentForResult answer(PreviewActivity preview, IntentForResult request, File file) {
        // The preview reads the chosen file's path from the RESULT extra.
        shadowOf(preview).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(PreviewActivity.RESULT, file.getPath()));
        return shadowOf(preview).getNextStartedActivityForResult();
    }

    /** Save, then the watermark dialog's button; returns the progress dialog once the render ended. */
    private static Dialog render(PreviewActivity preview, int button) throws InterruptedException {
        // Save opens the watermark dialog, and the chosen button starts the render.
        preview.findViewById(R.id.mSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling lets the progress dialog appear so it becomes the latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress text proves the latest dialog is the progress dialog and not the watermark
        // one.
        assertNotNull(progress.findViewById(R.id.mProgressText));
        // Host.waitFor fails the test if the dialog is still showing after 60 seconds.
        Host.waitFor(() -> !progress.isShowing());
        return progress;
    }
}
