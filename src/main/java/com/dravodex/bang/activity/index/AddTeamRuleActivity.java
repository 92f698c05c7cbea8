/*
 * Shows the group-buying rules screen under a title bar whose background turns solid once the
 * scroll offset is nonzero. Tapping either of two phone-number views opens a confirmation dialog;
 * confirming opens the dialer prefilled with that view's text. Sharing goes through ShareDialog,
 * whose choices 1 to 5 each map to a social platform. A single listener reports every share result
 * as a toast.
 */
package com.dravodex.bang.activity.index;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.dialog.ShareDialog;
import com.dravodex.bang.common.listener.ScrollViewListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;

public class AddTeamRuleActivity extends BaseActivity implements ScrollViewListener, View.OnClickListener {
    private ImageView ivShare;
    private TextView tvTitle;
    private RelativeLayout rlTitle;
    private TextView tvMoblePhone;
    private TextView tvPhone;
    /**
     * Holds the number from the last tap; it is read back both in the dialog message and when the
     * dialer starts.
     */
    private WeakReference<String> phone;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_add_team_rule);
    }

    @Override
    public void initTitle() {
        ivShare = (ImageView) findViewById(R.id.iv_share);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        rlTitle = (RelativeLayout) findViewById(R.id.ly_title);
        // The share icon starts hidden, though setListen still wires its click.
        ivShare.setVisibility(View.GONE);
        tvTitle.setText("拼团玩法");
    }

    @Override
    public void initView() {
        tvMoblePhone = (TextView) findViewById(R.id.tv_add_team_rule_call_phone);
        tvPhone = (TextView) findViewById(R.id.tv_add_team_rule_call_host_phone);
    }

    @Override
    public void setListen() {
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareDialog();
            }
        });
        tvMoblePhone.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
    }

    @Override
    public void httpPost(int type, String content) {

    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Any nonzero vertical offset gives the title bar the status colour; only y == 0 makes it
        // transparent again.
        if (y != 0) {
            rlTitle.setBackgroundResource(R.color.status_view);
        } else {
            rlTitle.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * 分享跳转方式
     */
    private void openShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this, new ShareDialog.onClickback() {
            @Override
            public void onShare(int statues) {
                // Choices 1 to 5 map to WeChat, WeChat Moments, QQ, Qzone and Sina Weibo; any
                // other value does nothing.
                switch (statues) {
                    case 1:
                        shareToMedia(SHARE_MEDIA.WEIXIN);
                        break;
                    case 2:
                        shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 3:
                        shareToMedia(SHARE_MEDIA.QQ);
                        break;
                    case 4:
                        shareToMedia(SHARE_MEDIA.QZONE);
                        break;
                    case 5:
                        shareToMedia(SHARE_MEDIA.SINA);
                        break;
                }
            }
        });
        shareDialog.show();
    }

    private void shareToMedia(SHARE_MEDIA shareMedia) {
        // Builds one share with a fixed title, target page, text and app icon image, and sends its
        // outcome to umShareListener.
        new ShareAction(this).setPlatform(shareMedia)
                .withTitle("示例应用-让旅行变得更轻松!")
                .withTargetUrl("http://www.baidu.com")
                .withText("示例企业")
                .withMedia(new UMImage(this, R.mipmap.icon))
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Every share call uses this listener; each outcome shows a toast that names the platform.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(AddTeamRuleActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AddTeamRuleActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The throwable may be null, so its message is logged only when present.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AddTeamRuleActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onClick(View v) {
        // Compares view ids so that the number comes from whichever of the two views was tapped.
        if (v.getId() == tvMoblePhone.getId()) {
            phone = new WeakReference<>(tvMoblePhone.getText().toString());
        } else if (v.getId() == tvPhone.getId()) {
            phone = new WeakReference<>(tvPhone.getText().toString());
        }
        new AlertDialog(this).builder().setTitle("温馨提示!")
                .setMsg("拨打电话:" + phone.get()).setPositiveButton("拨打", new AlertDialog.OnClickListenerAlertDialog() {
            @Override
            public void onClick(View v, Dialog dialog) {
                // ACTION_DIAL only prefills the dialer, so no call is placed until the user starts
                // it there.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone.get());
                intent.setData(data);
                // Checks that some app can handle the intent; without a match, startActivity would
                // throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }
}
