/*
 * Routes each Dart method call by name to a native action and answers the call's Result. Most
 * branches perform a side effect and then reply success(null). These include starting or stopping
 * location, opening screens from the main activity, posting EventBus events, switching night mode,
 * and logging in or out of IM. START_POSITIONING and LOGIN_IM reply later: the first hands the
 * Result to LocationDelegate, and the second answers from the IM callback. Several branches call
 * toString on the arguments, so they expect arguments to be present.
 */
package com.zenrodor.axcx_d_flu.channelPlugin;

import android.util.Log;

import cn.jpush.im.api.BasicCallback;

import com.MyApplication;
import com.alibaba.fastjson.JSON;
import com.zenrodor.axcx_d_flu.Bean.PassengerLoactionBean;
import com.zenrodor.axcx_d_flu.ChatActivity;
import com.zenrodor.axcx_d_flu.GloabalConstant.BuglyManager;
import com.zenrodor.axcx_d_flu.IM.IMManager;
import com.zenrodor.axcx_d_flu.MainActivity;
import com.zenrodor.axcx_d_flu.MapActivity;
import com.zenrodor.axcx_d_flu.Utils.ActivityForegroundHelper;
import com.zenrodor.axcx_d_flu.Utils.KeepAliveHelper;
import com.zenrodor.axcx_d_flu.busEvents.BusEvents;
import com.zenrodor.axcx_d_flu.mapPlugin.LocationDelegate;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;

public class OnMethodCallDelegate {


    /**
     * Optional receiver for "invoke" calls; set through setOnInvokeListener and may stay null.
     */
    private EventInvokeListener invokeListener;

    void dispatch(MethodCall methodCall, MethodChannel.Result result) {

        switch (methodCall.method) {
            case EventInvokeListener.EVENT_NAME:
                // Replies before the listener runs, echoing the arguments after a fixed prefix.
                // Arguments "abc", for example, come back as the prefix followed by abc.
                result.success("MethodChannelPlugin收到：" + methodCall.arguments);
                if (invokeListener != null) {
                    invokeListener.onCall(methodCall.arguments.toString());
                }
                break;
            case MethodTypes.START_POSITIONING:
                // No reply here: LocationDelegate.start answers 0 when registration succeeds and
                // -1 when it fails.
                LocationDelegate.getInstance().start(result);
                break;
            case MethodTypes.STOP_POSITIONING:
                LocationDelegate.getInstance().stop();
                result.success(null);
                break;
            case MethodTypes.START_ORDER:
                // The argument string is passed unchanged to the map screen.
                MapActivity.openTheMapActivity(MainActivity.getMainActivity(), methodCall.arguments.toString());
                result.success(null);
                break;
            case MethodTypes.RESTART_MAP_ACTIVITY:
                MapActivity.reopenTheMapActivity(MainActivity.getMainActivity());
                result.success(null);
                break;
            case MethodTypes.CLOSE_ACTIVITY:
                EventBus.getDefault().post(new BusEvents.CloseActivity());
                result.success(null);
                break;
            case MethodTypes.PASSENGER_LOCATION:
                // The argument is a JSON string with latitude and longitude. It is converted to a
                // map LatLng and posted on EventBus for whichever screen subscribes.
                PassengerLoactionBean bean = JSON.parseObject(methodCall.arguments.toString(), PassengerLoactionBean.class);
                LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());//转换经纬度信息
                EventBus.getDefault().post(new BusEvents.PassengerLocation(latLng));//地图从这下获取就好了
                result.success(null);
                break;
            case MethodTypes.MAIN_ACTIVITY_POP:
                ActivityForegroundHelper.popForeground(MyApplication.ApplicationContext);
                result.success(null);
                break;
            case MethodTypes.CHECK_UPDATE:
                BuglyManager.checkUpdate();
                result.success(null);
                break;
            case MethodTypes.OPEN_IGNORE_BATTERY_CTRL_DIALOG:
                KeepAliveHelper.requestIgnoreSysBatteryOptimizations(MainActivity.getMainActivity());
                result.success(null);
                break;
            case MethodTypes.OPEN_BOOT_MANAGER:
                KeepAliveHelper.openBootManager(MainActivity.getMainActivity());
                result.success(null);
                break;
            case MethodTypes.OPEN_APP_SETTINGS:
                KeepAliveHelper.openAPPSettings(MainActivity.getMainActivity());
                result.success(null);
                break;
            case MethodTypes.SET_NIGHT_MODE_ON://dart切换监听
                // "1" gives true; "0", "true" or anything else gives false. resetNightMode then
                // applies the new flag.
                MyApplication.nightModeOn = "1".equals(methodCall.arguments.toString());
                MyApplication.resetNightMode();
                result.success(null);
                break;
            case MethodTypes.LOGIN_IM:
                Log.e("IMlogin: ", methodCall.arguments.toString());
                // The username comes from the arguments and the password from IMManager.getPsw.
                // The Dart call completes only when gotResult fires, with the IM status code as
                // its value.
                IMManager.getInstance().login(methodCall.arguments.toString(), IMManager.getPsw(), new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {
                        result.success(i);
                        Log.e("IMlogin: ", s);
                    }
                });
                break;
            case MethodTypes.LOGOUT_IM:
                IMManager.getInstance().logout();
                result.success(null);
                break;
            case MethodTypes.SHOW_CHAT_HISTORY:
                ChatActivity.reviewChat(MainActivity.getMainActivity(), methodCall.arguments.toString());
                result.success(null);
                break;
            case MethodTypes.START_TO_CHAT:
                ChatActivity.startToChat(MainActivity.getMainActivity(), methodCall.arguments.toString());
                result.success(null);
                break;
            default:
                // Covers every name without a case above, including the MethodTypes constants that
                // dispatch does not handle.
                result.notImplemented();
                break;
        }
    }

    /**
     * Lets native code observe "invoke" calls; EVENT_NAME is the method name that dispatch
     * matches.
     */
    public interface EventInvokeListener {
        String EVENT_NAME = "invoke";

        void onCall(String param);
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setOnInvokeListener(EventInvokeListener listener) {
        this.invokeListener = listener;
    }
}
