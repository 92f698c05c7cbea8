/*
 * Shows one unpaid order and takes it through WeChat Pay or Alipay, then reports the outcome to
 * the server. setContent reads orderId and orderType from the intent, and initView starts either a
 * team-detail or an order-info request. The reply goes to setProduct, which fills the screen,
 * starts a two-day payment countdown and builds jsonTo (what is paid) and lookAlipay (used to
 * query the Alipay result). The submit button sends jsonTo down the chosen payment path, and the
 * payment callbacks then pick a follow-up request by orderType. Throughout, orderType "1", "2" and
 * "3" select the travel-product, team and coupon branches.
 */
package com.dravodex.bang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.AddTeamRuleActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.bean.UnifiedOrderRespose;
import com.dravodex.bang.common.cusview.CountdownView;
import com.dravodex.bang.common.cusview.RoundImageView;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.present.Alipay;
import com.dravodex.bang.present.AlipayPresent;
import com.dravodex.bang.present.WeiXinPay;
import com.dravodex.bang.present.WxpayPresent;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.dravodex.bang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.util.SortedMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener, AlipayPresent, WxpayPresent {

    private CountdownView countView;//时间展示
    private RoundImageView roundIv;//头像显示
    private LinearLayout lyProduct;//商品显示区域
    private TextView tvPrice, tvName, tvCode;//价格，商品名称，订单号
    private TextView tvMoney, tvWeixinMoney, tvZhifubaoMoney;//我的余额显示,微信余额显示，支付宝余额显示

    private LinearLayout lyWeixin, lyZhifubao;// 微信支付，支付宝支付
    private ImageView ivWeixin, ivZhifubao;//选择的图标

    private TextView tvTeamPerson, tvTeamPriceOld, tvTeamRule;//团队人数，团队原价,团队规则
    private TextView tvSubmit;//提交

    /**
     * Request tags passed to httpPost and handed back by HUDCallBack, so onSuccess can pick how to
     * handle the reply. Any other tag, such as the -1 used for expired orders, takes the last
     * branch, which sets the order state to 4.
     */
    private final int GETORDERINFO = 1;//获取订单信息
    private final int EDITORDER = 2;//更改订单状态
    private final int GETTEAMDETAIL = 6;//团队显示
    private final int TEAMPAYORDER = 3;//微信支付结果
    private final int TEAMALIPAYPAYORDER = 4;//支付宝支付结果
    private final int COUPONORDER = 5;//优惠券支付结果

    private String orderId, orderType;//订单的ID,订单的类型
    /**
     * Holds the view ID of the chosen payment row, either ly_order_pay_weixin or
     * ly_order_pay_zhifubao. Submit compares against these IDs and shows a prompt while the value
     * is still -1.
     */
    private int chooseId = -1;//当前选择的支付方式，-1为未选择

    private LinearLayout lyPayTeamRule;//规则区域
    private ImageView ivBuzhou;//步奏图片
    /**
     * Filled by setProduct with Title, SeoTitle, code, Price and time. Alipay.toAliPay and
     * WeiXinPay.addReques read it on submit, so it is complete only after the order reply has been
     * handled.
     */
    private JSONObject jsonTo;// 去支付的对象

    private String productId;//产品的id
    private String sendId;//发布人的id
    private String ImgUrl;//产品图片
    /**
     * Set only at the end of setProduct, with the order number and a time. aliPayResult passes it
     * to toLook, and both team result requests read its code.
     */
    private JSONObject lookAlipay;// 轮询查看支付宝支付的类
    private String myMoney;//购买者当前余额
    private boolean chooseMoney;//选择余额支付的时候
    /**
     * Coupon object from the reply, kept so the coupon detail can be rebuilt when the product area
     * is clicked.
     */
    private JSONObject couponJson;//原对象
    /**
     * Order quantity from Num, sent as num in the COUPONORDER request.
     */
    private String buyConnNum;//购买者数量
    /**
     * Read from the intent in the coupon branch and passed on in the coupon detail JSON.
     */
    private String UserName;//优惠券发布者的用户名

    @Override
    public void setContent() {
        setContentView(R.layout.activity_order_pay);
        // Both extras must be present before initView runs, because it branches on orderType and
        // every request sends orderId.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderType = intent.getStringExtra("orderType");
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        // Created before any request is sent, so setProduct can put into it when the reply
        // arrives.
        jsonTo = new JSONObject();
        countView = (CountdownView) findViewById(R.id.down_time_show);
        roundIv = (RoundImageView) findViewById(R.id.round_iv_line);
        lyProduct = (LinearLayout) findViewById(R.id.ly_product_show);
        tvPrice = (TextView) findViewById(R.id.tv_order_price);
        tvName = (TextView) findViewById(R.id.tv_order_name);
        tvCode = (TextView) findViewById(R.id.tv_order_code);
        tvMoney = (TextView) findViewById(R.id.tv_my_order_money);
        lyWeixin = (LinearLayout) findViewById(R.id.ly_order_pay_weixin);
        lyZhifubao = (LinearLayout) findViewById(R.id.ly_order_pay_zhifubao);
        tvWeixinMoney = (TextView) findViewById(R.id.tv_weixin_balance_money);
        tvZhifubaoMoney = (TextView) findViewById(R.id.tv_zhifubao_balance_money);
        ivWeixin = (ImageView) findViewById(R.id.iv_weixin_choose);
        ivZhifubao = (ImageView) findViewById(R.id.iv_zhifubao_choose);
        tvTeamPerson = (TextView) findViewById(R.id.tv_pay_team_number);
        tvTeamPriceOld = (TextView) findViewById(R.id.tv_pay_team_price_old);// 设置划线
        tvTeamRule = (TextView) findViewById(R.id.tv_pay_team_rule);
        lyPayTeamRule = (LinearLayout) findViewById(R.id.ly_pay_team_rule);// 为了设置可见性
        ivBuzhou = (ImageView) findViewById(R.id.iv_show_pay_team_buzou);// 团队步奏
        tvSubmit = (TextView) findViewById(R.id.tv_check_order_submit);//去支付
        // Team orders show the struck-through old price, the team size and the rule area, and load
        // through getTeamDetail. Every other type hides those views and loads through getMyOrder.
        if ("2".equals(orderType)) {
            tvTeamPriceOld.setVisibility(View.VISIBLE);
            tvTeamPerson.setVisibility(View.VISIBLE);
            lyPayTeamRule.setVisibility(View.VISIBLE);
            ivBuzhou.setVisibility(View.VISIBLE);
            // setFlags replaces all of the paint's flags with the strike-through flag alone.
            tvTeamPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            httpPost(GETTEAMDETAIL, getString(R.string.loading));
        } else {
            tvTeamPriceOld.setVisibility(View.GONE);
            tvTeamPerson.setVisibility(View.GONE);
            lyPayTeamRule.setVisibility(View.GONE);
            ivBuzhou.setVisibility(View.GONE);
            httpPost(GETORDERINFO, getString(R.string.loading));
        }
    }

    /**
     * 设置数据
     *
     * @param data
     */
    private void setProduct(JSONObject data) throws JSONException {
        // Fills the screen from a getMyOrder or getTeamDetail reply. The order object is under
        // "Order" for team orders and "order" otherwise. JSON errors are caught here and printed,
        // leaving the fields set before the failing read, so the callers' own JSONException
        // handlers are not reached from this method.
        try {
            JSONObject Order = null;
            if ("2".equals(orderType)) {
                Order = data.getJSONObject("Order");
            } else {
                Order = data.getJSONObject("order");
            }
            JSONObject product = null;//数据组
            JSONObject Setting = null;//数据组-包括团队的金额，人数
            if ("1".equals(orderType)) {//旅游商品
                // For travel products, the displayed data comes from the ProductExtend object
                // nested inside product.
                product = data.getJSONObject("product").getJSONObject("ProductExtend");
                // Both times go through dealDateCompare and are parsed as longs. Their difference,
                // counDown, is the order's age, which is compared below with the two-day limit
                // totalDown.
                long compareTime = Long.parseLong(BasicTool.dealDateCompare(this, data.getString("SystemDate")));
                long addTime = Long.parseLong(BasicTool.dealDateCompare(this, Order.getString("AddTime")));
                long counDown = compareTime - addTime;//系统时间-订单添加时间=历史时间
                long totalDown = BasicTool.getLong2Day(2);//2天时间的秒值
                // Once the age reaches the limit, the countdown shows zero, an httpPost with tag
                // -1 sets the order state to 4, and a non-cancelable dialog closes the screen when
                // confirmed.
                if (totalDown <= counDown) {// 如果支付时间大于2天
                    countView.start(0);
                    //设置订单为失效
                    httpPost(-1, "");
                    new AlertDialog(this).builder().setTitle("温馨提示")
                            .setMsg("该订单已经过期!")
                            .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {

                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    OrderPayActivity.this.finish();
                                }
                            }).setCancelable(false).show();
                } else {//还在两天内
                    // The remaining time is passed in milliseconds, so a gap of 90 between
                    // totalDown and counDown starts the view at 90000.
                    countView.start((totalDown - counDown) * 1000);
                }
                // These three values are reused when the product area is clicked to open the
                // detail screen.
                productId = product.getString("Id");//获取产品的id值
                sendId = product.getString("UserId");//获取发布人的id值
                ImgUrl = product.getString("ImgUrl");//获取产品的图片
                tvName.setText(product.getString("Title"));//获取产品的名称
                jsonTo.put("Title", product.getString("Title"));
                jsonTo.put("SeoTitle", product.getString("SeoTitle"));
                BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(this, product.getString("ImgUrl")),
                        roundIv, BaseApplication.smallPhoto);// 显示要支付的图标
            } else if ("3".equals(orderType)) {//优惠券
                // Coupon orders take the product from "coupon" but take the publisher id from the
                // order's UserId. The image key here is "Imgurl", spelled differently from the
                // other branches.
                product = data.getJSONObject("coupon");
                couponJson = product;
                buyConnNum = Order.getString("Num");//设置买的数量
                long compareTime = Long.parseLong(BasicTool.dealDateCompare(this, data.getString("SystemDate")));//当前系统时间
                long addTime = Long.parseLong(BasicTool.dealDateCompare(this, Order.getString("AddTime")));//订单添加时间
                long counDown = compareTime - addTime;//系统时间-订单添加时间=历史时间
                long totalDown = BasicTool.getLong2Day(2);//2天时间的秒值
                if (totalDown <= counDown) {// 如果支付时间大于2天
                    countView.start(0);
                    //设置订单为失效
                    httpPost(-1, "");
                    new AlertDialog(this).builder().setTitle("温馨提示")
                            .setMsg("该订单已经过期!")
                            .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {

                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    OrderPayActivity.this.finish();
                                }
                            }).setCancelable(false).show();
                } else {//还在两天内
                    countView.start((totalDown - counDown) * 1000);
                }
                productId = product.getString("Id");//获取商品的id
                // sendId becomes gid in the COUPONORDER request.
                sendId = Order.getString("UserId");//获取用户的id
                ImgUrl = product.getString("Imgurl");
                tvName.setText(product.getString("StoreName"));
                UserName = getIntent().getStringExtra("UserName");
                // Coupons have no separate SEO title, so StoreName fills both Title and SeoTitle
                // for the payment request.
                jsonTo.put("Title", product.getString("StoreName"));
                jsonTo.put("SeoTitle", product.getString("StoreName"));
                BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(this, product.getString("Imgurl")),
                        roundIv, BaseApplication.smallPhoto);
            } else if ("2".equals(orderType)) {//团队游
                // Team orders take title, image and old price from the jsonTo intent extra instead
                // of the reply. Setting supplies the product id, the team price and the size
                // limits.
                product = new JSONObject(getIntent().getStringExtra("jsonTo"));// 重新获取一个对象
                Setting = data.getJSONObject("Setting");
                long compareTime = Long.parseLong(BasicTool.dealDateCompare(this, data.getString("SystemDate")));
                // The team deadline counts from the order's StartTime rather than AddTime. When it
                // has passed, the countdown is zeroed and the closing dialog is shown.
                long addTime = Long.parseLong(BasicTool.dealDateCompare(this, Order.getString("StartTime")));
                long counDown = compareTime - addTime;//系统时间-订单添加时间=历史时间
                long totalDown = BasicTool.getLong2Day(2);//2天时间的秒值
                if (totalDown <= counDown) {// 如果支付时间大于2天
                    countView.start(0);
                    new AlertDialog(this).builder().setTitle("温馨提示")
                            .setMsg("该订单已经过期!")
                            .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {

                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    dialog.dismiss();
                                    OrderPayActivity.this.finish();
                                }
                            }).setCancelable(false).show();
                } else {//还在两天内
                    countView.start((totalDown - counDown) * 1000);
                }
                productId = Setting.getString("ProductId");//获取产品的id值
                // The team publisher id comes from the intent, not from the reply.
                sendId = getIntent().getStringExtra("sendId");//获取发布人的id值
                ImgUrl = product.getString("ImgUrl");//获取产品的图片
                tvName.setText(product.getString("Title"));//获取产品的名称
                jsonTo.put("Title", product.getString("Title"));
                jsonTo.put("SeoTitle", product.getString("SeoTitle"));
                BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(this, product.getString("ImgUrl")),
                        roundIv, BaseApplication.smallPhoto);// 显示要支付的图标
            }
            // Order_no is shown here and is also copied into jsonTo and lookAlipay below.
            tvCode.setText("订单号 : " + Order.getString("Order_no"));

            if ("2".equals(orderType)) { //团队游
                // The team price is Setting's TeamMoney, used as a single amount. tvTeamPerson
                // joins LowNumber and UppNumber, so 3 and 8 give "3-8人团".
                tvPrice.setText(getString(R.string.yuan) + Setting.getString("TeamMoney"));//设置团队现价格
                tvTeamPriceOld.setText(getString(R.string.yuan) + product.getString("oldPrice"));//设置原价
                tvTeamPerson.setText(Setting.getString("LowNumber") + "-" + Setting.getString("UppNumber") + "人团");
                jsonTo.put("code", Order.getString("Order_no"));// 订单号
                jsonTo.put("Price", Setting.getString("TeamMoney"));//设置价格
                // time is the current client date from getCruDate, taken when the reply is
                // handled, not at submit.
                jsonTo.put("time", BasicTool.getCruDate());// 设置时间
                tvSubmit.setText("确认支付" + "  " + getString(R.string.yuan) + Arith.get2Decimal(Setting.getString("TeamMoney")));// 设置价格
            } else {

                jsonTo.put("code", Order.getString("Order_no"));// 订单号
                // For other types, Price in jsonTo is Arith.mul of the unit Price and the order's
                // Num, while tvPrice shows the unit price. tvSubmit shows that total formatted by
                // get2Decimal.
                jsonTo.put("Price", Arith.mul(product.getString("Price"), Order.getString("Num")));//设置价格
                jsonTo.put("time", BasicTool.getCruDate());// 设置时间
                tvPrice.setText(getString(R.string.yuan) + product.getString("Price"));//设置价格
                tvSubmit.setText("确认支付" + "  " + getString(R.string.yuan) + Arith.get2Decimal(jsonTo.getString("Price")));// 设置总价格
            }

            // 设置轮询的时候使用
            lookAlipay = new JSONObject();
            // lookAlipay is recreated on each call, so a later reply replaces the order number
            // used for result queries.
            lookAlipay.put("code", Order.getString("Order_no"));// 订单编号
            lookAlipay.put("time", BasicTool.getCruDate());// 系统时间
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void setListen() {
        lyWeixin.setOnClickListener(this);
        lyZhifubao.setOnClickListener(this);
        tvMoney.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        lyProduct.setOnClickListener(this);
        tvTeamRule.setOnClickListener(this);
        // The end of the countdown has no effect here. Expiry is acted on only in setProduct, from
        // the times in the reply.
        countView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        // Builds the request body for the tag, posts it through OkHttpHelper with a HUDCallBack
        // that shows msg, and handles the reply in onSuccess by the same tag. Every body carries
        // apikey and action. A JSONException while building the body returns without sending
        // anything.
        JSONObject parms = null;
        try {
            if (tag == GETORDERINFO) {//普通交易or团队游
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyOrder");
                parms.put("orderid", orderId);
            } else if (tag == GETTEAMDETAIL) {// 获取团队详情的数据
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getTeamDetail");
                parms.put("orderid", orderId);
            } else if (tag == EDITORDER) {//更改订单状态
                //改为等待确认中
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setorder");
                // model is sent as a JSON string rather than a nested object. This branch sets
                // state 1, and the final branch sets state 4 in the same way.
                JSONObject model = new JSONObject();
                model.put("State", "1");
                model.put("Id", orderId);
                parms.put("model", model.toString());
            } else if (tag == TEAMPAYORDER) {
                // The two team result requests send the order number read from lookAlipay. They
                // differ only in paynum, key and type.
                parms = new JSONObject();// 记录团队游微信支付之后的结果
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setTeamOrder");
                parms.put("orderno", lookAlipay.getString("code"));// 订单编号
                parms.put("paynum", "YOUR_WECHAT_PAY_ACCOUNT");// 支付的帐号
                parms.put("key", "1004");// 1004 微信结果
                parms.put("type", "微信");//支付类型
            } else if (tag == TEAMALIPAYPAYORDER) {
                parms = new JSONObject();// 记录团队游支付宝支付之后的结果
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setTeamOrder");
                parms.put("orderno", lookAlipay.getString("code"));// 订单编号
                parms.put("paynum", "payee@merchant.example");// 支付的帐号
                parms.put("key", "1001");// 1001 支付宝结果
                parms.put("type", "支付宝");//支付类型
            } else if (tag == COUPONORDER) {
                parms = new JSONObject();// 兑换优惠券的情况
                parms.put("apikey", BasicTool.getApikey());
                // Adds the bought coupons to the buyer, whose id is read through SPUtil under
                // "mid", defaulting to an empty string.
                parms.put("action", "addMyCoupon");
                parms.put("couid", productId);// 产品id
                parms.put("gid", sendId);// 发布人id
                parms.put("num", buyConnNum);// 购买数量
                parms.put("userid", SPUtil.get(this, "mid", ""));//购买者id
            } else {//设置订单为失效
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "setorder");
                JSONObject model = new JSONObject();
                model.put("State", "4");
                model.put("Id", orderId);
                parms.put("model", model.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // HUDCallBack receives the tag and passes it back to onSuccess, which dispatches on it.
        OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {

            @Override
            public void onSuccess(Response response, JSONObject results, int tag) {
                // Both load tags feed setProduct, which branches on orderType itself.
                if (tag == GETORDERINFO) {
                    // 获取数据
                    try {
                        OrderPayActivity.this.setProduct(results);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tag == GETTEAMDETAIL) {// 获取团队游详情只要显示再用即可
                    // 获取数据
                    try {
                        OrderPayActivity.this.setProduct(results);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tag == EDITORDER) {
                    //更改状态
                    try {
                        // A reply code of "0" shows the failure toast and closes the screen.
                        if (results.getString("code").equals("0")) {
                            T.showShort(OrderPayActivity.this, "订单支付失败!");
                            OrderPayActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        T.showShort(OrderPayActivity.this, "订单支付成功");
                        OrderPayActivity.this.finish();
                    }

                } else if (tag == TEAMPAYORDER) {// 更改微信支付成功之后的团队游的订单号状态
                    try {
                        if (results.getString("code").equals("0")) {
                            T.showShort(OrderPayActivity.this, "订单支付失败!");
                            OrderPayActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        OrderPayActivity.this.finish();
                        T.showShort(OrderPayActivity.this, "订单支付成功");
                    }
                } else if (tag == TEAMALIPAYPAYORDER) {//更改支付宝支付成功之后的团队游的订单号状态
                    try {
                        if (results.getString("code").equals("0")) {
                            T.showShort(OrderPayActivity.this, "订单支付失败!");
                            OrderPayActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        OrderPayActivity.this.finish();
                        T.showShort(OrderPayActivity.this, "订单支付成功");
                    }
                } else if (tag == COUPONORDER) {//更改优惠券支付成功之后的订单号状态
                    try {
                        // A code of "0" only shows the failure toast. When reading the code
                        // throws, the flow goes on to EDITORDER, which sets the order's state to
                        // 1.
                        if (results.getString("code").equals("0")) {
                            T.showShort(OrderPayActivity.this, "订单支付失败!");
                        }
                    } catch (JSONException e) {
                        OrderPayActivity.this.httpPost(EDITORDER, OrderPayActivity.this.getString(R.string.refresh));
                    }
                }
            }

            @Override
            public void onFailure(Call request, IOException ex) {
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.ly_product_show://点击产品跳转到产品详情
                    // 如果详情是优惠券的情况下
                    Intent intentLine = new Intent(this, LineDetailActivity.class);
                    intentLine.putExtra("id", productId);
                    intentLine.putExtra("title", tvName.getText());
                    intentLine.putExtra("sendId", sendId);
                    intentLine.putExtra("imgUrl", ImgUrl);
                    if ("2".equals(orderType)) {
                        intentLine.putExtra("from", UserCode.LINEOFFECDETAIL);// 团队游详情
                    } else if ("1".equals(orderType)) {
                        intentLine.putExtra("from", UserCode.INDEXLISTDETAIL);// 旅游商品详情
                    } else if ("3".equals(orderType)) {// 优惠券传过去
                        // For coupons, the detail receives a JSON string built from couponJson and
                        // UserName. If a JSONException occurs, the screen still opens, but without
                        // content, isNoTime or from.
                        try {
                            JSONObject detial_coupon = new JSONObject();
                            detial_coupon.put("StoreName", couponJson.getString("StoreName"));
                            detial_coupon.put("UserName", UserName);
                            detial_coupon.put("userId", couponJson.getString("UserId"));
                            detial_coupon.put("ResNumber", couponJson.getString("ResNumber"));
                            detial_coupon.put("Price", couponJson.getString("Price"));
                            detial_coupon.put("DeadLine", couponJson.getString("DeadLine"));
                            detial_coupon.put("Id",couponJson.getString("Id"));//优惠券的id
                            intentLine.putExtra("content", detial_coupon.toString());// 内容
                            intentLine.putExtra("isNoTime", "0");//原封传过去
                            intentLine.putExtra("from", UserCode.CAROFFECDETAILBUY);// 优惠券详情(直接跳转，不管时间情况)
                        } catch (JSONException e) {
                        }
                    }
                    startActivity(intentLine);
                    finish();
                    break;
                case R.id.ly_order_pay_weixin://选中微信支付，判断之前是否已经选择了
                    // Selecting a row shows its check icon and hides the other one. Tapping the
                    // row that is already selected changes nothing.
                    if (chooseId != R.id.ly_order_pay_weixin) {//当前为空，可以设置为微信支付
                        ivWeixin.setVisibility(View.VISIBLE);
                        ivZhifubao.setVisibility(View.GONE);
                        chooseId = R.id.ly_order_pay_weixin;//设置当前支付方式为微信
                    }
                    break;
                case R.id.ly_order_pay_zhifubao://选中支付宝支付，判断之前是否已经选择了
                    if (chooseId != R.id.ly_order_pay_zhifubao) {// 当前为空，可以设置为支付宝
                        ivZhifubao.setVisibility(View.VISIBLE);
                        ivWeixin.setVisibility(View.GONE);
                        chooseId = R.id.ly_order_pay_zhifubao;
                    }
                    break;
                case R.id.tv_check_order_submit://递交支付
                    try {
                        if (chooseId == R.id.ly_order_pay_zhifubao) {
                            //支付宝
                            Alipay alipay = new Alipay(this, this);
                            // Alipay reports back through this activity's sccese and fail.
                            alipay.toAliPay(jsonTo);
                        } else if (chooseId == R.id.ly_order_pay_weixin) {
                            //微信
                            WXPayEntryActivity.regist(this);
                            final WeiXinPay weiPay = new WeiXinPay(this);
                            // The server order is placed only when WeChat is installed and
                            // supports the API. Otherwise WXCanPay has already shown the reason.
                            if (WXCanPay(weiPay.msgApi)) {
                                //创建订单，上传订单成功才进行微信支付
                                String pramer = weiPay.addReques(jsonTo);
                                //服务器下单
                                OkHttpHelper.getInstance().postWxDownOrder(OrderPayActivity.this, pramer, new HUDCallBack<String>(OrderPayActivity.this, 1, "正在支付...") {
                                    @Override
                                    public void onSuccess(Response response, String results, int tag) {
                                        // The name coder keeps single underscores in element
                                        // names, so elements such as return_code bind to fields
                                        // with the same names.
                                        XStream xStreamForResponseData = new XStream(new XppDriver(new XmlFriendlyNameCoder("_-", "_")));
                                        // All types are denied first, then null, primitives,
                                        // UnifiedOrderRespose and String are allowed, so fromXML
                                        // builds only those.
                                        xStreamForResponseData.addPermission(NoTypePermission.NONE);
                                        xStreamForResponseData.addPermission(NullPermission.NULL);
                                        xStreamForResponseData.addPermission(PrimitiveTypePermission.PRIMITIVES);
                                        xStreamForResponseData.allowTypes(new Class[]{UnifiedOrderRespose.class, String.class});

                                        //将下单接口返回的XML数据解析为UnifiedOrderRespose对象
                                        xStreamForResponseData.processAnnotations(UnifiedOrderRespose.class);
                                        // The reply's root element is named xml, so it is mapped
                                        // to UnifiedOrderRespose.
                                        xStreamForResponseData.alias("xml", UnifiedOrderRespose.class);
                                        UnifiedOrderRespose respose = (UnifiedOrderRespose) xStreamForResponseData.fromXML(results.trim());
                                        if (respose != null) {
                                            String rCode = respose.getReturn_code();
                                            String resCode = respose.getResult_code();
                                            // WeChat is launched only when both return_code and
                                            // result_code are SUCCESS. Any other reply ends here
                                            // without a message.
                                            if ("SUCCESS".equals(rCode) && "SUCCESS".equals(resCode)) {
                                                SortedMap key = null;
                                                try {
                                                    // createSignPay turns the response into the sorted
                                                    // parameter map that toWeiXinPay receives.
                                                    key = weiPay.createSignPay(respose);
                                                    weiPay.toWeiXinPay(key);//唤醒微信
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call request, IOException ex) {

                                    }

                                    @Override
                                    public void onError(Response response, int errorCode, Exception e) {

                                    }
                                });
                            }
                        } else {
                            // Submitting while chooseId is still -1 only shows this prompt.
                            T.showShort(OrderPayActivity.this, "请选择支付方式");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_pay_team_rule://跳转到规则界面说明
                    Intent intent = new Intent(this, AddTeamRuleActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The Alipay success and fail callbacks both lead to aliPayResult, so the follow-up depends on
     * the toLook query rather than on resultInfo.
     */
    @Override
    public void sccese(String resultInfo) {
        //成功
        aliPayResult();
    }

    /**
     * 获取订单状态
     */
    private void aliPayResult() {
        // Queries the Alipay result for lookAlipay's order through a second Alipay with its own
        // callback. Only that callback's success sends a follow-up: EDITORDER for travel products,
        // TEAMALIPAYPAYORDER for team orders and COUPONORDER for coupons. Its fail does nothing.
        try {
            new Alipay(this, new AlipayPresent() {
                @Override
                public void sccese(String resultInfo) {
                    //更改订单状态成功
                    if ("1".equals(orderType)) {// 旅游
                        httpPost(EDITORDER, getString(R.string.refresh));
                    } else if ("2".equals(orderType)) {//团队
                        httpPost(TEAMALIPAYPAYORDER, getString(R.string.refresh));
                    } else if ("3".equals(orderType)) {//优惠券
                        httpPost(COUPONORDER, getString(R.string.refresh));
                    }
                }

                @Override
                public void fail(String resultInfo) {
                }
            }).toLook(lookAlipay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(String resultInfo) {
        //支付失败或者取消
        aliPayResult();
    }

    /**
     * A reported WeChat success shows resultInfo and then sends the follow-up request by
     * orderType, using TEAMPAYORDER for team orders. An orderType outside 1 to 3 sends nothing.
     */
    @Override
    public void scceseWx(String resultInfo) {
        //支付成功
        T.showShort(this, resultInfo);
        if ("1".equals(orderType)) {// 旅游
            httpPost(EDITORDER, getString(R.string.refresh));
        } else if ("2".equals(orderType)) {//团队
            httpPost(TEAMPAYORDER, getString(R.string.refresh));
        } else if ("3".equals(orderType)) {//优惠券
            httpPost(COUPONORDER, getString(R.string.refresh));
        }
    }

    /**
     * A WeChat failure or cancel only shows resultInfo, and the order state is left unchanged.
     */
    @Override
    public void failWx(String resultInfo) {
        //支付失败或者取消
        T.showShort(this, resultInfo);
    }

    /**
     * 判断是否可以使用微信支付
     */
    private boolean WXCanPay(IWXAPI msgApi) {
        // Returns true only when WeChat is installed and isWXAppSupportAPI holds. Each failed
        // check, and any exception from these SDK calls, shows its own toast and returns false.
        boolean isCan = false;
        try {
            if (!msgApi.isWXAppInstalled()) {
                T.showShort(this, "请先安装微信!");
            } else if (!msgApi.isWXAppSupportAPI()) {
                T.showShort(this, "微信版本不支持支付!");
            } else {
                isCan = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(this, "请安装或者更新微信版本!");
        }
        return isCan;
    }
}
