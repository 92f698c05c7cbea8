/*
 * Account security screen that shows the bound phone and email and opens the screens that change
 * them. Values come from SPUtil in onResume, not onCreate, so a phone or email saved by another
 * screen (such as "userPhone" from SetPhoneNoneActivity) shows up on return. Each of the three
 * public View methods starts one edit activity.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.SPUtil;

/**
 * 设置之后的 账户安全 界面
 */
public class SettingSafelyActivity extends BaseActivity {

    private TextView tvPhone;
    private TextView tvEmail;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_account_safely);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("账户安全");
        tvBack.setText("设置");
    }

    @Override
    public void initView() {
        tvPhone = (TextView) findViewById(R.id.tv_user_phone);
        tvEmail = (TextView) findViewById(R.id.tv_user_email);
    }

    @Override
    public void setListen() { }

    @Override
    public void httpPost(int tag, String msg) { }

    @Override
    protected void onResume() {
        super.onResume();
        // String concatenation turns whatever SPUtil returns into text; a null result would become
        // the text "null" and count as non-empty.
        String phone = ""+ SPUtil.get(this,"userPhone","");
        if (BasicTool.isNotEmpty(phone)) {
            // Shown masked through BasicTool.getEncryptionMobile. An empty value shows the bind
            // prompt instead.
            tvPhone.setText(BasicTool.getEncryptionMobile(phone));
        }else {
            tvPhone.setText("立即绑定");
        }
        String email = ""+SPUtil.get(this, "Email", "");
        if (BasicTool.isNotEmpty(email)) {
            tvEmail.setText(email);
        }else {
            tvEmail.setText("立即绑定");
        }
    }

    /**
     * 修改手机号
     * @param view
     */
    public void amendPhone(View view){
        Intent intent = new Intent(this,UserChangePhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 修改邮箱
     * @param view
     */
    public void amendEmail(View view){
        String email = ""+SPUtil.get(this, "Email", "");
        Intent intent = new Intent(this, UserAmendEmailActivity.class);
        if (BasicTool.isNotEmpty(email)) {
            // "isOne" tells UserAmendEmailActivity whether an email already exists: "no" when one
            // is stored, "yes" when none is.
            intent.putExtra("isOne", "no");
        }else {
            intent.putExtra("isOne", "yes");
        }
        startActivity(intent);

    }

    /**
     * 修改登录密码
     * @param view
     */
    public void amendPassWord(View view){
        Intent intent = new Intent(this,AmendLoginPswActivity.class);
        startActivity(intent);
    }

}
