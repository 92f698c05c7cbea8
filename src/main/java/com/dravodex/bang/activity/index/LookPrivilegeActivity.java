/*
 * Shows a paged, pull-to-refresh list of coupons from the getCouponData action and lets the user
 * claim one through recCoupon. httpPost builds both requests from the shared page, size and couid
 * fields, and its callback hands list results to setPrivilegessList. That method merges pages into
 * list, drops rows whose DeadLine compares below SystemDate, and creates or refreshes the adapter.
 * onResume, onRefresh and the claim dialog's "完成" button reset page to 1 before loading, while
 * onLoadMore increments it. Opening details and claiming both check the stored login flag and
 * start LoginActivity for a result when it is false.
 */
package com.dravodex.bang.activity.index;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.RoundImageView;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookPrivilegeActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
    /**
     * Request tags: httpPost passes them into HUDCallBack and gets them back as flag in onSuccess,
     * so GETLIST selects list handling and GETBUY selects claim handling.
     */
    private final int GETLIST = 1;
    private final int GETBUY = 2;

    /**
     * page is 1-based and shared by the request builder, the success callback and the error path.
     * size is both the page length sent to the server and the threshold for enabling pull-up.
     */
    private int page = 1;
    private int size = 10;
    private TextView tvCancel,tvTitle;
    private PullToRefreshLayout refreshLayout;
    private PullableListView myListPrivilege;
    private CommAdapter<String> adapter;
    private LinearLayout emptyShow;
    /**
     * Accumulated rows across pages; after every load it holds only the rows that passed the
     * expiry filter.
     */
    private List<Map<String,Object>> list;
    /**
     * couid and carName are set by the claim button just before its confirm dialog: the GETBUY
     * request reads couid, and the success dialog shows carName.
     */
    private String couid;
    private String carName;
    /**
     * Set from the filtered row count. Because list is refilled with exactly those rows, it equals
     * list.size() after each load.
     */
    private int sizeCan;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_look_privilege);
    }

    @Override
    public void initTitle() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvCancel.setText("首页");
        tvTitle.setText("看优惠");
    }

    @Override
    public void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullConsultationLayout);
        myListPrivilege = (PullableListView) findViewById(R.id.pullConsultationListView);
        emptyShow = (LinearLayout) findViewById(R.id.ly_none_show);
    }

    /**
     * Reloads page 1 each time the screen resumes, including the return from LoginActivity
     * (request 2457) or the detail page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        httpPost(GETLIST,getString(R.string.loading));
    }

    @Override
    public void setListen() {
        myListPrivilege.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Reads the login flag with a default of false, so a missing key counts as logged
                // out.
                boolean isLogin = (Boolean) SPUtil.get(LookPrivilegeActivity.this, "login", false);
                if(!isLogin){
                    T.showShort(LookPrivilegeActivity.this,"请先登录!");
                    Intent intentLogin = new Intent(LookPrivilegeActivity.this, LoginActivity.class);
                    startActivityForResult(intentLogin, UserCode.LOGINRESULTUSER);
                }else{
                    try {
                        Intent intent = new Intent(LookPrivilegeActivity.this,LineDetailActivity.class);
                    // position indexes list directly. String.valueOf turns a missing key into the
                    // text "null", so an absent Frequency is sent as "null" rather than omitted.
                    Map<String, Object> stringObjectMap = list.get(position);
                    intent.putExtra("id", ""+stringObjectMap.get("Id"));
                    intent.putExtra("title", ""+stringObjectMap.get("StoreName"));
                    JSONObject object = new JSONObject();
                    object.put("StoreName",String.valueOf(stringObjectMap.get("StoreName")));
                    object.put("Frequency",String.valueOf(stringObjectMap.get("Frequency")));
                    object.put("Price",String.valueOf(stringObjectMap.get("Price")));
                    object.put("DeadLine",String.valueOf(stringObjectMap.get("DeadLine")));
                    object.put("Id",String.valueOf(stringObjectMap.get("Id")));
                    object.put("isCou",String.valueOf(stringObjectMap.get("isCou")));
                    intent.putExtra("content", object.toString());
                    intent.putExtra("from",UserCode.CAROFFECDETAIL);//来源
                    startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(this, true);
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            if (tag == GETLIST) {
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getCouponData");
                    // Logged-out users are sent as userid "-1", and logged-in users are sent with
                    // their stored mid.
                    boolean isLogin = (Boolean) SPUtil.get(LookPrivilegeActivity.this,"login",false);
                    if(isLogin){
                        parms.put("userid", SPUtil.get(this,"mid",""));
                    }else{
                        parms.put("userid", "-1");
                    }
                    parms.put("page", page);
                    parms.put("size", size);
            }else if(tag == GETBUY){
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "recCoupon");
                // Only reached from the claim dialog, which the button handler opens only after
                // the login check has passed.
                parms.put("userid", SPUtil.get(this,"mid",""));
                parms.put("couid", couid);
            }
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this,tag,msg) {
                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    if (flag == GETLIST) {
                        try {
                            // The page that was requested decides which animation ends: page 1
                            // ends the pull-down refresh, and later pages end the load-more.
                            if (page == 1) {
                                refreshLayout.refreshFinish(0);
                            } else {
                                refreshLayout.loadmoreFinish(0);
                            }
                            setPrivilegessList(jsonObject.getJSONArray("Items"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            // A claim counts as successful only when "data" is non-empty. A
                            // response without "data" throws JSONException and shows the same
                            // failure toast.
                            if(BasicTool.isNotEmpty(jsonObject.getString("data"))) {
                                new AlertDialog(LookPrivilegeActivity.this).builder().setTitle("您已成功领取优惠券!").setMsg(carName)
                                        .setPositiveButton("查看", new AlertDialog.OnClickListenerAlertDialog() {
                                            @Override
                                            public void onClick(View v,Dialog dialog) {
                                                Intent intent = new Intent(LookPrivilegeActivity.this, UserCenterActivity.class);
                                                intent.putExtra("userId", "" + SPUtil.get(LookPrivilegeActivity.this, "mid", ""));
                                                intent.putExtra("isCar", "1");
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton("完成", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // "完成" reloads the list from page 1 so the claimed state of
                                        // the row is shown.
                                        page = 1;
                                        httpPost(GETLIST, getString(R.string.loading));
                                    }
                                }).show();
                            }else{
                                T.showShort(LookPrivilegeActivity.this,"领取失败!");
                            }
                        } catch (JSONException e) {
                            T.showShort(LookPrivilegeActivity.this,"领取失败!");
                        }
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // Transport failures go to the same onError handling as server errors, so the
                    // refresh state and page are rolled back either way.
                    onError(null, 0, e);
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    // A failed list load ends its animation; a failed load-more takes its page back.
                    if (tag == GETLIST) {
                        if (page == 1) {
                            refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        } else {
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            page--;
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one page of results. It sets pull-up and the empty view, merges the rows into list,
     * filters out expired rows, and then binds the adapter.
     */
    private void setPrivilegessList(JSONArray data) throws JSONException {
        if(data != null){
                // A short page means there is nothing more to load. For example, with size 10 a
                // page of 4 rows turns pull-up off, and a full page of 10 leaves it on.
                if(data.length() < size){
                    myListPrivilege.setPullUp(false);
                }else{
                    myListPrivilege.setPullUp(true);
                }
                // The empty view replaces the list only when the first page has no rows. An empty
                // later page keeps the rows that are already shown.
                if( page == 1 && data.length() < 1){
                    emptyShow.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }else{
                    emptyShow.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
        }
        // The first load adopts the converted rows. Later loads clear the list on page 1 and
        // append otherwise, so it stays the same list object.
        if( list == null ){
            list = BasicTool.jsonArrToList(data);
        }else{
            if(page == 1){
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(data));
        }
        // The whole accumulated list is filtered again on every load, not just the new page. Kept
        // rows are marked isOut "1".
        List<Map< String , Object >> unexpiredList = new ArrayList<>();
        List<Map< String , Object >> temp2 = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            String date = BasicTool.dealDateCompare(this, String.valueOf(list.get(i).get("DeadLine")));
            String sysDate = BasicTool.dealDateCompare(this, String.valueOf(list.get(i).get("SystemDate")));
            // A row is kept when DeadLine compares greater than or equal to SystemDate, that is,
            // when compareTo returns 1 or 0. A result of -1 drops the row.
            if (Arith.compareTo(date, sysDate) == 1 || Arith.compareTo(date, sysDate) == 0) {
                list.get(i).put("isOut","1");
                unexpiredList.add(list.get(i));
            }
        }
        // Refilled in place rather than replaced, so the adapter created on the first load keeps
        // working with notifyDataSetChanged.
        list.clear();
        list.addAll(unexpiredList);
        // sizeCan is the count of rows the adapter styles; it follows every load.
        sizeCan = unexpiredList.size();
        // The adapter is built only once; later loads just signal that the data changed.
        if(adapter == null){
            adapter = new CommAdapter<String>(this,list,R.layout.item_look_privilege) {
                @SuppressLint("ResourceAsColor")
                @Override
                public void convert(final CommViewHolder holder, final Map<String, Object> item) {
                    RoundImageView roundImageView = holder.getView(R.id.round_iv_privilege);
                    holder.setText(R.id.tv_privilege_title,String.valueOf(item.get("StoreName")));
                    holder.setText(R.id.tv_privilege_place,"地区");
                    holder.setText(R.id.tv_privilege_privilege_money,"剩余"+item.get("ResNumber")+"张");
                    LinearLayout view1 = holder.getView(R.id.show_line);
                    LinearLayout showRight = holder.getView(R.id.ly_right_content);
                    LinearLayout showLeft = holder.getView(R.id.ly_left_content);
                    final TextView tvBuy = holder.getView(R.id.tv_privilege_buy);
                    // Claim styling is applied only to positions below sizeCan.
                    if( (sizeCan - 1) >= holder.getPosition()){
                        String userType = SPUtil.get(LookPrivilegeActivity.this, "userType", "")+"";
                        // Users whose stored userType is "0" see "查看" instead of a claim label,
                        // and their button opens the detail page.
                        if("0".equals(userType)){
                            tvBuy.setText("查看");
                        }else{
                            // isCou "1" marks a coupon the user has already claimed. It gets the
                            // faded backgrounds and is labelled "已售罄" when ResNumber is below 1,
                            // or "已领取" otherwise.
                            if(String.valueOf(item.get("isCou")).equalsIgnoreCase("1")){
                                showLeft.setBackgroundResource(R.mipmap.look_privilege_white_gra);
                                showRight.setBackgroundResource(R.mipmap.look_privilege_yellow_gra);
                                if(Arith.compareTo(String.valueOf(item.get("ResNumber")), "1") == -1 ){
                                    tvBuy.setText("已售罄");
                                }else{
                                    tvBuy.setText("已领取");
                                }
                            }else{
                                showLeft.setBackgroundResource(R.mipmap.look_privilege_white);
                                showRight.setBackgroundResource(R.mipmap.look_privilege_yellow);
                                tvBuy.setText("领取");
                            }
                        }
                    }


                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(LookPrivilegeActivity.this,String.valueOf(item.get("Imgurl"))),roundImageView,BaseApplication.options);
                    holder.setText(R.id.tv_privilege_time,"有效期至"+ BasicTool.dealDate(LookPrivilegeActivity.this,String.valueOf(item.get("DeadLine"))));
                    String price = item.get("Price")+"";
                    // Prices that compare below 999 are passed through Arith.get2Decimal; 999 and
                    // above are shown as received.
                    if(Arith.compareTo(price,"999") == -1){
                        price = Arith.get2Decimal(price);
                    }
                    holder.setText(R.id.tv_privilege_price, getString(R.string.yuan)+price);
                    tvBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String isOut = String.valueOf(item.get("isOut"));
                                // Rows in list always carry isOut "1" after filtering, so every
                                // row reaches the login check below.
                                if(isOut.equalsIgnoreCase("0")){
                                }else{

                                    boolean isLogin = (Boolean) SPUtil.get(LookPrivilegeActivity.this, "login", false);
                                    if (!isLogin) {
                                        T.showShort(LookPrivilegeActivity.this, "请先登录!");
                                        Intent intentLogin = new Intent(LookPrivilegeActivity.this, LoginActivity.class);
                                        startActivityForResult(intentLogin, UserCode.LOGINRESULTUSER);
                                    } else {
                                        // Tapping an already claimed coupon does nothing.
                                        if (String.valueOf(item.get("isCou")).equalsIgnoreCase("1")) {

                                        } else {
                                            String userType = SPUtil.get(LookPrivilegeActivity.this, "userType", "") + "";
                                            if ("0".equals(userType)) {
                                                try {
                                                    Intent intent = new Intent(LookPrivilegeActivity.this, LineDetailActivity.class);
                                                    // Takes the row by the holder's position, and its
                                                    // content JSON has five fields: it leaves out isCou,
                                                    // unlike the item-click path.
                                                    Map<String, Object> stringObjectMap = list.get(holder.getPosition());
                                                    intent.putExtra("id", "" + stringObjectMap.get("Id"));
                                                    intent.putExtra("title", "" + stringObjectMap.get("StoreName"));
                                                    JSONObject object = new JSONObject();
                                                    object.put("StoreName", String.valueOf(stringObjectMap.get("StoreName")));
                                                    object.put("Frequency", String.valueOf(stringObjectMap.get("Frequency")));
                                                    object.put("Price", String.valueOf(stringObjectMap.get("Price")));
                                                    object.put("DeadLine", String.valueOf(stringObjectMap.get("DeadLine")));
                                                    object.put("Id", String.valueOf(stringObjectMap.get("Id")));
                                                    intent.putExtra("content", object.toString());
                                                    intent.putExtra("from",UserCode.CAROFFECDETAIL);//来源
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else {
                                                // Stored in fields because the dialog's button
                                                // callback and the later GETBUY request run after
                                                // this handler returns.
                                                couid = "" + String.valueOf(item.get("Id"));
                                                carName = "\"" + String.valueOf(item.get("StoreName")) + "\"";
                                                new AlertDialog(LookPrivilegeActivity.this).builder().setTitle("温馨提示").setMsg("确认领取该优惠券?")
                                                        .setPositiveButton(getString(R.string.user_sure),
                                                                new AlertDialog.OnClickListenerAlertDialog() {
                                                                    @Override
                                                                    public void onClick(View v, Dialog dialog) {
                                                                        // The dialog is dismissed right after the request is
                                                                        // queued; the result arrives later in the GETBUY
                                                                        // branch of onSuccess.
                                                                        httpPost(GETBUY, getString(R.string.submit_tip));
                                                                        dialog.dismiss();
                                                                    }
                                                                }).setNegativeButton(getString(R.string.button_cancel),
                                                        null).show();
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            myListPrivilege.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down always restarts from page 1, so the callback clears list before adding rows.
        page = 1;
        httpPost(GETLIST,getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is incremented before the request. If it fails, onError decrements it, so a failed
        // load of page 3 leaves page at 2 and the next pull asks for page 3 again.
        page++;
        httpPost(GETLIST,getString(R.string.loading));
    }
}
