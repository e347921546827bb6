/*
 * Hosts the Flutter UI and prepares it to wake the device: it registers the generated and custom
 * channel plugins, keeps the screen on, shows over the lock screen, and holds a screen wake lock
 * that LightenTheScreen events acquire again. The instance is stored in a static field on creation
 * so other code can reach it as a Context.
 */
package com.zenrodor.axcx_d_flu;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

import com.zenrodor.axcx_d_flu.TTS.TTSChannelPlugin;
import com.zenrodor.axcx_d_flu.busEvents.BusEvents;
import com.zenrodor.axcx_d_flu.channelPlugin.EventChannelPlugin;
import com.zenrodor.axcx_d_flu.channelPlugin.MethodChannelPlugin;
import com.zenrodor.axcx_d_flu.channelPlugin.MethodTypes;

import io.flutter.app.FlutterActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FlutterActivity {

    private static Context context;

    /**
     * Returns the most recently created instance, or null before the first onCreate.
     */
    public static Context getMainActivity() {
        return context;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvents.LightenTheScreen event) {
        Log.e("WakeLock: ", "acquire");
        // Releasing first lets acquire run again on a held lock, so each event wakes the screen
        // anew.
        if (wl.isHeld()) {
            wl.release();
        }
        // No timeout is given, so the lock stays held until the next event or onDestroy.
        wl.acquire();
    }

    PowerManager.WakeLock wl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        EventBus.getDefault().register(this);
        // Runs before plugin registration and creates wl, which both the event handler and
        // onDestroy use.
        keepScreenOnAndLightenWhenLocked();
        GeneratedPluginRegistrant.registerWith(this);
        MethodChannelPlugin.registerWith(this);
        EventChannelPlugin.registerWith(this);
        TTSChannelPlugin.registerWith(this);

        Log.e("restart:", "=MainActivity==onCreate===" + this.hashCode());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("restart:", "=MainActivity==onNewIntent===" + this.hashCode());
        // Only tells the Dart side that a new intent arrived; the intent itself is not passed.
        MethodChannelPlugin.invokeDartMethod(MethodTypes.ON_MAIN_ACTIVITY_NEW_INTENT, null, null);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Log.e("restart:", "=MainActivity==onDestroy===" + this.hashCode());
        if (wl.isHeld()) {
            wl.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }


    @SuppressLint("InvalidWakeLockTag")
    void keepScreenOnAndLightenWhenLocked() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dim screen lock that wakes the device when acquired; created here but acquired only when
        // LightenTheScreen arrives.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // API 27 and up use the activity methods and ask the keyguard to dismiss; older versions
        // set the equivalent window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            // 解除锁屏
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);

        } else {

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

}
