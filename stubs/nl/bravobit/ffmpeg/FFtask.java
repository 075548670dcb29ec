// Stand-in for the FFmpeg Android wrapper's FFtask: a command started by FFmpeg.execute.
package nl.bravobit.ffmpeg;

public interface FFtask {
    // Ends the command if it still runs; false when it had already ended.
    boolean killRunningProcess();
}
