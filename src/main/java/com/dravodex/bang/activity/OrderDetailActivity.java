/*
 * Shows one order's details and lets the viewer act on it. initTitle reads orderId, orderType and
 * isGuide from the launching intent. initView binds the views and requests the order with
 * GETORDERINFO. The reply goes through setOrderInfo into dealClickShow, which labels and tags the
 * two bottom buttons from the order State and isGuide. Clicks read those tags, usually confirm in
 * openDialog, and call httpPost again, where any tag other than the three request constants is
 * sent as the new order State.
 */
package com.dravodex.bang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.index.WriteEvaluateActivity;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.RoundImageView;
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

public class OrderDetailActivity extends BaseActivity {
    /**
     * Read from the intent in initTitle and sent as orderid or Id in every request built by
     * httpPost.
     */
    private String orderId;
    /**
     * Only compared with "1", which reloads the order after an action, and "3", which makes the
     * LookComment button do nothing.
     */
    private String orderType;
    /**
     * Taken from the intent; setOrderInfo replaces it with the order's own isGuide when it is
     * empty. "0" selects the first branch of dealClickShow and of the phone masking.
     */
    private String isGuide;
    /**
     * These three are copied from ProductExtend in setOrderInfo and passed on to
     * LineDetailActivity, so they stay null until the first order load succeeds.
     */
    private String ImgUrl;
    private String productId;
    private String sendId;
    /**
     * Taken from the reply's isReview. On State 6 with isGuide "0", "0" offers writing a review
     * and any other value offers viewing it.
     */
    private String isReview;
    /**
     * Server time from the last order reply; isPast compares it with the order's AddTime.
     */
    private String systemDate;

    private TextView tvCancelOrder;
    private TextView tvPersonPhoneSet;
    private TextView tvLeft, tvRight;

    private TextView tvTouPhoneSet;
    private TextView tvCode, tvPersonName, tvPersonPhone;

    private TextView tvLineTitle, tvLineTime, tvLineGoTime, tvLineNumber, tvLineAllMoney, tvTouName, tvTouPhone;
    private LinearLayout lyOrderLine;
    private RoundImageView rountIv;

    // 支付结果
    private TextView tvOrderSubmit;
    private LinearLayout lyOrderSucceed;

    /**
     * Request tags. Their values lie outside the State codes 0 to 16 used in dealClickShow, so
     * httpPost can send any other int as a State without clashing. openDialog maps 8 to
     * RETURNMONEY instead of sending State 8.
     */
    private final int GETORDERINFO = 10001;
    private final int CHECKORDER = 1003;
    private final int RETURNMONEY = 1002;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);

        tvTitle.setText("我的订单");
        tvBack.setText("返回");

        // The extras are read here, before initView issues the first request that needs orderId.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderType = intent.getStringExtra("orderType");
        isGuide = intent.getStringExtra("isGuide");
    }

    @Override
    public void initView() {
        tvCode = (TextView) findViewById(R.id.tv_pay_order_code);
        tvCancelOrder = (TextView) findViewById(R.id.tv_order_cancel);
        tvPersonName = (TextView) findViewById(R.id.tv_order_person_name);
        tvPersonPhone = (TextView) findViewById(R.id.tv_order_person_phone);
        tvPersonPhoneSet = (TextView) findViewById(R.id.tv_order_person_phone_set);

        lyOrderLine = (LinearLayout) findViewById(R.id.ly_order_line);
        rountIv = (RoundImageView) findViewById(R.id.round_iv_line);
        tvLineTitle = (TextView) findViewById(R.id.tv_order_line_title);
        tvLineTime = (TextView) findViewById(R.id.tv_order_line_time);
        tvLineGoTime = (TextView) findViewById(R.id.tv_order_time);
        tvLineNumber = (TextView) findViewById(R.id.tv_order_number);
        tvLineAllMoney = (TextView) findViewById(R.id.tv_order_sure_money);

        tvOrderSubmit = (TextView) findViewById(R.id.tv_check_order_submit);
        lyOrderSucceed = (LinearLayout) findViewById(R.id.ly_pay_order_succeed);

        tvRight = (TextView) findViewById(R.id.tv_to_order_right);
        tvLeft = (TextView) findViewById(R.id.tv_to_order_left);

        tvTouName = (TextView) findViewById(R.id.tv_order_tourist_name);
        tvTouPhone = (TextView) findViewById(R.id.tv_order_tourist_phone);
        tvTouPhoneSet = (TextView) findViewById(R.id.tv_order_tourist_phone_set);

        // This first load fills every label and sets every button tag through setOrderInfo.
        httpPost(GETORDERINFO, getString(R.string.loading));
    }


    @Override
    protected void onResume() {
        // Nothing is reloaded here, so the order stays as last fetched when the user comes back
        // from another screen.
        super.onResume();
    }

    @Override
    public void setListen() {
        // dealClickShow shows this link and tags it "cancel" only for isGuide "0" with State 0.
        // Confirming sends State 4 through setorder, and dealClickShow shows State 4 as cancelled.
        tvCancelOrder.setOnClickListener(new View.OnClickListener() { // 0 待支付 1 已支付
            @Override
            public void onClick(View v) {
                if ("cancel".equals(v.getTag())) { // 取消订单
                    new AlertDialog(OrderDetailActivity.this).builder().setTitle("温馨提示").setMsg("是否取消该订单?")
                            .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    httpPost(4, getString(R.string.submit_tip));
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.button_cancel), null).show();
                }
            }
        });
        // Tags come from dealClickShow, and each asks for confirmation before sending. toReturnNot
        // sends State 5, toNot sends State 10, and returnMoney passes 8, which openDialog turns
        // into a refundOrder request. An empty tag matches nothing.
        tvLeft.setOnClickListener(new View.OnClickListener() {   //0.待支付 1.待确定 6.已完成 8.申请退款 9.谢绝预约 11.同意退款
            @Override
            public void onClick(View v) {
                String tag = v.getTag() + "";
                if (tag.equals("toReturnNot")) {
                    openDialog(5);
                } else if (tag.equals("toNot")) {
                    openDialog(10);
                } else if (tag.equals("returnMoney")) {
                    openDialog(8);
                }
            }
        });

        // toPay opens payment with orderId and orderType. toYes sends State 0 and toReturnYes
        // sends State 11 after confirmation. An empty tag matches nothing.
        tvRight.setOnClickListener(new View.OnClickListener() {   //0.待支付 1.待确定 6.已完成 8.申请退款 9.谢绝预约 11.同意退款
            @Override
            public void onClick(View view) {
                String tag = view.getTag() + "";
                if (tag.equals("toPay")) {
                    Intent intent = new Intent(OrderDetailActivity.this, OrderPayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    startActivity(intent);
                } else if (tag.equals("checkOrder")) {
                    // Passing 6 leads to a setorder request with State 6, not to CHECKORDER.
                    openDialog(6);
                    // This reload is posted right after the dialog is shown, whether or not the
                    // user confirms it.
                    httpPost(GETORDERINFO, "");
                } else if (tag.equals("toComment")) {
                    Intent intent = new Intent(OrderDetailActivity.this, WriteEvaluateActivity.class);  // 去写点评
                    intent.putExtra("pid", productId);
                    startActivity(intent);
                } else if (tag.equals("LookComment")) {
                    Intent intent = new Intent(OrderDetailActivity.this, LineDetailActivity.class);
                    // For orderType "3" the LookComment button does nothing.
                    if (!"3".equals(orderType)) {
                        intent.putExtra("id", productId);
                        intent.putExtra("title", tvLineTitle.getText());
                        intent.putExtra("sendId", sendId);
                        intent.putExtra("imgUrl", ImgUrl);
                        intent.putExtra("from", UserCode.INDEXLISTDETAIL);
                        startActivity(intent);
                    }
                } else if (tag.equals("toYes")) {
                    openDialog(0);
                } else if (tag.equals("toReturnYes")) {
                    openDialog(11);
                }
            }
        });
        // Uses the product fields from the last successful load, which are null before it.
        lyOrderLine.setOnClickListener(new View.OnClickListener() { //进入行程详情
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, LineDetailActivity.class);
                intent.putExtra("id", productId);
                intent.putExtra("title", tvLineTitle.getText());
                intent.putExtra("sendId", sendId);
                intent.putExtra("imgUrl", ImgUrl);
                intent.putExtra("from", UserCode.INDEXLISTDETAIL);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks for confirmation, and OK sends the tag as a request. 8 becomes RETURNMONEY, so the
     * refund goes through refundOrder. Any other value, such as 10, reaches httpPost's setorder
     * branch as State "10". The cancel button only closes the dialog.
     */
    private void openDialog(final int tag) {
        new AlertDialog(OrderDetailActivity.this).builder().setTitle("温馨提示").setMsg("是否执行此操作?")
                .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        if (tag == 8) {
                            httpPost(RETURNMONEY, "");
                        } else {
                            httpPost(tag, "");
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.button_cancel), null).show();
    }

    /**
     * Builds the body from the tag and posts it, and the same tag comes back as flag in onSuccess.
     * GETORDERINFO fetches the order, CHECKORDER finishes it, RETURNMONEY requests a refund, and
     * every other int is sent as model.State for orderId. A JSONException while building returns
     * without posting anything.
     */
    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        if (tag == GETORDERINFO) {
            try {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyOrder");
                parms.put("orderid", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            try {
                if (tag == CHECKORDER) {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "finishorder");
                    parms.put("orderid", orderId);
                } else if (tag == RETURNMONEY) {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "refundOrder");
                    parms.put("orderid", orderId);
                    parms.put("type", "1");
                    parms.put("userid", SPUtil.get(this, "mid", ""));
                    // The refund amount is the total label filled by setOrderInfo with any ￥
                    // removed, so it depends on that label having been set by a load.
                    parms.put("remoney", tvLineAllMoney.getText().toString().replace("￥", ""));
                    parms.put("reason", "");
                    parms.put("instructions", "");
                } else {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "setorder");
                    JSONObject modelObject = new JSONObject();
                    modelObject.put("State", tag + "");
                    modelObject.put("Id", orderId);
                    // model is nested as a JSON string, not as an object; tag 4, for example,
                    // gives the string {"State":"4","Id":orderId}.
                    parms.put("model", modelObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // msg is the progress text handed to HUDCallBack; several callers pass an empty string.
        OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
            @Override
            public void onSuccess(Response reponse, JSONObject result, int flag) {
                if (flag == GETORDERINFO) {
                    try {
                        // A missing SystemDate, isReview, order or product key throws here, is
                        // only logged, and leaves the screen as it was.
                        systemDate = result.getString("SystemDate");
                        isReview = result.getString("isReview");     //	"1 点评过，0 没点评"
                        JSONObject order = result.getJSONObject("order");
                        JSONObject product = result.getJSONObject("product").getJSONObject("ProductExtend");
                        setOrderInfo(order, product);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // An action counts as done when the reply holds a non-empty data string; a
                        // missing data key lands in the catch and shows the failure toast. Replies
                        // for CHECKORDER show neither toast.
                        if (flag != CHECKORDER && BasicTool.isNotEmpty(result.getString("data"))) {
                            // Only orderType "1" reloads the order, so for other types the buttons
                            // keep their old tags after an action.
                            if ("1".equals(orderType)) {
                                httpPost(GETORDERINFO, getString(R.string.refresh));
                            }
                            T.showShort(OrderDetailActivity.this, "操作成功!");
                        }
                    } catch (org.json.JSONException e) {
                        T.showShort(OrderDetailActivity.this, "操作失败!");
                    }
                }
            }

            // Both overrides are empty, so errors and network failures cause no toast or reload
            // from this class.
            @Override
            public void onError(Response response, int errorCode, Exception e) {

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * tvStatue is the left button and tvClick the right one. Each branch sets a tag that the click
     * listeners in setListen map to an action, and an empty tag makes the button inert. A State
     * missing from this list leaves the right button's text and tag from the layout or an earlier
     * load. The left button's tag is cleared on every load and set again only for States 1, 8 and 9.
     */
    private void dealClickShow(String isGuide, String isReview, TextView tvStatue, TextView tvClick, String statuStre) throws JSONException {
        // State must parse as a decimal int; otherwise Integer.valueOf throws
        // NumberFormatException.
        int statue = Integer.valueOf(statuStre);
        // Hidden first so that only the isGuide "0", State 0 branch shows it again.
        tvCancelOrder.setVisibility(View.GONE);
        tvStatue.setTag("");
        // isGuide "0" hides the tourist phone setting and offers pay, cancel, refund, trip
        // confirmation and review. Any other value hides the person phone setting and offers
        // choices only in States 8 and 9.
        if ("0".equals(isGuide)) {
            tvTouPhoneSet.setVisibility(View.GONE);
            if (statue == 0) {
                tvStatue.setText("行程未开始");
                tvClick.setText("去支付");
                tvCancelOrder.setTag("cancel");
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvClick.setTag("toPay");
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else if (statue == 1) {
                tvStatue.setText("申请退款");
                tvClick.setText("确定行程");
                tvClick.setTag("checkOrder");
                tvStatue.setTag("returnMoney");
                tvPersonPhoneSet.setVisibility(View.GONE);
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else if (statue == 4) {
                tvStatue.setText("行程已取消");
                tvClick.setText("订单已取消");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 5) {
                tvStatue.setText("行程已取消");
                tvClick.setText("退款失败");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 6) {
                tvStatue.setText("行程已结束");
                // isReview "0" means no review yet, so the button opens WriteEvaluateActivity;
                // otherwise it opens the line detail.
                if ("0".equals(isReview)) {
                    tvClick.setText("去评论");
                    tvClick.setTag("toComment");
                } else {
                    tvClick.setText("查看评论");
                    tvClick.setTag("LookComment");
                }
                tvPersonPhoneSet.setVisibility(View.GONE);
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else if (statue == 8) {
                tvStatue.setText("行程已取消");
                tvClick.setText("退款中");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 9) {
                tvStatue.setText("行程未开始");
                tvClick.setText("等待审核");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 10) {
                tvStatue.setText("行程已取消");
                tvClick.setText("已谢绝预约");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 11) {
                tvStatue.setText("行程已取消");
                tvClick.setText("已同意退款");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 16) {
                tvStatue.setText("行程已取消");
                tvClick.setText("已退款成功");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            }
        } else {
            tvPersonPhoneSet.setVisibility(View.GONE);
            if (statue == 0) {
                tvStatue.setText("行程未开始");
                tvClick.setText("待支付");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 1) {
                tvStatue.setText("行程待确定");
                tvClick.setText("已付款");
                tvTouPhoneSet.setVisibility(View.GONE);
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 4) {
                tvStatue.setText("行程已取消");
                tvClick.setText("订单已取消");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 5) {
                tvStatue.setText("行程已取消");
                tvClick.setText("退款失败");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 6) {
                tvStatue.setText("行程已结束");
                tvClick.setText("查看评论");
                tvClick.setTag("LookComment");
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                tvTouPhoneSet.setVisibility(View.GONE);
            } else if (statue == 8) {
                tvStatue.setText("谢绝退款");
                tvClick.setText("同意退款");
                tvStatue.setTag("toReturnNot");
                tvClick.setTag("toReturnYes");
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else if (statue == 9) {
                tvStatue.setText("谢绝预约");
                tvClick.setText("确认预约");
                tvStatue.setTag("toNot");
                tvClick.setTag("toYes");
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else if (statue == 10) {
                tvStatue.setText("行程已取消");
                tvClick.setText("已谢绝预约");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 11) {
                tvStatue.setText("行程已取消");
                tvClick.setText("已同意退款");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            } else if (statue == 16) {
                tvStatue.setText("行程已取消");
                tvClick.setText("已退款成功");
                tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
                tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
                tvClick.setTag("");
            }
        }
    }

    /**
     * Fills every label from the order and its ProductExtend, while userPhone and userName come
     * from the intent, not the reply. isGuide must be settled before dealClickShow and the phone
     * masking use it. isPast runs last because it may cancel the order and close the screen.
     */
    private void setOrderInfo(JSONObject order, JSONObject ProductExtend) throws JSONException {
        String userPhone = getIntent().getStringExtra("userPhone");
        String userName = getIntent().getStringExtra("userName");

        String state = order.getString("State");
        String isGuideDetal = order.getString("isGuide");
        // A non-empty intent value wins; otherwise the order's isGuide is stored in the field and
        // kept for later reloads.
        if (!BasicTool.isNotEmpty(isGuide)) {
            isGuide = isGuideDetal;
        }
        dealClickShow(isGuide, isReview, tvLeft, tvRight, state);

        productId = ProductExtend.getString("Id");
        sendId = ProductExtend.getString("UserId");
        ImgUrl = ProductExtend.getString("ImgUrl");

        tvCode.setText(order.getString("Order_no"));
        tvPersonName.setText(order.getString("Take_Name"));
        if (isGuide.equals("0")) {
            // The phone is shown in full only in States 1 and 6. Other States mask it with
            // getEncryptionMobile, and an empty phone leaves the label's previous text.
            if ("1".equals(state) || "6".equals(state)) {       //显示完整手机号
                tvPersonPhone.setText(order.getString("GuidePhone"));
            } else {
                String phone = order.getString("GuidePhone");
                if (BasicTool.isNotEmpty(phone)) {
                    tvPersonPhone.setText(BasicTool.getEncryptionMobile(phone));
                }
            }
            tvTouPhone.setText(userPhone);
        } else {
            // Mirrors the branch above: here the user's phone is masked outside States 1 and 6,
            // and GuidePhone is always shown in full.
            if ("1".equals(state) || "6".equals(state)) {
                tvTouPhone.setText(userPhone);
            } else {
                if (BasicTool.isNotEmpty(userPhone)) {
                    tvTouPhone.setText(BasicTool.getEncryptionMobile(userPhone));
                }
            }
            tvPersonPhone.setText(order.getString("GuidePhone"));
        }
        tvLineTime.setText(BasicTool.dealDateTime(this, order.getString("AddTime")));

        tvLineTitle.setText(ProductExtend.getString("Title"));
        BaseApplication.imageLoader.displayImage(ProductExtend.getString("ImgUrl"), rountIv, BaseApplication.smallPhoto);
        tvLineGoTime.setText(BasicTool.dealDate(this, order.getString("Post_Time")));
        tvLineNumber.setText(order.getString("Num"));
        // The total is Pay_money times Num, rounded by get2Decimal and prefixed with the yuan
        // string; "99.5" and "3" give 298.5 before rounding. refundOrder later reads this text
        // back as the refund amount.
        tvLineAllMoney.setText(getString(R.string.yuan) + Arith.get2Decimal(Arith.mul(order.getString("Pay_money"), order.getString("Num"))));
        tvTouName.setText(userName);

        // Only unpaid orders, State 0, are checked for expiry.
        if ("0".equals(state)) {
            isPast(systemDate, order.getString("AddTime"));
        }
    }

    /**
     * dealDateCompare turns both times into numbers, and their difference is compared with
     * getLong2Day(2). An interval exactly equal to that value already counts as expired, since the
     * test is <=. A non-numeric result from dealDateCompare makes Long.parseLong throw
     * NumberFormatException.
     */
    private void isPast(String date, String time) {  // 0 待支付 1 已支付
        long dateLong = Long.parseLong(BasicTool.dealDateCompare(this, date));
        long timeLong = Long.parseLong(BasicTool.dealDateCompare(this, time));
        long timeInterval = dateLong - timeLong;
        long twoDays = BasicTool.getLong2Day(2);
        if (twoDays <= timeInterval) {
            // The cancel, sent as State 4, is posted before the dialog appears and does not wait
            // for OK. The dialog's only button dismisses it and finishes the activity.
            httpPost(4, getString(R.string.canceling));
            new AlertDialog(this).builder().setTitle("温馨提示").setMsg("该订单已经过期!")
                    .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        }
    }
}
