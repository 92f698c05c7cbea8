/*
 * Shows a travel line, banner or car offer page inside a WebView. The "from" extra decides which
 * URL is built and which buttons are shown. initView reads the launching intent and either loads
 * the page at once or first asks the server for the line's details, so that sendId holds the
 * publisher's id before the URL is built. httpPost sends every request. Its single HUDCallBack
 * routes each answer by the same integer tag, and some answers trigger further requests or load
 * the page. Every click first checks the stored login flag, then opens ordering, chat (logging
 * into the IM service first if needed), sharing or collecting. Load progress travels from the
 * WebChromeClient through the Handler to the progress bar, and the page can call back through the
 * JavaScript object "client".
 */
package com.dravodex.bang.activity.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivityTran;
import com.dravodex.bang.activity.CheckOrderActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.bean.ShareModel;
import com.dravodex.bang.common.cusview.ScrollWebView;
import com.dravodex.bang.common.dialog.ShareDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.dravodex.bang.utils.WebViewInitTool;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路详情
 */
public class LineDetailActivity extends BaseActivityTran implements View.OnClickListener {

    /**
     * Reports top, end and scroll changes; the listener set in setLingLinesData uses them to
     * switch the title background and the return-to-top button.
     */
    ScrollWebView webShowLineDetail;
    ImageView ivShare;
    ImageView ivIsCollection;
    private ImageView lyAddRule;
    private ProgressBar bar;
    /**
     * JSON text from the "content" extra, set only in the two car offer branches; the buy button
     * later copies fields out of it into the purchase payload.
     */
    private String contentCar;

    private RelativeLayout rlTitle;
    private ImageView ivReturnTop;
    private LinearLayout bottomLy;
    private TextView tvBuyCar;
    private TextView tvTeam;
    private TextView tvTitle;
    /**
     * Filled at the end of setLingLinesData; shareToMedia reads its title, URL and text, but takes
     * the image from imgUrl directly.
     */
    private ShareModel shareModel;

    /**
     * Publisher's user id, taken from the intent and possibly replaced by the line details
     * response. It goes into detail URLs, the self-purchase and self-chat checks, and is the chat
     * target.
     */
    private String sendId;
    /**
     * The "id" extra; it is sent as relid, pid or couid depending on the request, and appended to
     * every page URL.
     */
    private String pid;
    /**
     * Defaults to -1 when the extra is absent; compared against UserCode constants to pick request
     * flow, URL and button layout.
     */
    private int from;

    private String imgUrl;//分享缩略图

    /**
     * Request tags that HUDCallBack hands back to onSuccess, so one callback can tell which
     * request answered; the values must stay distinct.
     */
    private final int GETWEBVIEW = 0x01;
    private final int ADDCOLLECTION = 0x02;//加入收藏夹
    private final int ISCOLLECTION = 0x03;//是否收藏夹了
    private final int CANCELCOLLECTION = 0x04;//取消收藏
    private final int ISGETBUY = 0x05;//是否已经购买过了
    private final int GETLINEDETAILINFO = 0x06;//获取出行详情
    private final int GETBUY = 0x07;//购买

    RelativeLayout rlEvaluate;
    RelativeLayout rlBuy;
    RelativeLayout rlConsult;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_lin_line_detail);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        // Created first because setLingLinesData, which may run later in this method, writes into
        // it.
        shareModel = new ShareModel();
        webShowLineDetail = (ScrollWebView) findViewById(R.id.web_show_line_detail);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivIsCollection = (ImageView) findViewById(R.id.iv_is_collection);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        ivReturnTop = (ImageView) findViewById(R.id.iv_show_return_top);
        tvTeam = (TextView) findViewById(R.id.iv_to_clustering);
        rlEvaluate = (RelativeLayout) findViewById(R.id.rl_evaluate);
        rlBuy = (RelativeLayout) findViewById(R.id.rl_buy);
        rlConsult = (RelativeLayout) findViewById(R.id.rl_consult);
        bar = (ProgressBar) findViewById(R.id.bar);
        rlTitle = (RelativeLayout) findViewById(R.id.ly_title);
        bottomLy = (LinearLayout) findViewById(R.id.ly_bottom_make);
        lyAddRule = (ImageView) findViewById(R.id.ly_show_add_team_rules);

        tvBuyCar = (TextView) findViewById(R.id.tv_car_buy_bottom);

        pid = getIntent().getStringExtra("id");
        tvTitle.setText(getIntent().getStringExtra("title"));
        from = getIntent().getIntExtra("from", -1);
        sendId = getIntent().getStringExtra("sendId");
        imgUrl = getIntent().getStringExtra("imgUrl");

        // Car offer pages load immediately. Banner pages also query collection state in parallel.
        // For any other source, a logged-in user gets getLine first and the page loads in that
        // response, e.g. from INDEXLISTDETAIL with login true: getLine, then sendId =
        // ProductExtend.UserId, then ISCOLLECTION and setLingLinesData. Guests load with the
        // intent's sendId.
        if (from == UserCode.CAROFFECDETAIL) {
            setLingLinesData();
        } else if (from == UserCode.CAROFFECDETAILBUY) {
            setLingLinesData();
        } else if (from == UserCode.INDEXBANNER) {
            httpPost(ISCOLLECTION, "");
            setLingLinesData();
        } else {
            boolean isLogin = (boolean) SPUtil.get(LineDetailActivity.this, "login", false);
            if (isLogin) {
                httpPost(GETLINEDETAILINFO, getString(R.string.loading));
            } else {
                setLingLinesData();
            }
        }
    }

    @Override
    public void setListen() {
        ivShare.setOnClickListener(this);
        ivIsCollection.setOnClickListener(this);
        rlEvaluate.setOnClickListener(this);
        rlBuy.setOnClickListener(this);
        rlConsult.setOnClickListener(this);
        tvTeam.setOnClickListener(this);
        lyAddRule.setOnClickListener(this);
        tvBuyCar.setOnClickListener(this);

        ivReturnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the WebView back to the origin; onPageTop then hides this button and
                // clears the title background.
                webShowLineDetail.scrollTo(0, 0);
            }
        });
    }

    /**
     * Builds the JSON body for the tag, always with the apikey. msg goes to HUDCallBack as its
     * display text: background refreshes pass "" and user-facing loads pass the loading string.
     */
    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            // The three collection actions share one shape: relid is the line id, userid is the
            // stored "mid" and type is "0".
            if (tag == ADDCOLLECTION) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "addCollect");
                parms.put("relid", pid);
                parms.put("userid", SPUtil.get(LineDetailActivity.this, "mid", ""));
                parms.put("type", "0");
            } else if (tag == ISCOLLECTION) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getisCollect");
                parms.put("relid", pid);
                parms.put("userid", SPUtil.get(LineDetailActivity.this, "mid", ""));
                parms.put("type", "0");
            } else if (tag == CANCELCOLLECTION) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "delCollect2");
                parms.put("relid", pid);
                parms.put("userid", SPUtil.get(LineDetailActivity.this, "mid", ""));
                parms.put("type", "0");
            } else if (tag == ISGETBUY) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getisbuy");
                parms.put("pid", pid);
                parms.put("userid", SPUtil.get(LineDetailActivity.this, "mid", ""));
            } else if (tag == GETLINEDETAILINFO) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getLine");
                parms.put("pid", pid);
            } else if (tag == GETBUY) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "recCoupon");
                parms.put("couid", pid);
                parms.put("userid", SPUtil.get(LineDetailActivity.this, "mid", ""));
            }
            // All answers, whatever their tag, come back through this one callback; the tag passed
            // here is the one onSuccess receives.
            OkHttpHelper.getInstance().post(LineDetailActivity.this, parms, new HUDCallBack<JSONObject>(LineDetailActivity.this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject result, int tag) {
                    // Success is judged only by a readable "data" string. Either way ISCOLLECTION
                    // is asked again, so the icon and its tag follow the server state rather than
                    // the click.
                    if (tag == ADDCOLLECTION) {
                        try {
                            String data = result.getString("data");
                            T.showShort(LineDetailActivity.this, "收藏成功!");
                        } catch (JSONException e) {
                            T.showShort(LineDetailActivity.this, "收藏失败!");
                        }
                        httpPost(ISCOLLECTION, "");
                    } else if (tag == ISCOLLECTION) {
                        try {
                            String data = result.getString("data");//is Collect  no Collect
                            // Only the exact string "is Collect" marks the line as collected. Tag
                            // "1" is what onClick reads to choose between cancelling and adding. Any
                            // other answer, or a missing "data" field, resets the tag to "0".
                            if ("is Collect".equals(data)) {
                                ivIsCollection.setTag("1");
                                ivIsCollection.setImageResource(R.mipmap.guanzhu);
                            } else {
                                ivIsCollection.setTag("0");
                                ivIsCollection.setImageResource(R.mipmap.weiguanzhu);
                            }
                        } catch (JSONException e) {
                            ivIsCollection.setTag("0");
                            ivIsCollection.setImageResource(R.mipmap.weiguanzhu);
                        }
                    } else if (tag == CANCELCOLLECTION) {
                        try {
                            String data = result.getString("data");
                            T.showShort(LineDetailActivity.this, "取消收藏成功!");
                        } catch (JSONException e) {
                            T.showShort(LineDetailActivity.this, "取消收藏失败!");
                        }
                        httpPost(ISCOLLECTION, "");
                    } else if (tag == ISGETBUY) {
                        // A "code" of "0" opens NotBuyApplyActivity, any other code does nothing,
                        // and a missing "code" opens WriteEvaluateActivity. Both screens use
                        // request code 0, which makes onActivityResult reload the details.
                        try {
                            String code = result.getString("code");
                            if ("0".equals(code)) {
                                Intent intent = new Intent(LineDetailActivity.this, NotBuyApplyActivity.class);
                                intent.putExtra("pid", pid);
                                startActivityForResult(intent, 0);
                            }
                        } catch (JSONException e) {
                            Intent intent = new Intent(LineDetailActivity.this, WriteEvaluateActivity.class);
                            intent.putExtra("pid", pid);
                            startActivityForResult(intent, 0);
                        }
                    } else if (tag == GETLINEDETAILINFO) {
                        // sendId must be replaced before setLingLinesData because the detail URL
                        // embeds it. If ProductExtend or UserId is missing, the page is never
                        // loaded.
                        try {
                            JSONObject product = result.getJSONObject("ProductExtend");
                            sendId = product.getString("UserId");
                            httpPost(ISCOLLECTION, "");
                            setLingLinesData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (tag == GETBUY) {
                        // A non-empty "data" counts as a successful claim and closes the page; an
                        // empty or missing one only shows the failure toast.
                        try {
                            String data = result.getString("data");
                            if (BasicTool.isNotEmpty(data)) {
                                T.showShort(LineDetailActivity.this, "领取成功!");
                                finish();
                            } else {
                                T.showShort(LineDetailActivity.this, "领取失败!");
                            }
                        } catch (JSONException e) {
                            T.showShort(LineDetailActivity.this, "领取失败!");
                        }
                    }
                }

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

    @SuppressLint("JavascriptInterface")
    private void setLingLinesData() {
        WebViewInitTool.init(this, webShowLineDetail);
        // JavaScript must be on for the "client" interface added below to be reachable from the
        // page.
        webShowLineDetail.getSettings().setJavaScriptEnabled(true);
        String url = "";
        // List detail shows the bottom bar, share and collect, but hides the group button and its
        // rules; LINEOFFECDETAIL below shows all of them.
        if (from == UserCode.INDEXLISTDETAIL) {
            url = getString(R.string.detail_url) + "_" + pid + "_" + sendId + ".html";
            bottomLy.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            ivIsCollection.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTeam.setVisibility(View.GONE);
            lyAddRule.setVisibility(View.GONE);
        } else if (from == UserCode.INDEXBANNER) {
            url = getString(R.string.banner_url) + pid;
            bottomLy.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
            ivIsCollection.setVisibility(View.GONE);
            tvTeam.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            lyAddRule.setVisibility(View.GONE);
        } else if (from == UserCode.LINEOFFECDETAIL) {
            url = getString(R.string.detail_url) + "_" + pid + "_" + sendId + ".html";
            bottomLy.setVisibility(View.VISIBLE);
            ivIsCollection.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            tvTeam.setVisibility(View.VISIBLE);
            lyAddRule.setVisibility(View.VISIBLE);
        } else if (from == UserCode.CAROFFECDETAIL) {
            contentCar = getIntent().getStringExtra("content");
            String userType = "" + SPUtil.get(this, "userType", "");
            if ("0".equals(userType)) {
                tvBuyCar.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(contentCar);
                    String isCou = jsonObject.getString("isCou");//是否领取  1 : 领取了   0没有领取
                    if ("1".equalsIgnoreCase(isCou)) {
                        tvBuyCar.setVisibility(View.GONE);
                    } else {
                        tvBuyCar.setText("领取");
                        tvBuyCar.setTag("get");
                        tvBuyCar.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            url = getString(R.string.my_car_url) + pid;
            bottomLy.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
            ivIsCollection.setVisibility(View.GONE);
            tvTeam.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            lyAddRule.setVisibility(View.GONE);
        } else if (from == UserCode.CAROFFECDETAILBUY) {
            contentCar = getIntent().getStringExtra("content");
            WeakReference<String> nubmer = new WeakReference<>(getIntent().getStringExtra("number"));
            WeakReference<String> isNoTime = new WeakReference<>(getIntent().getStringExtra("isNoTime"));
            //1:有库存   0没有库存
            if (Arith.compareTo(nubmer.get(), "1") == -1) {
                tvBuyCar.setVisibility(View.VISIBLE);
                tvBuyCar.setBackgroundResource(R.drawable.release_line_btn);
                tvBuyCar.setText("已售罄");
            } else {
                tvBuyCar.setText("购买");
                tvBuyCar.setTag("buy");
                tvBuyCar.setVisibility(View.VISIBLE);
            }
            //是否在有效期内  1 有效   0
            if ("1".equalsIgnoreCase(isNoTime.get())) {
                tvBuyCar.setVisibility(View.VISIBLE);
            } else {
                tvBuyCar.setVisibility(View.GONE);
            }
            url = getString(R.string.my_car_url) + pid;
            bottomLy.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
            ivIsCollection.setVisibility(View.GONE);
            tvTeam.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            lyAddRule.setVisibility(View.GONE);
        } else if (from == UserCode.LINGLINEDETAIL) {
            url = getString(R.string.detail_url) + "_" + pid + "_" + sendId + ".html";
            bottomLy.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
            ivIsCollection.setVisibility(View.GONE);
            tvTeam.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            lyAddRule.setVisibility(View.GONE);
        }
        // The shared URL is the same one loaded below, so a share points at exactly this page.
        shareModel.setTitle(getIntent().getStringExtra("title"));
        shareModel.setMsg("旅客帮");
        shareModel.setUrl(url);
        shareModel.setUrlImage(BasicTool.getImageUrl(this, imgUrl));

        webShowLineDetail.loadUrl(url);
        // Shown before loading; the Handler hides it once progress reaches 100.
        bar.setVisibility(View.VISIBLE);
        webShowLineDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is passed to the Handler in arg1 instead of being set on the bar here.
                Message message = new Message();
                message.arg1 = newProgress;
                handler.sendMessage(message);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.message().contains("Uncaught ReferenceError")) {
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // Makes DemoJavaScriptInterface reachable from page script as "client".
        webShowLineDetail.addJavascriptInterface(new DemoJavaScriptInterface(), "client");
        webShowLineDetail.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                rlTitle.setBackgroundResource(R.color.status_view_line);
                ivReturnTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                rlTitle.setBackgroundResource(R.color.transparent);
                ivReturnTop.setVisibility(View.GONE);
            }

            // Any scroll makes the title opaque. The return button appears once y reaches the
            // window height from DensityUtil; e.g. with a height of 1920, at y 1920 or more. It is
            // hidden again only by onPageTop.
            @Override
            public void onScrollChanged(int l, int y, int oldl, int oldt) {
                rlTitle.setBackgroundResource(R.color.status_view_line);
                if (y >= DensityUtil.getWindowHeight(LineDetailActivity.this)) {
                    ivReturnTop.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Receives load progress (0 to 100) in arg1; at 100 it hides the bar, and it always writes the
     * progress value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int data = msg.arg1;
            if (data == 100) {
                bar.setVisibility(View.GONE);
            }
            bar.setProgress(data);
        }
    };


    /**
     * Every button, including share and rules, requires the stored login flag; when logged out, a
     * click only opens LoginActivity with LOGINRESULTUSER. The "" + prefix turns the stored "mid"
     * into a String for the sendId comparisons.
     */
    @Override
    public void onClick(View v) {

        boolean isLogin = (boolean) SPUtil.get(this, "login", false);
        String userId = "" + SPUtil.get(this, "mid", "");
        if (!isLogin) {
            T.showShort(this, "请先登录!");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, UserCode.LOGINRESULTUSER);
        } else {
            switch (v.getId()) {
                case R.id.ly_show_add_team_rules://组团规则
                    Intent intent2 = new Intent(this, AddTeamRuleActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.iv_share://分享
                    openShareDialog();
                    break;
                case R.id.iv_is_collection://收藏或取消收藏 1:已收藏  0:未收藏
                    // The tag is "1" only after ISCOLLECTION reported "is Collect". A tag never
                    // set yet (null) falls through to adding.
                    if ("1".equals(v.getTag())) {
                        httpPost(CANCELCOLLECTION, "");
                    } else {
                        httpPost(ADDCOLLECTION, "");
                    }
                    break;
                case R.id.rl_evaluate://点评
                    httpPost(ISGETBUY, "");

                    break;
                case R.id.rl_buy://购买
                    // Buying your own line is blocked by comparing the stored mid with sendId.
                    // orderType is "1" for list detail and "2" for line offers; other sources send
                    // none.
                    if (userId.equals(sendId)) {
                        T.showShort(this, "不能购买自己发布的线路哦!");
                        return;
                    }
                    Intent intent = new Intent(this, CheckOrderActivity.class);
                    intent.putExtra("pid", pid);
                    if (from == UserCode.INDEXLISTDETAIL) {
                        intent.putExtra("orderType", "1");
                    } else if (from == UserCode.LINEOFFECDETAIL) {
                        intent.putExtra("orderType", "2");
                    }
                    startActivity(intent);
                    break;
                case R.id.rl_consult://咨询
                    if (userId.equals(sendId)) {
                        T.showShort(this, "自己不能和自己聊天哦!");
                        return;
                    }
                    // Until the IM login has succeeded, the stored alib_uid and alib_msg are used
                    // to log in, and the chat opens from that login's success callback; afterwards
                    // the chat with sendId opens directly.
                    if (!BaseMainApp.getInstance().aliLogin) {
                        String uid = "" + SPUtil.get(this, "alib_uid", "");
                        String msg = "" + SPUtil.get(this, "alib_msg", "");
                        initYunW(uid, msg);
                    } else {
                        Intent intent1 = BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(sendId);
                        startActivity(intent1);
                    }
                    break;
                case R.id.iv_to_clustering:
                    // Same self-purchase guard as the buy button, but this path always orders with
                    // type "2" and also passes sendId.
                    if (userId.equals(sendId)) {
                        T.showShort(this, "不能购买自己发布的线路哦!");
                        return;
                    }

                    Intent intent4 = new Intent(this, CheckOrderActivity.class);
                    intent4.putExtra("pid", pid);
                    intent4.putExtra("sendId", sendId);
                    intent4.putExtra("orderType", "2");
                    startActivity(intent4);

                    break;
                case R.id.tv_car_buy_bottom://领取或购买
                    // String.valueOf turns a null tag into "null", so a button with no tag, such
                    // as the sold-out one, matches neither case and does nothing.
                    if (String.valueOf(tvBuyCar.getTag()).equalsIgnoreCase("get")) {
                        httpPost(GETBUY, getString(R.string.submit_tip));
                    } else if (String.valueOf(tvBuyCar.getTag()).equalsIgnoreCase("buy")) {
                        try {
                            // Copies seven fields from the car offer JSON into a new object,
                            // turning each into a String. If any field is missing, the catch runs
                            // and no screen opens.
                            JSONObject temp = new JSONObject(contentCar);
                            Intent buyIntent = new Intent(this, BuyPrivilegeActivity.class);
                            JSONObject object = new JSONObject();
                            object.put("StoreName", String.valueOf(temp.get("StoreName")));
                            object.put("ResNumber", String.valueOf(temp.get("ResNumber")));
                            object.put("UserName", String.valueOf(temp.get("UserName")));
                            object.put("Price", String.valueOf(temp.get("Price")));
                            object.put("userId", String.valueOf(temp.get("userId")));
                            object.put("DeadLine", String.valueOf(temp.get("DeadLine")));
                            object.put("Id", String.valueOf(temp.get("Id")));
                            buyIntent.putExtra("data", object.toString());
                            startActivity(buyIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Creates the IM kit only once and keeps it in BaseMainApp for every screen. On success it
     * sets aliLogin, so later consult clicks skip the login, and opens the chat with sendId. On
     * error it clears aliLogin. Both outcomes dismiss the HUD shown before the call.
     */
    public void initYunW(String userId, String password) {
        if (BaseMainApp.getInstance().mIMKit == null)
            BaseMainApp.getInstance().mIMKit = YWAPI.getIMKitInstance(userId, "YOUR_APP_KEY");
        IYWLoginService loginService = BaseMainApp.getInstance().mIMKit.getLoginService();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        showHUD(getString(R.string.load));
        loginService.login(loginParam, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                Toast.makeText(LineDetailActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                kProgressHUD.dismiss();
                BaseMainApp.getInstance().aliLogin = true;
                Intent intent = BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(sendId);

                startActivity(intent);
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
                Toast.makeText(LineDetailActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                kProgressHUD.dismiss();
                BaseMainApp.getInstance().aliLogin = false;
            }
        });
    }

    private void openShareDialog() {
        // Maps dialog indexes 1 to 5 to WeChat, Moments, QQ, Qzone and Sina Weibo; only QQ checks
        // that its client is installed, and any other index is ignored.
        ShareDialog dialog = new ShareDialog(this, new ShareDialog.onClickback() {
            @Override
            public void onShare(int index) {
                switch (index) {
                    case 1://微信
                        shareToMedia(SHARE_MEDIA.WEIXIN);
                        break;
                    case 2://朋友圈
                        shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 3://qq
                        if (!isQQClientAvailable(LineDetailActivity.this)) {
                            T.showShort(LineDetailActivity.this, "您还没有安装QQ客户端哦~");
                        } else {
                            shareToMedia(SHARE_MEDIA.QQ);
                        }
                        break;
                    case 4://qq空间
                        shareToMedia(SHARE_MEDIA.QZONE);
                        break;
                    case 5://新浪微博
                        shareToMedia(SHARE_MEDIA.SINA);
                        break;
                }
            }
        });
        dialog.show();
    }


    /**
     * Reports the share outcome with a toast for result, error and cancel; errors also log the
     * throwable's message when there is one.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(LineDetailActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(LineDetailActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(LineDetailActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Uses title, URL and text from shareModel; the thumbnail is built from the raw imgUrl rather
     * than shareModel's image URL.
     */
    private void shareToMedia(SHARE_MEDIA share_media) {

        new ShareAction(this).setPlatform(share_media)
                .withTitle(shareModel.getTitle())
                .withTargetUrl(shareModel.getUrl())
                .withText(shareModel.getMsg())
                .withMedia(new UMImage(this, imgUrl))
                .setCallback(umShareListener)
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the two evaluation screens opened by the ISGETBUY response.
        // Details are fetched again on return for every source except CAROFFECDETAIL.
        if (requestCode == 0) {//点评页面返回
            if (from != UserCode.CAROFFECDETAIL) {
                httpPost(GETLINEDETAILINFO, getString(R.string.loading));
            }
        }
        // Forwarded so the share library can deliver the callbacks of platforms that answer
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    final class DemoJavaScriptInterface {

        DemoJavaScriptInterface() {
        }

        @JavascriptInterface
        public void getGuideId(String guideId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(LineDetailActivity.this, UserCenterActivity.class);
                    i.putExtra("userId", guideId);
                    i.putExtra("isCar", "1");
                    startActivity(i);
                }
            });
        }
    }
}
