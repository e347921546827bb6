/** Stand-in for XPopup: a Builder that hands popups on to Android's own dialogs. */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean backCancels = true;
        private boolean outsideCancels = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean value) {
            backCancels = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            outsideCancels = value;
            return this;
        }

        public LoadingPopupView asLoading(String text) {
            return new LoadingPopupView(context, text, backCancels, outsideCancels);
        }

        public ConfirmPopupView asConfirm(String title, String content, OnConfirmListener listener) {
            return new ConfirmPopupView(context, title, content, listener, backCancels, outsideCancels);
        }
    }
}
