/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): sign-in completes on the main thread
 * with a fixed local test identity per platform, so the app's own third-party login path runs.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        complete(platform, ACTION_GET_PROFILE, listener);
    }

    /**
     * Empty in this stub, whereas in the Umeng SDK this call passes the platform app's result back
     * to the pending listener. Here complete() answers the listeners directly instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void complete(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<String, String>();
        String id = "test-" + platform.name().toLowerCase();
        data.put("openid", id);   // QQ
        data.put("unionid", id);  // WeChat
        data.put("uid", id);      // Sina
        data.put("screen_name", "测试用户" + platform.name());
        data.put("profile_image_url", "http://127.0.0.1:18765/files/avatar.png");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
