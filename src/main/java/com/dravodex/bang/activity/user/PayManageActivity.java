/*
 * Payment management menu with two entries, one to change the payment password and one for a
 * forgotten payment password, each opening its own activity from onClick; the screen sends no
 * request, so httpPost is left empty.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;

/**
 * 支付管理界面
 */
public class PayManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up in initView and given listeners in setListen, so setListen depends on initView
     * having run first.
     */
    private TextView tvAmendPsw, tvForgetPsw;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_pay_manage);
    }

    @Override
    public void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_name);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        title.setText("支付管理");
        cancel.setText("返回");
    }

    @Override
    public void initView() {
        tvAmendPsw = (TextView) findViewById(R.id.tv_to_amend_password);
        tvForgetPsw = (TextView) findViewById(R.id.tv_to_forget_password);
    }

    @Override
    public void setListen() {
        tvAmendPsw.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
    }

    @Override
    public void httpPost(int tag, String msg) {

    }

    @Override
    public void onClick(View v) {
        // Guards against a null view before reading its id; any id not listed falls through the
        // switch and does nothing.
        if (v != null){
            switch (v.getId()){
                case R.id.tv_to_amend_password://修改支付密码
                    Intent intent = new Intent(this,AmendPayPswActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_to_forget_password://忘记支付密码
                    Intent inte = new Intent(this, ForgotPayPswActivity.class);
                    startActivity(inte);
                    break;
            }
        }
    }
}
