package com;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.amap.api.navi.NaviSetting;
import com.zenrodor.axcx_d_flu.GloabalConstant.BuglyManager;
import com.zenrodor.axcx_d_flu.IM.IMManager;
import com.zenrodor.axcx_d_flu.TTS.NativeTTS;
import com.zenrodor.axcx_d_flu.mapPlugin.LocationDelegate;

public class MyApplication extends Application {

    public static Context ApplicationContext;
    /**
     * Set from the Dart side or MapActivity's menu; resetNightMode applies it.
     */
    public static boolean nightModeOn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext = this;
        // AMap's navigation refuses to open until the privacy notice is shown and agreed.
        NaviSetting.updatePrivacyShow(this, true, true);
        NaviSetting.updatePrivacyAgree(this, true);
        IMManager.init(this);
        LocationDelegate.init(this);
        BuglyManager.init(this);
        NativeTTS.init(this);
    }

    /**
     * AppCompat recreates its open activities, so MapActivity reloads its map in the new style.
     */
    public static void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(nightModeOn ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
