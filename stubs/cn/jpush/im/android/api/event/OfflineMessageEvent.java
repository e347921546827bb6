/** Stand-in for JMessage's OfflineMessageEvent: a batch of messages one conversation got while offline. */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineMessageEvent {
    private final Conversation conversation;
    private final List<Message> messages;

    public OfflineMessageEvent(Conversation conversation, List<Message> messages) {
        this.conversation = conversation;
        this.messages = Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public Conversation getConversation() {
        return conversation;
    }

    /** The batch, oldest first (read-only). */
    public List<Message> getOfflineMessageList() {
        return messages;
    }
}
