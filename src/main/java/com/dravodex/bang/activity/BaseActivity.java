package com.dravodex.bang.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.utils.SPUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen: onCreate runs setContent, initTitle, initView and setListen in that order, and
 * httpPost(tag, hudMsg) sends the screen's requests. Keeps the open screens so that exitApp can
 * close them all.
 */
public abstract class BaseActivity extends FragmentActivity {

    private static final List<BaseActivity> ACTIVITIES = new ArrayList<BaseActivity>();

    public KProgressHUD kProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
        kProgressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true);
        setContent();
        initTitle();
        initView();
        setListen();
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    public abstract void setContent();

    public abstract void initTitle();

    public abstract void initView();

    public abstract void setListen();

    public abstract void httpPost(int tag, String hudMsg);

    /** The title bar's back button. */
    public void back(View view) {
        finish();
    }

    public void showHUD(String msg) {
        kProgressHUD.setLabel(msg).show();
    }

    /** Closes every open screen. */
    public void exitApp() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(ACTIVITIES)) {
            activity.finish();
        }
    }

    /** Forgets the logged-in user and closes this screen. */
    public void LoginOut() {
        for (String key : new String[]{"mid", "alib_uid", "alib_msg", "userPhone", "userName"}) {
            SPUtil.put(this, key, "");
        }
        SPUtil.put(this, "login", false);
        BaseMainApp.getInstance().mIMKit = null;
        BaseMainApp.getInstance().aliLogin = false;
        finish();
    }

    public boolean isQQClientAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
