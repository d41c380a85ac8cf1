/*
 * A Builder collects the title, the message and two button texts with their listeners. create()
 * then inflates the custom_dialog layout into a new dialog without a title bar and wires both
 * buttons. Each create() call makes a new dialog from the builder's current values.
 */
package com.ixbevo.smartconfig.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;

/**
 * 自定义确认对话框：标题、内容和确定/取消两个按钮，由 Builder 创建。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // requestWindowFeature must run before setContentView, which create() calls last.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so the layout root's own layout params are ignored.
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            ((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
            // Both buttons are always bound; a text that was never set reaches setText as null,
            // which TextView shows as empty.
            bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        // 按钮点击时把对话框和按钮类型交给监听器；没有监听器就直接关闭
        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener replaces the automatic dismiss, so it must call dismiss()
                    // itself if the dialog should close.
                    if (listener != null) {
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve
                        // both buttons.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
