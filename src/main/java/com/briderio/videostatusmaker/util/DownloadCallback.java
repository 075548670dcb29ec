/*
 * Callbacks reporting a download's success, failure message, and current-versus-total progress.
 */
package com.briderio.videostatusmaker.util;

public interface DownloadCallback {
     void Sucess();
     void failed(String message);
     void Process(int current_size, int total_size);
}
