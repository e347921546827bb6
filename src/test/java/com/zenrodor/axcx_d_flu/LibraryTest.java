/*
 * Robolectric tests for four helpers. RecordManager's callbacks are checked for order and thread,
 * and MessageListener for how it formats and classes messages. The manifest entry for JPushService
 * is checked, and NativeTTS for speaking only after an initialisation that found Chinese
 * available. The recorder test runs real background work, so it polls with await, which also
 * drains the main looper so posted callbacks can run. That test temporarily swaps the static
 * MyApplication.ApplicationContext and restores it before asserting.
 */
package com.zenrodor.axcx_d_flu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.MyApplication;
import com.baidu.tts.client.SpeechError;
import com.zenrodor.axcx_d_flu.IM.JPushService;
import com.zenrodor.axcx_d_flu.TTS.MessageListener;
import com.zenrodor.axcx_d_flu.TTS.NativeTTS;
import com.zenrodor.axcx_d_flu.audioRecorder.RecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule public App app = new App();

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
     * posted callbacks run, then fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            App.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void recordManagerReportsReadyTooShortAndCancelOnTheMainThread() throws Exception {
        File dir = MyApplication.ApplicationContext.getExternalCacheDir();
        assertNotNull(dir);
        // Synchronized so appends made on whichever thread a callback uses are visible to the
        // polling test thread; on() tags any callback off the main looper, so the final equality
        // check would catch it.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        RecordManager rm = RecordManager.getInstance();
        rm.setOnRecordStateListener(new RecordManager.RecordStateListener() {
            private void on(String s) { got.add(Looper.myLooper() == Looper.getMainLooper() ? s : "off-main " + s); }
            public void onReady() { on("ready"); }
            // The expected list has no volume entry, so any volume callback during these short
            // recordings would fail the test.
            public void updateVolume(int level) { on("volume"); }
            public void onSucceed(String path, int duration) { on("succeed"); }
            public void onTooShort() { on("short"); }
            public void onFailed() { on("failed"); }
            public void onCancel() { on("cancel"); }
        });
        rm.prepareToRecord();
        await(() -> got.size() == 1);
        assertTrue(rm.isRecording());
        // Preparing creates exactly one file in the external cache dir.
        assertEquals(1, dir.listFiles().length);
        // Finishing straight away is too short, and the file is removed.
        rm.finishRecord();
        await(() -> got.size() == 2);
        assertEquals(0, dir.listFiles().length);
        rm.prepareToRecord();
        await(() -> got.size() == 3);
        rm.cancelRecord();
        await(() -> got.size() == 4);
        assertFalse(rm.isRecording());
        assertEquals(Arrays.asList("ready", "short", "ready", "cancel"), got);
        assertEquals(0, dir.listFiles().length);
        Context context = MyApplication.ApplicationContext;
        // With no external cache dir, preparing reports failed instead of ready.
        MyApplication.ApplicationContext = new ContextWrapper(context) {
            public File getExternalCacheDir() { return null; } // no shared storage
        };
        rm.prepareToRecord();
        await(() -> got.size() == 5);
        // Restored before the assertion so a failure cannot leave the wrapper in place for later
        // tests.
        MyApplication.ApplicationContext = context;
        assertEquals("failed", got.get(4));
        // a result still on its way when the recorder is disposed reaches no one
        rm.prepareToRecord();
        await(() -> got.size() == 6);
        rm.finishRecord();
        // Once recording has stopped, the result has been produced but not yet delivered, because
        // the main looper has not been idled; dispose then runs before delivery.
        while (rm.isRecording()) {
            Thread.sleep(10);
        }
        rm.dispose();
        App.idle();
        assertEquals(6, got.size());
    }

    @Test
    public void messageListenerReportsErrorsAsErrorsAndTheRestAsInfo() {
        List<String> got = new ArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            protected void sendMessage(String message, boolean isError) {
                got.add((isError ? "E " : "I ") + message);
            }
        };
        SpeechError error = new SpeechError();
        // The code and description both appear in the error text, and the sequence number follows
        // them.
        error.code = -7;
        error.description = "网络超时";
        listener.onSynthesizeStart("1");
        listener.onSpeechStart("1");
        listener.onSpeechFinish("1");
        listener.onSynthesizeFinish("1");
        listener.onError("2", error);
        assertEquals(Arrays.asList("I 准备开始合成,序列号:1", "I 播放开始回调, 序列号:1", "I 播放结束回调, 序列号:1",
                "I 合成结束回调, 序列号:1", "E 错误发生：网络超时，错误编码：-7，序列号:2"), got);
    }

    @Test
    public void jpushServiceIsDeclaredAndRuns() {
        Context context = RuntimeEnvironment.getApplication();
        // The service must resolve from an explicit intent, so it is declared in the manifest, and
        // it is not exported.
        ResolveInfo info = context.getPackageManager().resolveService(new Intent(context, JPushService.class), 0);
        assertEquals(JPushService.class.getName(), info.serviceInfo.name);
        assertFalse(info.serviceInfo.exported);
        // Creating and destroying the service must not throw.
        Robolectric.buildService(JPushService.class).create().destroy();
    }

    @Test
    public void nativeTtsActsOnlyOnceInitialisedWithChineseAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        // Reset clears earlier shadow state, so only Chinese is marked available.
        ShadowTextToSpeech.reset();
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        NativeTTS.init(context);
        TextToSpeech ready = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Only after a successful initialisation does speak reach the engine.
        shadowOf(ready).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        NativeTTS.speak("一");
        NativeTTS.stop();
        assertEquals(Arrays.asList("一"), shadowOf(ready).getSpokenTextList());
        assertFalse(shadowOf(ready).isStopped()); // not speaking: nothing to stop
        // A second init makes a new engine whose initialisation has not reported yet, so speak is
        // ignored and release does not shut it down.
        NativeTTS.init(context);
        TextToSpeech fresh = ShadowTextToSpeech.getLastTextToSpeechInstance();
        NativeTTS.speak("二");
        NativeTTS.release();
        assertEquals(Collections.emptyList(), shadowOf(fresh).getSpokenTextList());
        assertFalse(shadowOf(fresh).isShutdown());
        // Reset drops the Chinese availability, so the late successful init finds the language
        // missing and shows the toast.
        ShadowTextToSpeech.reset();
        shadowOf(fresh).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("数据丢失或不支持", ShadowToast.getTextOfLatestToast());
        // Speech stays off after the refusal.
        NativeTTS.speak("三");
        NativeTTS.release();
        assertEquals(Collections.emptyList(), shadowOf(fresh).getSpokenTextList());
        // an engine that started is shut down even though its language was refused
        assertTrue(shadowOf(fresh).isShutdown());
    }
}
