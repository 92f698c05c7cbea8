/*
 * Lets a user who has no phone number on the account bind one and set a login password. Tapping
 * "get code" validates the number and sends a sendcode request. Submit validates every field and
 * sends verifycode, and that callback then chains into the setuser request. The userPhone and
 * userCode fields are filled by the click handlers before httpPost reads them. The area code is
 * read from tvCountryCode, which onActivityResult can change. After setuser succeeds, the hashed
 * password and phone are saved to SPUtil and the screen closes.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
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
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 没有手机号的时候界面设置
 */
public class SetPhoneNoneActivity extends BaseActivity {

    private TextView tvCountryChoose;
    private TextView tvCountryCode;
    private EditText edtUserPhone;
    private EditText edtPhoneCode;
    private TextView tvGetUserCode;
    private EditText edtPsw;
    private TextView tvSubmit;

    /**
     * These tags choose which body httpPost builds, and HUDCallBack hands the same value back as
     * flag. Each onSuccess branch therefore answers the request that sent it, so the three values
     * must stay distinct.
     */
    private final int GETPHONECODE = 1;//获取短信验证码
    private final int VERIFYPHONECODE = 2;//校验短信验证码
    private final int AMENPHONE = 3 ;//确认修改手机号码

    /**
     * Set by the click handlers and read later by httpPost and its callback, including the chained
     * setuser request.
     */
    private String userPhone;//手机号码
    private String userCode;//短信验证码

    @Override
    public void setContent() {
        setContentView(R.layout.activity_set_phone_none);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {

        tvCountryChoose = (TextView) findViewById(R.id.tv_choose_country_code);
        tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
        edtUserPhone = (EditText) findViewById(R.id.edt_input_user_phone);
        edtPhoneCode = (EditText) findViewById(R.id.edt_phone_code);
        tvGetUserCode = (TextView) findViewById(R.id.tv_get_phone_code);
        edtPsw = (EditText) findViewById(R.id.edt_new_pass_word);
        tvSubmit = (TextView) findViewById(R.id.tv_user_submit);

        //默认是中国地区的
        tvCountryChoose.setText("国家/地区   中国");
        // Default area code. Both sendcode and setuser read whatever this view shows, so a country
        // picked in onActivityResult is what gets sent.
        tvCountryCode.setText("+86");

    }

    @Override
    public void setListen() {
        /**
         * 选择手机区号
         */
        tvCountryChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPhoneNoneActivity.this,CountryCodeActivity.class);
                // The chosen country comes back through onActivityResult under this same request
                // code.
                startActivityForResult(intent,UserCode.RETURNCOUNTYREQ);
            }
        });
        /**
         * 获取验证码
         */
        tvGetUserCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in the field because httpPost reads userPhone rather than the view.
                userPhone = String.valueOf(edtUserPhone.getText());
                if (!BasicTool.isNotEmpty(userPhone)) {
                    T.showShort(SetPhoneNoneActivity.this, "手机号码为空!");
                    return;
                }
                // The format is checked on the untrimmed text here, while the submit handler trims
                // before checking.
                if (!BasicTool.isCellphone(String.valueOf(edtUserPhone.getText()))) {
                    T.showShort(SetPhoneNoneActivity.this, "手机号码格式错误!");
                    return;
                }
                httpPost(GETPHONECODE,getString(R.string.getting_tip));
            }
        });

        /**
         * 确认提交设置修改
         */
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Submit does not save anything directly. It only sends verifycode, and the
                // setuser request follows from that callback once the code is accepted.
                userPhone = String.valueOf(edtUserPhone.getText());
                userCode = String.valueOf(edtPhoneCode.getText());
                if (!BasicTool.isNotEmpty(userPhone)) {
                    T.showShort(SetPhoneNoneActivity.this, "手机号码为空!");
                    return;
                }
                if (!BasicTool.isCellphone(userPhone.trim())) {
                    T.showShort(SetPhoneNoneActivity.this, "手机号码格式错误!");
                    return;
                }
                if (!BasicTool.isNotEmpty(userCode.trim())) {
                    T.showShort(SetPhoneNoneActivity.this, "手机验证码为空!");
                    return;
                }
                if (!BasicTool.isNotEmpty(edtPsw.getText().toString())) {
                    T.showShort(SetPhoneNoneActivity.this, "登录密码为空!");
                    return;
                }
                // Length counts the untrimmed text: 5 characters is rejected, 6 to 16 passes, 17
                // is rejected.
                if (edtPsw.getText().toString().length()<6||edtPsw.getText().toString().length()>16) {
                    T.showShort(SetPhoneNoneActivity.this, "输入密码长度为6-16位!");
                    return;
                }
                if (!BasicTool.isNumberAndText(edtPsw.getText().toString())){
                    T.showShort(SetPhoneNoneActivity.this, "密码是由字母和数字组成的6-16个字符!");
                    return;
                }
                httpPost(VERIFYPHONECODE,getString(R.string.submit_tip));
            }
        });

    }

    @Override
    public void httpPost(final int tag, String msg) {

        JSONObject parms = null;
        // Each branch returns on JSONException, so no request goes out with a half-built body.
        if (tag == GETPHONECODE) {
            try {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "sendcode");
                // Key casing differs per action ("Phone"/"AreaCode" here, "phone"/"code" for
                // verifycode), so each must be kept exactly as written.
                parms.put("Phone", userPhone.trim());
                parms.put("AreaCode", String.valueOf(tvCountryCode.getText()).trim());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }else {
            try {
                if (tag == VERIFYPHONECODE) {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "verifycode");
                    parms.put("phone", userPhone.trim());
                    parms.put("code", userCode.trim());
                }else {
                    if (tag == AMENPHONE) {
                        parms = new JSONObject();
                        parms.put("apikey", BasicTool.getApikey());
                        parms.put("action", "setuser");

                        JSONObject model = new JSONObject();
                        // The account id stored under "mid" identifies the user. The model is sent
                        // as a JSON string nested inside parms, not as an object.
                        model.put("Id", SPUtil.get(this,"mid",""));
                        model.put("Phone", userPhone.trim());
                        model.put("AreaCode", String.valueOf(tvCountryCode.getText()).trim());
                        model.put("Password", edtPsw.getText());

                        parms.put("model", model.toString());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // The tag passed here comes back as flag in onSuccess, which is how the single callback
        // tells the three requests apart.
        OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {

            @Override
            public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                if (flag == GETPHONECODE) {
                    try {
                        // A code of "0" means the send failed. When the response has no "code"
                        // field, getString throws, and this catch is the path that treats the code
                        // as sent.
                        if (jsonObject.getString("code").equals("0")) {
                            T.showShort(SetPhoneNoneActivity.this, "短信验证码发送失败!");
                        }
                    } catch (JSONException e) {
                        // Starts a TimeCount on the button with 60000 and 1000 (60 steps of 1000)
                        // and disables clicks on it, so no second code can be requested until the
                        // count runs.
                        TimeCount time = new TimeCount(SetPhoneNoneActivity.this, 60000, 1000,tvGetUserCode);
                        time.start();
                        tvGetUserCode.setClickable(false);
                        T.showShort(SetPhoneNoneActivity.this, "短信验证码发送成功!");
                    }
                }else {
                    if (flag == VERIFYPHONECODE) {
                        try {
                            if (jsonObject.getString("code").equals("0")) {
                                T.showShort(SetPhoneNoneActivity.this, "手机验证码错误!");
                            }
                        } catch (JSONException e) {
                            // The missing "code" field counts as a passed check, so this
                            // immediately sends the setuser request with the same progress text.
                            httpPost(AMENPHONE,getString(R.string.submit_tip));
                        }
                    }else {
                        try {
                            // setuser reports success only when "data" equals "success". A missing
                            // "data" field throws and is shown as a failure below.
                            if (!"success".equals(jsonObject.getString("data"))) {
                                T.showShort(SetPhoneNoneActivity.this, "设置失败!");
                                return;
                            }
                            T.showShort(SetPhoneNoneActivity.this, "设置成功!");
                            // Saves the MD5 of the password text plus a fixed suffix under
                            // "md5Psw", and the phone under "userPhone". SettingSafelyActivity
                            // reads "userPhone" in onResume to show the masked number.
                            SPUtil.put(context,"md5Psw",BasicTool.GetMD5Code32(edtPsw.getText() + "md$"));
                            SPUtil.put(context,"userPhone",userPhone);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showShort(SetPhoneNoneActivity.this, "设置失败!");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The labels change only when the request code matches, data is non-null and the result
        // code is RETURNCOUNTYRES. Any other result keeps the current country.
        if (requestCode==UserCode.RETURNCOUNTYREQ) {
            if (data!=null) {
                if (resultCode==UserCode.RETURNCOUNTYRES) {
                    tvCountryChoose.setText("国家/地区   "+data.getStringExtra("name"));
                    tvCountryCode.setText(data.getStringExtra("code"));
                }
            }
        }
        // super runs for every result, including ones this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
