/** Stand-in for JMessage's Conversation: a single chat with one user; also the in-process store of all chats. */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Conversation {
    /** All conversations, keyed by the other user's name (app keys are not told apart). */
    private static final Map<String, Conversation> STORE = new HashMap<>();

    private final UserInfo target;
    private final List<Message> messages = new ArrayList<>();

    private Conversation(String user) {
        target = new UserInfo(user);
    }

    /** The kept conversation with user, created if there is none; null for an empty user. */
    public static Conversation createSingleConversation(String user, String appKey) {
        if (user == null || user.isEmpty()) {
            return null;
        }
        synchronized (STORE) {
            return STORE.computeIfAbsent(user, Conversation::new);
        }
    }

    /** Store access for JMessageClient: the kept conversation with user, or null. */
    public static Conversation find(String user) {
        synchronized (STORE) {
            return STORE.get(user);
        }
    }

    /** Store access for JMessageClient: drops the one with user, true if there was one. */
    public static boolean remove(String user) {
        synchronized (STORE) {
            return STORE.remove(user) != null;
        }
    }

    /** Store access for JMessageClient: appends a message not already here. */
    public synchronized void addMessage(Message message) {
        if (!messages.contains(message)) {
            messages.add(message);
        }
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public String getTargetId() {
        return target.getUserName();
    }

    /** The other user, a UserInfo. */
    public Object getTargetInfo() {
        return target;
    }
}
