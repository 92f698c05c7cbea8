/*
 * Changes the payment password in two server steps: getValidate checks the old PIN, and only a
 * reply without "code" sends the new one through setPinNumber. The activity itself watches all
 * three fields and enables submit when none is empty. On click, the new PIN and its confirmation
 * must match after trimming, must pass BasicTool.isNomber0, and must be six characters long, or no
 * request is made. A successful setPinNumber reply, again marked by a missing "code", closes the
 * activity.
 */
package com.dravodex.bang.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式：修改支付密码
 */
public class AmendPayPswActivity extends BaseActivity implements TextWatcher {

    private EditText edtOldPsw;
    private EditText edtNewPsw;
    private EditText edtAgainPsw;

    private TextView tvSubmit;

    private boolean isCanSubmit;

    /**
     * Request tags passed to HUDCallBack; onSuccess compares what against them to choose the step.
     */
    private final int VERIFYOLDPSW = 1;// 验证 用户输入的旧密码是否正确
    private final int SETTINGNEWPSW = 2;// 请求服务器 实现设置新密码

    @Override
    public void setContent() {
        setContentView(R.layout.activity_amend_pay_psw);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("修改支付密码");
        tvBack.setText("支付管理");
    }

    @Override
    public void initView() {
        edtOldPsw = (EditText) findViewById(R.id.tv_amend_pay_old_psw);
        edtNewPsw = (EditText) findViewById(R.id.tv_amend_pay_new_psw);
        edtAgainPsw = (EditText) findViewById(R.id.tv_amend_pay_affirm_paw);

        tvSubmit = (TextView) findViewById(R.id.tv_user_submit);
    }

    @Override
    public void setListen() {
        edtOldPsw.addTextChangedListener(this);// 监听 旧密码输入栏的输入改变
        edtNewPsw.addTextChangedListener(this);// 监听 新密码输入框输入改变
        edtAgainPsw.addTextChangedListener(this);// 监听 再次确认新密码 输入框输入改变

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanSubmit) {
                    String newStr = edtNewPsw.getText().toString().trim();//  输入的第一次新密码
                    String newStrAgain = edtAgainPsw.getText().toString().trim();// 再次输入新密码
                    // Both strings are already trimmed, so spaces around either value do not cause
                    // a mismatch.
                    if (!newStr.trim().equals(newStrAgain)) {
                        T.showShort(AmendPayPswActivity.this, "两次输入密码不一致!");
                    } else if (BasicTool.isNomber0(newStr) || BasicTool.isNomber0(newStrAgain) || newStrAgain.length() != 6) {
                        T.showShort(AmendPayPswActivity.this, "密码是由6位纯数字组成的!");
                    } else {
                        // Submitting starts with verification; the new PIN is sent only from that
                        // step's success branch.
                        httpPost(VERIFYOLDPSW, getString(R.string.submit_tip));//  验证旧密码是否正确
                    }
                } else {
                    T.showShort(AmendPayPswActivity.this, "请输入密码!");
                }
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject json = null;
        if (tag == VERIFYOLDPSW) {// 验证旧密码
            try {
                json = new JSONObject();
                json.put("apikey", BasicTool.getApikey());
                json.put("action", "getValidate");
                json.put("userid", SPUtil.get(this, "mid", ""));//  会员ID
                String psw = String.valueOf(edtOldPsw.getText());// 用户输入的原始密码
                // The suffix is appended before trim, so only leading whitespace of the typed PIN
                // is removed before hashing with BasicTool.GetMD5Code32.
                psw = BasicTool.GetMD5Code32((psw + "md$").trim());
                json.put("pin", psw);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            if (tag == SETTINGNEWPSW) {// 设置新密码
                try {
                    json = new JSONObject();
                    json.put("apikey", BasicTool.getApikey());
                    json.put("action", "setPinNumber");
                    json.put("userid", SPUtil.get(this, "mid", ""));//  会员ID
                    // The new PIN is sent as trimmed plain text, while the old PIN above is sent
                    // as a hash.
                    json.put("pin", String.valueOf(edtNewPsw.getText()).trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // json stays null if tag matches neither constant; only VERIFYOLDPSW and SETTINGNEWPSW are
        // passed here.
        OkHttpHelper.getInstance().post(this, json, new HUDCallBack<JSONObject>(this, tag, msg) {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject, int what) {
                if (what == VERIFYOLDPSW) {
                    try {
                        String code = jsonObject.getString("code");
                        // A code of "0" means the old PIN was rejected; any other code shows
                        // nothing and stops the chain.
                        if (code.equals("0")) {
                            T.showShort(AmendPayPswActivity.this, "您输入的旧密码不正确!");
                        }
                    } catch (JSONException e) {//  没有返回code，表示验证成功
                        // Verification passed, so the second step is chained with an empty message
                        // string.
                        httpPost(SETTINGNEWPSW, "");
                    }
                } else {
                    if (what == SETTINGNEWPSW) {// 设置新密码，修改支付密码成功
                        try {
                            String code = jsonObject.getString("code");
                            // A code of "0" reports failure and keeps the page open for another
                            // try.
                            if (code.equals("0")) {
                                T.showShort(AmendPayPswActivity.this, "支付密码修改失败!");
                            }
                        } catch (JSONException e) {//  没有返回code，修改密码成功
                            // A missing "code" is read as success, and the page is closed.
                            T.showShort(AmendPayPswActivity.this, "支付密码修改成功!");
                            finish();
                        }
                    }
                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by all three fields, so any edit refreshes the button state.
        isSubmit();
    }

    /**
     * 监听多个文本改变，用来判断是否 提交按钮是否可以使用
     */
    private void isSubmit() {
        // Only emptiness is checked here; the match, isNomber0 and length rules are applied on
        // click.
        if (BasicTool.isNotEmpty(String.valueOf(edtOldPsw.getText())) && BasicTool.isNotEmpty(String.valueOf(edtNewPsw.getText())) && BasicTool.isNotEmpty(String.valueOf(edtAgainPsw.getText()))) {
            isCanSubmit = true;
            tvSubmit.setBackgroundResource(R.drawable.yellow_circular_bead_text);
        } else {
            isCanSubmit = false;
            tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
        }
    }
}
