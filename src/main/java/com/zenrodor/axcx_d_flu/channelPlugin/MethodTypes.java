/*
 * Method names that Dart sends to MethodChannelPlugin. OnMethodCallDelegate matches them with a
 * string switch, so each value must equal the Dart side exactly, including case.
 */
package com.zenrodor.axcx_d_flu.channelPlugin;

/**
 * If Dart sends a name that dispatch has no case for, the call is answered with notImplemented.
 * Examples are ON_MAIN_ACTIVITY_NEW_INTENT, GET_PASSENGERS, CAN_ORDER_CANCEL,
 * DO_ORDER_CANCEL_BY_DRIVER, ARRIVED_STARTING_POSITION, ARRIVED_DESTINATION and ORDER_NEED_FINISH.
 */
public class MethodTypes {

    public static final String START_POSITIONING="startPositioning";//开始定位
    public static final String STOP_POSITIONING="stopPositioning";//停止定位
    /**
     * The value starts with an upper-case letter, unlike startPositioning, and must be sent that
     * way.
     */
    public static final String CHECK_UPDATE="CheckUpdate";//检查更新
    public static final String START_ORDER="startOrder";//开启订单
    public static final String OPEN_IGNORE_BATTERY_CTRL_DIALOG="OpenIgnoreBatteryCtrlDialog";//开启设置-取消普通应用电池优化的弹框
    public static final String OPEN_BOOT_MANAGER="OpenBootManager";//开启自启动管理
    public static final String OPEN_APP_SETTINGS = "OpenAPPSettings";//开启应用设置
    public static final String RESTART_MAP_ACTIVITY = "RestartMapActivity";//重新开启地图界面
    public static final String ON_MAIN_ACTIVITY_NEW_INTENT = "OnMainActivityNewIntent";//主界面走走onNewIntent
    public static final String CLOSE_ACTIVITY = "CloseActivity";//关闭除主页意外的界面
    public static final String PASSENGER_LOCATION = "passengerLocation";//乘客端的位置
    public static final String MAIN_ACTIVITY_POP="activityPop";//MainActivity后退
    public static final String GET_PASSENGERS = "getPassengers";
    /**
     * Dispatch treats the argument string "1" as on; any other string turns night mode off.
     */
    public static final String SET_NIGHT_MODE_ON="setNightModeOn";//mapview是否开启夜间模式
    public static final String CAN_ORDER_CANCEL="CanOrderCancel";//问询司机是否能取消订单
    /**
     * The string value is "OrderNeedCancel", not the constant's own name.
     */
    public static final String DO_ORDER_CANCEL_BY_DRIVER="OrderNeedCancel";//司机取消订单
    public static final String ARRIVED_STARTING_POSITION="arrivedStartingPosition";//司机已到达起始位置点击了订单已到（需要给乘客发消息）
    public static final String ARRIVED_DESTINATION="arrivedDestination";//司机已到达终点
    public static final String ORDER_NEED_FINISH="OrderNeedFinish";//跟乘客说一声订单需要完结了
    public static final String LOGIN_IM="loginIM";//登陆极光推送IM
    public static final String LOGOUT_IM="logoutIM";//登出极光推送IM
    public static final String SHOW_CHAT_HISTORY="showChatHistory";//回顾历史纪录-订单结束后等，拨打电话时无法创建新会话需要查看
    public static final String START_TO_CHAT = "startToChat";//开始对话-问乘客地址发给乘客同城

}
