/*
 * Opens the system pages a phone offers for keeping the app running in the background: the
 * battery-optimisation exemption dialog, a maker's auto-start manager, or the app details page.
 * Each method only starts an activity and returns. openBootManager tries the known managers in
 * array order and falls back to openAPPSettings when none resolves on the device.
 */
package com.zenrodor.axcx_d_flu.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 类说明：保活设置——忽略电池优化、自启动管理、应用设置
 */
public class KeepAliveHelper {

    /**
     * The auto-start managers of the phone makers that have one.
     */
    private static final ComponentName[] BOOT_MANAGERS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
    };

    /**
     * Asks the system to exempt this app from battery optimisation, unless it already is.
     */
    public static void requestIgnoreSysBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists from API 23 (M); below that the check
        // short-circuits and no dialog is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // "package:" plus the package name tells the dialog which app to exempt; ChannelsTest
            // compares this URI exactly.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the first auto-start manager this device has, else the app's details page.
     */
    public static void openBootManager(Context context) {
        // Array order is priority: the first entry that resolves wins, even if a later one also
        // exists.
        for (ComponentName component : BOOT_MANAGERS) {
            Intent intent = new Intent().setComponent(component);
            // A null resolve means this device has no such activity. Checking first avoids
            // starting a component that is not there.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                return;
            }
        }
        // Reached only when none of the four components resolves.
        openAPPSettings(context);
    }

    public static void openAPPSettings(Context context) {
        // Uri.fromParts gives "package:" plus the name, equal to the URI the battery dialog uses.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
