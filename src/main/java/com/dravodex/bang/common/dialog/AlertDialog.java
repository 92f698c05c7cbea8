/*
 * Assembles a confirm dialog in fluent steps. builder() inflates the layout and keeps references
 * to its title, message, content container and two buttons; the setters then fill and reveal those
 * parts before show(). builder() has to be called first, because every setter writes to views or
 * to the dialog it creates. The title, message and buttons are made visible only when their setter
 * runs, and the two buttons close the dialog differently.
 */
package com.dravodex.bang.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;

/**
 * The app's confirm dialog: title, message or a custom view, and up to two buttons. A button with
 * no listener just closes the dialog.
 */
public class AlertDialog {

    public interface OnClickListenerAlertDialog {
        void onClick(View view, Dialog dialog);
    }

    private final Context context;
    private Dialog dialog;
    private TextView tvTitle;
    private TextView tvMsg;
    private LinearLayout lyContent;
    private TextView btnNeg;
    private TextView btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Uses the same dialog style as the action sheet, but sets no window gravity or size here.
     */
    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_alert_title);
        tvMsg = (TextView) view.findViewById(R.id.tv_alert_msg);
        lyContent = (LinearLayout) view.findViewById(R.id.ly_alert_content);
        btnNeg = (TextView) view.findViewById(R.id.btn_alert_neg);
        btnPos = (TextView) view.findViewById(R.id.btn_alert_pos);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        tvMsg.setText(msg);
        tvMsg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * A null view is ignored. Each non-null call appends to the container, so two calls show both
     * views stacked.
     */
    public AlertDialog setContentView(View view) {
        if (view != null) {
            lyContent.addView(view);
        }
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * With a listener, the dialog stays open: the listener gets the dialog and decides whether to
     * dismiss it, so a caller can check input before closing. Without a listener, a tap just
     * dismisses.
     */
    public AlertDialog setPositiveButton(String text, final OnClickListenerAlertDialog listener) {
        btnPos.setText(text);
        btnPos.setVisibility(View.VISIBLE);
        btnPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Unlike the positive button, this one always dismisses the dialog, after the optional
     * listener has run.
     */
    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        btnNeg.setText(text);
        btnNeg.setVisibility(View.VISIBLE);
        btnNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
