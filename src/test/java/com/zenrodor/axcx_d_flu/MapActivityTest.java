/*
 * Robolectric tests for MapActivity's order screen. open() gives a position fix and then opens an
 * order of a given status through the App rule, or from raw order text. The tests then check
 * markers, polylines told apart by colour, panel texts and visibility, spoken text, and the
 * outgoing calls recorded in app.dartCalls. Statuses 11, 16 and 18 are the steps toward pickup,
 * waiting at pickup and driving to the destination. Sliding the toggle moves to the next step only
 * when app.answer holds a true "res". Night mode is static, so the @After method resets it.
 */
package com.zenrodor.axcx_d_flu;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.onlyloveyd.slidetoggleview.SlideToggleView;

import com.MyApplication;
import com.amap.api.navi.model.NaviPoi;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Pickup and destination of the order under test, as the marker and route assertions show.
     */
    static final LatLng START = new LatLng(31.20, 121.40), END = new LatLng(31.30, 121.50);
    /**
     * ARGB colours: green marks the planned route and red the helper line from the latest fix to
     * the current target.
     */
    static final int RED = 0xffff4646, GREEN = 0xff37a573;
    /**
     * Spoken when an order opens at status 11.
     */
    static final String SPEECH_11 = "以为您通知乘客尽快到达约定地点，请您尽快到达约定位置";

    @Rule public App app = new App();

    @After
    public void dayAgain() {
        MyApplication.nightModeOn = false;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        App.idle();
    }

    /**
     * The fix comes before the order, so the first route starts from it.
     */
    MapActivity open(int status, double lat, double lng) {
        app.call("startPositioning", null);
        App.fix(lat, lng);
        return app.order(status);
    }

    MapActivity open(String order) {
        app.call("startPositioning", null);
        App.fix(31.10, 121.30);
        app.call("startOrder", order);
        return app.started(MapActivity.class);
    }

    /**
     * The map comes from the map fragment in the layout.
     */
    static TencentMap map(MapActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_frag)).getMap();
    }

    static List<Polyline> lines(MapActivity a, int color) {
        return map(a).getPolylines().stream().filter(l -> l.getColor() == color).collect(Collectors.toList());
    }

    static List<LatLng> line(MapActivity a, int color) {
        List<Polyline> found = lines(a, color);
        assertEquals(1, found.size());
        return found.get(0).getPoints();
    }

    static List<LatLng> markers(MapActivity a) {
        return map(a).getMarkers().stream().map(Marker::getPosition).collect(Collectors.toList());
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // SlideToggleView is not a TextView, so its label is read with its own getter.
        return v instanceof SlideToggleView ? ((SlideToggleView) v).getText() : ((TextView) v).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static List<String> spoken() {
        // Reads what the most recently created text-to-speech engine was asked to say.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    List<String> dartMethods() {
        // Method names of outgoing calls in the order they were made; arguments are checked
        // separately.
        return app.dartCalls.stream().map(c -> c.method).collect(Collectors.toList());
    }

    static void slide(MapActivity a) {
        SlideToggleView s = a.findViewById(R.id.slideToggleView);
        long t = SystemClock.uptimeMillis();
        // The press starts near the left edge and one move reaches the full width, which completes
        // the slide; idling lets the round trip for the answer finish.
        float y = s.getHeight() / 2f;
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, y, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, s.getWidth(), y, 0));
        App.idle();
    }

    @Test
    public void openingAnOrderShowsItsStep() {
        // The fix is away from the pickup, so the first route is a two-point line from the fix to
        // START, and the distance is shown in metres.
        MapActivity a = open(11, 31.10, 121.30);
        assertEquals(List.of(START, END), markers(a));
        assertEquals(List.of(SPEECH_11), spoken());
        assertEquals(List.of(new LatLng(31.10, 121.30), START), line(a, GREEN));
        assertTrue(text(a, R.id.tv_time_distance), text(a, R.id.tv_time_distance).matches("剩余\\d+\\.\\d+米  预计\\d+\\.\\d+分钟"));
        assertEquals(List.of("人民广场", "人民广场", "虹桥站", "尾号 1234", "到达约定地点"), List.of(text(a, R.id.tv_destination),
                text(a, R.id.tv_start_place), text(a, R.id.tv_end_place), text(a, R.id.tv_tel), text(a, R.id.slideToggleView)));
        assertEquals(List.of(VISIBLE, GONE, VISIBLE, VISIBLE), List.of(shown(a, R.id.container_navi), shown(a, R.id.hint_container),
                shown(a, R.id.operation_panel), shown(a, R.id.order_panel)));
        // Back is ignored while an order is open.
        a.onBackPressed();
        assertFalse(a.isFinishing());

        // At status 16, waiting at pickup, there is no navigation panel and no route, and the hint
        // shows.
        MapActivity waiting = app.order(16);
        assertEquals(List.of(GONE, VISIBLE, VISIBLE, VISIBLE), List.of(shown(waiting, R.id.container_navi), shown(waiting, R.id.hint_container),
                shown(waiting, R.id.operation_panel), shown(waiting, R.id.order_panel)));
        assertEquals("接到乘客", text(waiting, R.id.slideToggleView));
        assertTrue(map(waiting).getPolylines().isEmpty());

        // At status 18 the route runs from pickup to destination and the distance is in kilometres
        // with one or two decimals.
        MapActivity driving = app.order(18);
        assertEquals(List.of(START, END), line(driving, GREEN));
        assertTrue(text(driving, R.id.tv_time_distance).matches("剩余\\d+\\.\\d{1,2}公里  预计\\d+\\.\\d+分钟"));
        assertEquals(List.of("虹桥站", "到达目的地"), List.of(text(driving, R.id.tv_destination), text(driving, R.id.slideToggleView)));
        assertEquals(List.of(VISIBLE, GONE, GONE, GONE), List.of(shown(driving, R.id.container_navi), shown(driving, R.id.hint_container),
                shown(driving, R.id.operation_panel), shown(driving, R.id.order_panel)));
        // Opening at steps 16 and 18 spoke nothing new.
        assertEquals(List.of(SPEECH_11), spoken());

        app.order(66);
        // Status 66 makes the screen send OrderNeedFinish at once; the argument 7 recurs in every
        // outgoing call checked in this class.
        assertEquals(List.of("OrderNeedFinish"), dartMethods());
        assertEquals(7, app.dartCalls.get(0).arguments);
    }

    @Test
    public void slidingMovesTheStepOnOnlyWhenDartAgrees() {
        // The fix sits at the destination, so the first leg is as long as pickup -> destination.
        MapActivity a = open(11, 31.30, 121.50);
        String metres = text(a, R.id.tv_time_distance);
        // Converts the metres shown into kilometres with two decimals: 15234.5 becomes 1523.45
        // after dividing by 10, rounds to 1523, and divided by 100.0 gives 15.23. This is the
        // value the driving step is expected to show.
        double km = Math.round(Float.parseFloat(metres.substring(2, metres.indexOf('米'))) / 10) / 100.0;
        for (int step = 0; step < 3; step++) {
            String label = text(a, R.id.slideToggleView);
            // A false answer and then no answer both leave the step unchanged; only the third
            // slide, answered true, moves it on.
            app.answer = "{\"res\":false}";
            slide(a);
            app.answer = null;
            slide(a);
            assertEquals(label, text(a, R.id.slideToggleView));
            app.answer = "{\"res\":true}";
            slide(a);
            if (step == 0) {
                assertEquals(List.of("接到乘客", VISIBLE), List.of(text(a, R.id.slideToggleView), shown(a, R.id.hint_container)));
            } else if (step == 1) {
                assertEquals("到达目的地", text(a, R.id.slideToggleView));
                assertTrue(text(a, R.id.tv_time_distance), text(a, R.id.tv_time_distance).startsWith("剩余" + km + "公里  预计"));
            }
        }
        // Each step asks three times, once per slide; the final true answer at the destination
        // also sends OrderNeedFinish.
        assertEquals(List.of("arrivedStartingPosition", "arrivedStartingPosition", "arrivedStartingPosition",
                "getPassengers", "getPassengers", "getPassengers",
                "arrivedDestination", "arrivedDestination", "arrivedDestination", "OrderNeedFinish"), dartMethods());
        assertEquals(7, app.dartCalls.get(0).arguments);
        assertEquals(List.of(SPEECH_11, "已到达约定地点，请等待乘客上车", "已接到尾号1234的乘客，现在到虹桥站送该乘客"), spoken());
    }

    @Test
    public void passengerMarkerIsReplacedAtPickupAndGoneOnBoard() {
        MapActivity a = open(11, 31.10, 121.30);
        app.call("passengerLocation", "{\"latitude\":31.25,\"longitude\":121.45}");
        app.call("passengerLocation", "{\"latitude\":31.26,\"longitude\":121.46}");
        // A later passenger location replaces the earlier marker instead of adding another one.
        assertEquals(List.of(START, END, new LatLng(31.26, 121.46)), markers(a));
        slide(a);
        app.call("passengerLocation", "{\"latitude\":31.27,\"longitude\":121.47}");
        // Waiting at pickup still shows the passenger and replaces the marker.
        assertEquals(List.of(START, END, new LatLng(31.27, 121.47)), markers(a));
        slide(a);
        app.call("passengerLocation", "{\"latitude\":31.28,\"longitude\":121.48}");
        // Once the passenger is on board, locations no longer add a marker.
        assertEquals(List.of(START, END), markers(a));
    }

    @Test
    public void fixesDrawTheHelperLineAndReplanEvery30th() {
        MapActivity a = open(11, 31.10, 121.30);
        LatLng here = new LatLng(31.11, 121.31), there = new LatLng(31.12, 121.32);
        // After 29 fixes the green route still starts at the opening fix, while the red helper
        // line follows each fix.
        for (int i = 1; i < 30; i++) {
            App.fix(here.latitude, here.longitude);
        }
        assertEquals(List.of(here, START), line(a, RED));
        assertEquals(List.of(new LatLng(31.10, 121.30), START), line(a, GREEN));
        // The next fix replans the route from where it was taken.
        App.fix(there.latitude, there.longitude);
        assertEquals(List.of(there, START), line(a, GREEN));
        assertTrue(text(a, R.id.tv_time_distance).matches("剩余\\d+\\.\\d+米  预计\\d+\\.\\d+分钟"));

        slide(a);
        App.fix(here.latitude, here.longitude);
        // While waiting at pickup there is no red line.
        assertTrue(lines(a, RED).isEmpty());
        slide(a);
        // The second slide plans the pickup-to-destination route.
        assertEquals(List.of(START, END), line(a, GREEN));
        // As in the first phase, the route holds until this fix count is reached and the next fix
        // replans it toward END.
        for (int i = 2; i < 30; i++) {
            App.fix(here.latitude, here.longitude);
        }
        assertEquals(List.of(here, END), line(a, RED));
        assertEquals(List.of(START, END), line(a, GREEN));
        App.fix(there.latitude, there.longitude);
        assertEquals(List.of(there, END), line(a, GREEN));
        assertTrue(text(a, R.id.tv_time_distance).matches("剩余\\d+\\.\\d{1,2}公里  预计\\d+\\.\\d+分钟"));
    }

    @Test
    public void failedPlanShowsFailureAndRetriesThreeFixesLater() {
        // A latitude of 95 is outside the valid range, so planning fails with both a label and a
        // toast.
        MapActivity a = open(String.format(App.ORDER, 11).replace("31.20", "95"));
        assertEquals("路线规划失败", text(a, R.id.tv_time_distance));
        assertEquals("路线规划失败", ShadowToast.getTextOfLatestToast());
        assertTrue(lines(a, GREEN).isEmpty());
        int toasts = ShadowToast.shownToastCount();
        // Two more fixes do not retry; the third retries, which fails again and shows one more
        // toast.
        App.fix(31.11, 121.31);
        App.fix(31.11, 121.31);
        assertEquals(toasts, ShadowToast.shownToastCount());
        App.fix(31.11, 121.31);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void callButtonDialsTheGuestAndShortPhoneIsFlagged() {
        MapActivity a = open(11, 31.10, 121.30);
        a.findViewById(R.id.btn_makePhoneCall).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // The call button only fills in the dialler with the number; it does not place the call.
        assertEquals(List.of(Intent.ACTION_DIAL, "tel:13800001234"), List.of(dial.getAction(), dial.getDataString()));
        MapActivity shortPhone = open(String.format(App.ORDER, 16).replace("13800001234", "1380000"));
        // A number too short to carry a tail is flagged, and the pickup speech then leaves out the
        // tail number.
        assertEquals("手机号不正确", text(shortPhone, R.id.tv_tel));
        slide(shortPhone);
        assertEquals("已接到乘客，现在到虹桥站送该乘客", spoken().get(spoken().size() - 1));
    }

    @Test
    public void messageButtonOpensTheGuestsChatAndBadgeShowsHisUnreadMessages() {
        // Clearing the conversation makes the offline message the only unread one when the order
        // opens, so the badge shows at first.
        JMessageClient.deleteSingleConversation("yzc42", null);
        JMessageClient.receiveMessage("yzc42", true, new TextContent("offline before the order"));
        App.idle();
        MapActivity a = open(11, 31.10, 121.30);
        View button = a.findViewById(R.id.btn_sendMsg);
        View badge = ((ViewGroup) button.getParent()).getChildAt(1);
        List<Integer> seen = new ArrayList<>();
        seen.add(badge.getVisibility());
        button.performClick();
        seen.add(badge.getVisibility());
        // For both live and offline delivery, a message from another sender leaves the badge
        // hidden, one from the guest shows it, and a click opens the chat and hides it again.
        for (boolean offline : new boolean[] {false, true}) {
            JMessageClient.receiveMessage("yzc7", offline, new TextContent("not the guest"));
            App.idle();
            seen.add(badge.getVisibility());
            JMessageClient.receiveMessage("yzc42", offline, new TextContent("hi"));
            App.idle();
            seen.add(badge.getVisibility());
            button.performClick();
            seen.add(badge.getVisibility());
        }
        ChatActivity chat = app.started(ChatActivity.class);
        // The chat holds the earlier offline message and the two from the loop.
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.rv_chat_act)).getAdapter().getItemCount());
        // A message that arrives while the chat is open leaves the badge hidden.
        JMessageClient.receiveMessage("yzc42", false, new TextContent("while chatting"));
        App.idle();
        seen.add(badge.getVisibility());
        assertEquals(List.of(VISIBLE, GONE, GONE, VISIBLE, GONE, GONE, VISIBLE, GONE, GONE), seen);
    }

    @Test
    @Config(instrumentedPackages = {"com.autonavi.amap.navicore"})
    public void naviButtonOpensAMapRouteToPickupThenDestination() {
        assertEquals("人民广场 31.2,121.4", naviTarget(open(11, 31.10, 121.30)));
        assertEquals("虹桥站 31.3,121.5", naviTarget(app.order(18)));
    }

    static String naviTarget(MapActivity a) {
        a.findViewById(R.id.btn_navi).performClick();
        App.idle();
        // The target is read from the end_poi parcel in the "data" bundle of the launched route
        // activity.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.amap.api.navi.AmapRouteActivity", i.getComponent().getClassName());
        NaviPoi end = i.getBundleExtra("data").getParcelable("end_poi");
        return end.getName() + " " + end.getCoordinate().latitude + "," + end.getCoordinate().longitude;
    }

    static MapActivity resumedMap() {
        // Switching night mode recreates the activity, so the new instance is found among the
        // resumed ones.
        for (Activity x : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (x instanceof MapActivity) {
                return (MapActivity) x;
            }
        }
        throw new AssertionError("no MapActivity on screen");
    }

    @Test
    public void menuRefreshesSwitchesNightAndDayAndCloses() {
        MapActivity a = open(11, 31.10, 121.30);
        App.fix(31.11, 121.31);
        // Refresh speaks the step again and replans from the latest fix.
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        App.idle();
        assertEquals(List.of(SPEECH_11, SPEECH_11), spoken());
        assertEquals(List.of(new LatLng(31.11, 121.31), START), line(a, GREEN));

        shadowOf(a).clickMenuItem(R.id.menu_close_night);
        App.idle();
        MapActivity night = resumedMap();
        assertTrue(a.isDestroyed());
        // Night mode sets the default mode to yes and map style 2; day mode sets no and style 1.
        assertEquals(List.of(AppCompatDelegate.MODE_NIGHT_YES, 2), List.of(AppCompatDelegate.getDefaultNightMode(), map(night).getMapStyle()));
        shadowOf(night).clickMenuItem(R.id.menu_close_day);
        App.idle();
        MapActivity day = resumedMap();
        assertEquals(List.of(AppCompatDelegate.MODE_NIGHT_NO, 1), List.of(AppCompatDelegate.getDefaultNightMode(), map(day).getMapStyle()));
        shadowOf(day).clickMenuItem(R.id.menu_close_act);
        assertTrue(day.isFinishing());
    }

    @Test
    public void menuCancelAsksDartBeforeCancellingTheOrder() {
        MapActivity a = open(11, 31.10, 121.30);
        // Each round opens the cancel dialog and confirms it. A false answer stops after the
        // check, and a true one goes on to OrderNeedCancel.
        for (String answer : new String[] {"{\"res\":false}", "{\"res\":true}"}) {
            app.answer = answer;
            shadowOf(a).clickMenuItem(R.id.menu_order_cancel);
            App.idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            App.idle();
        }
        assertEquals(List.of("CanOrderCancel", "CanOrderCancel", "OrderNeedCancel"), dartMethods());
        assertEquals(List.of(7, 7, 7), app.dartCalls.stream().map(c -> c.arguments).collect(Collectors.toList()));
    }
}
