/*
 * Binds chat messages into list rows. The row layout is picked by the sender's side, and each row
 * is filled as either a text bubble or a voice bubble. Tapping a voice bubble marks that one item
 * as playing across the whole list and starts AudioPlayer on its file. When playback ends the mark
 * is cleared, and every change rebinds all rows so the icons follow the isPlaying flags. Each row
 * also shows a loading or failed indicator taken from its loadingState.
 */
package com.zenrodor.axcx_d_flu.IM;

import android.media.MediaPlayer;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrodor.axcx_d_flu.R;
import com.zenrodor.axcx_d_flu.audioRecorder.AudioPlayer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IMAdapter extends BaseMultiItemQuickAdapter<MsgItem,BaseViewHolder> {
    /**
     * Keeps the list passed to the constructor so the click handlers can reset isPlaying on every
     * item, not only on the tapped one.
     */
    private List<MsgItem> list;
    public IMAdapter(@Nullable List<MsgItem> data) {
        super(data);
        list=data;
        // View types come from MsgItem.getItemType, which returns characterType: 1 maps to
        // item_im_me and 0 maps to item_im_others.
        addItemType(MsgItem.CHARACTER_OWN_SIDE, R.layout.item_im_me);
        addItemType(MsgItem.CHARACTER_OPPOSITE_SIDE, R.layout.item_im_others);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, @Nullable final MsgItem msgItem) {
        // The view type equals the item's characterType, so each branch below looks up ids only
        // from its own layout. The ids ending in _l belong to the other side's layout.
        int type=helper.getItemViewType();
        switch (type){
            case MsgItem.CHARACTER_OPPOSITE_SIDE:
                // A msgType other than MSG_TYPE_TXT or MSG_TYPE_VOICE matches no case, so the text
                // and voice containers stay as the recycled row last had them.
                switch (msgItem.msgType){
                    case MsgItem.MSG_TYPE_TXT:
                        helper.findView(R.id.ll_txt_item_other).setVisibility(View.VISIBLE);
                        helper.findView(R.id.ll_voice_item_other).setVisibility(View.GONE);
                        helper.setText(R.id.txt_item_other,msgItem.txt);
                        break;
                    case MsgItem.MSG_TYPE_VOICE:
                        helper.findView(R.id.ll_txt_item_other).setVisibility(View.GONE);
                        helper.findView(R.id.ll_voice_item_other).setVisibility(View.VISIBLE);
                        // The duration is shown as whole seconds with an "s" suffix; for example,
                        // 7 becomes "7s".
                        helper.setText(R.id.tv_voice_dur_item_other,msgItem.duration+"s");
                        // The icon is set in both branches because rows are recycled. Setting only
                        // the playing case would leave a stale playing icon on a reused row.
                        if (msgItem.isPlaying){
                            helper.setImageResource(R.id.icon_play_item_other,R.drawable.icon_voice_playing_l);
                        }else{
                            helper.setImageResource(R.id.icon_play_item_other,R.drawable.icon_voice_normal_l);
                        }
                        // A new listener is attached on every bind so that it captures the item
                        // currently shown in this recycled row.
                        helper.findView(R.id.ll_voice_item_other).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Taps are ignored while the item is loading or has failed, so
                                // playback starts only once loadingState is STATE_SUCCEED.
                                if (msgItem.loadingState!=MsgItem.STATE_SUCCEED){
                                    return;
                                }
                                // Clearing every item first keeps at most one row flagged as
                                // playing. notifyDataSetChanged then rebinds all rows, so the
                                // previous row's icon turns back to normal.
                                for (MsgItem mi:list) {
                                    mi.isPlaying=false;
                                }
                                msgItem.isPlaying=true;
                                notifyDataSetChanged();

                                // When playback finishes, the flag is cleared and the list is
                                // rebound again, which returns this row's icon to normal.
                                AudioPlayer.play(msgItem.filePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        msgItem.isPlaying=false;
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        break;
                }
                // The spinner and the failure marker are never both shown: STATE_LOADING (-1)
                // shows only the spinner, STATE_FAILED (2) only the marker, and STATE_SUCCEED (1)
                // neither. Any other value leaves both as they were.
                switch (msgItem.loadingState){
                    case MsgItem.STATE_LOADING:
                        helper.findView(R.id.loading_chat_act_l).setVisibility(View.VISIBLE);
                        helper.findView(R.id.failed_chat_act_l).setVisibility(View.GONE);
                        break;
                    case MsgItem.STATE_SUCCEED:
                        helper.findView(R.id.loading_chat_act_l).setVisibility(View.GONE);
                        helper.findView(R.id.failed_chat_act_l).setVisibility(View.GONE);
                        break;
                    case MsgItem.STATE_FAILED:
                        helper.findView(R.id.loading_chat_act_l).setVisibility(View.GONE);
                        helper.findView(R.id.failed_chat_act_l).setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case MsgItem.CHARACTER_OWN_SIDE:
                switch (msgItem.msgType){
                    case MsgItem.MSG_TYPE_TXT:
                        helper.findView(R.id.ll_txt_item_me).setVisibility(View.VISIBLE);
                        helper.findView(R.id.ll_voice_item_me).setVisibility(View.GONE);
                        helper.setText(R.id.txt_item_me,msgItem.txt);
                        break;
                    case MsgItem.MSG_TYPE_VOICE:
                        helper.findView(R.id.ll_txt_item_me).setVisibility(View.GONE);
                        helper.findView(R.id.ll_voice_item_me).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_voice_dur_item_me,msgItem.duration+"s");
                        if (msgItem.isPlaying){
                            helper.setImageResource(R.id.icon_play_item_me,R.drawable.icon_voice_playing_r);
                        }else{
                            helper.setImageResource(R.id.icon_play_item_me,R.drawable.icon_voice_normal_r);
                        }
                        // Same flow as the other side's voice row, except there is no loadingState
                        // check, so a tap starts playback in any state.
                        helper.findView(R.id.ll_voice_item_me).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (MsgItem mi:list) {
                                    mi.isPlaying=false;
                                }
                                msgItem.isPlaying=true;
                                notifyDataSetChanged();

                                AudioPlayer.play(msgItem.filePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        msgItem.isPlaying=false;
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        break;
                }
                // Mirrors the indicator logic above, using this layout's loading_chat_act and
                // failed_chat_act ids.
                switch (msgItem.loadingState){
                    case MsgItem.STATE_LOADING:
                        helper.findView(R.id.loading_chat_act).setVisibility(View.VISIBLE);
                        helper.findView(R.id.failed_chat_act).setVisibility(View.GONE);
                        break;
                    case MsgItem.STATE_SUCCEED:
                        helper.findView(R.id.loading_chat_act).setVisibility(View.GONE);
                        helper.findView(R.id.failed_chat_act).setVisibility(View.GONE);
                        break;
                    case MsgItem.STATE_FAILED:
                        helper.findView(R.id.loading_chat_act).setVisibility(View.GONE);
                        helper.findView(R.id.failed_chat_act).setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

}
