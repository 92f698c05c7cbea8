/*
 * Settings screen: public methods taking a View open the account-security, feedback, about and
 * privacy screens, start sharing, or log in or out. onResume reads the stored login flag and tags
 * the login/logout row "1" or "2", and LoginOut branches on that tag. Sharing goes from
 * ShareDialog through shareToMedia, using the ShareModel filled in initView, with results reported
 * to umShareListener. onActivityResult forwards results to UMShareAPI so the share SDK gets its
 * callbacks.
 */
package com.dravodex.bang.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.bean.ShareModel;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.dialog.ShareDialog;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 功能：设置界面
 */
public class UserSettingActivity extends BaseActivity {
    private TextView tvLoginOut;
    /**
     * Fixed share content (title, message, target link, icon resource) set once in initView and
     * read by each shareToMedia call.
     */
    private ShareModel shareModel;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_setting);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);

        tvTitle.setText("设置");
        tvBack.setText("我的");

    }

    @Override
    public void initView() {
        shareModel = new ShareModel();
        tvLoginOut = (TextView) findViewById(R.id.tv_user_login_out);

        shareModel.setTitle("行程助手");
        shareModel.setMsg("让旅行变得更轻松!");
        shareModel.setUrl("http://www.travelhelper.example/download/download.html");
        shareModel.setUrlResuose(R.mipmap.icon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read on every resume, so returning from the login screen updates the row's
        // label and tag.
        boolean isLogin = (Boolean) SPUtil.get(this, "login",false);
        if (isLogin) {
            tvLoginOut.setTag("1");
            tvLoginOut.setText("退出登录");
        } else {
            tvLoginOut.setTag("2");
            tvLoginOut.setText("立即登录");
        }
    }
    @Override
    public void setListen() {

    }

    @Override
    public void httpPost(int tag,String msg) {

    }

    public void accountSafety(View view){
        // Without a stored phone number the user is offered a dialog leading to phone binding;
        // with one, the security settings screen opens directly.
        String phone=""+SPUtil.get(this,"userPhone","");
        boolean hasPhone= BasicTool.isNotEmpty(phone);
        if(!hasPhone){
            showDialog(1,"温馨提示", "您还未绑定手机号和设置登录密码,是否立即前往?", null, getString(R.string.user_sure), getString(R.string.user_cancel));
        }else {
            Intent intent = new Intent(this, SettingSafelyActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 弹出提示框，确认后前往绑定手机号
     */
    private void showDialog(int type, String title, final String msg, View view, String left, String cancel) {
        // Whatever the arguments, confirming opens SetPhoneNoneActivity and dismisses the dialog;
        // the negative button has a null listener.
        new AlertDialog(this).builder().setTitle(title).setContentView(view)
                .setMsg(msg).setNegativeButton(cancel, null)
                .setPositiveButton(left, new AlertDialog.OnClickListenerAlertDialog() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        Intent intent = new Intent(UserSettingActivity.this, SetPhoneNoneActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).show();
    }


    public void feedback(View view){
        Intent intent=new Intent(this,UserFeedbackActivity.class);
        startActivity(intent);
    }
    public void aboutMine(View view){
        Intent intent=new Intent(this,UserAboutActivity.class);
        startActivity(intent);
    }
    public void clause(View view){
        Intent intent=new Intent(this,PrivacyClauseActivity.class);
        startActivity(intent);
    }
    public void share(View view){
        openShareDialog();
    }
    public void LoginOut(View view){
        // Tag "1" (logged in) asks for confirmation and then calls the no-argument LoginOut. Tag
        // "2" opens the login screen and finishes this one.
        if(view.getTag().equals("1")){
            new AlertDialog(this).builder().setTitle("温馨提示").setMsg("是否立即退出登录?")
                    .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                            LoginOut();
                        }
                    }).setNegativeButton(getString(R.string.user_cancel), null).show();
        }else if(view.getTag().equals("2")){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    private void openShareDialog() {
        // Dialog ids 1 to 5 each map to one share platform; id 3 first checks that its client app
        // is installed and shows a toast if it is not. Other ids do nothing.
        new ShareDialog(this, new ShareDialog.onClickback() {
            @Override
            public void onShare(int id) {
                switch (id) {
                    case 1:
                        shareToMedia(SHARE_MEDIA.WEIXIN);
                        break;
                    case 2:
                        shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 3:
                        if (!isQQClientAvailable(UserSettingActivity.this)) {
                            T.showShort(UserSettingActivity.this, "您还没有安装QQ客户端哦~");
                        } else {
                            shareToMedia(SHARE_MEDIA.QQ);
                        }
                        break;
                    case 4:
                        shareToMedia(SHARE_MEDIA.QZONE);
                        break;
                    case 5:
                        shareToMedia(SHARE_MEDIA.SINA);
                        break;
                }
            }
        }).show();
    }



    private void shareToMedia(SHARE_MEDIA media) {
        // Shares the ShareModel's title, link, text and icon image to the chosen platform, with
        // results going to umShareListener.
        new ShareAction(this).setPlatform(media).withTitle(shareModel.getTitle()).withTargetUrl(shareModel.getUrl())
                .withText(shareModel.getMsg()).withMedia(new UMImage(this, shareModel.getUrlResuose())).setCallback(umShareListener).share();
    }

    /**
     * Success and cancel show a toast; errors are only logged, and only when a Throwable is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(UserSettingActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(UserSettingActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK receives this result first, so its callbacks to umShareListener fire after
        // a platform's app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
