// Stand-in for the FFmpeg Android wrapper's FFmpeg: runs this machine's ffmpeg binary in a background thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The binary is the system property ffmpeg.path, else ffmpeg on the PATH; handlers are called on the main looper.
public class FFmpeg {
    /**
     * A single shared instance runs the host machine's ffmpeg binary instead of the one the
     * library bundles, and reports each command's output through handlers posted to the main
     * looper.
     */
    private static final FFmpeg INSTANCE = new FFmpeg();

    private FFmpeg() {
    }

    /**
     * The context is ignored here; the library uses it to find the ffmpeg binary it ships in the
     * app.
     */
    public static FFmpeg getInstance(Context context) {
        return INSTANCE;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    // Whether the ffmpeg binary runs ("ffmpeg -version" exits with 0).
    public boolean isSupported() {
        // This stub only runs the host binary, unlike the library, which checks the device's CPU
        // and its bundled binary.
        try {
            Process process = new ProcessBuilder(binary(), "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    // onStart, then each output line (stderr included; progress lines end with '\r') to onProgress, then onSuccess
    // (exit 0) or onFailure with the whole output, then onFinish.
    public FFtask execute(String[] cmd, FFcommandExecuteResponseHandler handler) {
        Handler main = new Handler(Looper.getMainLooper());
        List<String> command = new ArrayList<>();
        command.add(binary());
        command.addAll(Arrays.asList(cmd));
        Task task = new Task();
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                task.process = process;
                InputStream in = new BufferedInputStream(process.getInputStream());
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int b = in.read(); b != -1; b = in.read()) {
                    if (b == '\r' || b == '\n') {
                        report(line, output, main, handler);
                    } else {
                        line.write(b);
                    }
                }
                report(line, output, main, handler);
                success = process.waitFor() == 0;
            } catch (IOException e) {
                output.append(e).append('\n');
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String result = output.toString();
            boolean succeeded = success;
            main.post(() -> {
                if (succeeded) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
        return task;
    }

    private static void report(ByteArrayOutputStream line, StringBuilder output, Handler main, FFcommandExecuteResponseHandler handler) {
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        line.reset();
        if (!text.isEmpty()) {
            output.append(text).append('\n');
            main.post(() -> handler.onProgress(text));
        }
    }

    public static boolean killRunningProcesses(FFtask task) {
        return task != null && task.killRunningProcess();
    }

    private static final class Task implements FFtask {
        volatile Process process;

        @Override
        public boolean killRunningProcess() {
            Process running = process;
            if (running == null || !running.isAlive()) {
                return false;
            }
            running.destroy();
            return true;
        }
    }
}
