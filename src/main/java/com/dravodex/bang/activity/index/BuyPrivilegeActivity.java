/*
 * Shows a purchase form for one item passed as JSON in the "data" intent extra, lets the user pick
 * a quantity between 1 and the item's ResNumber, and submits an order. setData fills the views and
 * starts the order JSON in model. The minus and add buttons, the quantity field's text watcher and
 * its Done/Enter action each clamp the shared number field and redraw the total as number times
 * the Price string. Submitting writes Num and Pay_money into model. When a phone is stored under
 * "userPhone", it posts the model with action "addorder", and a successful response opens
 * OrderPayActivity with the new order Id and closes this screen; otherwise a dialog offers to go
 * to SetPhoneNoneActivity.
 */
package com.dravodex.bang.activity.index;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.OrderPayActivity;
import com.dravodex.bang.activity.user.SetPhoneNoneActivity;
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

public class BuyPrivilegeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Chosen quantity shared by every handler; it starts at 1 and stays within 1..resNumber,
     * except that an emptied quantity field sets it to 0 until the add button or submit turns it
     * back into 1.
     */
    private int number = 1;
    /**
     * Upper limit taken from the item's ResNumber, kept as a string and parsed with
     * Integer.valueOf each time a bound is checked.
     */
    private String resNumber;
    private TextView tvProName;
    private TextView tvProUserName;
    private TextView tvProDate;
    private TextView tvProSubmit;
    private TextView tvProPrice;
    private ImageView ivOrderMinus;
    private ImageView ivOrderAdd;
    private EditText tvCheckNumber;
    private TextView tvMoney;
    /**
     * Unit price exactly as received, multiplied as a string by Arith.mul; only displayed amounts
     * go through Arith.get2Decimal.
     */
    private String priceUnit;
    /**
     * Order payload sent by httpPost; setData fills the fixed keys and the submit handler adds Num
     * and Pay_money just before posting.
     */
    private JSONObject model;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_buy_privilege);
    }

    @Override
    public void initTitle() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        tvTitleName.setText("订单信息");
        tvCancel.setText("返回");
    }

    @Override
    public void initView() {
        tvProName = (TextView) findViewById(R.id.tv_privilege_product_name);
        tvProUserName = (TextView) findViewById(R.id.tv_privilege_product_time);
        tvProDate = (TextView) findViewById(R.id.tv_privilege_product_date);
        tvProPrice = (TextView) findViewById(R.id.tv_privilege_product_price);
        tvProSubmit = (TextView) findViewById(R.id.tv_user_submit);
        ivOrderMinus = (ImageView) findViewById(R.id.iv_check_minus);
        ivOrderAdd = (ImageView) findViewById(R.id.iv_check_add);
        tvCheckNumber = (EditText) findViewById(R.id.tv_check_order_number);
        tvMoney = (TextView) findViewById(R.id.tv_check_order_money);
        setData();
    }

    private void setData() {
        try {
            // model is created before any parsing, so it is non-null for the submit handler even
            // when a JSONException stops this block early.
            model = new JSONObject();
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            priceUnit = data.getString("Price");
            model.put("Title", data.getString("StoreName"));
            // OrderType "3" matches the orderType extra sent to OrderPayActivity on success; keep
            // the two values the same.
            model.put("OrderType", "3");
            model.put("ProductId", data.getString("Id"));
            model.put("ParentId", data.getString("userId"));
            model.put("UserId", SPUtil.get(this, "mid", ""));

            resNumber = data.getString("ResNumber");
            tvProName.setText(data.getString("StoreName"));
            tvProUserName.setText(data.getString("UserName"));
            tvProDate.setText(BasicTool.dealDate(this, data.getString("DeadLine")));
            tvProPrice.setText(getString(R.string.yuan) + Arith.get2Decimal(data.getString("Price")));
            // Writes the starting quantity of 1 into the field and shows the total for one unit.
            dealBuyMoney();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListen() {

        tvProSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Bounds are checked again on submit because number can be 0 after the field
                    // was emptied; an out-of-range value is clamped and shown instead of posted,
                    // so the user has to tap again.
                    if (number <= Integer.valueOf(resNumber)) {
                        if (number >= 1) {
                            model.put("Num", number + "");
                            // Pay_money is recomputed from number and the raw unit price rather
                            // than read from tvMoney, so it is not passed through get2Decimal.
                            model.put("Pay_money", "" + Arith.mul(number+"", priceUnit));
                            String phone = ""+ SPUtil.get(BuyPrivilegeActivity.this,"userPhone","");
                            // An empty stored phone blocks the order and offers the phone-binding
                            // screen instead; only a stored phone lets httpPost run.
                            if (!BasicTool.isNotEmpty(phone)) {
                                showDialog(1,"温馨提示","您还未绑定手机号和设置登录密码,是否立即前往?",null,getString(R.string.user_sure),getString(R.string.user_cancel));
                            } else {
                                httpPost(1, getString(R.string.submit_tip));
                            }
                        } else {
                            T.showShort(BuyPrivilegeActivity.this, "购买数量至少为1!");
                            number = 1;
                            dealBuyMoney();
                        }
                    } else {
                        number = Integer.valueOf(resNumber);
                        T.showShort(BuyPrivilegeActivity.this, "购买数量至多为" + resNumber + "!");
                        dealBuyMoney();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ivOrderMinus.setOnClickListener(this);
        ivOrderAdd.setOnClickListener(this);
        tvCheckNumber.clearFocus();
        tvCheckNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sets number to 0 and shows a zero total without rewriting the field,
                // so the user can keep typing.
                if (!BasicTool.isNotEmpty(s.toString())) {
                    T.showShort(BuyPrivilegeActivity.this, "购买数量不能为空或空格!");
                    number = 0;
                    String mul = Arith.mul(number+"",priceUnit);
                    tvMoney.setText(getString(R.string.yuan)+ Arith.get2Decimal(mul));
                } else {
                    //判断是否是数字
                    if (!BasicTool.isNomber(s.toString())) {
                        T.showShort(BuyPrivilegeActivity.this, "购买数量只能是1-999哦!");
                    } else {
                        // Clamps into 1..ResNumber: with ResNumber 5, typing 8 sets number to 5
                        // and typing 0 sets it to 1, each with a toast; only number and the total
                        // change, and the field keeps the typed text.
                        int num = Integer.valueOf(s.toString());
                        int resNum = Integer.valueOf(resNumber.toString());
                        if (num > resNum || num <= 0) {
                            if (num > resNum) {
                                number = resNum;
                                T.showShort(BuyPrivilegeActivity.this, "购买数量至多为" + resNum + "!");
                            } else {
                                number = 1;
                                T.showShort(BuyPrivilegeActivity.this, "购买数量至少为1!");
                            }

                        } else {
                            number = num;
                        }
                        String mul = Arith.mul(number+"",priceUnit);
                        tvMoney.setText(getString(R.string.yuan)+ Arith.get2Decimal(mul));
                    }
                }
            }
        });
        tvCheckNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Acts on the keyboard Done action or an Enter key and returns true for those so
                // the event counts as handled; any other action returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String text = v.getText() + "";
                    // Same checks as the text watcher, except empty text only shows a toast and
                    // leaves number unchanged.
                    if (!BasicTool.isNotEmpty(text)) {
                        T.showShort(BuyPrivilegeActivity.this, "购买数量不能为空或空格!");
                    } else {
                        //判断是否是数字
                        if (!BasicTool.isNomber(text)) {
                            T.showShort(BuyPrivilegeActivity.this, "购买数量只能是1-999哦!");
                        } else {
                            int num = Integer.valueOf(text);
                            int resNum = Integer.valueOf(resNumber.toString());
                            if (num > resNum || num <= 0) {
                                if (num > resNum) {
                                    number = resNum;
                                    T.showShort(BuyPrivilegeActivity.this, "购买数量至多为" + resNum + "!");
                                } else {
                                    number = 1;
                                    T.showShort(BuyPrivilegeActivity.this, "购买数量至少为1!");
                                }

                            } else {
                                number = num;
                            }
                            String mul = Arith.mul(number+"",priceUnit);
                            tvMoney.setText(getString(R.string.yuan)+ Arith.get2Decimal(mul));
                        }
                    }
                    flag = true;

                }
                return flag;
            }
        });
    }

    /**
     * Writes number back into the field as well as the total; once setListen has added the text
     * watcher, this setText also fires afterTextChanged, which recomputes the same total.
     */
    private void dealBuyMoney() {
        String mul = Arith.mul(number+"",priceUnit);
        tvCheckNumber.setText(number+"");
        tvMoney.setText(getString(R.string.yuan)+ Arith.get2Decimal(mul));
    }

    @Override
    public void httpPost(int tag, String msg) {

        try {
            // The model goes into the request as one serialized string under "model", not as a
            // nested object.
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "addorder");
            parms.put("model", model.toString());
            // HUDCallBack receives the tag and message passed in; only onSuccess acts, reading the
            // new order's Id from the response.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // Passes the displayed user name and the returned order Id on, then
                        // finishes this screen so going back does not return to the submitted
                        // form.
                        Intent intent = new Intent(BuyPrivilegeActivity.this, OrderPayActivity.class);
                        intent.putExtra("UserName", tvProUserName.getText().toString());
                        intent.putExtra("orderId", jsonObject.getString("Id"));
                        intent.putExtra("orderType", "3");
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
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
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_check_minus:
                    // Minus never lowers the count below 1; a 0 left by an emptied field is also
                    // kept, and dealBuyMoney writes it into the field.
                    if (number <= 1) {
                        T.showShort(BuyPrivilegeActivity.this, "数量最少为1");
                    } else {
                        number--;
                    }
                    dealBuyMoney();
                    break;
                case R.id.iv_check_add:
                    // Add clamps at the edges instead of incrementing: with ResNumber 3, a count
                    // of 3 stays 3 with a toast, and a 0 from an emptied field becomes 1.
                    int resNum = Integer.valueOf(resNumber.toString());
                    if (number >= resNum || number <= 0) {
                        if (number >= resNum) {
                            T.showShort(BuyPrivilegeActivity.this, "购买数量至多为" + resNum + "!");
                            number = resNum;
                        } else {
                            number = 1;
                            T.showShort(BuyPrivilegeActivity.this, "购买数量至少为1!");
                        }

                    } else {
                        number++;
                    }
                    dealBuyMoney();
                    break;

            }
        }
    }

    /**
     * 显示提示对话框
     */
    private void showDialog(int tag, String title, String msg, View view, String isTrue, String isCancel) {
        // Only the positive button has an action, which opens SetPhoneNoneActivity and dismisses
        // the dialog; the negative button gets no listener.
        new AlertDialog(this).builder()
                .setTitle(title)
                .setContentView(view)
                .setMsg(msg)
                .setNegativeButton(isCancel, null)
                .setPositiveButton(isTrue, new AlertDialog.OnClickListenerAlertDialog() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        Intent intent = new Intent(BuyPrivilegeActivity.this, SetPhoneNoneActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).show();
    }
}
