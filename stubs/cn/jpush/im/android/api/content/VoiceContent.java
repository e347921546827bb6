/** Stand-in for JMessage's VoiceContent: a recorded voice file and its duration in seconds. */
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

public class VoiceContent extends MessageContent {
    private final File file;
    private final int duration;

    /** Throws FileNotFoundException when file is null or not an existing file. */
    public VoiceContent(File file, int duration) throws FileNotFoundException {
        this.file = existingFile(file);
        this.duration = duration;
    }

    /** Absolute path of the voice file. */
    public String getLocalPath() {
        return file.getAbsolutePath();
    }

    public int getDuration() {
        return duration;
    }
}
