/*
 * Collects a user name and a password entered twice, validates them on the device, then registers
 * in two requests. The first is a getuser lookup filtered by the entered name. When that answer's
 * code field is "0", the second is an adduser request that adds the name and password to the JSON
 * model from the intent extra "json". Both requests go through httpPost, told apart by tag, and
 * each callback's onSuccess decides the next step. A non-empty data field in the adduser answer
 * sends the model to LoginActivity as "loginJson" and finishes this screen.
 */
package com.dravodex.bang.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.user.PrivacyClauseActivity;
import com.dravodex.bang.common.cusview.EditTextWithDel;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSetPswActivity extends BaseActivity {
    private EditText tvName;
    private EditTextWithDel edtPaw, edtPaw2;
    private CheckBox cbCan;
    private TextView tvRegister;
    /**
     * Registration model received from the previous screen; adduser adds Password and UserName to
     * it, and the same object is later passed on to LoginActivity.
     */
    private JSONObject json;
    /**
     * Value of the "code" intent extra, sent unchanged as the code parameter of the adduser
     * request.
     */
    private String code;
    private TextView tvShowRegisterRule;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_register_set_psw);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        tvName= (EditText) findViewById(R.id.tv_user_register_name);
        edtPaw= (EditTextWithDel) findViewById(R.id.edt_user_register_psw);
        edtPaw2= (EditTextWithDel) findViewById(R.id.edt_user_register_psw_2);
        cbCan= (CheckBox) findViewById(R.id.cb_is_can_login);
        tvRegister= (TextView) findViewById(R.id.tv_user_login);
        tvShowRegisterRule = (TextView) findViewById(R.id.tv_look_register_rule);
        try {
            // Both extras are read in one try block, so a parse failure of the "json" extra is
            // only printed and code is then never read, staying null.
            json=new JSONObject(getIntent().getStringExtra("json"));
            code=getIntent().getStringExtra("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListen() {
        cbCan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only swaps the button background to show the agreement state; the real gate is
                // the isChecked test in the register click handler.
                if (isChecked) {
                    tvRegister.setBackgroundResource(R.drawable.yellow_circular_bead_text);
                } else {
                    tvRegister.setBackgroundResource(R.drawable.release_line_btn);
                }
            }
        });

        tvShowRegisterRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterSetPswActivity.this, PrivacyClauseActivity.class);
                startActivity(intent);
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each with its own toast:
                // blank name, trimmed name length outside 4..20, either password's trimmed length
                // outside 6..16, password rejected by BasicTool.isNumberAndText, then passwords
                // differing. For example the name "abc" trims to 3 characters and stops at the
                // second check, so no request is sent.
                if (cbCan.isChecked()) {
                    String password = String.valueOf(edtPaw.getText()).trim();
                    String password2 = String.valueOf(edtPaw2.getText()).trim();
                    // The blank test gets the untrimmed text, while the length test that follows
                    // trims first.
                    if (!BasicTool.isNotEmpty(tvName.getText().toString()))
                        T.showShort(RegisterSetPswActivity.this, "用户名不能为空格或为空!");
                    else if (tvName.getText().toString().trim().length() < 4
                            || tvName.getText().toString().trim().length() > 20)
                        T.showShort(RegisterSetPswActivity.this, "用户名为4-20个字符!");
                    else if (password.length() < 6 || password.length() > 16)
                        T.showShort(RegisterSetPswActivity.this, "输入密码长度为6-16位!");
                    else if (password2.length() < 6 || password2.length() > 16)
                        T.showShort(RegisterSetPswActivity.this, "输入密码长度为6-16位!");
                    else if (!BasicTool.isNumberAndText(password))
                        T.showShort(RegisterSetPswActivity.this, "密码是由字母和数字组成的6-16个字符!");
                    else if (!password.equals(password2))
                        T.showShort(RegisterSetPswActivity.this, "两次密码输入不一致!");
                    else
                        httpPost(-1, getString(R.string.submit_tip));
                } else {
                    T.showShort(RegisterSetPswActivity.this, "请勾选服务于协议!");
                }
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms;
        try {
            // Tag 1 is the adduser step, reached only from the lookup's success callback; any
            // other tag, such as the -1 sent by the register button, builds the getuser lookup.
            if (tag == 1) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "adduser");
                parms.put("code", code);
                // The password comes from edtPaw2; after validation it holds the same trimmed text
                // as edtPaw.
                json.put("Password",edtPaw2.getText().toString().trim());
                json.put("UserName",tvName.getText().toString().trim());
                // The model is sent as a JSON string inside the parameters, not as a nested
                // object.
                parms.put("model", json.toString());
            } else {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getuser");
                // quotes are doubled so the user name cannot break out of the literal
                parms.put("where", "username='" + tvName.getText().toString().trim().replace("'", "''") + "'");
            }
            OkHttpHelper.getInstance().post(
                    this,
                    parms,
                    new HUDCallBack<JSONObject>(this, tag, msg) {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onSuccess(Response response,
                                              JSONObject jsonObject, int tag) {
                            // The tag handed back here is the one given to the HUDCallBack
                            // constructor, which separates the two registration steps.
                            if (tag == 1) {
                                try {
                                    // Registration counts as done only when data is non-empty; an
                                    // empty data value shows nothing and keeps the screen open,
                                    // while a missing data key shows the failure toast.
                                    if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
                                        T.showShort(RegisterSetPswActivity.this, "注册成功!");
                                        Intent intent = new Intent(RegisterSetPswActivity.this, LoginActivity.class);
                                        intent.putExtra("loginJson", RegisterSetPswActivity.this.json.toString());
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    T.showShort(RegisterSetPswActivity.this, "注册失败!");
                                }
                            } else {
                                try {
                                    // Only a code of "0" moves on to adduser, with an empty HUD
                                    // message; any other code ends the flow without a message, and
                                    // a missing code key shows the name-taken toast.
                                    if ("0".equals(jsonObject.getString("code"))) {
                                        RegisterSetPswActivity.this.httpPost(1, "");
                                    }
                                } catch (JSONException e) {
                                    T.showShort(RegisterSetPswActivity.this, "用户名已被注册!");
                                }
                            }
                        }

                        @Override
                        public void onError(Response response, int responseCode,
                                            Exception e) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
