/*
 * Builds a full-width share sheet at the bottom of the screen in the constructor and wires every
 * target view once. show() only displays the sheet.
 */
package com.dravodex.bang.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dravodex.bang.R;

/**
 * 分享面板 from the bottom of the screen: a tap on a target closes it and reports the target's id
 * (1 微信, 2 朋友圈, 3 QQ, 4 QQ空间, 5 新浪微博); 取消 just closes it.
 */
public class ShareDialog {
    /**
     * The array order sets the ids passed to the callback: position i reports i + 1. Reordering
     * the entries changes which id each target sends.
     */
    private static final int[] TARGETS = {R.id.tv_share_weixin, R.id.tv_share_circle, R.id.tv_share_qq,
            R.id.tv_share_qzone, R.id.tv_share_sina};

    private final Dialog dialog;

    public ShareDialog(Context context, final onClickback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_dialog, null);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < TARGETS.length; i++) {
            final int id = i + 1;
            view.findViewById(TARGETS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the callback runs, so the callback sees it
                    // already dismissed.
                    dialog.dismiss();
                    callback.onShare(id);
                }
            });
        }
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public interface onClickback {
        void onShare(int id);
    }
}
