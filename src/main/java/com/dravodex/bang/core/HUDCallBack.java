/*
 * Wraps a request with a spinning progress HUD. requestBefore shows it when hudMsg is non-empty,
 * and both onResponse and onFailure close it. The flag given to the constructor is stored in the
 * inherited field that is handed back to onSuccess.
 */
package com.dravodex.bang.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravodex.bang.utils.BasicTool;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a progress HUD with hudMsg (none when it is empty) from the request until the reply.
 */
public abstract class HUDCallBack<T> extends BaseCallBack<T> {

    protected Context context;
    private final String hudMsg;
    private KProgressHUD hud;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HUDCallBack(Context context, int flag, String hudMsg) {
        this.context = context;
        this.flag = flag;
        this.hudMsg = hudMsg;
    }

    @Override
    public void requestBefore(Request request) {
        if (BasicTool.isNotEmpty(hudMsg)) {
            // The HUD is cancellable, so the user can close it with back; dismiss therefore checks
            // isShowing before closing it.
            hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(hudMsg).setCancellable(true).show();
        }
    }

    @Override
    public void onResponse(Response response) {
        dismiss();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dismiss();
    }

    @Override
    public void onError(Response response, int code, Exception e) {
    }

    private void dismiss() {
        // Posting to the main looper lets dismiss be called from whichever thread delivers the
        // reply, since the HUD is a view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
            }
        });
    }
}
