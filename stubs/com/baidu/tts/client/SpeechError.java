package com.baidu.tts.client;

/**
 * Stand-in for Baidu TTS's error value: its code and description.
 */
public class SpeechError {
    public int code;
    public String description;
}
