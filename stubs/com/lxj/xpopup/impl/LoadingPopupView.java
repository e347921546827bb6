/** Stand-in for XPopup's loading popup: a plain Dialog showing one line of text. */
package com.lxj.xpopup.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class LoadingPopupView {
    private final Context context;
    private final Dialog dialog;

    public LoadingPopupView(Context context, String text, boolean backCancels, boolean outsideCancels) {
        this.context = context;
        dialog = new Dialog(context);
        TextView label = new TextView(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setText(text);
        dialog.setContentView(label);
        // Touch-outside first: enabling it would otherwise switch cancelable back on.
        dialog.setCanceledOnTouchOutside(outsideCancels);
        dialog.setCancelable(backCancels);
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
