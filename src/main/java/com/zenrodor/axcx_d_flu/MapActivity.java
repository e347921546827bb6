/*
 * Runs one ride order for the driver on a map screen. The order JSON from the launch intent is
 * parsed, its status becomes orderStep, and once the map has loaded checkOrderState runs that
 * step's action: plan a route, wait at the start point, or tell Dart the order is finished.
 * Sliding the toggle asks the Dart side, through MethodChannelPlugin, to record the next step; a
 * true OrderOperateResBean advances orderStep and reruns checkOrderState, which redraws the guide
 * line, moves the camera and switches the panels through changeViewByOrderState. EventBus events
 * move the passenger marker, draw a straight helper line and, on every thirtieth DrawGuildLine
 * event, replan from the current fix, sharing the estimates in estimatedDistance and
 * estimatedTime. IM listeners mark a badge on the message button for the guest's messages.
 */
package com.zenrodor.axcx_d_flu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.onlyloveyd.slidetoggleview.SlideToggleView;

import com.MyApplication;
import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.zenrodor.axcx_d_flu.Bean.OrderMsgBean;
import com.zenrodor.axcx_d_flu.Bean.OrderOperateResBean;
import com.zenrodor.axcx_d_flu.IM.IMManager;
import com.zenrodor.axcx_d_flu.TTS.TTSManager;
import com.zenrodor.axcx_d_flu.busEvents.BusEvents;
import com.zenrodor.axcx_d_flu.channelPlugin.MethodChannelPlugin;
import com.zenrodor.axcx_d_flu.channelPlugin.MethodTypes;
import com.zenrodor.axcx_d_flu.mapPlugin.LocationDelegate;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.IOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import io.flutter.plugin.common.MethodChannel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MapActivity extends AppCompatActivity implements View.OnClickListener , LocationSource {

    /**
     * Intent extra key under which openTheMapActivity stores the order JSON and onCreate reads it
     * back.
     */
    private static final String EX_NAME = "orderMsg";
    /**
     * Number of DrawGuildLine events between route replans. The failure callbacks in
     * naviToStartingPoint and naviToDestination set the counter to this value minus 3, so a failed
     * plan is retried after three more events.
     */
    private static final int DRAW_GUILD_LINE_INTERVAL = 30;

    /**
     * Modal loading popup built in initView. Back presses and outside touches don't close it, so
     * each callback of each Dart call dismisses it explicitly.
     */
    LoadingPopupView loading;

    /**
     * View references are filled once in initView; changeViewByOrderState hides and shows the four
     * panels.
     */
    LinearLayout naviPanel;
    LinearLayout hintPanel;
    TextView tvDestination;
    TextView tvTimeDistance;
    Button btnNavi;
    LinearLayout operationPanel;
    TextView tvTel;
    ImageButton btnCall;
    ImageButton btnSendMsg;
    LinearLayout orderPanel;
    TextView tvStartPlace;
    TextView tvEndPlace;
    SlideToggleView slideToggleView;

    /**
     * Obtained synchronously in initMap. Gestures, the location style and the markers are set up
     * only once its loaded callback fires.
     */
    TencentMap tencentMap;
    MyLocationStyle myLocationStyle;
    /**
     * Route polyline from the search service, replaced as a whole by drawGuidLine. AuxiliaryLine
     * below is the straight two-point line drawn on DrawAuxiliaryLine.
     */
    Polyline guidLine;
    Polyline AuxiliaryLine;

    /**
     * The start and end markers are added once in onMapLoaded and serve as camera fit targets. The
     * passenger marker is recreated on each passenger location update.
     */
    Marker markerStartingPoint;
    Marker markerDestination;
    Marker markerPassenger;

    /**
     * A value of -1 means no route has succeeded yet; changeViewByOrderState shows the failure
     * text while either value is negative. The code treats distance as metres.
     */
    float estimatedTime = -1;
    float estimatedDistance = -1;
    /**
     * Current OrderState value. It is taken from the order status in onCreate and is advanced only
     * after the Dart side confirms a slide.
     */
    int orderStep = -1;

    /**
     * Order parsed from the launch extra. Every route, marker, speech text and Dart call reads
     * from it, and it is assigned only in onCreate.
     */
    OrderMsgBean orderMsg;
    private Badge badgeView;
    /**
     * Counts DrawGuildLine events since the last replan; it is reset to 0 when it reaches the
     * interval.
     */
    private int drawGuildLineCount = 0;

    /** 监听总线上的事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvents.CloseActivity event) {
        // finishAndRemoveTask also drops the task from the recent list on API 21 and above; older
        // versions only finish. The AMap route page opened by the navigation button is then closed
        // as well, so it does not outlive this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
        AmapNaviPage.getInstance().exitRouteActivity();
    }

    /** 监听乘客位置改变的事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvents.PassengerLocation event) {
        Log.e("onMessageEvent: ",event.getLocation().toString());
        // The marker is shown only while driving to or waiting at the start point. Once the
        // passenger is aboard it is removed, and updates in any other step are ignored.
        switch (orderStep){
            case OrderState.GO_TO_STARTING_POINT: // 前往上车地点
                if(markerPassenger == null){
                    markerPassenger = tencentMap.addMarker(new MarkerOptions().position(event.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_passenger))); //设置Marker覆盖物的图标。相同图案的icon的marker最好使用同一个BitmapDescriptor对象以节省内存空间。
                }else{
                    // The marker is replaced rather than moved: the old one is removed and a new
                    // one is added at the reported position.
                    markerPassenger.remove();
                    markerPassenger = tencentMap.addMarker(new MarkerOptions().position(event.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_passenger)));
                }
                break;
            case OrderState.ARRIVED_STARTING_POINT:
                if(markerPassenger == null){
                    markerPassenger = tencentMap.addMarker(new MarkerOptions().position(event.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_passenger)));
                }else{
                    markerPassenger.remove();
                    markerPassenger = tencentMap.addMarker(new MarkerOptions().position(event.getLocation())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_passenger)));
                }
                break;
            case OrderState.GET_PASSENGERS:
                if(markerPassenger != null){
                    markerPassenger.remove();
                    markerPassenger = null;
                }
                break;
            default:
        }
    }

    /** 监听是否需要画辅助引导线的事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvents.DrawAuxiliaryLine event) {
        // Draws a straight red arrow from the current fix to the start point or to the
        // destination, depending on the step. Waiting at the start point clears it.
        switch (orderStep){
            case OrderState.GO_TO_STARTING_POINT: // 前往上车地点
                // The previous line is removed first so that only one helper line exists; the
                // field is then overwritten with the new one.
                if (AuxiliaryLine != null) {
                    AuxiliaryLine.remove();
                }
                List<LatLng> path = new ArrayList();
                // Uses the fix that LocationDelegate holds at the moment the event arrives.
                path.add(new LatLng(LocationDelegate.getInstance().getLocation().getLatitude(), LocationDelegate.getInstance().getLocation().getLongitude()));
                path.add(new LatLng(orderMsg.getOrder().getStart().getLatitude(), orderMsg.getOrder().getStart().getLongitude()));
                AuxiliaryLine = tencentMap.addPolyline(new PolylineOptions().addAll(path).arrow(true).color(0xffff4646).width(8));
                break;
            case OrderState.ARRIVED_STARTING_POINT:
                if (AuxiliaryLine != null) {
                    AuxiliaryLine.remove();
                    AuxiliaryLine = null;
                }
                break;
            case OrderState.GET_PASSENGERS:
                if (AuxiliaryLine != null) {
                    AuxiliaryLine.remove();
                }
                List<LatLng> path1 = new ArrayList();
                path1.add(new LatLng(LocationDelegate.getInstance().getLocation().getLatitude(), LocationDelegate.getInstance().getLocation().getLongitude()));
                path1.add(new LatLng(orderMsg.getOrder().getEnd().getLatitude(), orderMsg.getOrder().getEnd().getLongitude()));
                AuxiliaryLine = tencentMap.addPolyline(new PolylineOptions().addAll(path1).arrow(true).color(0xffff4646).width(8));
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvents.DrawGuildLine event) {
        // Throttles replanning. With an interval of 30, events 1 to 29 only count and the 30th
        // resets the counter and requests a new route from the current fix. After a failed plan
        // the counter holds 27, so the third following event triggers the retry.
        drawGuildLineCount++;
        if(drawGuildLineCount >= DRAW_GUILD_LINE_INTERVAL){
            drawGuildLineCount = 0;
            switch (orderStep) {
                case OrderState.GO_TO_STARTING_POINT: // 前往上车地点
                    // No failure callback is passed here, so a failed replan only shows the toast,
                    // and the next try comes after a full interval.
                    getRoutePlan(new LatLng(LocationDelegate.getInstance().getLocation().getLatitude(), LocationDelegate.getInstance().getLocation().getLongitude())
                            , new LatLng(orderMsg.getOrder().getStart().getLatitude(), orderMsg.getOrder().getStart().getLongitude()),
                            new RoutePlanListener() {
                                @Override
                                public void onCallBack(DrivingResultObject.Route route) {
                                    estimatedDistance = route.distance;
                                    estimatedTime = route.duration;

                                    // This repeats the route drawing and camera fit but sets the
                                    // text directly instead of calling changeViewByOrderState, so
                                    // panel visibility is left as it is.
                                    drawGuidLine(route.polyline);
                                    List<IOverlay> overlayList = new ArrayList<>();
                                    overlayList.add(guidLine);  //路线
                                    overlayList.add(markerStartingPoint); //出发地点
                                    zoomCamera(overlayList, new ArrayList<>());

                                    // Distance is shown in metres here. The float is concatenated
                                    // as it is, so 850 reads as 剩余850.0米.
                                    String msg = "剩余" + estimatedDistance + "米" + "  预计" + estimatedTime + "分钟";
                                    tvTimeDistance.setText(msg);
                                }
                            }, null);
                    break;
                // Nothing is replanned while waiting for the passenger.
                case OrderState.ARRIVED_STARTING_POINT:  //等待上车
                    break;
                case OrderState.GET_PASSENGERS:
                    getRoutePlan(new LatLng(LocationDelegate.getInstance().getLocation().getLatitude(), LocationDelegate.getInstance().getLocation().getLongitude())
                            , new LatLng(orderMsg.getOrder().getEnd().getLatitude(), orderMsg.getOrder().getEnd().getLongitude()),
                            new RoutePlanListener() {
                                @Override
                                public void onCallBack(DrivingResultObject.Route route) {
                                    estimatedDistance = route.distance;
                                    estimatedTime = route.duration;

                                    drawGuidLine(route.polyline);
                                    List<IOverlay> overlayList = new ArrayList<>();
                                    overlayList.add(guidLine);  //路线
                                    overlayList.add(markerDestination); //目的地
                                    zoomCamera(overlayList, new ArrayList<>());

                                    // Metres are converted to kilometres and rounded half up to
                                    // two decimals. For example, 1875 becomes 1.875, which is
                                    // shown as 1.88.
                                    BigDecimal bigDecimal = new BigDecimal(estimatedDistance/1000);
                                    String msg = "剩余" + bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "公里" + "  预计" + estimatedTime + "分钟";
                                    tvTimeDistance.setText(msg);

                                }
                            }, null);
                    break;
                default:
            }
        }
    }

    /**
     * Launches the map for an order given as the JSON text that onCreate parses into OrderMsgBean.
     */
    public static void openTheMapActivity(Context context, String orderMsg) {
        Intent activity = new Intent(context, MapActivity.class);
        activity.putExtra(EX_NAME, orderMsg);
        context.startActivity(activity);
    }

    /**
     * Carries no order extra. If the intent reaches a running instance through onNewIntent, that
     * method only logs, so the instance keeps its order and step.
     */
    public static void reopenTheMapActivity(Context context) {
        Intent activity = new Intent(context, MapActivity.class);
        context.startActivity(activity);
    }

    private void initView() {
        // Created here, before initMap runs, because initMap shows it immediately.
        loading = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...");

        naviPanel = findViewById(R.id.container_navi);
        hintPanel = findViewById(R.id.hint_container);
        tvDestination = findViewById(R.id.tv_destination);
        tvTimeDistance = findViewById(R.id.tv_time_distance);
        btnNavi = findViewById(R.id.btn_navi);
        btnNavi.setOnClickListener(this);

        operationPanel = findViewById(R.id.operation_panel);
        tvTel = findViewById(R.id.tv_tel);
        btnCall = findViewById(R.id.btn_makePhoneCall);
        btnCall.setOnClickListener(this);
        btnSendMsg = findViewById(R.id.btn_sendMsg);
        // Badge on the message button. The code sets it to -1 when a guest message is unread and
        // to 0 to clear it.
        badgeView = new QBadgeView(this).bindTarget(btnSendMsg)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setBadgePadding(6,true);
        // IMManager.msgNoRead is consumed here: it is turned back to false after marking the
        // badge, so a later initView does not mark it again.
        if(IMManager.msgNoRead){
            badgeView.setBadgeNumber(-1);
            IMManager.msgNoRead = false;
        }else{
            badgeView.setBadgeNumber(0);
        }

        btnSendMsg.setOnClickListener(this);

        orderPanel = findViewById(R.id.order_panel);
        tvStartPlace = findViewById(R.id.tv_start_place);
        tvEndPlace = findViewById(R.id.tv_end_place);

        slideToggleView = findViewById(R.id.slideToggleView);
        // Sliding the toggle fully open asks the Dart side to record the next step for this order.
        // Every result path closes the toggle and dismisses the popup. Only a success whose parsed
        // res flag is true advances orderStep and reruns checkOrderState.
        slideToggleView.setSlideToggleListener(new SlideToggleView.SlideToggleListener() {
            @Override
            public void onSlideOpen(SlideToggleView slideToggleView) {
                loading.show();
                switch (orderStep) {
                    case OrderState.GO_TO_STARTING_POINT:  // 前往约定点 手动滑到已到达约定地点
                        // Success hands back text that is parsed into OrderOperateResBean. A false
                        // res leaves the step unchanged, so the driver can slide again.
                        MethodChannelPlugin.invokeDartMethod(MethodTypes.ARRIVED_STARTING_POSITION, orderMsg.getId(), new MethodChannel.Result() {
                            @Override
                            public void success(Object o) {
                                Log.e("ARRIVED_STARTING", "success: "+o.toString() );
                                loading.dismiss();
                                // closeToggle resets the slider so it can be slid again, whatever
                                // the outcome.
                                MapActivity.this.slideToggleView.closeToggle();
                                OrderOperateResBean res = JSON.parseObject(o.toString(), OrderOperateResBean.class);
                                if(res.isRes()){
                                    orderStep = OrderState.ARRIVED_STARTING_POINT;
                                    // For the new step, checkOrderState runs waitForPassenger,
                                    // which clears the route and redraws the panels.
                                    checkOrderState(orderStep);
                                    TTSManager.getInstance().speak("已到达约定地点，请等待乘客上车");
                                }
                            }

                            @Override
                            public void error(String s, String s1, Object o) {
                                MapActivity.this.slideToggleView.closeToggle();
                                loading.dismiss();
                            }

                            @Override
                            public void notImplemented() {
                                MapActivity.this.slideToggleView.closeToggle();
                                loading.dismiss();
                            }
                        });
                        break;
                    case OrderState.ARRIVED_STARTING_POINT:  //等待上车  手动滑到接到乘客
                        MethodChannelPlugin.invokeDartMethod(MethodTypes.GET_PASSENGERS, orderMsg.getId(), new MethodChannel.Result() {
                            @Override
                            public void success(Object o) {
                                Log.e("GET_PASSENGERS", "success: "+o );
                                loading.dismiss();
                                MapActivity.this.slideToggleView.closeToggle();

                                OrderOperateResBean res = JSON.parseObject(o.toString(), OrderOperateResBean.class);
                                if(res.isRes()){
                                    // Advancing to GET_PASSENGERS makes checkOrderState plan the
                                    // trip to the destination.
                                    orderStep = OrderState.GET_PASSENGERS;
                                    checkOrderState(orderStep);

                                    String phone = orderMsg.getOrder().getGuest().getPhone();
                                    // The last four digits are taken as characters 7 to 10 of the
                                    // guest's phone number; as on the screen, only when it has 11.
                                    String tail = phone != null && phone.length() >= 11 ? "尾号"+ phone.substring(7,11)+"的" : "";
                                    TTSManager.getInstance().speak("已接到"+ tail +"乘客，现在到"+orderMsg.getOrder().getEnd().getDescribe()+"送该乘客");
                                }
                            }

                            @Override
                            public void error(String s, String s1, Object o) {
                                MapActivity.this.slideToggleView.closeToggle();
                                loading.dismiss();
                            }

                            @Override
                            public void notImplemented() {
                                MapActivity.this.slideToggleView.closeToggle();
                                loading.dismiss();
                            }
                        });
                        break;
                    case OrderState.GET_PASSENGERS:  // 前往目的地  手动滑到完成订单
                        MethodChannelPlugin.invokeDartMethod(MethodTypes.ARRIVED_DESTINATION, orderMsg.getId(), new MethodChannel.Result() {
                            @Override
                            public void success(Object o) {
                                Log.e("GET_PASSENGERS", "success: "+o );
                                loading.dismiss();
                                MapActivity.this.slideToggleView.closeToggle();

                                OrderOperateResBean res = JSON.parseObject(o.toString(), OrderOperateResBean.class);
                                if(res.isRes()){
                                    // ORDER_FINISHED makes checkOrderState notify Dart through
                                    // ORDER_NEED_FINISH; the map itself is not changed here.
                                    orderStep = OrderState.ORDER_FINISHED;
                                    checkOrderState(orderStep);
                                }
                            }

                            @Override
                            public void error(String s, String s1, Object o) {
                                MapActivity.this.slideToggleView.closeToggle();
                                loading.dismiss();
                            }

                            @Override
                            public void notImplemented() {
                                MapActivity.this.slideToggleView.closeToggle();
                                loading.dismiss();
                            }
                        });
                        break;
                    default:
                        // For a step the slider doesn't handle, no call is made, so the slider and
                        // popup are reset at once.
                        MapActivity.this.slideToggleView.closeToggle();
                        loading.dismiss();
                }
            }

            @Override
            public void onBlockPositionChanged(SlideToggleView slideToggleView, int i, int i1, int i2) {

            }
        });

    }

    /**
     * Rebuilds the texts and panel visibility for a step. It plans no route and reads
     * estimatedDistance and estimatedTime as they stand, which is why the route callbacks call it
     * again once a route arrives.
     */
    private void changeViewByOrderState(int state) {
        String phone = orderMsg.getOrder().getGuest().getPhone();
        // Shows the characters at indexes 7 to 10; for an 11-digit number these are its last four.
        // A null or shorter number shows the error text.
        if(phone != null && phone.length() >= 11){
            tvTel.setText("尾号 "+phone.substring(7,11));
        }else{
            tvTel.setText("手机号不正确");
        }
        tvStartPlace.setText(orderMsg.getOrder().getStart().getDescribe());
        tvEndPlace.setText(orderMsg.getOrder().getEnd().getDescribe());


        // All four panels are hidden first, so each case lists only what it shows. An unknown
        // state leaves them all hidden and shows a toast.
        naviPanel.setVisibility(View.GONE);
        hintPanel.setVisibility(View.GONE);
        operationPanel.setVisibility(View.GONE);
        orderPanel.setVisibility(View.GONE);

        switch (state) {
            case OrderState.GO_TO_STARTING_POINT: // 前往上车地点
                naviPanel.setVisibility(View.VISIBLE);
                tvDestination.setText(orderMsg.getOrder().getStart().getDescribe());
                // Either estimate still at -1 means no route has succeeded yet.
                if(estimatedDistance<0||estimatedTime<0){
                    tvTimeDistance.setText("路线规划失败");
                }else{
                    String msg = "剩余" + estimatedDistance + "米" + "  预计" + estimatedTime + "分钟";
                    tvTimeDistance.setText(msg);
                }
                operationPanel.setVisibility(View.VISIBLE);
                orderPanel.setVisibility(View.VISIBLE);
                // The slider is reset and recoloured for each step so that its label names the
                // next action.
                slideToggleView.closeToggle();
                slideToggleView.setBackgroundColor(Color.parseColor("#FFA246"));
                slideToggleView.setText("到达约定地点");
                break;
            case OrderState.ARRIVED_STARTING_POINT:  //等待上车
                hintPanel.setVisibility(View.VISIBLE);
                tvDestination.setText(orderMsg.getOrder().getStart().getDescribe());
                operationPanel.setVisibility(View.VISIBLE);
                orderPanel.setVisibility(View.VISIBLE);
                slideToggleView.closeToggle();
                slideToggleView.setBackgroundColor(Color.parseColor("#20B375"));
                slideToggleView.setText("接到乘客");
                break;
            // In this step the operation and order panels stay hidden.
            case OrderState.GET_PASSENGERS:  //前往目的地
                naviPanel.setVisibility(View.VISIBLE);
                tvDestination.setText(orderMsg.getOrder().getEnd().getDescribe());
                if(estimatedDistance<0||estimatedTime<0){
                    tvTimeDistance.setText("路线规划失败");
                }else{
                    // Uses the same formatting as the replan callback. For example, 2500 metres
                    // shows as 2.5公里 because doubleValue drops the trailing zero.
                    BigDecimal bigDecimal = new BigDecimal(estimatedDistance/1000);
                    String msg = "剩余" + bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "公里" + "  预计" + estimatedTime + "分钟";
                    tvTimeDistance.setText(msg);
                }
                slideToggleView.closeToggle();
                slideToggleView.setBackgroundColor(Color.parseColor("#FF4646"));
                slideToggleView.setText("到达目的地");
                break;
            default:
                Toast.makeText(this, "无法渲染的订单状态", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called once the map has loaded and the order markers exist.
     */
    interface MapLoadedListener{
        void onLoaded();
    }

    /**
     * Gets the map from the fragment and picks a style from the night-mode flag. The rest happens
     * in the loaded callback: rotate and tilt gestures are disabled, location is routed through
     * this activity, the location icon is set, and the start and end markers are added before the
     * popup is dismissed and the listener is called.
     */
    private void initMap(final MapLoadedListener listener) {
        loading.show();
        tencentMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag)).getMap();
        if(MyApplication.nightModeOn){
            tencentMap.setMapStyle(2);
        }else{
            tencentMap.setMapStyle(1);
        }
        tencentMap.setOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                tencentMap.getUiSettings().setRotateGesturesEnabled(false); //设置地图手势，是否允许双指旋转
                tencentMap.getUiSettings().setTiltGesturesEnabled(false); //设置是否支持地图倾斜手势

                // Enabling my-location with this activity as the source makes the SDK call
                // activate, which hands its listener to LocationDelegate.
                tencentMap.setMyLocationEnabled(true);
                tencentMap.setLocationSource(MapActivity.this);

                //自定义定位蓝点图标
                myLocationStyle = new MyLocationStyle();
                myLocationStyle.myLocationType(1);// 定位模式
                myLocationStyle.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_me)); // 设置小蓝点的图标
                //设置定位蓝点精度圆的填充颜色
                myLocationStyle.fillColor(7);
                //设置定位蓝点精度圆的边框颜色的方法
                myLocationStyle.strokeColor(7);
                tencentMap.setMyLocationStyle(myLocationStyle);

                // The markers are placed before the listener runs because the step actions fit the
                // camera to them.
                markerStartingPoint = tencentMap.addMarker(new MarkerOptions().position(new LatLng(orderMsg.getOrder().getStart().getLatitude(), orderMsg.getOrder().getStart().getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_starting_point))); //设置Marker覆盖物的图标。相同图案的icon的marker最好使用同一个BitmapDescriptor对象以节省内存空间。
                markerDestination = tencentMap.addMarker(new MarkerOptions().position(new LatLng(orderMsg.getOrder().getEnd().getLatitude(), orderMsg.getOrder().getEnd().getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_destination)));
                loading.dismiss();
                // The listener is optional; onCreate passes one that runs checkOrderState for the
                // initial step.
                if(listener != null){
                    listener.onLoaded();
                }
            }
        });

    }

    /**
     * Runs the action for a step. The parameter shadows the field, so callers pass the step
     * explicitly. An unknown value only shows a toast.
     */
    private void checkOrderState(int orderStep) {
        switch (orderStep) {
            case OrderState.GO_TO_STARTING_POINT: // 前往上车地点
                TTSManager.getInstance().speak("以为您通知乘客尽快到达约定地点，请您尽快到达约定位置");
                naviToStartingPoint();
                break;
            case OrderState.ARRIVED_STARTING_POINT:  //等待上车
                waitForPassenger();
                break;
            case OrderState.GET_PASSENGERS:  //前往目的地
                naviToDestination();
                break;
            case OrderState.ORDER_FINISHED: //需要完成订单
                // The result is null, so Dart is told to finish the order and no answer is
                // awaited.
                MethodChannelPlugin.invokeDartMethod(MethodTypes.ORDER_NEED_FINISH, orderMsg.getId(), null);
                break;
            default:
                Toast.makeText(this, "无法处理的订单状态", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Keeps the display from sleeping while the map screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //注册EventBus事件监听
        EventBus.getDefault().register(this);
        // Parses the order JSON from the launch extra; the order status becomes the starting step.
        orderMsg = JSON.parseObject(getIntent().getStringExtra(EX_NAME), OrderMsgBean.class);
        orderStep = orderMsg.getStatus();
        // initView must run first because initMap shows the loading popup that initView creates.
        initView();
        // The initial step action waits for the map-loaded callback because it needs the map and
        // the markers.
        initMap(new MapLoadedListener() {
            @Override
            public void onLoaded() {
                checkOrderState(orderStep);
            }
        });

        Log.e("restart:", "=MapActivity==onCreate==="+this.hashCode());
        // Both IM listeners set here are removed in onDestroy.
        IMManager.getInstance().setOnRTMsgListener(msgListener);
        IMManager.getInstance().setOnOLMsgListener(offLineMsgListener);
    }

    // after onPause  before onResume
    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs. The new intent is not read, so the shown order does not change.
        Log.e("restart:", "=MapActivity==onNewIntent==="+this.hashCode());
        super.onNewIntent(intent);
    }

    /**
     * Shows the panels at once, then plans from the current fix to the start point. On success it
     * stores the estimates, redraws the guide line, fits the camera to the line and the start
     * marker, and renders the panels again with the new texts.
     */
    private void naviToStartingPoint() {
        changeViewByOrderState(OrderState.GO_TO_STARTING_POINT);
        getRoutePlan(new LatLng(LocationDelegate.getInstance().getLocation().getLatitude(), LocationDelegate.getInstance().getLocation().getLongitude())
                , new LatLng(orderMsg.getOrder().getStart().getLatitude(), orderMsg.getOrder().getStart().getLongitude()),
                new RoutePlanListener() {
                    @Override
                    public void onCallBack(DrivingResultObject.Route route) {
                        estimatedDistance = route.distance;
                        estimatedTime = route.duration;
                        drawGuidLine(route.polyline);
                        List<IOverlay> overlayList = new ArrayList<>();
                        overlayList.add(guidLine);  //路线
                        overlayList.add(markerStartingPoint); //出发地点
                        zoomCamera(overlayList, new ArrayList<>());
                        changeViewByOrderState(OrderState.GO_TO_STARTING_POINT);
                    }
                },
                new RoutePlanFailedCB() {
                    @Override
                    public void onFailed() {
                        // With an interval of 30 this sets the counter to 27, so the DrawGuildLine
                        // throttle retries after three more events instead of thirty.
                        drawGuildLineCount = DRAW_GUILD_LINE_INTERVAL- 3;
                    }
                }
              );
    }

    /**
     * Optional failure hook for getRoutePlan.
     */
    interface RoutePlanFailedCB{
        void onFailed();
    }

    /**
     * Clears the planned route and centres the camera on the current fix while the driver waits.
     */
    private void waitForPassenger() {
        if (guidLine != null) {
            guidLine.remove();
        }
        tencentMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(LocationDelegate.getInstance().getLocation().getLatitude(), LocationDelegate.getInstance().getLocation().getLongitude())));
        changeViewByOrderState(OrderState.ARRIVED_STARTING_POINT);
    }

    /**
     * Plans from the order's start point, not the current fix, to the end point, then fits the
     * camera to the route and both markers. The periodic replan in the DrawGuildLine handler
     * starts from the current fix instead.
     */
    private void naviToDestination() {
        changeViewByOrderState(OrderState.GET_PASSENGERS);
        getRoutePlan(new LatLng(orderMsg.getOrder().getStart().getLatitude(), orderMsg.getOrder().getStart().getLongitude())
                , new LatLng(orderMsg.getOrder().getEnd().getLatitude(), orderMsg.getOrder().getEnd().getLongitude()),
                new RoutePlanListener() {
                    @Override
                    public void onCallBack(DrivingResultObject.Route route) {
                        estimatedDistance = route.distance;
                        estimatedTime = route.duration;

                        drawGuidLine(route.polyline);
                        List<IOverlay> overlayList = new ArrayList<>();
                        overlayList.add(guidLine);  //路线
                        overlayList.add(markerStartingPoint); //出发地点
                        overlayList.add(markerDestination); //目的地
                        zoomCamera(overlayList, new ArrayList<>());
                        changeViewByOrderState(OrderState.GET_PASSENGERS);
                    }
                },
                new RoutePlanFailedCB() {
                    @Override
                    public void onFailed() {
                        drawGuildLineCount = DRAW_GUILD_LINE_INTERVAL- 3;
                    }
                }
               );

    }

    /**
     * Receives the first route of a successful plan.
     */
    interface RoutePlanListener {
        void onCallBack(DrivingResultObject.Route route);
    }

    /**
     * Creates a search client for each call and requests a driving route. Success passes the first
     * route to the required listener. Failure calls the optional callback and always shows a
     * toast.
     */
    void getRoutePlan(LatLng from, LatLng to, final RoutePlanListener listener, @Nullable final RoutePlanFailedCB failedCB) {
        TencentSearch tencentSearch = new TencentSearch(this);
        DrivingParam param = new DrivingParam(from, to);
        tencentSearch.getRoutePlan(param, new HttpResponseListener<DrivingResultObject>() {

            @Override
            public void onSuccess(int i, DrivingResultObject drivingResultObject) {
                Log.e("===getRoutePlan===", "onSuccess: " + drivingResultObject.result.routes.toString());
                // Only the first route of the result is used.
                DrivingResultObject.Route route = drivingResultObject.result.routes.get(0);
                listener.onCallBack(route);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                Log.e("===getRoutePlan===", "onFailure: " + throwable);
                if(failedCB != null){
                    failedCB.onFailed();
                }
                Toast.makeText(MapActivity.this, "路线规划失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Keeps at most one guide line: the previous polyline is removed before the new green arrowed
     * one is added and stored.
     */
    void drawGuidLine(List<LatLng> polyline) {
        if (guidLine != null) {
            guidLine.remove();
        }
        guidLine = tencentMap.addPolyline(new PolylineOptions().addAll(polyline).arrow(true).color(0xff37a573));
    }

    /**
     * Computes a camera position that spans the given overlays and points, with the four numbers
     * passed as margins, and animates to it. Every caller here passes an empty point list.
     */
    void zoomCamera(List<IOverlay> markerList, List<LatLng> points) {
        CameraPosition cp = tencentMap.calculateZoomToSpanLevel(markerList, points, 150, 150, 200, 450);
        tencentMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_makePhoneCall:
                // ACTION_DIAL opens the dialer prefilled with the guest's number; the driver still
                // places the call.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + orderMsg.getOrder().getGuest().getPhone()));
                startActivity(intent);
                break;
            case R.id.btn_sendMsg:
                // The badge is cleared before the chat opens.
                badgeView.setBadgeNumber(0);
                ChatActivity.startToChat(this,orderMsg.getOrder().getGuest().getIm().getUsername());
                break;
            case R.id.btn_navi:
                // After pickup the AMap navigation page is opened toward the destination, and
                // before pickup toward the start point; in any other step the button does nothing.
                // Only the end point is given; the other two points are null.
                if (orderStep == OrderState.GET_PASSENGERS) {
                    Poi endPoint = new Poi(orderMsg.getOrder().getEnd().getDescribe()
                            , new com.amap.api.maps.model.LatLng(orderMsg.getOrder().getEnd().getLatitude(), orderMsg.getOrder().getEnd().getLongitude()), "");
                    AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), new AmapNaviParams(null, null, endPoint, AmapNaviType.DRIVER), null);
                } else if (orderStep == OrderState.GO_TO_STARTING_POINT) {
                    Poi endPoint = new Poi(orderMsg.getOrder().getStart().getDescribe()
                            , new com.amap.api.maps.model.LatLng(orderMsg.getOrder().getStart().getLatitude(), orderMsg.getOrder().getStart().getLongitude()), "");
                    AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), new AmapNaviParams(null, null, endPoint, AmapNaviType.DRIVER), null);
                }
                break;
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Hands the map's location listener to LocationDelegate; onDestroy removes it.
        LocationDelegate.getInstance().setOnLocationChangeCallBack(onLocationChangedListener);
    }

    @Override
    public void deactivate() {

    }

    @Override
    protected void onDestroy() {
        // Each listener registered with a singleton is removed so that none of them keeps calling
        // into this destroyed activity.
        LocationDelegate.getInstance().removeOnLocationChangeCallBack();
        //解注册EventBus事件监听
        EventBus.getDefault().unregister(this);
        IMManager.getInstance().removeRTMsgListener(msgListener);
        IMManager.getInstance().removeOLMsgListener(offLineMsgListener);

        Log.e("restart:", "=MapActivity==onDestroy==="+this.hashCode());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //不关闭地图或者导航界面
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.map_menu,menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     // The menu items close the screen, switch the day or night style through the static flag,
     // rerun the current step, or cancel the order.
     switch (item.getItemId()){
         case R.id.menu_close_act:
             finish();
             break;
         case R.id.menu_close_day:
             MyApplication.nightModeOn = false;
             // The flag is set before resetNightMode; initMap reads the same flag to pick the map
             // style.
             MyApplication.resetNightMode();
             break;
         case R.id.menu_close_night:
             MyApplication.nightModeOn = true;
             MyApplication.resetNightMode();
             break;
         case R.id.menu_refresh:
             // Refresh reruns the current step's action, replanning or recentring and redrawing
             // the panels.
             checkOrderState(orderStep);
             break;
         case R.id.menu_order_cancel:
             // Cancelling takes two calls. CAN_ORDER_CANCEL asks whether cancelling is allowed,
             // and only a true res sends DO_ORDER_CANCEL_BY_DRIVER, whose result isn't awaited.
             new XPopup.Builder(MapActivity.this).asConfirm("提示", "确定取消订单？",
                     new OnConfirmListener() {
                         @Override
                         public void onConfirm() {
                             loading.show();
                             MethodChannelPlugin.invokeDartMethod(MethodTypes.CAN_ORDER_CANCEL, orderMsg.getId(), new MethodChannel.Result() {
                                 @Override
                                 public void success(Object o) {
                                     Log.e("CAN_ORDER_CANCEL", "success: "+o.toString() );
                                     loading.dismiss();
                                     OrderOperateResBean res = JSON.parseObject(o.toString(), OrderOperateResBean.class);
                                     if(res.isRes()){
                                         MethodChannelPlugin.invokeDartMethod(MethodTypes.DO_ORDER_CANCEL_BY_DRIVER, orderMsg.getId(), null);
                                     }
                                 }

                                 @Override
                                 public void error(String s, String s1, Object o) {
                                     loading.dismiss();
                                 }

                                 @Override
                                 public void notImplemented() {
                                     loading.dismiss();
                                 }
                             });
                         }}).show();
             break;
         default:
             break;
     }

        // Returns the superclass result for every item, handled ones included.
        return super.onOptionsItemSelected(item);
    }

    //接收最新消息 未读消息处理
    private IMManager.RealTimeMsgListener msgListener = new IMManager.RealTimeMsgListener() {
        @Override
        public void onMsg(Message msg) {
            Log.e("onMsgxxxxx: ",msg.getFromUser().getUserName());
            if(!IMManager.isChatting){
                // Only messages from the guest's IM user mark the badge, and only while no chat
                // is open.
                if(msg.getFromUser().getUserName().equals(orderMsg.getOrder().getGuest().getIm().getUsername())){
                    // Marks the badge; it stays until the message button clears it.
                    badgeView.setBadgeNumber(-1);
                }
            }
        }
    };


    //接收未读消息 未读消息处理
    private IMManager.OffLineMsgListener offLineMsgListener = new IMManager.OffLineMsgListener() {
        @Override
        public void onMsg(OfflineMessageEvent event) {
            // The conversation's target info is cast to UserInfo, and its user name is compared
            // with the guest's IM user name. A match marks the badge unless a chat is open.
            Log.e("onMsgxxxxx: ",((UserInfo )event.getConversation().getTargetInfo()).getUserName());
            if(!IMManager.isChatting){
                if(((UserInfo )event.getConversation().getTargetInfo()).getUserName().equals(orderMsg.getOrder().getGuest().getIm().getUsername())){
                    badgeView.setBadgeNumber(-1);
                }
            }
        }
    };
}
