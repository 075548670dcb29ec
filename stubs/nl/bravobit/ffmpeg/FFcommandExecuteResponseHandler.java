// Stand-in for the FFmpeg Android wrapper's FFcommandExecuteResponseHandler: a command's callbacks, on the main looper.
package nl.bravobit.ffmpeg;

public interface FFcommandExecuteResponseHandler {
    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);

    void onStart();

    void onFinish();
}
