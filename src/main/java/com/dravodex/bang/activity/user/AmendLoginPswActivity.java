/*
 * Changes the login password after checks on the device and then signs the user in again. The
 * activity is the TextWatcher for all three fields and enables submit once every field has text. A
 * click checks the new password with BasicTool.isNumberAndText, checks that the confirmation
 * matches, and compares a hash of the typed old password with the hash stored under "md5Psw". Only
 * then is setuser sent. A reply with no "code" and a "data" of "success" opens LoginActivity with
 * the phone and the new password, then finishes.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.login.LoginActivity;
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
 * 用来 修改登录密码的 类
 */
public class AmendLoginPswActivity extends BaseActivity implements TextWatcher {

    private EditText edtOldPsw;
    private EditText edtNewPsw;
    private EditText edtAgainPsw;

    private TextView tvSubmit;

    /**
     * Defaults to false, so clicks are refused until isSubmit sees all three fields filled.
     */
    private boolean isCanSubmit;
    private final int SETTINGNEWPSW = 2;// 修改登录密码

    @Override
    public void setContent() {
        setContentView(R.layout.activity_amend_login_psw);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("修改密码");
        tvBack.setText("返回");
    }

    @Override
    public void initView() {
        edtOldPsw = (EditText) findViewById(R.id.tv_amend_pay_old_psw);
        edtNewPsw = (EditText) findViewById(R.id.tv_amend_pay_new_psw);
        edtAgainPsw = (EditText) findViewById(R.id.tv_amend_pay_affirm_psw);

        tvSubmit = (TextView) findViewById(R.id.tv_user_submit);

    }

    @Override
    public void setListen() {
        edtOldPsw.addTextChangedListener(this);// 设置各个输入框的 文字监听
        edtNewPsw.addTextChangedListener(this);
        edtAgainPsw.addTextChangedListener(this);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanSubmit) {
                    // The stored hash comes from SPUtil under "md5Psw"; the comparison below
                    // succeeds only if it was built from the same concatenation and hash.
                    String savePsw = String.valueOf(SPUtil.get(AmendLoginPswActivity.this, "md5Psw", ""));
                    savePsw = savePsw.trim();// 当前用户登录的原始密码
                    // The typed old password has a fixed suffix appended before hashing with
                    // BasicTool.GetMD5Code32; trimming the literal leaves it unchanged.
                    String inputPsw = BasicTool.GetMD5Code32(edtOldPsw.getText() + "md$".trim());// 当前用户输入的 旧密码
                    // Checks run in order: new-password format, then match, then old password; the
                    // first failure shows its message and no request is sent.
                    if (!BasicTool.isNumberAndText(edtNewPsw.getText().toString())) {
                        T.showShort(AmendLoginPswActivity.this, "密码是由字母和数字组成的6-16个字符!");
                    } else if (!String.valueOf(edtNewPsw.getText()).equals(String.valueOf(edtAgainPsw.getText()))) {
                        T.showShort(AmendLoginPswActivity.this, "两次密码输入不一致!");
                    } else if (savePsw.equals(inputPsw)) {
                        httpPost(SETTINGNEWPSW, getString(R.string.submit_tip));
                    } else {
                        T.showShort(AmendLoginPswActivity.this, "旧密码不正确!");
                    }
                } else {
                    T.showShort(AmendLoginPswActivity.this, "请按要求正确输入!");
                }
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject json = null;
        if (tag == SETTINGNEWPSW) {
            try {
                json = new JSONObject();
                json.put("apikey", BasicTool.getApikey());
                json.put("action", "setuser");
                JSONObject subJson = new JSONObject();
                subJson.put("Id", SPUtil.get(this, "mid", ""));
                // Sends the confirmation field's text as typed, untrimmed and unhashed; the
                // equality check on click makes it equal to the new-password field.
                subJson.put("Password", String.valueOf(edtAgainPsw.getText()));
                json.put("model", subJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        OkHttpHelper.getInstance().post(this, json, new HUDCallBack<JSONObject>(this, tag, msg) {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Response response, JSONObject jsonObject, int what) {
                if (what == SETTINGNEWPSW) {// 修改登录密码
                    try {
                        String code = jsonObject.getString("code");
                        // A code of "0" reports failure; a present code with any other value shows
                        // nothing.
                        if (code.equals("0")) {
                            T.showShort(AmendLoginPswActivity.this, "登录密码修改失败!");
                        }
                    } catch (JSONException e) {// 当 jsonObject 对象 中没有code 字段且 data 为 success 时，执行修改登录密码成功
                        // The catch path runs only when "code" is missing, and it still needs
                        // "data" to be "success" before it reports success.
                        if (!"success".equals(jsonObject.optString("data"))) {
                            T.showShort(AmendLoginPswActivity.this, "登录密码修改失败!");
                            return;
                        }
                        T.showShort(AmendLoginPswActivity.this, "登录密码修改成功!");
                        // 返回登录界面，重新 登录
                        try {
                            Intent it = new Intent(AmendLoginPswActivity.this, LoginActivity.class);
                            JSONObject json = new JSONObject();
                            // loginJson carries the phone read from SPUtil under "userPhone" and
                            // the plain new password, so LoginActivity gets the new credentials.
                            json.put("Phone", SPUtil.get(AmendLoginPswActivity.this, "userPhone", ""));
                            json.put("Password", String.valueOf(edtAgainPsw.getText()));
                            it.putExtra("loginJson", json.toString());
                            it.putExtra("type", "finishAll");//  标记返回到登录界面
                            startActivity(it);
                            finish();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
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
        // Registered on all three fields, so an edit in any of them reruns the button check.
        isSubmit();
    }

    /**
     * 根据各输入框是否为空，判断提交按钮是否可用
     */
    private void isSubmit() {
        // Tests only that each field is non-empty; format, match and old-password checks happen on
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
