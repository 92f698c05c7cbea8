/*
 * Withdraws the account balance to a chosen bank card. onResume loads the balance, the user types
 * an amount or taps "all", and a card is picked through BankCarsActivity's result. Submit checks
 * the input, then chains requests: check that a pay password exists, prompt for it, verify its
 * hash, and finally send the withdrawal. Every request goes through httpPost keyed by a tag
 * constant, and the one callback routes each response by that same tag. Fields such as allMoney,
 * carId, userName, payPas, edtPayPsw and mPayDialog carry state from one step to the next.
 */
package com.dravodex.bang.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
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
 * 提取余额
 */
public class BalanceGetActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCanMoney, tvCanMoneyAll,  tvGetMoneyCar, tvGetMoneyTime, tvGetMoneySubmit;
    private EditText edtGetMoney;
    /**
     * Index of the card last returned by the picker, passed back so the picker can know the
     * previous choice; -1 until a card is chosen.
     */
    private int choosePosition = -1;
    /**
     * Request tags: each picks the request body in httpPost and the response branch in onSuccess.
     */
    private final int GETMYMONEY = 1, GETBALABCEMANEY = 2, GETISPAYPASSWORD = 3, VERIFYOLDPSW = 4;
    /**
     * allMoney is the raw balance string from the server, null until the first balance response;
     * carId and userName come from the card picker and are sent with the withdrawal.
     */
    private String allMoney,carId,userName;

    /**
     * True only while the amount field has text; submit refuses to proceed when false.
     */
    private boolean isCanGet = false;

    /**
     * edtPayPsw, mPayDialog and payPas are kept from the password dialog so the verify request and
     * its response can read, clear or dismiss them.
     */
    private EditText edtPayPsw;
    private Dialog mPayDialog;
    private String payPas;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_balance_get);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvCancel = (TextView) findViewById(R.id.tv_unload_problem);
        tvTitle.setText("余额提现");
        tvCancel.setText("取消");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        tvCanMoney = (TextView) findViewById(R.id.tv_get_balance_money);
        tvCanMoneyAll = (TextView) findViewById(R.id.tv_get_balance_money_all);
        edtGetMoney = (EditText) findViewById(R.id.edt_get_balance_money);
        tvGetMoneyCar = (TextView) findViewById(R.id.tv_get_balance_car);
        tvGetMoneyTime = (TextView) findViewById(R.id.tv_get_balance_time);
        tvGetMoneySubmit = (TextView) findViewById(R.id.tv_get_balance_submit);
    }

    @Override
    public void setListen() {
        tvCanMoneyAll.setOnClickListener(this);
        tvGetMoneyCar.setOnClickListener(this);
        tvGetMoneySubmit.setOnClickListener(this);
        edtGetMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked here; the numeric checks against the balance happen on
                // submit.
                if (BasicTool.isNotEmpty(String.valueOf(edtGetMoney.getText()))){
                    tvGetMoneySubmit.setBackgroundResource(R.drawable.yellow_circular_bead_text);
                    isCanGet = true;
                }else{
                    tvGetMoneySubmit.setBackgroundResource(R.drawable.release_line_btn);
                    isCanGet = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the balance is fresh after returning from the card picker or
        // password settings.
        httpPost(GETMYMONEY, "");
    }

    @Override
    public void httpPost(int tag, String msg) {

        JSONObject parms = null;
        try {
            if (GETMYMONEY == tag) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyBalance");
                // The user id is read from the stored "mid" value.
                parms.put("userid", SPUtil.get(this, "mid", ""));
            }
            else if (GETBALABCEMANEY == tag) {
                //setWithdraw
                //cid所提现的银行ID,username提现人的姓名,money提现金额
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setWithdraw");
                parms.put("userid", SPUtil.get(this, "mid", ""));
                parms.put("cid", carId);
                parms.put("username", userName);
                // The "元" suffix is stripped because the "all" button writes the amount with that
                // suffix.
                parms.put("money", String.valueOf(edtGetMoney.getText()).trim().replace("元",""));
            }  else if (GETISPAYPASSWORD == tag) {
                //查询支付密码是不是存在（没设置 返回0）
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getPinType");
                parms.put("userid", SPUtil.get(this, "mid", ""));
            } else if (tag == VERIFYOLDPSW) {
                //查询输入的支付密码是否正确
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getValidate");
                parms.put("userid", SPUtil.get(this, "mid", ""));
                // The pin is sent as BasicTool.GetMD5Code32 of the typed password with a fixed
                // suffix appended, not as the typed text itself.
                parms.put("pin", BasicTool.GetMD5Code32(payPas + "md$").trim());
            }
            // One callback serves all four tags: the tag and msg go into HUDCallBack, and the tag
            // comes back in onSuccess for routing.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject info, int tag) {
                    if (GETMYMONEY == tag) {
                        try {
                            allMoney = info.getString("data");
                            // The balance is formatted by Arith.get2Decimal and shown with a "元"
                            // suffix; allMoney keeps the unformatted value for comparisons.
                            tvCanMoney.setText(Arith.get2Decimal(allMoney) + "元");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (GETBALABCEMANEY == tag){

                        try {
                            // Success means a non-empty "data" value, which shows a toast and
                            // closes. A missing "data" key throws and shows the failure toast,
                            // while an empty value does neither.
                            if (BasicTool.isNotEmpty(info.getString("data"))){
                                T.showShort(BalanceGetActivity.this,"提现成功,请稍后查询!");
                                finish();
                            }
                        } catch (JSONException e) {
                            T.showShort(BalanceGetActivity.this,"提现失败,请稍后再试!");
                        }
                    }else if (GETISPAYPASSWORD == tag){
                        try {
                            // Code "0" offers to open password settings. When "code" is absent,
                            // getString throws and the catch branch below opens the password
                            // prompt; other code values do nothing.
                            String code = info.getString("code");
                            if ("0".equals(code)){
                                ShowDialog(BalanceGetActivity.this, 1, "温馨提示", "您还没有设置支付密码,是的现在去设置?", "稍后", "去设置");

                            }
                        } catch (JSONException e) {
                            LayoutInflater inflater = LayoutInflater.from(BalanceGetActivity.this);
                            // A new field is inflated for each prompt, and the field reference is
                            // replaced so the verify response clears the current dialog's input.
                            edtPayPsw = (EditText)inflater.inflate(R.layout.edt_pay_password, null, false);
                            new AlertDialog(BalanceGetActivity.this).builder().setTitle("温馨提示").setMsg("请输入您的6位支付密码:").setContentView(edtPayPsw)
                                    .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                                        @Override
                                        public void onClick(View v, Dialog d) {
                                            // The dialog is stored so that a successful verify
                                            // response can dismiss it.
                                            payPas = edtPayPsw.getText().toString().trim();
                                            mPayDialog = d;
                                            httpPost(VERIFYOLDPSW,"");
                                        }
                                    }).setNegativeButton(getString(R.string.user_cancel), null).show();
                        }
                    } else if (tag == VERIFYOLDPSW) {
                        try {
                            // Code "0" clears the field and leaves the dialog open. An absent
                            // "code" key lands in the catch, which dismisses the dialog and sends
                            // the withdrawal; other codes do nothing.
                            String code = info.getString("code");
                            if (code.equals("0")) {
                                //0:输入密码错误
                                T.showShort(BalanceGetActivity.this, "支付密码不正确!");
                                edtPayPsw.setText("");
                            }
                        } catch (JSONException e1) {
                            //输入密码正确
                            mPayDialog.dismiss();
                            httpPost(GETBALABCEMANEY,getString(R.string.submit_tip));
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
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_get_balance_money_all:
                    // Fills the field with the full balance plus "元", which also enables submit
                    // through the text watcher.
                    edtGetMoney.setText(Arith.get2Decimal(allMoney)+"元");
                    break;
                case R.id.tv_get_balance_car:
                    Intent carsIntent = new Intent(this, BankCarsActivity.class);
                    // The previous choice goes to the picker; the result returns through
                    // onActivityResult.
                    carsIntent.putExtra("choose", choosePosition);
                    startActivityForResult(carsIntent, UserCode.GETBANKCARNAME);
                    break;
                case R.id.tv_get_balance_submit:
                    // Checks run in order: amount entered, card chosen, balance above zero, amount
                    // not above the balance, then the pay-password check.
                    if (!isCanGet){
                        T.showShort(this,"请填入提现金额!");
                        return;
                    }
                    if (!BasicTool.isNotEmpty(tvGetMoneyCar.getText().toString())){
                        T.showShort(this,"请选择收款银行卡!");
                        return;
                    }
                    String trim = String.valueOf(edtGetMoney.getText()).trim().replace("元", "");
                    // The pair of comparisons passes only when allMoney is greater than "0". For
                    // example, with balance "120.50" and amount "200", compareTo returns -1 and
                    // the toast reports 120.50; with "100" it moves on to the password check.
                    if (Arith.compareTo(allMoney,"0") != -1 && Arith.compareTo(allMoney,"0") != 0){ //大于0
                        if (Arith.compareTo(allMoney,trim) == -1){//余额小于提现金额
                            T.showShort(this,"最多可提现"+allMoney +"元,提现失败!");
                            return;
                        }
                        //先判断有没有设置过支付密码
                        httpPost(GETISPAYPASSWORD, getString(R.string.submit_tip));
                        // The return keeps the zero-balance toast below for the case where the
                        // balance is not positive.
                        return;
                    }
                    T.showShort(this,"可提现金额为0,提现失败!");
                    break;
            }
        }
    }
    /**
     * With tag 1 the confirm button opens SettingPswActivity before dismissing; other tags only
     * dismiss. The cancel button has no listener.
     */
    private void ShowDialog(final Context context, final int tag, String title, String content, String cancel, String sure) {
        new AlertDialog(context).builder().setTitle(title).setMsg(content)
                .setNegativeButton(cancel, null)
                .setPositiveButton(sure, new AlertDialog.OnClickListenerAlertDialog() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        if (tag == 1) {
                            Intent payPass = new Intent(context, SettingPswActivity.class);
                            startActivity(payPass);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for this request with RETURNBANKCARNAME updates the card; any other result
        // keeps the previous card and its ids.
        if (requestCode == UserCode.GETBANKCARNAME && resultCode == UserCode.RETURNBANKCARNAME) {
            if (data != null) {
                tvGetMoneyCar.setText(data.getStringExtra("name"));
                carId = data.getStringExtra("carId");
                userName = data.getStringExtra("userName");
                // Falls back to -1 when the picker sends no position.
                choosePosition = data.getIntExtra("choosePosition", -1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
