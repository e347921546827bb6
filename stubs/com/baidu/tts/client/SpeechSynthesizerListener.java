package com.baidu.tts.client;

/**
 * Stand-in for Baidu TTS's synthesizer callback interface, so that MessageListener compiles; no
 * Baidu engine is here (the app speaks through Android's TextToSpeech).
 */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
