/*
 * Resets the payment password. Both input fields must hold text before the submit button is
 * enabled, and then the two values must match and pass a six-digit check before the new PIN is
 * sent with the setPinNumber action. afterTextChanged keeps the isSubmit flag and the button
 * background in step with the fields, and the submit click stores the confirmed value in
 * userPswAgain, which httpPost then reads.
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

public class ResetPayPswActivity extends BaseActivity implements TextWatcher {
    private EditTextWithDel edtPayPsw, edtPayPswAgain;
    private TextView tvSubmit;
    /**
     * True only when both fields are non-empty, as last computed by isSubmit(); the click handler
     * checks it before anything else.
     */
    private boolean isSubmit;
    /**
     * Written by the submit click just before httpPost is called, and sent by httpPost as the PIN,
     * so calling httpPost any other way would send a stale or null value.
     */
    private String userPswAgain;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_regest_pay_psw);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("重置支付密码");
        tvBack.setText("支付管理");
    }

    @Override
    public void initView() {
        edtPayPsw = (EditTextWithDel) findViewById(R.id.edt_pay_psw);
        edtPayPswAgain = (EditTextWithDel) findViewById(R.id.edt_pay_psw_again);
        tvSubmit = (TextView) findViewById(R.id.tv_user_submit);
    }

    @Override
    public void setListen() {
        // Both fields share this activity as their watcher, so editing either one re-evaluates the
        // button state.
        edtPayPsw.addTextChangedListener(this);
        edtPayPswAgain.addTextChangedListener(this);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw2 = String.valueOf(edtPayPswAgain.getText()).trim();
                String userPsw = String.valueOf(edtPayPsw.getText());
                userPswAgain = String.valueOf(edtPayPswAgain.getText()).trim();
                // Checks run in order: empty fields, then mismatch, then format. For example,
                // "123456" and "123457" give the mismatch toast, while "12345" in both fields
                // gives the format toast because its length is 5.
                if (isSubmit){
                    if (!(userPsw.trim()).equals(String.valueOf(edtPayPswAgain.getText()).trim())){
                        T.showShort(ResetPayPswActivity.this,"两次输入密码不一致!");
                    }else if (BasicTool.isNomber0(userPsw) || BasicTool.isNomber0(psw2) || userPsw.length()!=6){
                        T.showShort(ResetPayPswActivity.this,"密码是由6位纯数字组成的!");
                    }else {
                        httpPost(1,getString(R.string.submit_tip));
                    }
                }else {
                    T.showShort(ResetPayPswActivity.this,"请输入密码!");
                }
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "setPinNumber");
            parms.put("pin", userPswAgain);
            parms.put("userid", SPUtil.get(this, "mid", ""));
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        if (jsonObject.getString("code").equals("0")) {
                            T.showShort(ResetPayPswActivity.this, "支付密码修改失败!");
                        }
                    } catch (JSONException e) {
                        T.showShort(ResetPayPswActivity.this, "支付密码修改成功!");
                        finish();
                    }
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
    public void afterTextChanged(Editable s) {
        // Runs after every edit, deletions included, so clearing either field disables submission
        // again.
        isSubmit();
    }
    private void isSubmit(){
        // Swapping the background is the only visual cue; the click listener stays attached either
        // way and relies on the isSubmit flag to refuse.
        if (BasicTool.isNotEmpty(String.valueOf(edtPayPsw.getText())) && BasicTool.isNotEmpty(String.valueOf(edtPayPswAgain.getText()))){
            isSubmit = true;
            tvSubmit.setBackgroundResource(R.drawable.yellow_circular_bead_text);
        }else {
            isSubmit = false;
            tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
        }
    }
}
