/*
 * Holds one chat message for the list adapter: which side sent it, whether it is text or voice,
 * its loading state, and either the text or the voice file with its duration and playing flag.
 * getItemType returns the side, so the adapter chooses the row layout by sender rather than by
 * message type.
 */
package com.zenrodor.axcx_d_flu.IM;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MsgItem implements MultiItemEntity {
    public static final int CHARACTER_OWN_SIDE=1;
    public static final int CHARACTER_OPPOSITE_SIDE=0;

    public static final int MSG_TYPE_TXT=0;
    public static final int MSG_TYPE_VOICE=1;

    public static final int STATE_LOADING=-1;
    public static final int STATE_SUCCEED=1;
    public static final int STATE_FAILED=2;

    //请使用Message的id值
    public int id;

    public int msgType;//txt or voice

    public int characterType;//our side or his side

    /**
     * Defaults to STATE_SUCCEED, though both constructors overwrite it.
     */
    public int loadingState=STATE_SUCCEED;//是否正在加载，是否加载成功

    //文本消息
    public String txt;

    //语音消息
    public String filePath;
    public int duration=0;
    public boolean isPlaying=false;

    /**
     * Text constructor: filePath stays null and duration stays 0.
     */
    public MsgItem(int id, int characterType, int type, int loadingState,String txt) {
        this.id = id;
        this.characterType = characterType;
        this.msgType = type;
        this.loadingState = loadingState;
        this.txt = txt;
    }

    /**
     * Voice constructor: txt stays null and isPlaying starts false.
     */
    public MsgItem(int id, int characterType, int msgType, int loadingState,String filePath, int duration) {
        this.id = id;
        this.characterType = characterType;
        this.msgType = msgType;
        this.loadingState = loadingState;
        this.filePath = filePath;
        this.duration = duration;
    }

    @Override
    public int getItemType() {
        return characterType;
    }

}
