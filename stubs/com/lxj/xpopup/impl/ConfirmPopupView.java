/** Stand-in for XPopup's confirm popup: an AlertDialog with OK ("确定") and Cancel ("取消"). */
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.content.Context;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView {
    private final Context context;
    private final String title;
    private final String content;
    private final OnConfirmListener listener;
    private final boolean backCancels;
    private final boolean outsideCancels;

    public ConfirmPopupView(Context context, String title, String content, OnConfirmListener listener,
                            boolean backCancels, boolean outsideCancels) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.listener = listener;
        this.backCancels = backCancels;
        this.outsideCancels = outsideCancels;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(outsideCancels);
        // On an Android Dialog, turning cancelable off also stops cancelling by touching outside,
        // so backCancels false blocks both here. In XPopup the two options are separate.
        dialog.setCancelable(backCancels);
        dialog.show();
    }
}
