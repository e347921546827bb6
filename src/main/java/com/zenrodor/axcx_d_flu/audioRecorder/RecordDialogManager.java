/*
 * Manages the floating record dialog. showDialog builds a new Dialog from the record_dialog layout
 * and keeps references to its icon, voice-level image and label. The state methods (recording,
 * wantToCancel, tooShort, updateVoice) only swap images and text while the dialog is showing, and
 * do nothing otherwise. dismissDialog closes the dialog and drops it, so the next showDialog
 * inflates a fresh one.
 */
package com.zenrodor.axcx_d_flu.audioRecorder;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrodor.axcx_d_flu.R;

/**
 * 类说明：
 *  录音dialog对话框管理
 */

public class RecordDialogManager {
    /**
     * Used for the dialog theme and for inflating its layout.
     */
    private Context context;
    private Dialog dialog;
    private ImageView ivIcon, ivVoice;
    private TextView tvLabel;

    public RecordDialogManager(Context context) {
        this.context = context;
    }

    /**
     * The three cached child views are found on the new dialog, so the update methods below always
     * act on the dialog that was shown last.
     */
    public void showDialog() {
        dialog = new Dialog(context, R.style.Theme_Record_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.record_dialog, null);
        dialog.setContentView(view);
        ivIcon = dialog.findViewById(R.id.icon_rd);
        ivVoice = dialog.findViewById(R.id.voice_level_rd);
        tvLabel = dialog.findViewById(R.id.label_rd);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Nulling the dialog makes every update method's guard treat it as gone until
            // showDialog runs again.
            dialog = null;
        }
    }

    public void recording() {
        // Calls made before showDialog, such as RecordButton's first transition to recording,
        // return here instead of touching views that do not exist yet.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        ivVoice.setVisibility(View.VISIBLE);
        ivIcon.setImageResource(R.drawable.rd_recording);
        tvLabel.setText("正在录音...");
    }

    /**
     * The voice-level image is hidden while the cancel icon and label are shown.
     */
    public void wantToCancel() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        ivVoice.setVisibility(View.GONE);
        ivIcon.setImageResource(R.drawable.rd_cancel);
        tvLabel.setText("取消发送");
    }

    /**
     * Same layout as the cancel state but with the too-short icon and label. It only appears if
     * the dialog was already showing.
     */
    public void tooShort() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        ivVoice.setVisibility(View.GONE);
        ivIcon.setImageResource(R.drawable.rd_too_short);
        tvLabel.setText("录音时间过短");
    }

    /**
     * Levels 1 to 7 pick the matching image; anything else falls back to the lowest one. For
     * example, 4 shows rd_v4, while 0 or 8 shows rd_v1.
     */
    public void updateVoice(int level) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        switch (level) {
            case 1:
                ivVoice.setImageResource(R.drawable.rd_v1);
                break;
            case 2:
                ivVoice.setImageResource(R.drawable.rd_v2);
                break;
            case 3:
                ivVoice.setImageResource(R.drawable.rd_v3);
                break;
            case 4:
                ivVoice.setImageResource(R.drawable.rd_v4);
                break;
            case 5:
                ivVoice.setImageResource(R.drawable.rd_v5);
                break;
            case 6:
                ivVoice.setImageResource(R.drawable.rd_v6);
                break;
            case 7:
                ivVoice.setImageResource(R.drawable.rd_v7);
                break;
            default:
                ivVoice.setImageResource(R.drawable.rd_v1);
                break;
        }
    }
}
