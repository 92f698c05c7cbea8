/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the IM kit. Login succeeds locally,
 * the conversation list is an empty plain Fragment and the chat intent opens the plain
 * chat screen com.alibaba.mobileim.stub.ChattingActivity.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.stub.ChattingActivity;
import com.alibaba.mobileim.stub.ConversationListFragment;

public class YWIMKit {

    private final String appKey;
    private final YWIMCore imCore = new YWIMCore();

    YWIMKit(String appKey) {
        this.appKey = appKey;
    }

    public IYWLoginService getLoginService() {
        return new IYWLoginService() {
            @Override
            public void login(YWLoginParam param, final IWxCallback callback) {
                // The login parameter is ignored, so any user id or password succeeds and onError
                // is never called, unlike the SDK, which checks the login with its server.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        };
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    public IYWContactService getContactService() {
        return new IYWContactService();
    }

    public Fragment getConversationFragment() {
        return new ConversationListFragment();
    }

    public Intent getChattingActivityIntent(String targetId) {
        return getChattingActivityIntent(targetId, appKey);
    }

    public Intent getChattingActivityIntent(String targetId, String targetAppKey) {
        Intent intent = new Intent(appContext(), ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_USER_ID, targetId);
        intent.putExtra(ChattingActivity.EXTRA_APP_KEY, targetAppKey);
        return intent;
    }

    /**
     * The empty body ignores the flag, whereas the SDK turns its message notifications on or off.
     */
    public void setEnableNotification(boolean enable) {
    }

    /** The running Application: the kit is made without a Context. */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
