/** Stand-in for JMessage's Message: one chat message, sent or received, with its content. */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class Message {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final String targetId;
    private final UserInfo fromUser;
    private final MessageDirect direct;
    private final MessageContent content;
    private final long createTime = System.currentTimeMillis();
    private volatile BasicCallback sendCallback;

    /**
     * Built by JMessageClient. targetId is the addressee: the peer for sent messages, the
     * signed-in user for received ones.
     */
    public Message(String targetId, UserInfo fromUser, MessageDirect direct, MessageContent content) {
        this.targetId = targetId;
        this.fromUser = fromUser;
        this.direct = direct;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public ContentType getContentType() {
        if (content instanceof TextContent) {
            return ContentType.text;
        }
        // Any content that is not text or voice, including null, is reported as file here, while
        // JMessage's ContentType has further kinds such as image and custom.
        return content instanceof VoiceContent ? ContentType.voice : ContentType.file;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCallback = callback;
    }

    /** The callback set above, or null (read by JMessageClient.sendMessage). */
    public BasicCallback getOnSendCompleteCallback() {
        return sendCallback;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public String getTargetID() {
        return targetId;
    }

    public String toJson() {
        JSONObject json = new JSONObject(true);
        json.put("id", id);
        json.put("direct", direct);
        json.put("contentType", getContentType());
        json.put("fromUser", fromUser.getUserName());
        json.put("targetID", targetId);
        json.put("createTime", createTime);
        json.put("content", content);
        return json.toJSONString();
    }
}
