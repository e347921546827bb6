/*
 * A lazily created singleton that records the microphone into AMR files in the app's cache for a
 * record button. prepare opens a new file and starts the recorder. getVoiceLevel reads the live
 * amplitude while recording. release stops and keeps the file, and cancel stops and deletes it.
 * mediaRecorder and path are the shared state: path outlives release so getPath can hand the file
 * on, and cancel clears it.
 */
package com.zenrodor.axcx_d_flu.audioRecorder;

import android.media.MediaRecorder;

import com.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * 类说明：RecordButton的录音管理
 */
public class AudioManager {
    private static AudioManager instance;
    private MediaRecorder mediaRecorder;
    private String path;
    /**
     * Told only after recording has actually started; a failed prepare never calls it.
     */
    private OnStateChangeListener stateListener;

    public interface OnStateChangeListener {
        void onPrepared();
    }

    private AudioManager() {
    }

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void setOnStateChangeListener(OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Starts recording from the microphone into a new .amr file in the app's cache, then tells
     * the listener.
     */
    public void prepare() {
        try {
            // Needs MyApplication.ApplicationContext, set in onCreate. The name is the current
            // millisecond, so two prepares in one millisecond use the same file.
            File file = new File(MyApplication.ApplicationContext.getCacheDir(), System.currentTimeMillis() + ".amr");
            file.createNewFile();
            // path is set before the recorder is built, so a failure later still leaves path
            // naming the new file.
            path = file.getAbsolutePath();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOutputFile(path);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // The narrow-band AMR encoder matches the AMR_NB container and the .amr name.
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.prepare();
            mediaRecorder.start();
            if (stateListener != null) {
                stateListener.onPrepared();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * getMaxAmplitude is 0 to 32767, so the level is 1 to maxLevel; 1 while not recording.
     */
    public int getVoiceLevel(int maxLevel) {
        if (mediaRecorder != null) {
            try {
                // Integer math: with maxLevel 7 and amplitude 16384, 7*16384/32768 is 3, giving
                // level 4; with 32767 the level is 6+1, so 7.
                return maxLevel * mediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Stops recording and keeps the file at getPath.
     */
    public void release() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet.
                e.printStackTrace();
            }
            mediaRecorder.release();
            // Nulling the recorder makes a second release, and getVoiceLevel, take the
            // not-recording branch.
            mediaRecorder = null;
        }
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancel() {
        release();
        // path is cleared so a second cancel deletes nothing and getPath returns null.
        if (path != null) {
            new File(path).delete();
            path = null;
        }
    }

    public String getPath() {
        return path;
    }
}
