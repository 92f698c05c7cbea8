/*
 * Collects a cardholder name and a card number, spaces the number into groups of four as it is
 * typed, and enables the submit button once both fields have text. Submitting runs two requests in
 * a fixed order. First getBankName looks up the card number with its spaces removed. The returned
 * name goes into the shared field bankName, and then addMyBank sends the user id, name, card and
 * bankName. A response with no "code" field is read as success through the JSONException path, and
 * a successful add closes the activity.
 */
package com.dravodex.bang.activity.user;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
 * 新增银行卡
 */
public class AddNewBankCarActivity extends BaseActivity {

    private EditText edtBankCarUser;// 获取用户输入的，对应的持卡人姓名
    private EditTextWithDel edtBankCarAccount;// 获取用户输入的，对应的银行卡号

    private TextView tvSubmit;// 提交按钮

    /**
     * Request tags: each is passed to HUDCallBack with the request, and onSuccess compares what
     * against the same constants to choose its branch.
     */
    private final int ADDBANKCAR = 1;// 新增银行卡
    private final int GETBANKCARINFO = 2;// 根据银行卡号，获取得到银行卡信息

    /**
     * Written only by isSubmit; the click handler reads it to decide whether to send the lookup or
     * just show a message.
     */
    private boolean isCanSubmit = false;// 标记 银行卡和持卡人信息是否满足要求
    /**
     * Stays empty until a getBankName reply without "code" fills it from "data"; addMyBank sends
     * whatever value it holds at that moment.
     */
    private String bankName = "";// 根据银行卡号，返回的银行卡信息

    @Override
    public void setContent() {
        setContentView(R.layout.activity_add_new_bank_car);
    }

    @Override
    public void initTitle() {
        TextView tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitleName.setText("添加银行卡");
        tvCancel.setText("返回");
    }

    @Override
    public void initView() {
        edtBankCarUser = (EditText) findViewById(R.id.tv_to_new_bank_car_user);
        edtBankCarAccount = (EditTextWithDel) findViewById(R.id.tv_to_new_bank_car_account);
        tvSubmit = (TextView) findViewById(R.id.tv_get_balance_submit);
    }

    @Override
    public void setListen() {
        // myWatcher reformats the number and then calls isSubmit, so edits in either field keep
        // the button state current.
        edtBankCarAccount.addTextChangedListener(new myWatcher());// 监听 银行卡输入改变
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanSubmit) {
                    // A click always starts with the lookup; the add request is sent only from the
                    // lookup's success branch.
                    httpPost(GETBANKCARINFO, getString(R.string.loading));
                } else {
                    T.showShort(AddNewBankCarActivity.this, "请先完善信息!");
                }
            }
        });

        edtBankCarUser.addTextChangedListener(new TextWatcher() {// 监听 银行卡归属人输入改变
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                isSubmit();
            }
        });
    }

    /**
     * 监听 银行卡/持卡人信息改变，用来判断 提交按钮的状态（禁用/可用）
     */
    private void isSubmit() {
        // Only emptiness is tested here, and the spaces myWatcher inserts count as text; card
        // format is left to the server lookup.
        if (BasicTool.isNotEmpty(String.valueOf(edtBankCarUser.getText())) && BasicTool.isNotEmpty(String.valueOf(edtBankCarAccount.getText()))) {
            isCanSubmit = true;
            tvSubmit.setBackgroundResource(R.drawable.yellow_circular_bead_text);
        } else {
            isCanSubmit = false;
            tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
        }
    }

    @Override
    public void httpPost(int tag, String msg) {
        // json stays null if tag matches neither branch; only the two constants are passed to this
        // method.
        JSONObject json = null;
        if (tag == ADDBANKCAR) {
            try {
                json = new JSONObject();
                json.put("apikey", BasicTool.getApikey());
                json.put("action", "addMyBank");
                JSONObject subJson = new JSONObject();
                subJson.put("UserId", SPUtil.get(this, "mid", ""));
                subJson.put("TrueName", edtBankCarUser.getText().toString().trim());
                // Strips the grouping spaces added by myWatcher, so "1234 5678" is sent as
                // "12345678".
                subJson.put("BankCard", edtBankCarAccount.getText().toString().replace(" ", ""));
                subJson.put("BankName", bankName);
                // model holds subJson as a string value, not as a nested JSON object.
                json.put("model", subJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else if (tag == GETBANKCARINFO) {
            try {
                json = new JSONObject();
                json.put("apikey", BasicTool.getApikey());
                json.put("action", "getBankName");
                json.put("card", edtBankCarAccount.getText().toString().replace(" ", ""));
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
                if (what == GETBANKCARINFO) {//  根据银行卡号，返回银行卡信息
                    try {
                        // A "code" of "0" means a bad card number; a present code with any other
                        // value shows nothing and stops the chain.
                        String code = jsonObject.getString("code");
                        if (code.equals("0")) {
                            T.showShort(AddNewBankCarActivity.this, "该卡号输入有误!");
                        }
                    } catch (JSONException e) {
                        // With no "code" the lookup counts as successful and "data" is taken as
                        // the bank name; if "data" is missing too, only a stack trace is printed.
                        try {
                            bankName = jsonObject.getString("data");
                            // Chained here so bankName is set before addMyBank reads it.
                            httpPost(ADDBANKCAR, getString(R.string.submit_tip));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (what == ADDBANKCAR) { // 添加银行卡返回的标记
                            String code = jsonObject.getString("code");
                            // A code of "0" reports failure and keeps the page open; success is
                            // again signalled by a missing "code", handled in the catch.
                            if (code.equals("0")) {
                                T.showShort(AddNewBankCarActivity.this, "添加银行卡失败!");
                            }
                        }
                    } catch (JSONException e) {
                        T.showShort(AddNewBankCarActivity.this, "添加银行卡成功!");
                        finish();
                    }
                }

            }

            @Override
            public void onError(Response response, int code, Exception e) {

            }
        });
    }

    /**
     * beforeTextChanged clears the buffer and counts the spaces before the edit, onTextChanged
     * copies the new text and decides whether to reformat, and afterTextChanged rebuilds the
     * grouped text and restores the cursor.
     */
    class myWatcher implements TextWatcher {// 监听 银行卡输入改变
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;

        int location = 0;// 记录光标的位置

        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // No reformat when the length is unchanged, when the text is 3 characters or fewer, or
            // while isChanged is already true, which is the nested call fired by setText in
            // afterTextChanged.
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());//每次触发都要清空buffer
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ')
                    konggeNumberB++;
            }
        }

        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = edtBankCarAccount.getSelectionEnd();
                int index = 0;
                // Deletes every space so grouping always starts from the bare characters, whatever
                // the spacing was before.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ')
                        buffer.deleteCharAt(index);
                    else
                        index++;
                }

                index = 0;
                int konggeNumberC = 0;// 标记空格的数量
                while (index < buffer.length()) {
                    // Spaces land at output positions 4, 9, 14 and 19; sixteen digits give "1234
                    // 5678 9012 3456", because the loop stops when index reaches the length.
                    if (index == 4 || index == 9 || index == 14 || index == 19) {// 固定每隔几个字符插入一个空格
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // Moves the cursor right by the number of new spaces: typing a fifth digit after
                // "1234" leaves it at 5; the text becomes "1234 5" and it moves to 6.
                if (konggeNumberC > konggeNumberB) {// 如果空格数量大于之前的空格数量
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];

                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();

                // Clamped so Selection.setSelection never gets a position outside the new text.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // setText fires this watcher again while isChanged is still true, so the nested
                // onTextChanged returns early; isChanged must be cleared only after this call.
                edtBankCarAccount.setText(str);
                Editable etable = edtBankCarAccount.getText();
                Selection.setSelection(etable, location);// 设置光标的位置
                isChanged = false;
            }
            // Runs on every change, formatted or not, to refresh the button state.
            isSubmit();
        }

    }
}
