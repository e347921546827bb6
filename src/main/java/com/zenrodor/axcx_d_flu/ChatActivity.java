/*
 * Shows one chat conversation as a scrolling list and lets the user send text or recorded voice,
 * or, in review mode, only read the history. The static entry points startToChat and reviewChat
 * must run first: they set chatUserID and openState, fill the shared static msgList from the
 * conversation, and then launch the activity, whose onCreate binds the adapter to that same list.
 * New entries arrive through addMsgToList from history loading, the live and offline listeners and
 * the two send actions, and every path except history loading redraws afterwards. Send and
 * download callbacks later find items by message id and change their loadingState in place.
 */
package com.zenrodor.axcx_d_flu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.zenrodor.axcx_d_flu.IM.IMAdapter;
import com.zenrodor.axcx_d_flu.IM.IMManager;
import com.zenrodor.axcx_d_flu.IM.MsgItem;
import com.zenrodor.axcx_d_flu.audioRecorder.AudioPlayer;
import com.zenrodor.axcx_d_flu.audioRecorder.RecordButton;
import com.zenrodor.axcx_d_flu.busEvents.BusEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values for openState; STATE_REVIEW makes onCreate hide the bottom panel so the history can
     * only be read.
     */
    public static final int STATE_REVIEW = 0;
    public static final int STATE_CHAT = 1;
    /**
     * Static so the static addMsgToList and the download callbacks can redraw it; it stays null
     * until the first onCreate creates it, which is why the file-download callback checks for
     * null.
     */
    private static IMAdapter msgAdapter;
    /**
     * Shared between the static entry points, which fill it before launch, and the activity
     * instance, whose adapter renders this same list object; all later updates mutate it in place.
     */
    private static List<MsgItem> msgList = new ArrayList<>();
    private static int openState = STATE_CHAT;   //打开ChatActivity的目的是聊天还是回顾聊天记录
    /**
     * Target of every send from this screen; set only by startToChat or reviewChat, so the
     * activity must be opened through one of them.
     */
    private static String chatUserID = "";
    private RecyclerView recyclerView;
    //底部布局
    private LinearLayout bottomPanel;
    //输入布局
    private LinearLayout panelInput;
    private EditText etTxt;
    private Button btnSend;
    //录音布局
    private LinearLayout panelRecord;
    private RecordButton btnRecord;
    //共用布局
    private ImageButton btnSwitch;
    /**
     * True while the text panel is showing; the switch button flips it and swaps which bottom
     * panel is visible.
     */
    private boolean showInputPanel = true;


    /**
     * Live messages are appended with STATE_LOADING, then the list is redrawn and scrolled to the
     * end.
     */
    private IMManager.RealTimeMsgListener msgListener = new IMManager.RealTimeMsgListener() {
        @Override
        public void onMsg(Message msg) {
            addMsgToList(msg, MsgItem.STATE_LOADING);
            msgAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(msgList.size());

        }
    };

    /**
     * Adds the whole batch of offline messages first and redraws once, rather than once per
     * message.
     */
    private IMManager.OffLineMsgListener offLineMsgListener = new IMManager.OffLineMsgListener() {
        @Override
        public void onMsg(OfflineMessageEvent offlineMessageEvent) {
            List<Message> msgs = offlineMessageEvent.getOfflineMessageList();
            for (Message msg :
                    msgs) {
                addMsgToList(msg, MsgItem.STATE_LOADING);
            }
            msgAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(msgList.size());
        }
    };


    /**
     * Lets other code close this screen by posting CloseActivity on the event bus; the
     * subscription lasts from onCreate to onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvents.CloseActivity event) {
        finish();
    }

    /**
     * 跳转到ChatActivity
     *
     * @param context
     * @param chatUserID 会话对象ID
     */
    public static void startToChat(Context context, String chatUserID) {
        // An empty id returns silently: nothing is cleared and no activity is started.
        if (TextUtils.isEmpty(chatUserID)) {
            return;
        }
        openState = STATE_CHAT;
        ChatActivity.chatUserID = chatUserID;
        // Emptied before the conversation lookup, so a failed lookup leaves the list empty rather
        // than showing the previous chat.
        msgList.clear();
        Conversation conversation = IMManager.getInstance().createConversation(chatUserID);
        // A null conversation aborts after a toast, and the activity is not opened.
        if (conversation == null) {
            Toast.makeText(context, "会话创建失败", Toast.LENGTH_SHORT).show();
            return;
        }

        for (Message msg :
                conversation.getAllMessage()) {
            // History entries pass STATE_SUCCEED; new outgoing messages pass STATE_LOADING until
            // their send callback sets loadingState.
            addMsgToList(msg, MsgItem.STATE_SUCCEED);
        }

        // IMManager is told the current partner before the activity starts; onDestroy undoes this
        // with stopChatting.
        IMManager.getInstance().startToChat(chatUserID);
        context.startActivity(new Intent(context, ChatActivity.class));
    }


    /**
     * 回顾聊天记录，打开activity
     *
     * @param context
     * @param chatUserID 会话对象ID
     */
    public static void reviewChat(Context context, String chatUserID) {
        if (TextUtils.isEmpty(chatUserID)) {
            return;
        }
        // Set before launch because onCreate reads openState to decide whether to hide the bottom
        // panel.
        openState = STATE_REVIEW;
        ChatActivity.chatUserID = chatUserID;
        Conversation conversation = IMManager.getInstance().createConversation(chatUserID);
        if (conversation == null) {
            Toast.makeText(context, "会话创建失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cleared only after the conversation is obtained, so a failed lookup here keeps the
        // previous list contents.
        msgList.clear();
        for (Message msg :
                conversation.getAllMessage()) {
            addMsgToList(msg, MsgItem.STATE_SUCCEED);
        }
        IMManager.getInstance().startToChat(chatUserID);
        context.startActivity(new Intent(context, ChatActivity.class));
    }


/********************
 * 生命周期相关↓↓↓↓↓↓↓
 *******************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);
        // Static flag raised for the lifetime of this screen; onDestroy lowers it again.
        IMManager.isChatting = true;

        recyclerView = findViewById(R.id.rv_chat_act);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Wraps the static list already filled by startToChat or reviewChat, so history shows at
        // once without any redraw call.
        msgAdapter = new IMAdapter(msgList);
        //添加需要增加点击事件的控件
        msgAdapter.addChildClickViewIds(R.id.ll_voice_item_me, R.id.ll_voice_item_other);
        recyclerView.setAdapter(msgAdapter);
        // Scrolls to the end so the latest history is visible on open.
        recyclerView.smoothScrollToPosition(msgList.size());

        //底部布局
        bottomPanel = findViewById(R.id.panel_chat_act);
        //底部布局——输入面板切换按钮
        btnSwitch = findViewById(R.id.btn_switch_chat_act);
        btnSwitch.setOnClickListener(this);
        //底部布局——输入面板
        panelInput = findViewById(R.id.panel_input_chat_act);
        etTxt = findViewById(R.id.et_txt_chat_act);
        btnSend = findViewById(R.id.btn_sendMsg_chat_act);
        btnSend.setOnClickListener(this);
        //底部布局——录音面板
        panelRecord = findViewById(R.id.panel_record_chat_act);
        btnRecord = findViewById(R.id.btn_record_chat_act);
        btnRecord.setOnRecordSucceedListener(new RecordButton.onRecordSucceedListener() {
            @Override
            public void onSucceed(String filePath, int time) {
                // The returned message is built but not yet sent; sending happens at the end of
                // this method, after the callback and the list entry are in place.
                Message msg = IMManager.getInstance().sendVoiceTo(chatUserID, new File(filePath), time);

                // Attached before sendMessage so the result reaches this callback; a result code
                // of 0 means success, and any other code marks the bubble failed.
                msg.setOnSendCompleteCallback(new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {

                        if (i == 0) {
                            Log.e("gotResult: ", "成功");
                            // Matched by message id; the loop does not stop at the first match, so
                            // every item with that id is updated.
                            for (MsgItem item : msgList) {
                                if (item.id == msg.getId()) {
                                    item.loadingState = MsgItem.STATE_SUCCEED;
                                }
                            }
                            msgAdapter.notifyDataSetChanged();
                        } else {
                            Log.e("gotResult: ", "失败");
                            for (MsgItem item : msgList) {
                                if (item.id == msg.getId()) {
                                    item.loadingState = MsgItem.STATE_FAILED;
                                }
                            }
                            msgAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // Added as STATE_LOADING and drawn before sending, so the bubble already exists
                // when gotResult looks it up.
                addMsgToList(msg, MsgItem.STATE_LOADING);
                msgAdapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(msgList.size());
                JMessageClient.sendMessage(msg);
            }
        });


        //聊天记录回顾模式将底部布局隐藏
        if (openState == STATE_REVIEW) {
            // Review mode hides the whole bottom panel, so neither send path can be triggered.
            bottomPanel.setVisibility(View.GONE);
        }

        // Registered last, after recyclerView and msgAdapter exist, because both listeners use
        // them; onDestroy removes them.
        IMManager.getInstance().setOnRTMsgListener(msgListener);
        IMManager.getInstance().setOnOLMsgListener(offLineMsgListener);
    }

    /**
     * Turns an SDK message into a MsgItem and appends it; redrawing is left to the caller.
     * loadingState is passed on only for outgoing messages: callers use STATE_SUCCEED for history
     * and STATE_LOADING for new sends.
     * Only text and voice, plus received file messages, are added; other directions and types are
     * dropped.
     */
    public static void addMsgToList(Message msg, int loadingState) {

        // Direction picks the side (own or opposite); content type then picks the text or voice
        // layout.
        switch (msg.getDirect()) {
            case send: {
                //发送消息
                switch (msg.getContentType()) {

                    case text:
                        String txt = ((TextContent) msg.getContent()).getText();
                        // Outgoing text keeps the caller's loadingState, e.g. STATE_LOADING from
                        // the send button until gotResult changes it.
                        msgList.add(new MsgItem(msg.getId(), MsgItem.CHARACTER_OWN_SIDE, MsgItem.MSG_TYPE_TXT, loadingState, txt));
                        break;
                    case voice:
                        VoiceContent voiceContent = ((VoiceContent) msg.getContent());
                        msgList.add(new MsgItem(msg.getId(), MsgItem.CHARACTER_OWN_SIDE, MsgItem.MSG_TYPE_VOICE, loadingState, voiceContent.getLocalPath(), voiceContent.getDuration()));
                        break;
                    default:
                }


            }
            break;
            case receive: {
                switch (msg.getContentType()) {
                    case text:
                        String txt = ((TextContent) msg.getContent()).getText();
                        msgList.add(new MsgItem(msg.getId(), MsgItem.CHARACTER_OPPOSITE_SIDE, MsgItem.MSG_TYPE_TXT, MsgItem.STATE_SUCCEED, txt));
                        break;

                    case voice:

                        VoiceContent voiceContent = ((VoiceContent) msg.getContent());
                        // No download is started for this type; the item uses the local path the
                        // content already reports.
                        msgList.add(new MsgItem(msg.getId(), MsgItem.CHARACTER_OPPOSITE_SIDE, MsgItem.MSG_TYPE_VOICE, MsgItem.STATE_SUCCEED, voiceContent.getLocalPath(), voiceContent.getDuration()));
                        Log.e("onComplete:getLocalPath", voiceContent.getLocalPath());
                        break;
                    case file:
                        /*********************************************************************************
                         * 文件消息按音频处理
                         * 传输音频文件时带入参数：
                         *       "duration"key：音频时长（毫秒）
                         */
                        //TODO 如何识别voice与file；
                        int duration;
                        Log.e("durationxxx: ", String.valueOf(msg.getContent().getStringExtra("duration")));
                        try {
                            // The extra holds milliseconds and is cut to whole seconds by integer
                            // division: "4500" becomes 4, and "800" becomes 0.
                            duration = Integer.parseInt(msg.getContent().getStringExtra("duration")) / 1000;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // A missing extra makes parseInt(null) throw, as does any non-numeric
                            // text; both fall back to a duration of 1 second.
                            duration = 1;
                        }
                        // Added with an empty path and STATE_LOADING before the download starts; the
                        // callback fills filePath and sets loadingState to STATE_SUCCEED, or
                        // STATE_FAILED on failure.
                        msgList.add(new MsgItem(msg.getId(), MsgItem.CHARACTER_OPPOSITE_SIDE, MsgItem.MSG_TYPE_VOICE, MsgItem.STATE_LOADING, "", duration));
                        ((FileContent) msg.getContent()).downloadFile(msg, new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int i, String s, File file) {
                                // Code 0 means the download finished; the item then gets the
                                // downloaded file's path, which it needs before it can play.
                                if (i == 0) {
                                    Log.e("onComplete: getPath===", file.getPath());
                                    for (MsgItem item : msgList) {
                                        if (item.id == msg.getId()) {
                                            item.filePath = file.getPath();
                                            item.loadingState = MsgItem.STATE_SUCCEED;
                                        }
                                    }

                                } else {
                                    for (MsgItem item : msgList) {
                                        if (item.id == msg.getId()) {
                                            item.loadingState = MsgItem.STATE_FAILED;
                                        }
                                    }

                                }
                                // Null when this runs for history loaded by startToChat or
                                // reviewChat before the first onCreate; the updated item is still
                                // drawn once the adapter is built over the same list.
                                if (msgAdapter != null) {
                                    msgAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        break;
                    default:
                }


            }
            break;
            default:
        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sendMsg_chat_act:
                // Empty input does nothing, so blank messages are never sent.
                if (!TextUtils.isEmpty(etTxt.getText())) {
                    // Same order as the voice path: build the message, attach the result callback,
                    // add it as STATE_LOADING, redraw, then send.
                    Message msg = IMManager.getInstance().sendTxtTo(chatUserID, etTxt.getText().toString());

                    msg.setOnSendCompleteCallback(new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {

                            if (i == 0) {
                                Log.e("gotResult: ", "成功");
                                for (MsgItem item : msgList) {
                                    if (item.id == msg.getId()) {
                                        item.loadingState = MsgItem.STATE_SUCCEED;
                                    }
                                }
                                msgAdapter.notifyDataSetChanged();
                            } else {
                                Log.e("gotResult: ", "失败");
                                for (MsgItem item : msgList) {
                                    if (item.id == msg.getId()) {
                                        item.loadingState = MsgItem.STATE_FAILED;
                                    }
                                }
                                msgAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    addMsgToList(msg, MsgItem.STATE_LOADING);
                    msgAdapter.notifyDataSetChanged();
                    // Cleared only after the text has been captured into msg.
                    etTxt.setText(null);
                    recyclerView.smoothScrollToPosition(msgList.size());
                    JMessageClient.sendMessage(msg);
                }

                break;
            case R.id.btn_switch_chat_act:
                // First tap shows the record panel and hides the soft keyboard; the next tap
                // restores the text panel, focuses etTxt and shows the keyboard.
                if (showInputPanel) {
                    showInputPanel = false;
                    panelRecord.setVisibility(View.VISIBLE);
                    panelInput.setVisibility(View.GONE);
                    btnSwitch.setImageResource(R.drawable.icon_keyborad);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // The decor view's window token hides the keyboard whichever view holds
                        // focus.
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    showInputPanel = true;
                    panelRecord.setVisibility(View.GONE);
                    panelInput.setVisibility(View.VISIBLE);
                    btnSwitch.setImageResource(R.drawable.icon_voice);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Focus is requested first because showSoftInput acts on the view that has
                        // focus.
                        etTxt.requestFocus();
                        imm.showSoftInput(etTxt, 0);
                    }
                }

                break;


            default:
        }

    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before stopChatting, so no further live or offline message reaches
        // this destroyed instance's views.
        IMManager.getInstance().removeRTMsgListener(msgListener);
        IMManager.getInstance().removeOLMsgListener(offLineMsgListener);
        IMManager.getInstance().stopChatting();
        EventBus.getDefault().unregister(this);
        // Releases the shared player; onPause and onResume only pause and resume it.
        AudioPlayer.release();
        IMManager.isChatting = false;
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        AudioPlayer.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        AudioPlayer.pause();
        super.onPause();
    }


}
