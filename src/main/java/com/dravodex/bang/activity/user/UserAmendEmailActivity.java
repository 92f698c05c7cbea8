/*
 * Verifies and then changes the account email, or binds one for the first time, through a
 * step-driven chain of server requests. The "isOne" extra picks the mode: a change starts at step
 * 1, where a code sent to the stored email must be verified before the screen switches to the
 * new-address section and step 2; a first binding starts at step 2. In step 2 the new address is
 * checked with "existuser", a code is sent to it and verified, and only then is "setuser" posted,
 * the stored email updated and the screen closed. The click listeners fill userEmail and userCode,
 * and httpPost builds each request and chains the next one from its success callback.
 */
package com.dravodex.bang.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.TimeCount;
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
 * Flow state lives in step, userEmail and userCode: listeners set them just before each httpPost,
 * and the callbacks read the fields again when replies arrive rather than copies taken at send
 * time.
 */
public class UserAmendEmailActivity extends BaseActivity {


    private EditText edtUserEmail, edtEmailCode, edtNewCode;
    private TextView tvGetUserCode, tvUserEmail, tvSubmit,tvGetNewCode;
    private LinearLayout lyOldEmail, lyNewEmail;

    private String userEmail, userCode;
    /**
     * "yes" from the intent means a first binding; any other value, including a missing extra,
     * means a change.
     */
    private String isOne;
    /**
     * Request tags passed to httpPost and handed back to onSuccess as msgTag, which selects how
     * each reply is handled.
     */
    private final int GETEMAILCODE = 1;
    private final int VERIFYEMAILCODE = 2;
    private final int AMENDEMAIL = 3;
    private final int ISHAVEEMAIL = 4;
    private int step = 1;//1：校验旧邮箱；2：绑定新邮箱（首次绑定直接从2开始）

    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_amend_email);
        // initTitle and initView both branch on the isOne value read here.
        isOne = getIntent().getStringExtra("isOne");
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        if ("yes".equals(isOne)) {
            // The step set here decides which request the get-code and submit buttons send.
            step = 2;
            tvTitle.setText("首次绑定邮箱");
        } else {
            step = 1;
            tvTitle.setText("更换绑定邮箱");
        }
        tvBack.setText("账户安全");
    }

    @Override
    public void initView() {
        edtUserEmail = (EditText) findViewById(R.id.edt_input_user_phone);
        edtEmailCode = (EditText) findViewById(R.id.edt_phone_code);
        tvGetUserCode = (TextView) findViewById(R.id.tv_get_phone_code);
        tvUserEmail = (TextView) findViewById(R.id.tv_user_change_phone);
        tvSubmit = (TextView) findViewById(R.id.tv_user_submit);
        lyOldEmail = (LinearLayout) findViewById(R.id.ly_check_old_phone);    //检验旧邮箱等一系列操作
        lyNewEmail = (LinearLayout) findViewById(R.id.ly_check_new_phone);//检验新邮箱一系列操作
        edtNewCode = (EditText) findViewById(R.id.edt_new_phone_code);
        tvGetNewCode = (TextView) findViewById(R.id.tv_get_new_phone_code);
        // When changing, the field is prefilled with the stored email; step 1 sends its code to and
        // checks the stored address, whatever the field holds.
        if (!"yes".equals(isOne)) {
            tvUserEmail.setText("" + SPUtil.get(this, "Email", ""));
            edtUserEmail.setText("" + SPUtil.get(this, "Email", ""));
        }
    }

    @Override
    public void setListen() {
        tvGetUserCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userEmail = String.valueOf(edtUserEmail.getText());
                if (!BasicTool.isNotEmpty(userEmail)) {
                    T.showShort(UserAmendEmailActivity.this, "邮箱号码为空!");
                    return;
                } else if (!BasicTool.isEmail(String.valueOf(edtUserEmail.getText()))) {
                    T.showShort(UserAmendEmailActivity.this, "邮箱号码格式错误!");
                    return;
                }
                // The current address (step 1) gets its code straight away; a new one (a first
                // binding) starts with an "existuser" check and gets the code from that reply.
                if (step == 1) {
                    userEmail = String.valueOf(SPUtil.get(UserAmendEmailActivity.this, "Email", ""));
                    httpPost(GETEMAILCODE, getString(R.string.getting_tip));
                } else {
                    httpPost(ISHAVEEMAIL, "");
                }
            }
        });
        tvGetNewCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userEmail = String.valueOf(edtUserEmail.getText());
                if (!BasicTool.isNotEmpty(userEmail)) {
                    T.showShort(UserAmendEmailActivity.this, "邮箱号码为空!");
                    return;
                } else if (!BasicTool.isEmail(String.valueOf(edtUserEmail.getText()))) {
                    T.showShort(UserAmendEmailActivity.this, "邮箱号码格式错误!");
                    return;
                }
                // This reads the same edtUserEmail field, which is cleared for the new address
                // once the old one is verified.
                httpPost(ISHAVEEMAIL, "");
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 1 verifies the code typed into edtEmailCode against the stored address; a
                // verified reply moves the screen to step 2.
                if (step == 1) {//检查旧邮箱
                    userEmail = String.valueOf(SPUtil.get(UserAmendEmailActivity.this, "Email", ""));
                    userCode = String.valueOf(edtEmailCode.getText());
                    httpPost(VERIFYEMAILCODE, getString(R.string.submit_tip));
                } else {//绑定新邮箱
                    userEmail = String.valueOf(edtUserEmail.getText());
                    // A first binding never hides the first section, so its code comes from
                    // edtEmailCode; a change uses the second section's field.
                    if ("yes".equals(isOne)) {
                        userCode = String.valueOf(edtEmailCode.getText());
                    } else {
                        userCode = String.valueOf(edtNewCode.getText());
                    }
                    // Both values are read before checking, so a blank email is reported before a
                    // blank code.
                    if (!BasicTool.isNotEmpty(userEmail)) {
                        T.showShort(UserAmendEmailActivity.this, "邮箱号码为空!");
                        return;
                    } else if (!BasicTool.isEmail(userEmail.trim())) {
                        T.showShort(UserAmendEmailActivity.this, "邮箱号码格式错误!");
                        return;
                    } else if (!BasicTool.isNotEmpty(userCode.trim())) {
                        T.showShort(UserAmendEmailActivity.this, "邮箱验证码为空!");
                        return;
                    }
                    httpPost(VERIFYEMAILCODE, getString(R.string.submit_tip));
                }
            }
        });
    }

    @Override
    public void httpPost(final int tag, String msg) {
        JSONObject parms = null;
        try {
            // Every request carries apikey and action, and the other keys depend on the tag;
            // values are trimmed here, so spaces typed around the address or code are not sent.
            if (tag == GETEMAILCODE) {//获取邮箱验证码
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "sendcode");
                parms.put("email", userEmail.trim());
            } else if (tag == VERIFYEMAILCODE) {//校验邮箱验证码
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "verifycode");
                parms.put("email", userEmail.trim());
                parms.put("code", userCode.trim());
            } else if (tag == AMENDEMAIL) {//修改邮箱
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                // setuser takes the model as a JSON string nested inside the request, with the
                // stored "mid" as Id and the new address as Email.
                parms.put("action", "setuser");
                JSONObject model = new JSONObject();
                model.put("Id", SPUtil.get(this, "mid", ""));
                model.put("Email", userEmail.trim());
                parms.put("model", model.toString());
            } else if (tag == ISHAVEEMAIL) {//检查邮箱是否已被绑定
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "existuser");
                // existuser looks the address up under the "username" key.
                parms.put("username", userEmail.trim());
            }
            // HUDCallBack is given the tag and msg; onSuccess then branches on msgTag.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int msgTag) {
                    if (msgTag == GETEMAILCODE) {
                        try {
                            // A reply whose "code" is "0" means the send failed; a reply without
                            // "code" makes getString throw, and the catch block below handles
                            // success. A "code" with any other value shows nothing.
                            if (jsonObject.getString("code").equals("0")) {
                                T.showShort(UserAmendEmailActivity.this, "邮箱验证码发送失败!");
                            }
                        } catch (JSONException e) {
                            // The countdown goes on the button that was pressed: tvGetUserCode in
                            // step 1 and in a first binding, tvGetNewCode for the new address
                            // during a change; setClickable(false) keeps that button from being
                            // pressed again.
                            if (step == 1) {//发送旧邮箱验证码，获取按钮不可按
                                TimeCount time = new TimeCount(UserAmendEmailActivity.this, 60000, 1000, tvGetUserCode);
                                time.start();//开始计时
                                tvGetUserCode.setClickable(false);
                                T.showShort(UserAmendEmailActivity.this, "邮箱验证码发送成功!");
                            } else {//发送新邮箱验证码，对应的获取按钮不可按
                                if ("yes".equals(isOne)) {
                                    TimeCount time = new TimeCount(UserAmendEmailActivity.this, 60000, 1000, tvGetUserCode);
                                    time.start();//开始计时
                                    tvGetUserCode.setClickable(false);
                                } else {
                                    TimeCount time = new TimeCount(UserAmendEmailActivity.this, 60000, 1000, tvGetNewCode);
                                    time.start();//开始计时
                                    tvGetNewCode.setClickable(false);
                                }
                                T.showShort(UserAmendEmailActivity.this, "邮箱验证码发送成功!");
                            }
                        }
                    } else if (msgTag == VERIFYEMAILCODE) {

                        try {
                            // Same reply convention: a "code" of "0" means a wrong code, and a
                            // reply without "code" lands in the catch as a verified one.
                            if (jsonObject.getString("code").equals("0")) {
                                T.showShort(UserAmendEmailActivity.this, "邮箱验证码错误!");
                            }
                        } catch (JSONException e) {
                            T.showShort(UserAmendEmailActivity.this, "邮箱验证码正确!");
                            if (step == 1) {
                                // Verifying the old address swaps the sections and clears
                                // edtUserEmail, so tvGetNewCode and the step-2 submit read the new
                                // address typed there.
                                lyOldEmail.setVisibility(View.GONE);
                                lyNewEmail.setVisibility(View.VISIBLE);
                                tvSubmit.setText("提交");
                                step = 2;
                                edtUserEmail.setFocusable(true);
                                edtUserEmail.setText("");
                                edtUserEmail.setHint("请输入新邮箱号码!");
                            } else {
                                // In step 2 a verified code leads straight to the setuser request,
                                // so the email is changed only after its code checks out.
                                httpPost(AMENDEMAIL, getString(R.string.submit_tip));
                            }


                        }
                    } else if (msgTag == ISHAVEEMAIL) {
                        try {
                            // Here a "code" of "0" means the address is not yet bound and the code
                            // is sent; a reply without "code" means it is already taken.
                            if (jsonObject.getString("code").equals("0")) {
                                httpPost(GETEMAILCODE, getString(R.string.getting_tip));
                            }
                        } catch (JSONException e) {
                            T.showShort(UserAmendEmailActivity.this, "该邮箱已经被绑定过了!");
                        }
                    } else {
                        try {
                            // A missing "data" makes getString throw, and a "data" other than
                            // "success" returns here: either way the change is reported as failed.
                            if (!"success".equals(jsonObject.getString("data"))) {
                                T.showShort(UserAmendEmailActivity.this, "修改失败!");
                                return;
                            }
                            T.showShort(UserAmendEmailActivity.this, "修改成功!");
                            // The stored email is updated only after the server answers "success",
                            // so step 1 of a later change sends its code to the new address.
                            SPUtil.put(UserAmendEmailActivity.this, "Email", userEmail.trim());
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(UserAmendEmailActivity.this, "修改失败!");
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
