/** Stand-in for JMessage's MessageContent: base of message contents, carrying string extras. */
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {
    private final Map<String, String> extras = new HashMap<>();

    /** The extra stored under key, or null. */
    public synchronized String getStringExtra(String key) {
        return extras.get(key);
    }

    public synchronized void setStringExtra(String key, String value) {
        extras.put(key, value);
    }

    /** A copy of all extras (used by Message.toJson). */
    public synchronized Map<String, String> getStringExtras() {
        return new HashMap<>(extras);
    }

    static File existingFile(File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("no such file: " + file);
        }
        return file;
    }
}
