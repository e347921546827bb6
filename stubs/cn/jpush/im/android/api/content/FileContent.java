/** Stand-in for JMessage's FileContent: a file attachment that "downloads" by copying into app storage. */
package cn.jpush.im.android.api.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileContent extends MessageContent {
    /** Code given to the callback when the file can't be provided. */
    public static final int DOWNLOAD_FAILED = 4;

    private final File file;

    /** Throws FileNotFoundException when file is null or not an existing file. */
    public FileContent(File file) throws FileNotFoundException {
        this.file = existingFile(file);
    }

    /**
     * Copies the file (on the calling thread) to filesDir/im/{message id}_{name} of the init
     * Context, then posts to main: 0 and the copy, or DOWNLOAD_FAILED and null.
     */
    public void downloadFile(Message message, final DownloadCompletionCallback callback) {
        Context context = JMessageClient.getContext();
        File copy = null;
        String text;
        if (context == null) {
            text = "JMessageClient.init was not called";
        } else if (!file.isFile()) {
            text = "source file is gone: " + file;
        } else {
            File dir = new File(context.getFilesDir(), "im");
            File dest = new File(dir, (message == null ? 0 : message.getId()) + "_" + file.getName());
            try {
                copy(file, dir, dest);
                copy = dest;
                text = "download completed";
            } catch (IOException e) {
                dest.delete();
                text = "copy failed: " + e.getMessage();
            }
        }
        if (callback == null) {
            return;
        }
        final File result = copy;
        final String resultText = text;
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onComplete(result == null ? DOWNLOAD_FAILED : 0, resultText, result));
    }

    private static void copy(File src, File dir, File dest) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
