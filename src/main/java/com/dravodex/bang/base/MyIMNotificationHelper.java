/*
 * Supplies the icon and the fixed app name the IM kit uses for chat notifications. Its static init
 * switches notifications on for the application's shared IMKit.
 */
package com.dravodex.bang.base;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.dravodex.bang.R;

/**
 * 自定义消息提醒：通知栏显示的Icon及应用名称等
 */
public class MyIMNotificationHelper extends IMNotification {

    public MyIMNotificationHelper(Pointcut pointcut) {
        super(pointcut);
    }

	/**
	 * Has no effect while the application's IMKit is still null, so it must run after the kit is
	 * created.
	 */
	public static void init() {
        YWIMKit mIMKit = BaseMainApp.getInstance().mIMKit;
        if(mIMKit!=null) {
            mIMKit.setEnableNotification(true);
        }
    }

    @Override
    public int getNotificationIconResID() {
        return R.mipmap.icon;
    }

    @Override
    public String getAppName(){
        return "旅客帮";
    }
}
