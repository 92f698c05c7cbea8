package com.dravodex.bang.base;

import android.content.Context;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.dravodex.bang.R;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * The app: the IM kit once a user has logged in to it, the city the user chose, and the backend's
 * address. Binds the app's chat title bar and IM notification to the IM kit.
 */
public class BaseMainApp extends BaseApplication {

    private static BaseMainApp instance;

    public YWIMKit mIMKit;

    public boolean aliLogin;

    public String chooseCity;

    public static BaseMainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ConversationTitleUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, MyIMNotificationHelper.class);
    }

    public String getMainHostUrl(Context context) {
        return context.getString(R.string.main_url);
    }
}
