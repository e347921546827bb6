/*
 * Robolectric tests for ChatActivity that log in, open a chat through the App rule, then act on
 * its views or feed messages in with JMessageClient.receiveMessage. They check the RecyclerView
 * rows, the recording dialog and audio playback. Each test calls chat() first, because rows() and
 * row() read the activity it stores. Playback is observed through the played list, which the
 * @Before method fills from every MediaPlayer data source. Static state in AudioPlayer and
 * IMManager carries between steps within a test, so the order of calls in each test matters.
 */
package com.zenrodor.axcx_d_flu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.api.BasicCallback;

import com.zenrodor.axcx_d_flu.IM.IMManager;
import com.zenrodor.axcx_d_flu.audioRecorder.AudioManager;
import com.zenrodor.axcx_d_flu.audioRecorder.AudioPlayer;
import com.zenrodor.axcx_d_flu.audioRecorder.RecordButton;
import com.zenrodor.axcx_d_flu.audioRecorder.RecordDialogManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Tests reach the app only through this rule: call() invokes a named entry point with one
     * argument, started() returns an activity that was launched, and App.idle() runs pending work.
     */
    @Rule public App app = new App();
    /**
     * Filled in order by the media info provider, so its size counts how many sources reached a
     * player; tests use the count to tell a received-message sound from voice playback.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Set by chat() and read by rows() and row(), so those helpers need chat() to have run first.
     */
    private ChatActivity chat;

    @Before
    public void recordPlayback() {
        AudioPlayer.release(); // a new process has no player left playing
        // Every source gets a 500 ms duration and no preparation delay; that is why idling the
        // main looper for one second later lets a playback finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    /**
     * Logs in as yzc7, asks the app to chat with the given peer, then keeps and returns the
     * ChatActivity that this started.
     */
    private ChatActivity chat(String peer) {
        app.call("loginIM", "yzc7");
        app.call("startToChat", peer);
        return chat = app.started(ChatActivity.class);
    }

    private int rows() {
        // Counts the adapter's items, not laid-out children, so rows that are off screen are
        // included.
        return ((RecyclerView) chat.findViewById(R.id.rv_chat_act)).getAdapter().getItemCount();
    }

    private View row(int position) {
        RecyclerView rv = chat.findViewById(R.id.rv_chat_act);
        // The tall exact height lets the layout manager bind every row, so findViewByPosition
        // returns a view instead of null. Measure and layout run on each call so rows added since
        // the last call are bound too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int icon(View row, int id) {
        // Gives the drawable resource id the image was created from, which tests compare with
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same, and x and y are in the button's own coordinates,
        // so values outside 0..width or 0..height fall outside it.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A down followed by a long click is how a hold starts recording; idling afterwards lets the
     * dialog show and the recording begin.
     */
    private static void press(RecordButton b) {
        touch(b, MotionEvent.ACTION_DOWN, 10, 10);
        b.performLongClick();
        App.idle();
    }

    private static String dialogLabel() {
        // The recording dialog is the latest one shown, so its label shows the current recording
        // state.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label_rd)).getText().toString();
    }

    /**
     * Creates an empty file in the cache dir; if the file already exists, createNewFile leaves it
     * as it is.
     */
    private static File file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        f.createNewFile();
        return f;
    }

    @Test
    public void sendsTextShowingSendingThenSentOrFailed() {
        chat("yzc42");
        int n = rows();
        EditText et = chat.findViewById(R.id.et_txt_chat_act);
        View send = chat.findViewById(R.id.btn_sendMsg_chat_act);
        // With the input empty, a click adds no row.
        send.performClick();
        assertEquals(n, rows());
        et.setText("我到了");
        send.performClick();
        // A send clears the input right away and adds the row with its loading spinner before the
        // send completes.
        assertEquals("", et.getText().toString());
        View r = row(n);
        assertEquals("我到了", text(r, R.id.txt_item_me));
        assertTrue(shown(r, R.id.loading_chat_act));
        // Idling lets the send finish, after which neither the spinner nor the failure mark shows.
        App.idle();
        r = row(n);
        assertFalse(shown(r, R.id.loading_chat_act) || shown(r, R.id.failed_chat_act));
        // After logout the next send fails, so its row ends with the failure mark and no spinner.
        app.call("logoutIM", null);
        et.setText("再见");
        send.performClick();
        App.idle();
        r = row(n + 1);
        assertTrue(shown(r, R.id.failed_chat_act));
        assertFalse(shown(r, R.id.loading_chat_act));
    }

    @Test
    public void receivesLiveAndOfflineMessagesWithAChimeUnlessAudioPlays() {
        chat("yzc42");
        int n = rows();
        // A live message while the chat is open sounds once and leaves msgNoRead false.
        JMessageClient.receiveMessage("yzc42", false, new TextContent("在吗"));
        App.idle();
        assertEquals(1, played.size());
        assertTrue(AudioPlayer.isPlaying());
        assertEquals("在吗", text(row(n), R.id.txt_item_other));
        assertFalse(IMManager.msgNoRead);
        // Two offline messages add two rows, with the last at n + 2. There is no second sound
        // while the first is still playing, and msgNoRead becomes true.
        JMessageClient.receiveMessage("yzc42", true, new TextContent("一"), new TextContent("二"));
        App.idle();
        assertEquals(1, played.size());
        assertEquals("二", text(row(n + 2), R.id.txt_item_other));
        assertTrue(IMManager.msgNoRead);
        IMManager.msgNoRead = false;
        // One second passes the 500 ms duration given to every source, so the player stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AudioPlayer.isPlaying());
        // With nothing playing, this offline message does sound, and this time msgNoRead stays
        // false.
        JMessageClient.receiveMessage("yzc42", true, new TextContent("三"));
        App.idle();
        assertEquals(2, played.size());
        assertEquals(n + 4, rows());
        assertFalse(IMManager.msgNoRead);
    }

    @Test
    public void holdingRecordButtonOverASecondSendsVoiceAndSlidingOutCancels() throws Exception {
        chat("yzc42");
        int n = rows();
        // The switch button shows the recording panel in place of the text input.
        chat.findViewById(R.id.btn_switch_chat_act).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.panel_record_chat_act).getVisibility());
        RecordButton b = chat.findViewById(R.id.btn_record_chat_act);
        press(b);
        // A real sleep, because the recording length comes from wall-clock time; 1150 ms is shown
        // as "1s", so whole seconds are kept and the rest dropped.
        Thread.sleep(1150);
        App.idle();
        // Release inside the button sends at once: the voice row appears before any idle.
        touch(b, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(n + 1, rows());
        View r = row(n);
        assertTrue(shown(r, R.id.ll_voice_item_me));
        assertEquals("1s", text(r, R.id.tv_voice_dur_item_me));
        App.idle();
        assertFalse(shown(row(n), R.id.loading_chat_act));
        press(b);
        // Kept so the test can check that the cancelled recording's file is deleted.
        String path = AudioManager.getInstance().getPath();
        Thread.sleep(1150);
        App.idle();
        // 200 px above the button is inside the cancel zone, so the label switches to the cancel
        // text.
        touch(b, MotionEvent.ACTION_MOVE, 10, -200);
        assertEquals("取消发送", dialogLabel());
        // Released in the cancel zone: no row is added and the dialog closes.
        touch(b, MotionEvent.ACTION_UP, 10, -200);
        App.idle();
        assertEquals(n + 1, rows());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the cancelled recording is stopped and dropped like a too-short one
        assertFalse(new File(path).exists());
        // so is one whose gesture a parent takes
        press(b);
        path = AudioManager.getInstance().getPath();
        // ACTION_CANCEL is how a parent that takes the gesture ends it; no idle is needed for the
        // dialog to close and the file to go.
        touch(b, MotionEvent.ACTION_CANCEL, 10, 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(path).exists());
    }

    @Test
    public void recordButtonTooShortReleaseAndCancelZone() {
        chat("yzc42");
        int n = rows();
        chat.findViewById(R.id.btn_switch_chat_act).performClick();
        // Idling lets the panel lay out, so the button has a nonzero size for the points below.
        App.idle();
        RecordButton b = chat.findViewById(R.id.btn_record_chat_act);
        int w = b.getWidth(), h = b.getHeight();
        assertTrue(w > 0 && h > 0);
        press(b);
        String path = AudioManager.getInstance().getPath();
        // Each point is just outside the zone that keeps recording: one pixel beyond the left or
        // right edge, or 121 px above the top or below the bottom. The points in keep sit exactly
        // on the edges and 120 px out, so the vertical margin is 120 px; for example, h + 120
        // keeps recording and h + 121 cancels.
        float[][] cancel = {{-1, h / 2f}, {w + 1, h / 2f}, {w / 2f, -121}, {w / 2f, h + 121}};
        float[][] keep = {{0, -120}, {w, h + 120}};
        for (float[] p : cancel) {
            touch(b, MotionEvent.ACTION_MOVE, p[0], p[1]);
            assertEquals("取消发送", dialogLabel());
            // Moving back to the centre after each cancel point shows that leaving the zone is
            // undone by returning to it.
            touch(b, MotionEvent.ACTION_MOVE, w / 2f, h / 2f);
            assertEquals("正在录音...", dialogLabel());
        }
        for (float[] p : keep) {
            touch(b, MotionEvent.ACTION_MOVE, p[0], p[1]);
            assertEquals("正在录音...", dialogLabel());
        }
        // Released at once with no sleep, the recording is too short: the label says so, the file
        // is removed and no row is added.
        touch(b, MotionEvent.ACTION_UP, w / 2f, h / 2f);
        assertEquals("录音时间过短", dialogLabel());
        assertFalse(new File(path).exists());
        App.idle();
        assertEquals(n, rows());
        // The too-short dialog closes on its own within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a button made in code records too
        RecordButton made = new RecordButton(chat);
        ((ViewGroup) b.getParent()).addView(made);
        press(made);
        touch(made, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("录音时间过短", dialogLabel());
    }

    @Test
    public void recordDialogShowsOwnImageForLevels1To7AndLowestOtherwise() {
        RecordDialogManager dm = new RecordDialogManager(app.main);
        dm.showDialog();
        ImageView level = ShadowDialog.getLatestDialog().findViewById(R.id.voice_level_rd);
        // Index i is the level passed in; levels 1 to 7 map to rd_v1 to rd_v7, while 0 and 8 fall
        // outside that range and show the lowest image, rd_v1.
        int[] images = {R.drawable.rd_v1, R.drawable.rd_v1, R.drawable.rd_v2, R.drawable.rd_v3, R.drawable.rd_v4, R.drawable.rd_v5, R.drawable.rd_v6, R.drawable.rd_v7, R.drawable.rd_v1};
        for (int i = 0; i < images.length; i++) {
            dm.updateVoice(i);
            assertEquals("level " + i, images[i], shadowOf(level.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void receivedFileDownloadsIntoPlayableVoiceThatPausesWithTheScreen() throws Exception {
        chat("yzc42");
        int n = rows();
        FileContent fc = new FileContent(file("peer.amr"));
        // The duration extra is in milliseconds; 4500 is shown as "4s", so the remainder is
        // dropped.
        fc.setStringExtra("duration", "4500");
        JMessageClient.receiveMessage("yzc42", false, fc);
        // Only one main-looper task runs, so the row is checked while the file is still
        // downloading and its spinner shows.
        shadowOf(Looper.getMainLooper()).runOneTask();
        View r = row(n);
        assertEquals("4s", text(r, R.id.tv_voice_dur_item_other));
        assertTrue(shown(r, R.id.loading_chat_act_l));
        r.findViewById(R.id.ll_voice_item_other).performClick();
        // A tap during the download leaves played at one; after the download, the next tap adds
        // the second source.
        assertEquals(1, played.size());
        App.idle();
        // Idling finishes the download; the extra second lets anything already playing end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        r = row(n);
        assertFalse(shown(r, R.id.loading_chat_act_l) || shown(r, R.id.failed_chat_act_l));
        r.findViewById(R.id.ll_voice_item_other).performClick();
        assertTrue(AudioPlayer.isPlaying());
        assertEquals(2, played.size());
        // The second source is the downloaded copy saved under files/im, not the received cache
        // file.
        assertEquals(DataSource.toDataSource(new File(chat.getFilesDir(), "im").listFiles()[0].getPath()), played.get(1));
        assertEquals(R.drawable.icon_voice_playing_l, icon(row(n), R.id.icon_play_item_other));
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Pausing the activity stops playback and resuming starts it again.
        in.callActivityOnPause(chat);
        assertFalse(AudioPlayer.isPlaying());
        in.callActivityOnResume(chat);
        assertTrue(AudioPlayer.isPlaying());
        // One second passes the 500 ms duration, so the row's icon returns to the idle one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.icon_voice_normal_l, icon(row(n), R.id.icon_play_item_other));
    }

    @Test
    public void imManagerBlacklistConversationsAndDispose() {
        chat("yzc66");
        IMManager im = IMManager.getInstance();
        int[] code = {-1};
        // The callback has already run when the next line reads its code, and a result of 0 means
        // the blacklisting took effect.
        im.addToBlackList("yzc66", new BasicCallback() {
            public void gotResult(int i, String s) { code[0] = i; }
        });
        assertEquals(0, code[0]);
        EditText et = chat.findViewById(R.id.et_txt_chat_act);
        et.setText("你好");
        chat.findViewById(R.id.btn_sendMsg_chat_act).performClick();
        App.idle();
        int n = rows();
        // A message to a blacklisted peer ends with the failure mark on its row.
        assertTrue(shown(row(n - 1), R.id.failed_chat_act));
        im.keepSilentMode();
        assertEquals("yzc66", im.getConversation("yzc66").getTargetId());
        // Deleting returns true only while the conversation exists; a second delete of the same
        // peer returns false.
        assertTrue(im.delConversation("yzc66"));
        assertNull(im.getConversation("yzc66"));
        assertFalse(im.delConversation("yzc66"));
        // After dispose, an incoming message adds no row and plays no sound.
        IMManager.dispose();
        JMessageClient.receiveMessage("yzc66", false, new TextContent("还在吗"));
        App.idle();
        assertEquals(n, rows());
        assertTrue(played.isEmpty());
    }

    @Test
    public void messagesMapToRowsByDirectionTypeDurationAndState() throws Exception {
        app.call("loginIM", "yzc7");
        // An empty peer returns null and starts no activity.
        assertNull(app.call("startToChat", ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String peer = "yzc501";
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage(peer, null, "去哪"));
        JMessageClient.sendMessage(JMessageClient.createSingleVoiceMessage(peer, null, file("me.amr"), 3));
        // Three files cover the duration cases: "4500" is shown as 4s, an unparsable "abc" is
        // shown as 1s, and a file deleted before receipt gives a failed row.
        FileContent ok = new FileContent(file("a.amr")), odd = new FileContent(file("b.amr")), gone = new FileContent(file("c.amr"));
        ok.setStringExtra("duration", "4500");
        odd.setStringExtra("duration", "abc");
        gone.setStringExtra("duration", "2000");
        // file() re-creates nothing here because c.amr exists, so this deletes the file gone was
        // built from.
        file("c.amr").delete();
        // The whole history is in place before the chat opens; its rows list the two sent messages
        // first, then the five received ones in order.
        JMessageClient.receiveMessage(peer, true, new TextContent("到了"), new VoiceContent(file("v.amr"), 2), ok, odd, gone);
        chat(peer);
        assertEquals(7, rows());
        assertEquals("去哪", text(row(0), R.id.txt_item_me));
        assertFalse(shown(row(0), R.id.loading_chat_act));
        assertEquals("3s", text(row(1), R.id.tv_voice_dur_item_me));
        assertTrue(shown(row(1), R.id.ll_voice_item_me));
        assertEquals("到了", text(row(2), R.id.txt_item_other));
        assertEquals("2s", text(row(3), R.id.tv_voice_dur_item_other));
        assertEquals("4s", text(row(4), R.id.tv_voice_dur_item_other));
        assertEquals("1s", text(row(5), R.id.tv_voice_dur_item_other));
        assertFalse(shown(row(5), R.id.loading_chat_act_l));
        assertTrue(shown(row(6), R.id.failed_chat_act_l));
        // A failed received file shows its failure mark and no text layout.
        assertFalse(shown(row(6), R.id.ll_txt_item_other));
    }
}
