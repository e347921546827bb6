/*
 * Plays voice files and bundled sounds through one static MediaPlayer shared by the whole app, so
 * starting a sound replaces whatever was playing. Both play methods go through reset, which
 * creates the player or returns it to idle, then start, which prepares synchronously and plays.
 * isPause records a pause made here so that resume restarts only that player. After release the
 * next play creates a new player.
 */
package com.zenrodor.axcx_d_flu.audioRecorder;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 类说明：播放语音和提示音，全应用共用一个MediaPlayer
 */
public class AudioPlayer {
    private static MediaPlayer mediaPlayer;
    private static boolean isPause = false;

    public static void play(String path, MediaPlayer.OnCompletionListener onCompletion) {
        try {
            // MediaPlayer accepts a data source only in its idle state, so reset comes first.
            reset().setDataSource(path);
            start(onCompletion);
        } catch (IOException e) {
            // A source that cannot be set or prepared is printed and nothing plays.
            e.printStackTrace();
        }
    }

    /**
     * The descriptor is closed once the player has taken it.
     */
    public static void play(AssetFileDescriptor afd, MediaPlayer.OnCompletionListener onCompletion) {
        try {
            // Offset and length select the asset's bytes inside the packaged file.
            reset().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            start(onCompletion);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static MediaPlayer reset() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        // A new sound starts unpaused, so an earlier pause cannot make resume restart it.
        isPause = false;
        return mediaPlayer;
    }

    private static void start(MediaPlayer.OnCompletionListener onCompletion) throws IOException {
        mediaPlayer.setOnCompletionListener(onCompletion);
        // prepare blocks the caller until the source is ready.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Only a playing sound is paused, and only a paused one resumes.
     */
    public static void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even with no player, so resume stays a no-op until a new pause.
        isPause = false;
    }
}
