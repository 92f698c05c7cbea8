/*
 * Confirms and submits a travel-line order, either a normal order ("1") or a group order ("2"),
 * chosen by the orderType intent extra. Setup reads the extras, shows the normal or group layout,
 * and requests the line details at once. The detail response fills the labels and the fields that
 * are later copied into the submit request. Quantity is kept in number and changed through the
 * minus/plus buttons or the text field, and the total is refreshed from priceUnit after each
 * change. Submitting checks quantity, travel date and a bound phone, then posts addorder or
 * addTeamOrder; on a returned Id it opens the order detail or payment page and closes this one.
 */
package com.dravodex.bang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.AddTeamRuleActivity;
import com.dravodex.bang.activity.user.SetPhoneNoneActivity;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */
public class CheckOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 线路名称
     */
    private TextView tvName;
    /**
     * 线路出行人
     */
    private TextView tvPerson;
    /**
     * 线路出行日期
     */
    private TextView tvGoDate;
    /**
     * 线路价格
     */
    private TextView tvPrice;
    /**
     * 后面的单位人
     */
    private TextView tvUnit;
    /**
     * 选择的时间
     */
    private TextView tvData;
    /**
     * 选择时间符号
     */
    private ImageView ivChooseDate;
    /**
     * 减按钮
     */
    private ImageView ivOrderMinus;
    /**
     * 加按钮
     */
    private ImageView ivOrderAdd;
    /**
     * 线路条数
     */
    private EditText tvCheckNumber;
    /**
     * 合计
     */
    private TextView tvMoney;
    /**
     * 提交订单按钮
     */
    private TextView tvSubmit;

    /**
     * 线路code
     */
    private String pid;
    /**
     * Request type codes. Each is passed to HUDCallBack and comes back as typeHud in onSuccess,
     * which uses it to decide how to read the response.
     */
    private final int GETLINEDETAILINFO = 1;
    private final int ADDCHECKORDER = 2;
    private final int ADDTEAMCHECKORDER = 3;
    private LinearLayout rlShowRule;
    /**
     * Filled by setOrderInfo from the detail response and sent as ProductId in the addorder model;
     * it is null until that response has been handled.
     */
    private String productId;//产品id
    private String addTime;//产品添加时间
    private String userId;//产品的商户id
    /**
     * Any value other than "1" or "2", including null when the extra is missing, changes no layout
     * visibility and makes submit send no request.
     */
    private String orderType = "";//1 是普通，2是组团下的单
    private String sendId;//组团或者拼队的id
    /**
     * Created only for group orders in showSomething. It is filled with title, image and both
     * prices in setOrderInfo and handed to the payment page as a string.
     */
    private JSONObject jsonTo;//组团后到订单详情数据存储
    private TextView tvToRule;//组团规则
    /**
     * Two-decimal price string taken from the detail response. It is null until that response
     * loads, and every total is computed from it.
     */
    private String priceUnit;//单价
    /**
     * Kept within 1 to 999 by the buttons and the input checks, except that clearing the input
     * sets it to 0, which submit then rejects.
     */
    private int number = 1;//数量
    private TextView tvTeamPriceOld;//组团原价
    /**
     * Travel date in yyyy-MM-dd form, sent to addTeamOrder. It starts as today and changes only
     * together with tvData when a picked date is accepted.
     */
    private String addTeamDate;//组团的时间

    private LinearLayout lyNormal;
    private LinearLayout lyTeam;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_check_order);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("订单信息");
        tvBack.setText("返回");
        // The three extras are read here, and showSomething in initView branches on orderType, so
        // this needs to run before initView.
        pid = getIntent().getStringExtra("pid");
        sendId = getIntent().getStringExtra("sendId");
        orderType = getIntent().getStringExtra("orderType");//去看来源的订单

    }

    @Override
    public void initView() {
        tvName = (TextView) findViewById(R.id.tv_check_order_name);
        tvPerson = (TextView) findViewById(R.id.tv_check_order_person);
        tvGoDate = (TextView) findViewById(R.id.tv_check_order_date);
        tvPrice = (TextView) findViewById(R.id.tv_check_order_price);
        tvUnit = (TextView) findViewById(R.id.tv_check_order_unit);
        tvData = (TextView) findViewById(R.id.tv_check_date);
        ivChooseDate = (ImageView) findViewById(R.id.iv_check_order_choose_date);
        ivOrderMinus = (ImageView) findViewById(R.id.iv_check_minus);
        ivOrderAdd = (ImageView) findViewById(R.id.iv_check_add);
        tvCheckNumber = (EditText) findViewById(R.id.tv_check_order_number);
        tvMoney = (TextView) findViewById(R.id.tv_check_order_money);
        tvSubmit = (TextView) findViewById(R.id.tv_check_order_submit);
        rlShowRule = (LinearLayout) findViewById(R.id.rv_show_rule);
        tvToRule = (TextView) findViewById(R.id.tv_lin_line_show_rule);
        tvTeamPriceOld = (TextView) findViewById(R.id.tv_check_team_order_price);
        tvTeamPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中间线
        lyNormal = (LinearLayout) findViewById(R.id.ly_normal_check_order);
        lyTeam = (LinearLayout) findViewById(R.id.ly_team_check_order);

        // The same date is kept in two formats: the display format in tvData and the yyyy-MM-dd
        // form in addTeamDate.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");// 设置日期格式
        tvData.setText(df.format(new Date()));
        SimpleDateFormat apiFmt = new SimpleDateFormat("yyyy-MM-dd");
        addTeamDate = apiFmt.format(new Date());

        // Visibility is set before the request, so the matching section already shows while
        // details load; the response fills the labels through setOrderInfo.
        showSomething();
        httpPost(GETLINEDETAILINFO, "");
    }

    /**
     * 显示或者隐藏
     */
    private void showSomething() {
        // Normal orders hide the group-rule row and the struck-through original price. Group
        // orders show them and also create jsonTo, which setOrderInfo and the group submit path
        // both need.
        if ("1".equals(orderType)) {
            rlShowRule.setVisibility(View.GONE);
            tvTeamPriceOld.setVisibility(View.GONE);
            lyNormal.setVisibility(View.VISIBLE);
            lyTeam.setVisibility(View.GONE);
        } else if ("2".equals(orderType)) {
            jsonTo = new JSONObject();
            rlShowRule.setVisibility(View.VISIBLE);
            tvTeamPriceOld.setVisibility(View.VISIBLE);
            lyNormal.setVisibility(View.GONE);
            lyTeam.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListen() {
        ivChooseDate.setOnClickListener(this);
        ivOrderMinus.setOnClickListener(this);
        ivOrderAdd.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvToRule.setOnClickListener(this);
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
                // Empty input sets number to 0 and shows the matching total. The total is
                // recomputed here rather than through dealBuyMoney, because dealBuyMoney calls
                // setText on this same field and would fire this watcher again and again.
                if (!BasicTool.isNotEmpty(s.toString())) {
                    T.showShort(CheckOrderActivity.this, "购买数量不能为空或空格!");
                    number = 0;
                    String moneryString = Arith.mul("" + number, priceUnit);
                    tvMoney.setText(getString(R.string.yuan) + Arith.get2Decimal(moneryString));
                } else if (!BasicTool.isNomber(s.toString())) {
                    T.showShort(CheckOrderActivity.this, "购买数量只能是1-999哦!");
                } else {
                    int getNumber = Integer.valueOf(s.toString());
                    // Accepts 1 to 999 inclusive. For example, 999 is stored, while 1000 or 0 only
                    // shows a hint and leaves number unchanged.
                    if (!(getNumber >= 1000 || getNumber <= 0)) {
                        number = getNumber;
                        String moneryString = Arith.mul("" + number, priceUnit);
                        tvMoney.setText(getString(R.string.yuan) + Arith.get2Decimal(moneryString));
                    } else {
                        T.showShort(CheckOrderActivity.this, "购买数量至少为1!");
                    }
                }
            }
        });
        tvCheckNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Reacts to the keyboard Done action or a hardware Enter key. Other actions return
                // false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    String str = v.getText() + "";
                    if (!BasicTool.isNotEmpty(str)) {
                        T.showShort(CheckOrderActivity.this, "购买数量不能为空或空格!");
                    } else if (!BasicTool.isNomber(str)) {
                        T.showShort(CheckOrderActivity.this, "购买数量只能是1-999哦!");
                    } else {
                        int getNumber = Integer.valueOf(str);
                        if (!(getNumber >= 1000 || getNumber <= 0)) {
                            number = getNumber;
                            // dealBuyMoney rewrites the field with the same value, which fires the
                            // watcher once more; that pass accepts the number again and computes
                            // the same total.
                            dealBuyMoney();
                        } else {
                            T.showShort(CheckOrderActivity.this, "购买数量至少为1!");
                        }
                    }
                    // The action is consumed even when the input was rejected.
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void httpPost(final int type, String hudStr) {
        JSONObject obj = null;
        try {
            if (type == GETLINEDETAILINFO) {
                obj = new JSONObject();
                obj.put("apikey", BasicTool.getApikey());
                obj.put("action", "getLine");
                obj.put("pid", pid);
            } else if (type == ADDCHECKORDER) {
                obj = new JSONObject();
                obj.put("apikey", BasicTool.getApikey());
                obj.put("action", "addorder");
                JSONObject order = new JSONObject();
                order.put("AddTime", addTime);
                // Most model values are read from the displayed TextViews, so the detail response
                // must already have loaded. Price is the total text, including the R.string.yuan
                // prefix, while Pay_money is the unit price.
                order.put("ItineraryId", tvGoDate.getText());
                order.put("Num", "" + number);
                order.put("OrderType", orderType);
                order.put("ParentId", userId);
                order.put("Pay_money", priceUnit);
                // Post_Time is converted from the displayed travel date through
                // BasicTool.dealDateNumString with mode 2.
                order.put("Post_Time", BasicTool.dealDateNumString(this,2,String.valueOf(tvData.getText())));
                order.put("Price", tvMoney.getText());
                order.put("ProductId", productId);
                order.put("Take_Name", tvPerson.getText());
                order.put("Title", tvName.getText());
                // UserId is the logged-in member id stored under "mid" in SPUtil. It differs from
                // the line owner's userId, which is sent as ParentId.
                order.put("UserId", SPUtil.get(this, "mid", ""));
                obj.put("model", order);
            } else if (type == ADDTEAMCHECKORDER) {
                obj = new JSONObject();
                obj.put("apikey", BasicTool.getApikey());
                obj.put("action", "addTeamOrder");
                // Group orders send only the line id, the chosen date in yyyy-MM-dd form and the
                // member id.
                obj.put("pid", pid);
                obj.put("date", addTeamDate);
                obj.put("userid", SPUtil.get(this, "mid", ""));
            }

            OkHttpHelper.getInstance().post(CheckOrderActivity.this, obj,
                    new HUDCallBack<JSONObject>(CheckOrderActivity.this, type, hudStr) {


                        // Network failures and error responses trigger no action in this activity.
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onSuccess(Response response, JSONObject obj, int typeHud) {
                            //获取线路详情
                            if (typeHud == GETLINEDETAILINFO) {
                                try {
                                    // Line fields sit under ProductExtend. A JSONException here is
                                    // only printed, which leaves the labels and order fields
                                    // partly or wholly unset.
                                    setOrderInfo(obj.getJSONObject("ProductExtend"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (typeHud == ADDCHECKORDER) {
                                try {
                                    String orderId = obj.getString("Id");
                                    // An empty Id produces no message and no navigation, so the
                                    // user stays on this page.
                                    if (BasicTool.isNotEmpty(orderId)) {
                                        T.showShort(CheckOrderActivity.this, "提交订单成功!");
                                        Intent intent = new Intent(CheckOrderActivity.this, OrderDetailActivity.class);
                                        intent.putExtra("orderId", orderId);
                                        intent.putExtra("state", obj.getString("State"));
                                        intent.putExtra("orderType", obj.getString("OrderType"));
                                        intent.putExtra("isGuide", "0");
                                        intent.putExtra("userPhone", "" + SPUtil.get(CheckOrderActivity.this, "userPhone", ""));
                                        intent.putExtra("userName", "" + SPUtil.get(CheckOrderActivity.this, "userName", ""));
                                        startActivity(intent);
                                        // finish removes this page, so going back does not return
                                        // to an order that was already submitted.
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    // A missing Id, State or OrderType key in the response ends up
                                    // here.
                                    T.showShort(CheckOrderActivity.this, "提交订单失败!");
                                }

                            }else if(typeHud==ADDTEAMCHECKORDER){
                                try {
                                    String orderId = obj.getString("Id");
                                    if (BasicTool.isNotEmpty(orderId)) {
                                        T.showShort(CheckOrderActivity.this, "提交订单成功!");
                                        // Group orders go straight to payment, passing sendId and
                                        // the jsonTo snapshot built from the detail response.
                                        Intent intent = new Intent(CheckOrderActivity.this, OrderPayActivity.class);//直接到支付页面
                                        intent.putExtra("orderId", orderId);
                                        intent.putExtra("orderType", "2");
                                        intent.putExtra("sendId", sendId);
                                        intent.putExtra("jsonTo", jsonTo.toString());
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    T.showShort(CheckOrderActivity.this, "提交订单失败!");
                                }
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

    /**
     * 设置订单的信息
     */
    private void setOrderInfo(JSONObject jsonObject) throws JSONException {
        tvName.setText(jsonObject.getString("Title"));
        tvPerson.setText(jsonObject.getString("UserName"));
        tvGoDate.setText(jsonObject.getString("ItineraryId"));
        priceUnit = Arith.get2Decimal(jsonObject.getString("Price"));
        tvPrice.setText(getString(R.string.yuan) + priceUnit);
        // jsonTo exists only for group orders, so it is filled only in that case. Price carries
        // the group price TeamMoney, and oldPrice carries the regular Price.
        if ("2".equals(orderType)) {//组团的单
            jsonTo.put("Title", jsonObject.getString("Title"));
            jsonTo.put("SeoTitle", jsonObject.getString("SeoTitle"));
            jsonTo.put("ImgUrl", jsonObject.getString("ImgUrl"));
            jsonTo.put("Price", jsonObject.getString("TeamMoney"));//优惠价
            jsonTo.put("oldPrice", jsonObject.getString("Price"));//原价
        }
        // Set for both order types, although it is visible only in the group layout.
        tvTeamPriceOld.setText(jsonObject.getString("Price"));
        // Refreshes the quantity field and the total now that priceUnit is known. userId,
        // productId and addTime are read after this point, so a missing key above leaves them
        // null.
        dealBuyMoney();
        userId = jsonObject.getString("UserId");
        productId = jsonObject.getString("Id");
        // addTime passes through BasicTool.getUrl before it is sent as AddTime.
        addTime = BasicTool.getUrl(this, jsonObject.getString("AddTime"));

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_check_minus:
                    // At 1 the minus button only shows a hint, and at 999 the plus button does the
                    // same, so number stays within 1 to 999. dealBuyMoney runs either way, which
                    // also rewrites the field if typed text was rejected.
                    if (number <= 1) {
                        T.showShort(this, "数量最少为1");
                    } else {
                        number--;
                    }
                    dealBuyMoney();
                    break;
                case R.id.iv_check_add:
                    if (number >= 999) {
                        T.showShort(this, "数量最多购买999");
                    } else {
                        number++;
                    }
                    dealBuyMoney();
                    break;
                case R.id.tv_lin_line_show_rule://显示组团规则
                    Intent it = new Intent(this, AddTeamRuleActivity.class);
                    startActivity(it);
                    break;
                case R.id.iv_check_order_choose_date://打开时间
                    openChooseDate();
                    break;
                case R.id.tv_check_order_submit://提交订单
                    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");// 设置日期格式
                    String nowDate = df.format(new Date());
                    // Checks run in this order: quantity (0 after the field was cleared), then
                    // BasicTool.compare_date in mode 2 between today and the shown date, then a
                    // stored phone number. Only after all three pass is the request for the
                    // current orderType sent.
                    if (number < 1) {
                        T.showShort(this, "数量最少为1!!");
                    } else if(!BasicTool.compare_date(2,nowDate,String.valueOf(tvData.getText()).trim())){
                        T.showShort(this, "出行时间要大于当日!");
                    }else {
                        String userPhone=""+SPUtil.get(this,"userPhone","");
                        if(!BasicTool.isNotEmpty(userPhone)){
                            // Without a stored phone number, the dialog offers to open the phone
                            // setup page and nothing is submitted.
                            showDialog(1,"温馨提示","您还未绑定手机号和设置登录密码,是否立即前往?",null,getString(R.string.user_sure),getString(R.string.user_cancel));
                        }else{
                            if("1".equals(orderType)){//普通的单
                                httpPost(ADDCHECKORDER,getString(R.string.submit_tip));
                            }else if("2".equals(orderType)){//组团的单
                                httpPost(ADDTEAMCHECKORDER,getString(R.string.submit_tip));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 展示Dialog，确定后前往绑定手机号
     *
     * @param flag        标记
     * @param title       标题
     * @param msg         消息
     * @param viewDialog  使用自定义的
     * @param sureText    确定按钮文字
     * @param cancelText  取消按钮文字
     */
    private void showDialog(int flag, String title, String msg, View viewDialog, String sureText, String cancelText) {
        // The negative button has no listener. The positive button opens SetPhoneNoneActivity and
        // then dismisses the dialog.
        new AlertDialog(this).builder()
                .setTitle(title)
                .setContentView(viewDialog)
                .setMsg(msg)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(sureText,
                        new AlertDialog.OnClickListenerAlertDialog() {

                            @Override
                            public void onClick(View view, Dialog dialog) {
                                Intent intent = new Intent(CheckOrderActivity.this, SetPhoneNoneActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * 处理购买时候的逻辑
     */
    private void dealBuyMoney() {
        String moneryString = Arith.mul("" + number, priceUnit);
        tvCheckNumber.setText("" + number);
        tvMoney.setText(getString(R.string.yuan) + Arith.get2Decimal(moneryString));
    }

    /**
     * 打开选择时间
     */
    private void openChooseDate() {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        // Selectable years run from the current year to fifty years ahead.
        pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 50);
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");// 设置日期格式
        String dateString=String.valueOf(tvData.getText()).trim();
        Date date = null;
        // Preselects the date currently shown. If parsing fails, the picker keeps its default
        // time.
        try {
            date = df.parse(dateString);
            pvTime.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                SimpleDateFormat apiFmt = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");// 设置日期格式
                String dateString=df.format(date);
                // The pick is compared with today. A rejected pick leaves both tvData and
                // addTeamDate unchanged.
                if(!BasicTool.compare_date(2,df.format(new Date()),dateString)){
                    T.showShort(CheckOrderActivity.this, "出行时间要大于当日!");
                }else{
                    // Both fields are updated together, so the displayed date and the group-order
                    // date always refer to the same day.
                    tvData.setText(dateString);
                    addTeamDate = apiFmt.format(date);
                }
            }
        });
        pvTime.show();
    }
}
