/*
 * On every received broadcast, creates a WeChat API handle without an app id, then registers the
 * app id on that handle.
 */
package com.dravodex.bang.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// The handle is local, so registration runs afresh on each broadcast and nothing is kept
		// between calls.
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
}
