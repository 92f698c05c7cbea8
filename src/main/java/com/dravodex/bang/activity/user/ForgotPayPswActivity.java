/*
 * Runs the phone check that comes before resetting a forgotten payment password. The user picks an
 * area code (shown as +86 until CountryCodeActivity returns another), enters a phone number and
 * taps to request an SMS code; httpPost sends this as tag GETPHONECODE (sendcode). The user then
 * enters the code and taps next, which sends tag VERIFYPHONECODE (verifycode). The click handlers
 * copy the field text into userPhone and userCode, and httpPost reads those fields to build each
 * request. The verify response handler holds the step that opens ResetPayPswActivity and closes
 * this screen, while the TextWatcher on both inputs restyles the next button.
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
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.TimeCount;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPayPswActivity extends BaseActivity implements TextWatcher {
    private TextView tvCountryChoose;
    private TextView tvCountryCode;
    private TextView tvGetUserCode;
    private EditText edtUserPhone;
    private EditText edtPhoneCode;
    private TextView tvUserNext;
    /**
     * Copied from the phone field in each click handler before httpPost runs, because httpPost
     * reads this field rather than the EditText.
     */
    private String userPhone;
    private String userCode;

    /**
     * Request tags. Each is passed to HUDCallBack and checked again in onSuccess to pick the
     * response branch.
     */
    private final int GETPHONECODE = 1;
    private final int VERIFYPHONECODE = 2;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_forgot_pay_psw2);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("忘记支付密码");
        tvBack.setText("支付管理");
    }

    @Override
    public void initView() {
        tvCountryChoose = (TextView) findViewById(R.id.tv_choose_country_code);
        tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
        edtUserPhone = (EditText) findViewById(R.id.edt_input_user_phone);
        edtPhoneCode = (EditText) findViewById(R.id.edt_phone_code);
        tvGetUserCode = (TextView) findViewById(R.id.tv_get_phone_code);
        tvUserNext = (TextView) findViewById(R.id.tv_user_next);

        tvCountryChoose.setText("国家/地区   中国");
        // The area code shown here is the one sendcode sends, until onActivityResult replaces it.
        tvCountryCode.setText("+86");
    }

    @Override
    public void setListen() {
        tvCountryChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toCountryCode = new Intent(ForgotPayPswActivity.this, CountryCodeActivity.class);
                startActivityForResult(toCountryCode, UserCode.RETURNCOUNTYREQ);
            }
        });
        tvUserNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPhone = String.valueOf(edtUserPhone.getText());
                userCode = String.valueOf(edtPhoneCode.getText());
                // The checks run in order and stop at the first failure: empty phone, then a bad
                // format on the trimmed phone, then an empty trimmed code. Only when all three
                // pass is verification sent.
                if (!BasicTool.isNotEmpty(userPhone)) {
                    T.showShort(ForgotPayPswActivity.this, "手机号码为空!");
                } else if (!BasicTool.isCellphone(userPhone.trim())) {
                    T.showShort(ForgotPayPswActivity.this, "手机号码格式错误!");
                } else if (!BasicTool.isNotEmpty(userCode.trim())) {
                    T.showShort(ForgotPayPswActivity.this, "手机验证码为空!");
                } else {
                    httpPost(VERIFYPHONECODE, getString(R.string.submit_tip));
                }
            }
        });
        tvGetUserCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPhone = String.valueOf(edtUserPhone.getText());
                if (!BasicTool.isNotEmpty(userPhone)) {
                    T.showShort(ForgotPayPswActivity.this, "手机号码为空!");
                } else if (!BasicTool.isCellphone(String.valueOf(edtUserPhone.getText()))) {
                    T.showShort(ForgotPayPswActivity.this, "手机号码格式错误!");
                } else {
                    // The sendcode request reads userPhone, which was set just above.
                    httpPost(GETPHONECODE, getString(R.string.getting_tip));
                }
            }
        });
        edtUserPhone.addTextChangedListener(this);
        edtPhoneCode.addTextChangedListener(this);
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            if (tag == GETPHONECODE) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "sendcode");
                // sendcode carries the area code shown on screen; verifycode below sends only the
                // phone and the code.
                parms.put("Phone", userPhone.trim());
                parms.put("AreaCode", String.valueOf(tvCountryCode.getText()).trim());
            } else {
                if (tag == VERIFYPHONECODE) {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "verifycode");
                    parms.put("phone", userPhone.trim());
                    parms.put("code", userCode.trim());
                }
            }

            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject result, int tag) {
                    // The tag passed to this callback decides which response is being handled.
                    if (tag == GETPHONECODE) {
                        try {
                            if (result.getString("code").equals("0")) {
                                T.showShort(ForgotPayPswActivity.this, "短信验证码发送失败!");
                            }
                        } catch (JSONException e) {
                            // 60000 ms with 1000 ms ticks runs a 60-second countdown on the
                            // get-code button, and setClickable(false) blocks further code
                            // requests while it runs.
                            TimeCount time = new TimeCount(ForgotPayPswActivity.this, 60000, 1000, tvGetUserCode);
                            time.start();
                            tvGetUserCode.setClickable(false);
                            T.showShort(ForgotPayPswActivity.this, "短信验证码发送成功!");
                        }
                    } else {
                        try {
                            if (tag == VERIFYPHONECODE) {
                                if (result.getString("code").equals("0")) {
                                    T.showShort(ForgotPayPswActivity.this, "验证失败!");
                                }
                            }
                        } catch (JSONException e) {
                            // Calling finish() after starting the reset screen removes this screen
                            // from the back stack.
                            Intent toSetNewPsw = new Intent(ForgotPayPswActivity.this, ResetPayPswActivity.class);
                            startActivity(toSetNewPsw);
                            finish();
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data check skips a cancelled picker. Only RETURNCOUNTYRES updates both the shown
        // country name and the code that sendcode sends.
        if (requestCode == UserCode.RETURNCOUNTYREQ && data != null) {
            if (resultCode == UserCode.RETURNCOUNTYRES) {
                tvCountryChoose.setText("国家/地区   " + data.getStringExtra("name"));
                tvCountryCode.setText(data.getStringExtra("code"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Called after every edit to either field, so the button style follows the current
        // contents.
        isSubmit();
    }

    /**
     * Only restyles tvUserNext: the yellow_circular_bead_text background when both fields pass
     * isNotEmpty, and release_line_btn otherwise. It never blocks clicks; the next handler runs
     * its own validation.
     */
    private void isSubmit() {
        if (BasicTool.isNotEmpty(String.valueOf(edtUserPhone.getText()))
                && BasicTool.isNotEmpty(String.valueOf(edtPhoneCode.getText()))) {
            tvUserNext.setBackgroundResource(R.drawable.yellow_circular_bead_text);
        } else {
            tvUserNext.setBackgroundResource(R.drawable.release_line_btn);
        }
    }
}
