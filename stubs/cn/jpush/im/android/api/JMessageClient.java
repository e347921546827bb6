/**
 * Stand-in for JMessage's client: an in-process IM. Sign-in, blacklist and conversations live in
 * memory; events reach registered receivers on the main thread; receiveMessage plays the peer.
 */
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JMessageClient {
    /** Non-zero result codes. */
    public static final int INVALID_ARGUMENT = 1, NOT_LOGGED_IN = 2, TARGET_BLACKLISTED = 3;

    private static final List<Object> RECEIVERS = new ArrayList<>();
    private static final Set<String> BLACKLIST = new HashSet<>();
    private static volatile Context context;
    private static volatile String loggedInUser;
    private static volatile String activeChat;
    private static volatile int notificationFlag;

    private JMessageClient() {
    }

    public static void init(Context ctx, boolean msgRoaming) {
        context = ctx;
    }

    /** The context kept by init (null before), where FileContent stores files. */
    public static Context getContext() {
        return context;
    }

    /** Events go to the receiver's public onEventMainThread(EventClass), if it has one. */
    public static void registerEventReceiver(Object receiver) {
        synchronized (RECEIVERS) {
            if (receiver != null && !RECEIVERS.contains(receiver)) {
                RECEIVERS.add(receiver);
            }
        }
    }

    /** Also drops events already posted to the receiver but not yet run. */
    public static void unRegisterEventReceiver(Object receiver) {
        synchronized (RECEIVERS) {
            RECEIVERS.remove(receiver);
        }
    }

    public static void setNotificationFlag(int flag) {
        notificationFlag = flag;
    }

    /** 0 for non-empty user and password (user is then signed in), else INVALID_ARGUMENT; answered directly. */
    public static void login(String user, String password, BasicCallback callback) {
        boolean ok = user != null && !user.isEmpty() && password != null && !password.isEmpty();
        if (ok) {
            loggedInUser = user;
        }
        callback.gotResult(ok ? 0 : INVALID_ARGUMENT, ok ? "login succeeded" : "empty user name or password");
    }

    public static void logout() {
        loggedInUser = null;
        activeChat = null;
    }

    /** Keeps the names (later sends to them fail) and answers 0 directly. */
    public static void addUsersToBlacklist(List<String> usernames, String appKey, BasicCallback callback) {
        synchronized (BLACKLIST) {
            BLACKLIST.addAll(usernames);
        }
        callback.gotResult(0, "added to blacklist");
    }

    public static Conversation getSingleConversation(String user, String appKey) {
        return Conversation.find(user);
    }

    public static boolean deleteSingleConversation(String user, String appKey) {
        return Conversation.remove(user);
    }

    public static void enterSingleConversation(String user, String appKey) {
        activeChat = user;
    }

    public static void exitConversation() {
        activeChat = null;
    }

    /** Outgoing message to user, from the signed-in user; stored only once sent. */
    public static Message createSingleTextMessage(String user, String appKey, String text) {
        return new Message(user, new UserInfo(loggedInUser), MessageDirect.send, new TextContent(text));
    }

    public static Message createSingleVoiceMessage(String user, String appKey, File file, int duration)
            throws FileNotFoundException {
        return new Message(user, new UserInfo(loggedInUser), MessageDirect.send, new VoiceContent(file, duration));
    }

    /**
     * On success appends the message to the conversation with its target (created if needed) and
     * the send callback gets 0; otherwise nothing is stored and it gets INVALID_ARGUMENT (not
     * outgoing, no target), NOT_LOGGED_IN or TARGET_BLACKLISTED. The callback is posted to main.
     */
    public static void sendMessage(Message message) {
        String target = message.getTargetID();
        final int code;
        synchronized (BLACKLIST) {
            code = message.getDirect() != MessageDirect.send || target == null || target.isEmpty()
                    ? INVALID_ARGUMENT : loggedInUser == null ? NOT_LOGGED_IN
                    : BLACKLIST.contains(target) ? TARGET_BLACKLISTED : 0;
        }
        if (code == 0) {
            Conversation.createSingleConversation(target, null).addMessage(message);
        }
        final BasicCallback callback = message.getOnSendCompleteCallback();
        if (callback != null) {
            onMain(() -> callback.gotResult(code, code == 0 ? "send succeeded" : "send failed"));
        }
    }

    /**
     * The peer's side: fromUser sends contents to the signed-in user. Creates one received message
     * per content, appends them to the conversation with fromUser (created if needed) and posts one
     * MessageEvent each, or if offline one OfflineMessageEvent with all (none if there are none).
     */
    public static List<Message> receiveMessage(String fromUser, boolean offline, MessageContent... contents) {
        Conversation conversation = Conversation.createSingleConversation(fromUser, null);
        if (conversation == null) {
            throw new IllegalArgumentException("empty fromUser");
        }
        List<Message> messages = new ArrayList<>();
        for (MessageContent content : contents) {
            Message message = new Message(loggedInUser, new UserInfo(fromUser), MessageDirect.receive, content);
            conversation.addMessage(message);
            messages.add(message);
            if (!offline) {
                post(new MessageEvent(message));
            }
        }
        if (offline && !messages.isEmpty()) {
            post(new OfflineMessageEvent(conversation, messages));
        }
        return messages;
    }

    private static void post(Object event) {
        List<Object> receivers;
        synchronized (RECEIVERS) {
            receivers = new ArrayList<>(RECEIVERS);
        }
        for (Object receiver : receivers) {
            for (Method m : receiver.getClass().getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (m.getName().equals("onEventMainThread") && params.length == 1 && params[0] == event.getClass()) {
                    m.setAccessible(true);
                    onMain(() -> deliver(receiver, m, event));
                    break;
                }
            }
        }
    }

    private static void deliver(Object receiver, Method handler, Object event) {
        synchronized (RECEIVERS) {
            if (!RECEIVERS.contains(receiver)) {
                return;
            }
        }
        try {
            handler.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException
                    ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
