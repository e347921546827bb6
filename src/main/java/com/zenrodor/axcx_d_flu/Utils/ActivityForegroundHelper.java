package com.zenrodor.axcx_d_flu.Utils;

import android.content.Context;
import android.content.Intent;

import com.zenrodor.axcx_d_flu.MainActivity;
import com.zenrodor.axcx_d_flu.busEvents.BusEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * 类说明：把应用从后台带回前台
 */
public class ActivityForegroundHelper {

    /**
     * MainActivity is singleTask, so the running instance comes to the front (onNewIntent tells
     * the Dart side), and LightenTheScreen makes its wake lock turn the screen on.
     */
    public static void popForeground(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        EventBus.getDefault().post(new BusEvents.LightenTheScreen());
    }
}
