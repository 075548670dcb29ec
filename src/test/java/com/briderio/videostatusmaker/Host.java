package com.briderio.videostatusmaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the database file, media made with Debian's ffmpeg and made known
 * to the host's media player, granted permissions, and the screens the app starts.
 */
final class Host {
    static final File MEDIA = new File("target/test-media").getAbsoluteFile();

    private Host() {
    }

    /** Points the database stand-in at a new file holding json (' may stand for "). */
    static File database(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getAbsolutePath());
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A JPEG photo. */
    static File photo() throws Exception {
        return media("photo.jpg", "-f", "lavfi", "-i", "testsrc=size=480x360:duration=1", "-frames:v", "1");
    }

    /** A 3-second song. */
    static File song() throws Exception {
        return media("song.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=3");
    }

    /** A 3-second VP8 clip with sound: a theme, or a black-and-white template. */
    static File clip() throws Exception {
        return media("clip.webm", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=3",
                "-f", "lavfi", "-i", "sine=duration=3", "-c:v", "libvpx", "-c:a", "libvorbis", "-shortest");
    }

    /**
     * Makes target/test-media/name with ffmpeg once, and tells the host's MediaPlayer and
     * MediaMetadataRetriever its real duration.
     */
    static File media(String name, String... ffmpegArgs) throws Exception {
        File file = new File(MEDIA, name);
        if (!file.exists()) {
            MEDIA.mkdirs();
            List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
            cmd.addAll(Arrays.asList(ffmpegArgs));
            cmd.add(file.getPath());
            assertTrue(new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
        }
        playable(file);
        return file;
    }

    /** Tells the host's media player and retriever the real duration of file (ffprobe). */
    static void playable(File file) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        probe.waitFor();
        int ms = (int) (Double.parseDouble(out) * 1000);
        // A file handed over as a descriptor is known by the path it was opened from.
        DataSource.setFileDescriptorTransform(Host::pathOf);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** A path that does not exist fails to play with IOException, as on a device. */
    static void missing(String path) {
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException(path));
    }

    private static String pathOf(FileDescriptor fd, long offset) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (Exception e) {
            return fd + ":" + offset;
        }
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates, starts and resumes the activity that from started last, with its intent. */
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, letting background work (downloads, ffmpeg, the image service) finish. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
