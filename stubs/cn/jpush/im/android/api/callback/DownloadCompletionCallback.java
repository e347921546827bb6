/** Stand-in for JMessage's DownloadCompletionCallback: result of fetching a file message's file. */
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {
    /** responseCode 0 with the local file on success; non-zero with a null file on failure. */
    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
