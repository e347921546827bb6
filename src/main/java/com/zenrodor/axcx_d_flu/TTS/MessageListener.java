/*
 * Relays speech synthesizer callbacks to the log. Synthesis start, playback start and end, and
 * synthesis end go out at info level. Errors go out at error level, with the description, code and
 * utterance id. Synthesized data is logged only as a progress figure, and playback progress is
 * ignored. Every message passes through the protected two-argument sendMessage, so overriding that
 * one method redirects all of them.
 */
package com.zenrodor.axcx_d_flu.TTS;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * 合成回调监听。
 * TTS播放状态监听
 */
public class MessageListener implements SpeechSynthesizerListener, MainHandlerConstant {
    private static final String TAG = "MessageListener";

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成,序列号:" + utteranceId);
    }

    /**
     * 播放开始
     *
     * @param utteranceId
     */
    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调, 序列号:" + utteranceId);
    }

    /**
     * 播放进度回调接口，此处不做处理
     *
     * @param utteranceId
     * @param progress
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    /**
     * 播放结束
     *
     * @param utteranceId
     */
    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束回调, 序列号:" + utteranceId);
    }

    /**
     * 当合成或者播放过程中出错时回调此接口
     *
     * @param utteranceId
     * @param error       包含错误码和错误信息
     */
    @Override
    public void onError(String utteranceId, SpeechError error) {
        // The message is built from the error's description and code fields plus the utterance id,
        // then sent through the error path so it is logged with Log.e.
        sendErrorMessage("错误发生：" + error.description + "，错误编码："
                + error.code + "，序列号:" + utteranceId);
    }

    /**
     * Receives the forwarded data callback. The audio bytes are never read; only the progress
     * value and the utterance id reach the log.
     */
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        Log.i(TAG, "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] b, int i, int i1) {
        // The fourth argument is dropped, and the third is passed on as the progress value.
        this.onSynthesizeDataArrived(utteranceId, b, i);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调, 序列号:" + utteranceId);
    }

    private void sendErrorMessage(String message) {
        sendMessage(message, true);
    }

    private void sendMessage(String message) {
        sendMessage(message, false);
    }

    /**
     * The isError flag alone picks Log.e over Log.i. All callbacks end here, so a subclass can
     * override this to send messages elsewhere.
     */
    protected void sendMessage(String message, boolean isError) {
        if (isError) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

}
