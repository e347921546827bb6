/*
 * Sets up the Bugly upgrade module and starts Bugly. init assigns every Beta option and then calls
 * Bugly.init, and checkUpdate asks the SDK to check for an update right away.
 */
package com.zenrodor.axcx_d_flu.GloabalConstant;

import android.content.Context;

import com.zenrodor.axcx_d_flu.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class BuglyManager {


    public static final String APP_ID = "YOUR_BUGLY_APP_ID";


    /**
     * The Beta fields are assigned before Bugly.init so they are already set when the SDK starts.
     * The check period 60*1000 works out to 60000 ms.
     */
    public static void init(Context context){
        //自动初始化升级模块
        Beta.autoInit = true;
        //自动检查更新开关
        Beta.autoCheckUpgrade = true;
        //升级检查周期60s
        Beta.upgradeCheckPeriod = 60*1000;
        //初始化延时1s
        Beta.initDelay=1000;
        //设置更新图片的resid(app 的 icon)
        Beta.largeIconId=R.mipmap.ic_launcher;
        //设置更新标题图片的resid(app 的小 icon)
        Beta.smallIconId=R.mipmap.ic_launcher;
        //开启通知栏显示
        Beta.enableNotification=true;
        //bugly初始化
        Bugly.init(context,APP_ID,true);
    }


    /**
     * 触发SDK检查更新。
     */
    public static void checkUpdate(){
        Beta.checkUpgrade();
    }

}
