/*
 * Robolectric tests that drive the app only through its Flutter channels, with the App rule as the
 * Dart side. Each checks what Android ends up showing: started intents, map markers and style,
 * chat rows, the wake lock, spoken text or IM result codes. Map tests mostly go through open,
 * which starts positioning, gives one fix and starts an order, so MapActivity exists before the
 * call under test. JUnit runs a fresh App around every test, and next reads recorded start intents
 * one at a time.
 */
package com.zenrodor.axcx_d_flu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapRouteActivity;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.zenrodor.axcx_d_flu.channelPlugin.EventChannelPlugin;
import com.zenrodor.axcx_d_flu.channelPlugin.EventObj;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * As a Rule, App.before runs ahead of each test and App.after behind it.
     */
    @Rule public App app = new App();
    private final Application ctx = RuntimeEnvironment.getApplication();

    /**
     * Null once every recorded start intent has been read.
     */
    private Intent next() {
        return shadowOf(ctx).getNextStartedActivity();
    }

    /**
     * One fix at 31.10 comes before the order, so MapActivity opens with a known own position;
     * status goes into ORDER's %d.
     */
    private MapActivity open(int status) {
        app.call("startPositioning", null);
        App.fix(31.10, 121.30);
        return app.order(status);
    }

    /**
     * Compares latitudes exactly, so tests pass the same literals as the JSON, such as 31.20 for
     * ORDER's start and 31.30 for its end.
     */
    private static boolean marks(TencentMap map, double lat) {
        for (Marker m : map.getMarkers()) if (m.getPosition().latitude == lat) return true;
        return false;
    }

    /**
     * Reads the next start intent and fails on a null one too, through NullPointerException.
     */
    private void assertOpens(String action, Uri data) {
        Intent intent = next();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getData());
    }

    /**
     * The chat list's item count, which the tests compare against the number of messages received.
     */
    private static int rows(ChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.rv_chat_act)).getAdapter().getItemCount();
    }

    @Test
    public void invokeEchoesTheArgument() {
        // invoke replies with a fixed Chinese prefix followed by the argument.
        assertEquals("MethodChannelPlugin收到：hi", app.call("invoke", "hi"));
    }

    @Test
    public void positioningMovesTheMapDotUntilStopped() {
        // Only 31.21 and 31.22 arrive before stopPositioning. With updates still running, 31.23
        // would be the third fix, moving the dot and sending a driverLocation event. So the dot
        // staying at 31.22 and events staying empty both show that updates stopped.
        assertEquals(0, app.call("startPositioning", null));
        App.fix(31.21, 121.41);
        TencentMap map = app.order(16).tencentMap;
        App.fix(31.22, 121.42);
        assertEquals(31.22, map.getMyLocation().getLatitude(), 1e-9);
        assertNull(app.call("stopPositioning", null));
        App.fix(31.23, 121.43);
        App.fix(31.24, 121.44);
        App.fix(31.25, 121.45);
        assertEquals(31.22, map.getMyLocation().getLatitude(), 1e-9);
        assertTrue(app.events.isEmpty());
    }

    @Test
    public void driverLocationGoesToDartOnEveryThirdFix() {
        // Trace: fixes 1 and 2 send nothing, fix 3 (31.23, 121.43) sends driverLocation, fixes 4
        // and 5 send nothing, and fix 6 sends the second event.
        app.call("startPositioning", null);
        App.fix(31.21, 121.41);
        App.fix(31.22, 121.42);
        assertTrue(app.events.isEmpty());
        App.fix(31.23, 121.43);
        assertEquals(1, app.events.size());
        JSONObject event = JSON.parseObject((String) app.events.get(0));
        assertEquals("driverLocation", event.getString("name"));
        assertEquals(31.23, event.getJSONObject("data").getDoubleValue("latitude"), 1e-9);
        assertEquals(121.43, event.getJSONObject("data").getDoubleValue("longitude"), 1e-9);
        App.fix(31.24, 121.44);
        App.fix(31.25, 121.45);
        assertEquals(1, app.events.size());
        App.fix(31.26, 121.46);
        assertEquals(2, app.events.size());
    }

    @Test
    public void startPositioningAnswersMinusOneWithoutPermission() {
        // Denied before the call, so startPositioning finds no permission and answers -1.
        shadowOf(ctx).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(-1, app.call("startPositioning", null));
    }

    @Test
    public void startOrderOpensTheMapOnThatOrder() {
        TencentMap map = open(16).tencentMap;
        // Both the order's start and end are drawn.
        assertTrue(marks(map, 31.20) && marks(map, 31.30));
    }

    @Test
    public void restartMapActivityBringsBackTheOpenMapWithItsOrder() throws Exception {
        MapActivity map = open(16);
        // RestartMapActivity starts MapActivity with no orderMsg extra. Robolectric applies no
        // launch mode, so the test delivers the intent to the running instance itself.
        assertNull(app.call("RestartMapActivity", null));
        Intent intent = next();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("orderMsg"));
        // singleInstance: Android hands the intent to the running MapActivity instead of creating one
        ActivityInfo info = ctx.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, info.launchMode);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(map, intent);
        App.idle();
        // The map must stay open and keep the first order's markers and destination text, even
        // though the new intent carries no order.
        assertFalse(map.isFinishing());
        assertTrue(marks(map.tencentMap, 31.20) && marks(map.tencentMap, 31.30));
        assertEquals("人民广场", ((TextView) map.findViewById(R.id.tv_destination)).getText().toString());
    }

    @Test
    public void closeActivityClosesMapChatAndRoutePage() {
        MapActivity map = open(16);
        app.call("startToChat", "yzcClose");
        ChatActivity chat = app.started(ChatActivity.class);
        AmapRouteActivity route = Robolectric.buildActivity(AmapRouteActivity.class).get();
        AmapNaviPage.getInstance().onRouteActivityCreated(route);
        assertNull(app.call("CloseActivity", null));
        assertTrue(map.isFinishing());
        assertTrue(chat.isFinishing());
        assertTrue(route.isFinishing());
        AmapNaviPage.getInstance().onRouteActivityDestroyed();
    }

    @Test
    public void passengerLocationReachesTheMap() {
        TencentMap map = open(16).tencentMap;
        // The argument has PassengerLoactionBean's shape; a marker at 31.25 must appear.
        assertNull(app.call("passengerLocation", "{\"latitude\":31.25,\"longitude\":121.45}"));
        assertTrue(marks(map, 31.25));
    }

    @Test
    public void activityPopBringsMainToFrontAndLightsTheScreen() {
        // activityPop starts MainActivity with REORDER_TO_FRONT and posts LightenTheScreen, which
        // should leave a wake lock held.
        assertNull(app.call("activityPop", null));
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // a second pop keeps one hold, so MainActivity's single release frees it
        app.call("activityPop", null);
        ShadowPowerManager.getLatestWakeLock().release();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void checkUpdateIsHandledWithoutError() {
        // CheckUpdate must return a null success, neither an error nor notImplemented.
        assertNull(app.call("CheckUpdate", null));
    }

    @Test
    public void keepAliveCallsOpenTheSystemPages() {
        Uri pkg = Uri.parse("package:" + ctx.getPackageName());
        // Robolectric reports the app as not exempt by default, so the exemption dialog is
        // started.
        assertNull(app.call("OpenIgnoreBatteryCtrlDialog", null));
        assertOpens(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg);
        // no maker's auto-start manager on this device: the app details page instead
        assertNull(app.call("OpenBootManager", null));
        // The first two intents are checked in order, then the third is read.
        assertOpens(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
        assertNull(app.call("OpenAPPSettings", null));
        assertOpens(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
    }

    @Test
    public void batteryDialogIsSkippedWhenAlreadyExempt() {
        // Already exempt: no intent is recorded, so next returns null.
        shadowOf(ctx.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(ctx.getPackageName(), true);
        app.call("OpenIgnoreBatteryCtrlDialog", null);
        assertNull(next());
    }

    @Test
    public void bootManagerOpensTheMakersManagerWhenThereIsOne() {
        // MIUI's manager comes first in the list and is absent, so the loop reaches this second
        // entry once it is registered.
        ComponentName huawei = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(huawei);
        app.call("OpenBootManager", null);
        assertEquals(huawei, next().getComponent());
    }

    @Test
    public void setNightModeSwitchesTheModeAndTheMapStyle() {
        // "1" turns night mode on and "0" turns it off. The tests expect map style 2 at night and
        // 1 by day on a newly opened map.
        assertNull(app.call("setNightModeOn", "1"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, open(16).tencentMap.getMapStyle());
        app.call("setNightModeOn", "0");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Positioning is already running from open, so app.order alone opens the second map.
        assertEquals(1, app.order(16).tencentMap.getMapStyle());
    }

    @Test
    public void loginIMAnswersTheCodeAndLogoutIMSignsOut() {
        // loginIM answers 0. A send then succeeds with 0, and after logoutIM it fails with
        // NOT_LOGGED_IN.
        assertEquals(0, app.call("loginIM", "yzcDriver"));
        assertEquals(0, send());
        assertNull(app.call("logoutIM", null));
        assertEquals(JMessageClient.NOT_LOGGED_IN, send());
    }

    /**
     * The code starts at -1, so a callback that never fires shows up as -1; the idle lets the
     * callback run.
     */
    private static int send() {
        int[] code = {-1};
        Message m = JMessageClient.createSingleTextMessage("yzcPeer", null, "x");
        m.setOnSendCompleteCallback(new BasicCallback() {
            public void gotResult(int i, String s) { code[0] = i; }
        });
        JMessageClient.sendMessage(m);
        App.idle();
        return code[0];
    }

    @Test
    public void startToChatOpensTheConversationWithItsHistory() {
        // Two messages from yzcChat arrive before the call, so the chat should list two rows with
        // the input panel shown.
        JMessageClient.receiveMessage("yzcChat", false, new TextContent("到了吗"), new TextContent("在门口"));
        App.idle();
        assertNull(app.call("startToChat", "yzcChat"));
        ChatActivity chat = app.started(ChatActivity.class);
        assertEquals(2, rows(chat));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.panel_chat_act).getVisibility());
    }

    @Test
    public void showChatHistoryOpensTheConversationReadOnly() {
        JMessageClient.receiveMessage("yzcReview", false, new TextContent("谢谢"));
        App.idle();
        // showChatHistory opens the same screen with one row and the input panel hidden.
        assertNull(app.call("showChatHistory", "yzcReview"));
        ChatActivity chat = app.started(ChatActivity.class);
        assertEquals(1, rows(chat));
        assertEquals(View.GONE, chat.findViewById(R.id.panel_chat_act).getVisibility());
    }

    @Test
    public void chatAfterReviewHasOnlyItsRowsAndTheInputPanel() {
        // Two peers: the review of yzcOld, with two rows, must not carry its rows or its hidden
        // panel into the yzcNew chat that follows.
        JMessageClient.receiveMessage("yzcOld", false, new TextContent("a"), new TextContent("b"));
        JMessageClient.receiveMessage("yzcNew", false, new TextContent("c"));
        App.idle();
        app.call("showChatHistory", "yzcOld");
        app.started(ChatActivity.class);
        app.call("startToChat", "yzcNew");
        ChatActivity chat = app.started(ChatActivity.class);
        assertEquals(1, rows(chat));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.panel_chat_act).getVisibility());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // An unknown method on the main channel yields notImplemented.
        assertEquals("notImplemented", app.call("noSuchMethod", null));
    }

    @Test
    public void ttsChannelSpeaksAndStops() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(app.call("TTSChannel", "SPEAK", "前方到达"));
        app.call("TTSChannel", "SPEAK", "乘客已上车");
        assertNull(app.call("TTSChannel", "SPEAK", null));
        assertEquals(List.of("前方到达", "乘客已上车"), shadowOf(tts).getSpokenTextList());
        // Robolectric's engine never reports speaking, so STOP has nothing to stop
        assertNull(app.call("TTSChannel", "STOP", null));
        assertFalse(shadowOf(tts).isStopped());
        // PAUSE is not one of the handled commands.
        assertEquals("notImplemented", app.call("TTSChannel", "PAUSE", null));
    }

    /**
     * Checks what MainActivity's start sets up. IM and TTS get the Application context, both
     * channels answer, sendEventToDart reaches the sink, and the window keeps the screen on, shows
     * over the lock and turns the screen on. A new intent must make OnMainActivityNewIntent the
     * first native-to-Dart call.
     */
    @Test
    public void startRegistersChannelsKeepsScreenOnOverLockAndTellsDartOfNewIntent() {
        assertSame(ctx, JMessageClient.getContext());
        assertSame(ctx, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getContext());
        assertEquals("MethodChannelPlugin收到：x", app.call("invoke", "x"));
        // Any answer but notImplemented shows the TTSChannel handler is registered.
        assertNotEquals("notImplemented", app.call("TTSChannel", "STOP", null));
        // Event name "ping" with data 1; exactly one event must reach the sink.
        EventChannelPlugin.sendEventToDart(new EventObj<>("ping", 1));
        assertEquals(1, app.events.size());
        assertTrue((app.main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(shadowOf(app.main).getShowWhenLocked());
        assertTrue(shadowOf(app.main).getTurnScreenOn());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.main, new Intent(ctx, MainActivity.class));
        assertEquals("OnMainActivityNewIntent", app.dartCalls.get(0).method);
    }
}
