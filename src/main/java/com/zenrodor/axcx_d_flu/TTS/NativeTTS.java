/*
 * Static wrapper around Android's TextToSpeech engine, whose state lives in shared static fields.
 * init creates the engine, and its asynchronous onInit records the status, sets pitch and rate to
 * 1.0 and requests Chinese. speak and stop do nothing but log until onInit has reported success
 * and setLanguage has returned a non-negative result. release shuts the engine down and clears it,
 * so init must run again before any further speech.
 */
package com.zenrodor.axcx_d_flu.TTS;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class NativeTTS {
    private static TextToSpeech textToSpeech;
    private static int initStatus;
    private static int setLanStatus;
    private static String TAG = "NativeTTS";

    public static void init(final Context context) {
        // Reset first so a speak or stop that arrives before the asynchronous onInit callback is
        // refused by the guards.
        initStatus = TextToSpeech.ERROR;
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initStatus = status;
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setPitch(1.0f);//方法用来控制音调
                    textToSpeech.setSpeechRate(1.0f);//用来控制语速

                    //判断是否支持中文
                    // Any result that is not negative (0, 1 or 2: language, country or variant
                    // available) lets speak run; missing data or no support is refused.
                    setLanStatus = textToSpeech.setLanguage(Locale.CHINA);
                    if (setLanStatus == TextToSpeech.LANG_MISSING_DATA || setLanStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(context, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public static void speak(String text) {
        // The engine must exist, must have initialised, and the language result must be at least
        // LANG_AVAILABLE (0). For example, LANG_MISSING_DATA (-1) makes the call log and return.
        if (textToSpeech == null || initStatus != TextToSpeech.SUCCESS || setLanStatus < TextToSpeech.LANG_AVAILABLE) {
            Log.e(TAG, "初始化失败");
            return;
        }
        //把要朗读的text的内容添加到队列中
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public static void stop() {
        if (textToSpeech == null || initStatus != TextToSpeech.SUCCESS || setLanStatus < TextToSpeech.LANG_AVAILABLE) {
            Log.e(TAG, "初始化失败");
            return;
        }
        // Nothing is playing, so there is nothing to interrupt.
        if (!textToSpeech.isSpeaking()) {
            return;
        }
        textToSpeech.stop();
    }

    public static void release() {
        // Once onInit has reported success the engine is shut down, whatever its language.
        if (textToSpeech == null || initStatus != TextToSpeech.SUCCESS) {
            Log.e(TAG, "初始化失败");
            return;
        }
        textToSpeech.shutdown();
        // Nulling the field makes every later speak, stop or release hit the null guard until init
        // is called again.
        textToSpeech = null;
    }
}
