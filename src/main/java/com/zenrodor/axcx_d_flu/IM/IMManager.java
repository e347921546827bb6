/*
 * Wraps the JMessage client for one-to-one chat under a fixed app key. init registers the single
 * IMManager instance as the SDK's event receiver, and from then on its onEventMainThread methods
 * play a notification sound and pass incoming messages to registered listeners. Online messages go
 * to RealTimeMsgListener objects and offline batches go to OffLineMsgListener objects; each list
 * skips duplicates on add. The other methods call JMessageClient or Conversation directly, filling
 * in TARGET_APP_KEY.
 */
package com.zenrodor.axcx_d_flu.IM;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.MyApplication;
import com.zenrodor.axcx_d_flu.audioRecorder.AudioPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IMManager {
    /**
     * Created when the class loads, so the null check in getInstance does not normally fire. init
     * and dispose both use this same instance, so registering and unregistering always refer to
     * the same receiver.
     */
    private static IMManager imManager=new IMManager();

    private static String TARGET_APP_KEY = "YOUR_JMESSAGE_APP_KEY";
    private static String PSW = "YOUR_IM_PASSWORD";

    public static boolean isChatting=false;
    //用于设置角标的
    private static boolean firstInit=false;
    /**
     * Set to true by the first offline-message event after the class loads; nothing in this class
     * resets it.
     */
    public static boolean msgNoRead=false;

    private IMManager(){}

    /**
     * Prefixes the user id with "yzc"; for example, 42 becomes "yzc42". The String overload does
     * the same for text ids.
     */
    public static String generateId(int userid){
        return "yzc"+userid;
    }

    public static String generateId(String userid){
        return "yzc"+userid;
    }

    public static String getPsw(){
        return PSW;
    }

    /**
     * Registering getInstance() is what routes SDK events to the onEventMainThread overloads
     * below. Call dispose to unregister the same instance.
     */
    public static void init(Context context){
        JMessageClient.init(context,false);
        JMessageClient.registerEventReceiver(getInstance());
        //静默通知
        JMessageClient.setNotificationFlag(Integer.MIN_VALUE);
    }

    //注销事件接收
    public static void dispose(){
        JMessageClient.unRegisterEventReceiver(getInstance());
    }

    public static IMManager getInstance(){
        if (imManager==null){
            imManager=new IMManager();
        }
        return imManager;
    }

    public void login(String username, String psw, BasicCallback basicCallback){
        JMessageClient.login(username, psw, basicCallback);
    }

    public void logout(){
        JMessageClient.logout();
    }

    public void keepSilentMode(){
        //静默通知
        JMessageClient.setNotificationFlag(Integer.MIN_VALUE);
    }

    /**
     * The SDK call takes a list, so the single username is wrapped in a one-element list.
     */
    public void addToBlackList(String username, BasicCallback basicCallback) {
        List<String> usernameList = new ArrayList<>();
        usernameList.add(username);
        JMessageClient.addUsersToBlacklist(usernameList, TARGET_APP_KEY, basicCallback);

    }

    //创建一个单聊会话
    public Conversation createConversation(String username){
        return Conversation.createSingleConversation(username,TARGET_APP_KEY);
    }
    //获得某个会话
    public Conversation getConversation(String username){
        return JMessageClient.getSingleConversation(username,TARGET_APP_KEY);
    }

    //删除某个会话
    public boolean delConversation(String name){
        return JMessageClient.deleteSingleConversation(name,TARGET_APP_KEY);
    }

    public void startToChat(String name){
        JMessageClient.enterSingleConversation(name,TARGET_APP_KEY);
    }

    public void stopChatting(){
        JMessageClient.exitConversation();
    }

    /**
     * Only builds a text Message for targetId under TARGET_APP_KEY and returns it; nothing here
     * sends it.
     */
    public Message sendTxtTo(String targetId,String txt){
        return JMessageClient.createSingleTextMessage(targetId, TARGET_APP_KEY,txt);
    }

    /**
     * Returns null when the SDK reports the voice file as not found, so callers must check the
     * result before using it.
     */
    public Message sendVoiceTo(String targetId, File f,int duration){
        try {
            return JMessageClient.createSingleVoiceMessage(targetId,TARGET_APP_KEY,f,duration);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static interface RealTimeMsgListener{
        public void onMsg(Message message);
    }
    public static interface OffLineMsgListener{
        public void onMsg(OfflineMessageEvent event);
    }


    private List<RealTimeMsgListener> msgListenerList=new ArrayList<>();

    private List<OffLineMsgListener> offlineMsgListenerList=new ArrayList<>();

    /**
     * Plays im_msg.mp3 from the app assets only when AudioPlayer is idle, so a burst of messages
     * does not restart the sound. If the asset fails to open, the error is printed and the
     * listeners are still notified.
     */
    public void onEventMainThread(MessageEvent event){

        Message message=event.getMessage();
        System.out.println(String.format(Locale.SIMPLIFIED_CHINESE,"收到一条在线消息。\n",message.getTargetID()));
        System.out.println("收到在线消息"+message.toJson());
        try {
            if (!AudioPlayer.isPlaying()){
                AudioPlayer.play(MyApplication.ApplicationContext.getAssets().openFd("im_msg.mp3"),null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (msgListenerList.isEmpty()){
            return;
        }
        // Listeners are called in the order they were registered while this list is being
        // iterated, so a listener should not add or remove listeners from inside onMsg.
        for (RealTimeMsgListener rt:msgListenerList) {
            rt.onMsg(message);
        }
    }

    public void onEventMainThread(OfflineMessageEvent event){
        // Only the first offline event after the class loads sets msgNoRead; later events leave it
        // as callers have set it.
        if(!firstInit){
            msgNoRead=true;
            firstInit=true;
        }
        Conversation conversation = event.getConversation();
        List<Message> newMessageList = event.getOfflineMessageList();//获取此次离线期间该会话在服务器上的新消息
        System.out.println(String.format(Locale.SIMPLIFIED_CHINESE,"收到%d条来自%s的离线消息。\n", newMessageList.size(),conversation.getTargetId()));
        try {
            if (!AudioPlayer.isPlaying()){
                AudioPlayer.play(MyApplication.ApplicationContext.getAssets().openFd("im_msg.mp3"),null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (offlineMsgListenerList.isEmpty()){
            return;
        }
        for (OffLineMsgListener bt:offlineMsgListenerList) {
            bt.onMsg(event);
        }
    }

    /**
     * Only logs the conversation and the reason; no listener is told.
     */
    public void onEventMainThread(ConversationRefreshEvent event){
        Conversation conversation = event.getConversation();
        ConversationRefreshEvent.Reason reason = event.getReason();
        System.out.println(String.format(Locale.SIMPLIFIED_CHINESE,"收到ConversationRefreshEvent事件,待刷新的会话是%s.\n", conversation.getTargetId()));
        System.out.println("事件发生的原因 : " + reason);
    }

    public void onEventMainThread(LoginStateChangeEvent event){
        LoginStateChangeEvent.Reason reason = event.getReason();
        // Every reason falls through to the empty default case, so login-state changes have no
        // effect here.
        switch (reason){
            default:
                break;
        }
    }

    public void onEventMainThread(NotificationClickEvent event){
    }

    //监听即时消息
    public void setOnRTMsgListener(RealTimeMsgListener listener){
        // A listener that is already present is not added again, so registering it twice still
        // gives one callback per message.
        if (!msgListenerList.contains(listener)){
            msgListenerList.add(listener);
        }
    }

    //移除即时消息的监听
    public void removeRTMsgListener(RealTimeMsgListener listener){
        // Removal matches by equals, as ArrayList.remove(Object) does; removing a listener that is
        // not present changes nothing.
        if (msgListenerList.contains(listener)){
            msgListenerList.remove(listener);
        }
    }

    //监听离线消息
    public void setOnOLMsgListener(OffLineMsgListener listener){
        if (!offlineMsgListenerList.contains(listener)){
            offlineMsgListenerList.add(listener);
        }
    }

    //移除离线消息的监听
    public void removeOLMsgListener(OffLineMsgListener listener){
        if (offlineMsgListenerList.contains(listener)){
            offlineMsgListenerList.remove(listener);
        }
    }

}
