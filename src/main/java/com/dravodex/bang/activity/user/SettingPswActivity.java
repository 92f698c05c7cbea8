/*
 * Sets a six-character payment PIN entered twice. The activity watches both fields itself: every
 * edit reruns isSubmit, which toggles isCanSubmit and the button background. Submit does nothing
 * until both fields are non-empty. It then checks that the trimmed entries match and pass the
 * length and isNomber0 checks, and posts setPinNumber with the user id from SPUtil. A response
 * without a "code" field counts as success and closes the screen.
 */
package com.dravodex.bang.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.cusview.EditTextWithDel;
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
 * 设置支付密码
 *
 */
public class SettingPswActivity extends BaseActivity implements TextWatcher {

    private EditTextWithDel edtSetPsw;
    private EditTextWithDel edtSetPswAgian;
    private TextView tvSubmit;

    /**
     * Written only by isSubmit. It starts false, so tapping submit before typing in both fields
     * does nothing.
     */
    private boolean isCanSubmit;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_setting_psw);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("设置支付密码");
        tvBack.setText("我的钱包");
    }

    @Override
    public void initView() {

        edtSetPsw = (EditTextWithDel) findViewById(R.id.edt_setting_pay_password);
        edtSetPswAgian = (EditTextWithDel) findViewById(R.id.edt_setting_pay_password_again);
        tvSubmit = (TextView) findViewById(R.id.tv_user_submit);
    }

    @Override
    public void setListen() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String psw1 = String.valueOf(edtSetPsw.getText()).trim();
                String psw2 = String.valueOf(edtSetPswAgian.getText()).trim();

                if (isCanSubmit) {
                    // Compares against the second field trimmed again, which is the same value as
                    // psw2.
                    if (!psw1.equals(String.valueOf(edtSetPswAgian.getText()).trim())) {
                        T.showShort(SettingPswActivity.this, "两次输入的支付密码不一致!");
                        return;
                    }
                    // Both entries must be exactly 6 characters and each must fail
                    // BasicTool.isNomber0. For example, "12345" in both fields matches but has
                    // length 5, so the message below is shown.
                    if (!BasicTool.isNomber0(psw1) && !BasicTool.isNomber0(psw2) && psw1.length()==6 && psw2.length()==6){
                        //提交
                        httpPost(1, getString(R.string.submit_tip));

                    }else {
                        T.showShort(SettingPswActivity.this, "密码是由6位纯数字组成的!");
                    }
                }

            }
        });

        // One watcher serves both fields, so an edit to either reevaluates the submit state.
        edtSetPsw.addTextChangedListener(this);
        edtSetPswAgian.addTextChangedListener(this);

    }

    @Override
    public void httpPost(int tag, String msg) {

        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "setPinNumber");
            parms.put("userid", SPUtil.get(this, "mid",""));
            // Only the first field is sent; the click handler has already confirmed it equals the
            // second after trimming.
            parms.put("pin", String.valueOf(edtSetPsw.getText()).trim());

            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // "0" means the server rejected the PIN. A missing "code" field throws,
                        // and the catch below is the success path that closes the screen.
                        if ("0".equals(jsonObject.getString("code"))) {
                            T.showShort(SettingPswActivity.this, "设置支付密码失败!");
                        }
                    } catch (JSONException e) {
                        T.showShort(SettingPswActivity.this, "设置支付密码成功!");
                        finish();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        isSubmit();
    }

    /**
     * Emptiness is checked on untrimmed text, so fields holding only spaces enable the button.
     * Trimmed, they become empty and then fail the 6-character check on submit.
     */
    private void isSubmit(){
        if (BasicTool.isNotEmpty(String.valueOf(edtSetPsw.getText()))&&
                BasicTool.isNotEmpty(String.valueOf(edtSetPswAgian.getText()))) {
            isCanSubmit = true;
            tvSubmit.setBackgroundResource(R.drawable.yellow_circular_bead_text);
        }else {
            isCanSubmit = false;
            tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
        }
    }

}
