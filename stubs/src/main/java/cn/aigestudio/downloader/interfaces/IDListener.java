// Stand-in for the aigestudio downloader library, which can't be had here: download callbacks, on the main thread.
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public interface IDListener {
    void onPrepare();

    /** fileLength is the Content-Length of the response, -1 when the server sends none. */
    void onStart(String fileName, String realUrl, int fileLength);

    /** progress is the number of bytes written so far. */
    void onProgress(int progress);

    void onStop(int progress);

    void onFinish(File file);

    /** status is the HTTP status code, or -1 when the connection or the file failed. */
    void onError(int status, String error);
}
