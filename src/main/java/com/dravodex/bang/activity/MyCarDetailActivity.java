/*
 * Shows the detail of one order and lets the user pay for it or cancel it. initView starts a tag-2
 * fetch. Its success builds a MyCarDetailBean from the response's "order" and "coupon" objects
 * plus intent extras, then setData renders it. The order State together with isGuide decides the
 * button text, which views are shown and which phone number is masked. Cancelling posts tag 1,
 * which sets State "4" and then refetches with tag 2. An unpaid order older than two days is
 * cancelled the same way, and the screen closes after an alert.
 */
package com.dravodex.bang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.bean.MyCarDetailBean;
import com.dravodex.bang.common.cusview.RoundImageView;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarDetailActivity extends BaseActivity {
    private TextView tvCode;
    private RoundImageView rvIcon;
    private TextView tvTitle;
    private TextView tvTimes;
    private TextView tvTime;
    private TextView tvMoney;
    private TextView tvAddTime;
    private TextView tvSubmit;
    private TextView tvCancelOrder;
    private TextView tvPersonName;
    private TextView tvPersonPhone;
    private TextView tvPersonPhoneSet;
    private TextView tvCarName;
    private TextView tvCarPhone;
    private TextView tvCarSet;

    /**
     * Stays null until a tag-2 response parses without error; setData, the product click and the
     * tag-1 request all read it.
     */
    private MyCarDetailBean body;
    /**
     * Read from the "isGuide" intent extra on each successful fetch; "0" and any other value (null
     * included) pick different branches in setData.
     */
    private String isGuide;
    /**
     * Comes from the caller's "orderId" extra and is sent as "orderid" in the fetch; it is also
     * copied into body so cancel can use it.
     */
    private String orderId;
    private LinearLayout lyProduct;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_car_detail);
        // Read here so it is set before initView starts the fetch that sends it.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        tvCode = (TextView) findViewById(R.id.tv_pay_order_code);
        rvIcon = (RoundImageView) findViewById(R.id.round_iv_line);
        tvTitle = (TextView) findViewById(R.id.tv_order_line_title);
        tvTimes = (TextView) findViewById(R.id.tv_order_time);
        tvTime = (TextView) findViewById(R.id.tv_order_number);
        tvMoney = (TextView) findViewById(R.id.tv_order_sure_money);
        tvAddTime = (TextView) findViewById(R.id.tv_order_line_time);
        tvSubmit = (TextView) findViewById(R.id.tv_check_order_submit);
        tvCancelOrder = (TextView) findViewById(R.id.tv_order_cancel);
        tvPersonName = (TextView) findViewById(R.id.tv_order_person_name);
        tvPersonPhone = (TextView) findViewById(R.id.tv_order_person_phone);
        tvPersonPhoneSet = (TextView) findViewById(R.id.tv_order_person_phone_set);
        tvCarName = (TextView) findViewById(R.id.tv_order_car_name);
        tvCarPhone = (TextView) findViewById(R.id.tv_order_car_phone);
        tvCarSet = (TextView) findViewById(R.id.tv_order_tourist_phone_set);
        lyProduct = (LinearLayout) findViewById(R.id.ly_order_line);

        // Issued only after every view is bound, because the success callback reaches setData,
        // which writes to these fields.
        httpPost(2, getString(R.string.loading));
    }

    /**
     * Renders body into the views and does nothing while body is null; each successful fetch calls
     * it again, so every branch sets its own visibilities.
     */
    private void setData() {
        if (body != null) {
            tvCode.setText(body.getPruducCode());
            BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(MyCarDetailActivity.this,
                    body.getPruducurl()), rvIcon, BaseApplication.advOptions);
            tvTitle.setText(body.getPruduTitle());
            // tvTime shows the formatted DeadLine, while tvTimes on the next line shows the bought
            // quantity "Num".
            tvTime.setText(BasicTool.dealDate(MyCarDetailActivity.this, body.getShowTime()));
            tvTimes.setText(body.getBuyNum());
            tvCarName.setText(body.getTouName());
            tvMoney.setText(getString(R.string.yuan) + body.getShowPrice());
            // Branches: "0" is unpaid (pay now or awaiting payment), "1" is paid, "4" is
            // cancelled, and any other value, null included, falls to the expired branch.
            String state = body.getState();
            String phone = body.getUserNamePhone();
            tvPersonName.setText(body.getUserName());
            // Hidden and untagged first so that only the branch for State "0" with isGuide "0" can
            // show the cancel link and make the button pay.
            tvCancelOrder.setVisibility(View.GONE);
            tvSubmit.setTag("");
            if ("0".equals(state)) {
                if ("0".equals(isGuide)) {
                    tvSubmit.setText("立即付款");
                    // This is the only place the "pay" tag is set, so only this branch makes the
                    // submit click open the payment screen.
                    tvSubmit.setTag("pay");
                    tvPersonPhoneSet.setVisibility(View.VISIBLE);
                    tvCarPhone.setText(body.getTouPhone());
                    // The masked form is used only for a non-empty number; otherwise the view
                    // keeps whatever text it had.
                    if (BasicTool.isNotEmpty(phone)) {
                        tvPersonPhone.setText(BasicTool.getEncryptionMobile(phone));
                    }

                    tvCancelOrder.setVisibility(View.VISIBLE);
                    tvCarSet.setVisibility(View.GONE);
                    tvSubmit.setVisibility(View.VISIBLE);
                } else {
                    tvCarSet.setVisibility(View.VISIBLE);
                    tvPersonPhoneSet.setVisibility(View.GONE);
                    // In this branch the person phone is shown as is and the car phone is the one
                    // that gets masked.
                    tvPersonPhone.setText(phone);
                    if (BasicTool.isNotEmpty(body.getTouPhone())) {
                        tvCarPhone.setText(BasicTool.getEncryptionMobile(body.getTouPhone()));
                    }
                    tvSubmit.setVisibility(View.VISIBLE);
                    tvSubmit.setText("待支付");
                    // This and the other non-pay branches restyle the button as a plain label,
                    // since its tag stays "" and a click does nothing.
                    tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
                    tvSubmit.setTextColor(getResources().getColor(R.color.lkb_100));
                }
            } else if ("1".equals(state)) {
                tvSubmit.setVisibility(View.VISIBLE);
                tvSubmit.setText("已付款");
                tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
                tvSubmit.setTextColor(getResources().getColor(R.color.lkb_100));
                tvCancelOrder.setVisibility(View.GONE);
                tvPersonPhoneSet.setVisibility(View.GONE);
                tvCarSet.setVisibility(View.GONE);
                // A paid order shows its "paid" label only when isGuide is "0".
                if (!"0".equals(isGuide)) {
                    tvSubmit.setVisibility(View.GONE);
                }
                tvPersonPhoneSet.setVisibility(View.GONE);
                tvPersonPhone.setText(phone);
                tvCarPhone.setText(body.getTouPhone());
            } else if ("4".equals(state)) {
                tvSubmit.setVisibility(View.VISIBLE);
                tvSubmit.setText("已取消");
                tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
                tvSubmit.setTextColor(getResources().getColor(R.color.lkb_100));
                tvCancelOrder.setVisibility(View.GONE);
                // A cancelled order masks the person phone when isGuide is "0", and masks the car
                // phone and hides the button otherwise.
                if ("0".equals(isGuide)) {
                    tvCarSet.setVisibility(View.GONE);
                    tvPersonPhoneSet.setVisibility(View.VISIBLE);
                    if (BasicTool.isNotEmpty(phone)) {
                        tvPersonPhone.setText(BasicTool.getEncryptionMobile(phone));
                    }
                    tvCarPhone.setText(body.getTouPhone());
                } else {
                    tvPersonPhoneSet.setVisibility(View.GONE);
                    tvCarSet.setVisibility(View.VISIBLE);
                    tvPersonPhone.setText(phone);
                    if (BasicTool.isNotEmpty(body.getTouPhone())) {
                        tvCarPhone.setText(BasicTool.getEncryptionMobile(body.getTouPhone()));
                    }
                    tvSubmit.setVisibility(View.GONE);
                }
            } else {
                // Unlike the other branches, this one does not set tvSubmit visible, so the button
                // keeps its current visibility unless isGuide hides it.
                tvSubmit.setText("已过期");
                tvSubmit.setBackgroundResource(R.drawable.release_line_btn);
                tvSubmit.setTextColor(getResources().getColor(R.color.lkb_100));
                tvCancelOrder.setVisibility(View.GONE);
                tvPersonPhoneSet.setVisibility(View.VISIBLE);
                if (BasicTool.isNotEmpty(phone)) {
                    tvPersonPhone.setText(BasicTool.getEncryptionMobile(phone));
                }
                if (!"0".equals(isGuide)) {
                    tvSubmit.setVisibility(View.GONE);
                }
                tvCarPhone.setText(body.getTouPhone());
            }

            // The order counts as expired once two days have passed since it was added
            long addTime = Long.parseLong(BasicTool.dealDateCompare(MyCarDetailActivity.this,
                    body.getAddTime()));
            // Both times pass through the same dealDateCompare conversion, so their difference is
            // in the same unit as getLong2Day(2).
            long systemTime = Long.parseLong(BasicTool.dealDateCompare(MyCarDetailActivity.this,
                    body.getSystemTime()));
            long timeInterval = systemTime - addTime;
            long longTime = BasicTool.getLong2Day(2);
            // Only an unpaid order expires; tag 1 cancels it (State 4).
            if ("0".equals(state) && longTime <= timeInterval) {
                // Sends the cancel with an empty loading message; its success triggers a tag-2
                // refetch, which runs setData again.
                httpPost(1, "");
                new AlertDialog(this)
                        .builder()
                        .setTitle("温馨提示")
                        .setMsg("该订单已经过期!")
                        .setPositiveButton(getString(R.string.user_sure),
                                new AlertDialog.OnClickListenerAlertDialog() {

                                    @Override
                                    public void onClick(View v, Dialog dialog) {
                                        dialog.dismiss();
                                        // The dialog is not cancelable, so OK is the only way out,
                                        // and it closes this screen.
                                        MyCarDetailActivity.this.finish();
                                    }
                                }).setCancelable(false).show();
            }
        }
    }

    @Override
    public void setListen() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is "pay" only after setData's unpaid, isGuide "0" branch, so body is set
                // whenever this runs.
                if ("pay".equals(v.getTag())) {
                    Intent intent = new Intent(MyCarDetailActivity.this, OrderPayActivity.class);
                    intent.putExtra("orderId", body.getOrderId());
                    intent.putExtra("UserName", body.getUserName());
                    intent.putExtra("orderType", "3");
                    startActivity(intent);
                    // Finishing here means returning from the payment screen skips this detail
                    // screen.
                    finish();
                }
            }
        });
        lyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to show until the order has been fetched.
                if (body == null) {
                    return;
                }
                try {
                    // The product is passed both as separate id, title and number extras and as a
                    // JSON string under "content".
                    Intent intent = new Intent(MyCarDetailActivity.this, LineDetailActivity.class);
                    intent.putExtra("id", body.getPruducId());
                    intent.putExtra("title", body.getPruduTitle());
                    intent.putExtra("number", body.getShowTimes());
                    JSONObject json = new JSONObject();
                    json.put("StoreName", body.getPruduTitle());
                    json.put("ResNumber", body.getShowTimes());
                    json.put("UserName", body.getUserName());
                    json.put("userId", body.getUserId());
                    json.put("Price", body.getShowPrice());
                    json.put("DeadLine", body.getShowTime());
                    json.put("Id", body.getPruducId());
                    intent.putExtra("content", json.toString());
                    intent.putExtra("isNoTime", "0");
                    // Tells LineDetailActivity which screen it was opened from.
                    intent.putExtra("from", UserCode.CAROFFECDETAILBUY);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tvCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button sends the cancel.
                new AlertDialog(MyCarDetailActivity.this)
                        .builder()
                        .setTitle("温馨提示")
                        .setMsg("是否执行此操作?")
                        .setPositiveButton(getString(R.string.user_sure),
                                new AlertDialog.OnClickListenerAlertDialog() {

                                    @Override
                                    public void onClick(View v, Dialog dialog) {
                                        // Tag 1 reads body.getOrderId(), so this depends on body
                                        // having been loaded.
                                        httpPost(1, getString(R.string.submit_tip));
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.button_cancel), null).show();
            }
        });
    }

    @Override
    public void httpPost(final int tag, String msg) {
        try {
            JSONObject parms = new JSONObject();
            if (tag == 1) {
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setorder");
                JSONObject json = new JSONObject();
                json.put("State", "4");
                // Requires body to be non-null; only the cancel link and the expiry check send tag
                // 1, and both run after body is set.
                json.put("Id", body.getOrderId());
                parms.put("model", json.toString());
            } else {
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyOrder");
                parms.put("orderid", orderId);
            }

            // The tag given to HUDCallBack comes back in onSuccess and chooses between the refetch
            // and the parse.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject data, int tag) {
                    if (tag == 1) {
                        // Reloads the order after a cancel so the screen reflects the new state.
                        httpPost(2, getString(R.string.loading));
                    } else {
                        // A null payload is ignored, and the screen keeps its previous content.
                        if (data != null) {
                            try {
                                // Any missing key makes getJSONObject or getString throw
                                // JSONException, which skips the whole update, including setData.
                                JSONObject order = data.getJSONObject("order");
                                JSONObject product = data.getJSONObject("coupon");
                                body = new MyCarDetailBean();
                                // The id comes from the intent rather than the response, so cancel
                                // uses the same id the fetch sent.
                                body.setOrderId(orderId);
                                body.setPruducCode(order.getString("Order_no"));
                                body.setPruducId(product.getString("Id"));
                                body.setPruducurl(product.getString("Imgurl"));
                                body.setPruduTitle(product.getString("StoreName"));
                                // Shop title and product title are both filled from StoreName.
                                body.setShopTitle(product.getString("StoreName"));
                                body.setShowTimes(product.getString("Frequency"));
                                body.setShowTime(product.getString("DeadLine"));
                                body.setShowPrice(order.getString("Pay_money"));
                                body.setUserId(product.getString("UserId"));
                                body.setState(order.getString("State"));
                                body.setAddTime(order.getString("AddTime"));
                                body.setBuyNum(order.getString("Num"));
                                // Name and phone of the person come from the order's Guide fields,
                                // while the car name and phone come from the "userName" and
                                // "userPhone" intent extras.
                                body.setUserName(order.getString("GuideName"));
                                body.setUserNamePhone(order.getString("GuidePhone"));
                                body.setSystemTime(data.getString("SystemDate"));
                                // Set before setData because every branch there reads isGuide.
                                isGuide = getIntent().getStringExtra("isGuide");
                                body.setTouName(getIntent().getStringExtra("userName"));
                                body.setTouPhone(getIntent().getStringExtra("userPhone"));
                                setData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Transport failures and server errors are dropped here with no retry, leaving the
                // screen as it was.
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
