package com.zenrodor.axcx_d_flu.TTS;

/**
 * The one entry the app speaks through; it hands on to NativeTTS (Android's TextToSpeech).
 */
public class TTSManager {
    private static final TTSManager instance = new TTSManager();

    private TTSManager() {
    }

    public static TTSManager getInstance() {
        return instance;
    }

    public void speak(String text) {
        NativeTTS.speak(text);
    }

    public void stop() {
        NativeTTS.stop();
    }
}
