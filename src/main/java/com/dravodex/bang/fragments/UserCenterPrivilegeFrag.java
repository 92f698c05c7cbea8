/*
 * Lists a user's guide coupons in a pull-to-refresh list, loaded page by page with the
 * "getGuideCoupon" action. Each onResume reloads page 1, and pulls either restart at page 1 or
 * fetch the next page; page alone decides which animation a reply finishes. setPrivilegessList
 * merges each page into the shared list, moves valid coupons ahead of expired ones, and stores the
 * valid count in sizeCan. The adapter uses sizeCan to style rows and place the separator. Tapping
 * a row opens LineDetailActivity. The buy button checks login, stock and the stored user type,
 * then confirms before opening BuyPrivilegeActivity.
 */
package com.dravodex.bang.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.BuyPrivilegeActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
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

public class UserCenterPrivilegeFrag extends BaseFrag implements PullToRefreshLayout.OnRefreshListener {
    private PullableListView pullList;
    private PullToRefreshLayout pullLayout;
    private View view;
    /**
     * Set in onCreate by casting the host activity, so this fragment has to live inside
     * UserCenterActivity or that cast throws.
     */
    private UserCenterActivity context;
    /**
     * Holds every loaded page and is reordered in place after each reply. The adapter keeps this
     * instance.
     */
    private List<Map<String, Object>> list;
    private CommAdapter<String> adapter;
    private LinearLayout emptyShow;
    private final int GETLIST = 1;
    private int page = 1;
    /**
     * couid records the Id of the coupon whose purchase dialog was last opened.
     */
    private String userId, couid;
    private int size = 10;
    /**
     * Number of valid coupons at the front of list. Rows with an index below it are valid; the
     * rest are expired.
     */
    private int sizeCan;

    /**
     * The system re-creates the fragment through this constructor; onCreate then reads userId from
     * the arguments the other constructor set.
     */
    public UserCenterPrivilegeFrag() {
    }

    /**
     * Stores userId both directly and in the arguments, so a re-created fragment can still find it
     * in onCreate.
     */
    public UserCenterPrivilegeFrag(String userId) {
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_privilege_list, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (UserCenterActivity) getActivity();
        // userId is null only when the no-argument constructor was used.
        if (userId == null) {
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        pullLayout = (PullToRefreshLayout) view.findViewById(R.id.pullConsultationLayout);
        pullList = (PullableListView) view.findViewById(R.id.pullConsultationListView);
        emptyShow = (LinearLayout) view.findViewById(R.id.ly_none_show);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads from page 1, so coupon counts changed elsewhere
        // show up. That reply replaces the list.
        page = 1;
        httpPost(GETLIST, getString(R.string.loading));

    }

    @Override
    public void setListen() {
        pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both dates go through dealDateCompare before Arith.compareTo. A result of 1 or 0
                // marks the coupon as still valid, the same rule setPrivilegessList uses for
                // isOut.
                String dead = BasicTool.dealDateCompare(context, list.get(position).get("DeadLine") + "");
                String date = BasicTool.dealDateCompare(context, list.get(position).get("SystemDate") + "");

                try {
                    Intent intentPrivilege = new Intent(context, LineDetailActivity.class);
                    Map<String, Object> mapThis = list.get(position);
                    intentPrivilege.putExtra("id", mapThis.get("Id") + "");
                    intentPrivilege.putExtra("title", mapThis.get("StoreName") + "");
                    intentPrivilege.putExtra("number", mapThis.get("ResNumber") + "");


                    // The coupon is passed as a JSON string with the same fields the purchase
                    // dialog sends to BuyPrivilegeActivity.
                    JSONObject json = new JSONObject();
                    json.put("StoreName", String.valueOf(mapThis.get("StoreName")));
                    json.put("UserName", String.valueOf(mapThis.get("UserName")));
                    json.put("userId", String.valueOf(userId));
                    json.put("ResNumber", String.valueOf(mapThis.get("ResNumber")));
                    json.put("Price", String.valueOf(mapThis.get("Price")));
                    json.put("DeadLine", String.valueOf(mapThis.get("DeadLine")));
                    json.put("Id", String.valueOf(mapThis.get("Id")));
                    intentPrivilege.putExtra("content", json.toString());
                    // Example: if the deadline compares equal to the system date, compareTo
                    // returns 0, so isNoTime is "1", the same value a later deadline gets.
                    if (Arith.compareTo(dead, date) == 1 || Arith.compareTo(dead, date) == 0) {
                        intentPrivilege.putExtra("isNoTime", "1");
                    } else {
                        intentPrivilege.putExtra("isNoTime", "0");
                    }
                    intentPrivilege.putExtra("from", UserCode.CAROFFECDETAILBUY);
                    startActivity(intentPrivilege);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pullLayout.setOnRefreshListener(this, true);
    }

    @Override
    public void httpPost(int tag, String msg) {
        // Only GETLIST builds a body; any other tag posts null.
        JSONObject jsons = null;
        try {
            if (tag == GETLIST) {
                jsons = new JSONObject();
                jsons.put("apikey", BasicTool.getApikey());
                jsons.put("action", "getGuideCoupon");
                jsons.put("userid", userId);
                jsons.put("page", page);
                jsons.put("size", size);

            }
            OkHttpHelper.getInstance().post(context, jsons, new HUDCallBack<JSONObject>(context, tag, msg) {
                @Override
                public void onSuccess(Response res, JSONObject jsonObject, int flag) {
                    try {
                        switch (flag) {
                            case GETLIST:
                                // With no separate flags, page picks the animation to finish. The
                                // page-1 load from onResume also calls refreshFinish even though
                                // no pull is under way.
                                if (page == 1) {
                                    pullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                } else {
                                    pullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                }
                                // Coupons arrive under "Items"; if that key is missing, the
                                // JSONException is printed and nothing on screen changes.
                                setPrivilegessList(jsonObject.getJSONArray("Items"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response res, int code, Exception e) {
                    loadFailed();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    loadFailed();
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A failed request ends the pull animation as failed; a failed load-more gives its page back,
     * so the next pull asks for the same page again.
     */
    private void loadFailed() {
        // Mirrors the success path: page 1 ends the refresh animation, any other page ends
        // load-more.
        if (page == 1) {
            pullLayout.refreshFinish(PullToRefreshLayout.FAIL);
        } else {
            pullLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            page--;
        }
    }

    private void setPrivilegessList(JSONArray items) throws JSONException {
        if (items != null) {
            // Coupons shown after an empty first page replace the empty view.
            emptyShow.setVisibility(View.GONE);
            pullLayout.setVisibility(View.VISIBLE);
            // A page shorter than size turns off pull-up. With size 10, a first page of 0 items
            // shows the empty view, while 4 items shows the list with no further loading.
            if (items.length() < size) {
                pullList.setPullUp(false);
                if (page == 1 && items.length() == 0) {
                    emptyShow.setVisibility(View.VISIBLE);
                    pullLayout.setVisibility(View.GONE);
                }
            } else {
                pullList.setPullUp(true);
            }
        } else {
            // A null array is treated like an empty list and shows the empty view.
            emptyShow.setVisibility(View.VISIBLE);
            pullLayout.setVisibility(View.GONE);
        }

        List<Map<String, Object>> listOut = new ArrayList<>();
        if (list == null) {
            // The first reply creates the list. Later replies for page 1 clear it first; any other
            // page is appended.
            list = BasicTool.jsonArrToList(items);
        } else {
            if (page == 1) {
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(items));
        }

        List<Map<String, Object>> listCan = new ArrayList<>();

        // valid coupons first, expired ones after them
        for (int i = 0; i < list.size(); i++) {
            String dead = BasicTool.dealDateCompare(context, list.get(i).get("DeadLine") + "");
            String date = BasicTool.dealDateCompare(context, list.get(i).get("SystemDate") + "");
            if (Arith.compareTo(dead, date) == 1 || Arith.compareTo(dead, date) == 0) {
                // isOut "1" marks a valid coupon and "0" an expired one; the buy button reads this
                // mark.
                list.get(i).put("isOut", "1");
                listCan.add(list.get(i));
            } else {
                list.get(i).put("isOut", "0");
                listOut.add(list.get(i));
            }
        }
        // The same list instance is refilled rather than replaced, because the adapter holds a
        // reference to it.
        list.clear();
        list.addAll(listCan);
        list.addAll(listOut);

        sizeCan = listCan.size();

        if (adapter == null) {
            adapter = new CommAdapter<String>(context, list, R.layout.item_look_privilege) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    RoundImageView rImg = (RoundImageView) holder.getView(R.id.round_iv_privilege);
                    holder.setText(R.id.tv_privilege_title, item.get("StoreName") + "");
                    holder.setText(R.id.tv_privilege_privilege_money, "剩余" + item.get("ResNumber") + "张");

                    LinearLayout showTop = (LinearLayout) holder.getView(R.id.show_line);
                    LinearLayout showRight = (LinearLayout) holder.getView(R.id.ly_right_content);
                    LinearLayout showLeft = (LinearLayout) holder.getView(R.id.ly_left_content);
                    TextView tvBuy = (TextView) holder.getView(R.id.tv_privilege_buy);

                    // Positions from sizeCan on are expired rows. With sizeCan 3, rows 0 to 2 are
                    // valid and row 3 onward get grey backgrounds. On expired rows the buy label
                    // is INVISIBLE, so it still takes up its space.
                    if (sizeCan - 1 < holder.getPosition()) {
                        showLeft.setBackgroundResource(R.mipmap.car_huiseyou);
                        showRight.setBackgroundResource(R.mipmap.car_youyouhui);
                        tvBuy.setText("已过期");
                        tvBuy.setVisibility(View.INVISIBLE);

                    } else if (sizeCan - 1 >= holder.getPosition()) {
                        String role = SPUtil.get(context, "userType", "") + "";
                        // A ResNumber below 1 is drawn in the sold-out style; the buy button also
                        // checks ResNumber on tap before doing anything.
                        if (Arith.compareTo(String.valueOf(item.get("ResNumber")), "1") == -1) {//不能购买
                            showLeft.setBackgroundResource(R.mipmap.look_privilege_white_gra);
                            showRight.setBackgroundResource(R.mipmap.look_privilege_yellow_gra);
                            tvBuy.setText("已售罄");
                        } else {
                            showLeft.setBackgroundResource(R.mipmap.look_privilege_white);
                            showRight.setBackgroundResource(R.mipmap.look_privilege_yellow);
                            tvBuy.setText("购买");
                        }
                        tvBuy.setVisibility(View.VISIBLE);
                    }

                    // The separator appears only on the first expired row. Example: sizeCan 3 puts
                    // it on row 3. If sizeCan is 0 it is on row 0, and if every row is valid no
                    // row shows it.
                    if (sizeCan == holder.getPosition())
                        showTop.setVisibility(View.VISIBLE);
                    else
                        showTop.setVisibility(View.GONE);

                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(context,
                            item.get("Imgurl") + ""), rImg, BaseApplication.options);
                    holder.setText(R.id.tv_privilege_time,
                            "有效期至" + BasicTool.dealDate(context,
                                    item.get("DeadLine") + ""));

                    // Only prices that compare below 999 go through Arith.get2Decimal; others are
                    // shown as received.
                    String price = item.get("Price") + "";
                    if (Arith.compareTo(price, "999") == -1) {
                        price = Arith.get2Decimal(price);
                    }
                    holder.setText(R.id.tv_privilege_price, getString(R.string.yuan) + price);


                    // The listener is attached again on every bind, so it always acts on the item
                    // currently shown in this recycled row.
                    tvBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Taps on expired rows, whose isOut is "0", do nothing.
                                if (!item.get("isOut").equals("0")) {
                                    boolean isLogin = (boolean) SPUtil.get(context, "login", false);
                                    if (!isLogin) {
                                        T.showShort(context, "请先登录!");
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        // A logged-out user is sent to the login screen for a
                                        // result, tagged with UserCode.LOGINRESULTUSER.
                                        startActivityForResult(intent, UserCode.LOGINRESULTUSER);
                                    } else {
                                        // Only coupons with at least one left in stock can be
                                        // bought.
                                        if (Arith.compareTo("" + item.get("ResNumber"), "1") != -1) {
                                            String role = SPUtil.get(context, "userType", "") + "";
                                            // A stored userType of "0" gets no purchase dialog;
                                            // any other value, including the "" default, does.
                                            if (!"0".equals(role)) {
                                                couid = item.get("Id") + "";
                                                new AlertDialog(context).builder().setTitle("温馨提示").setMsg("确认购买该优惠券?")
                                                        .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
                                                            @Override
                                                            public void onClick(View v, Dialog dialog) {
                                                                try {
                                                                    Intent intent = new Intent(context, BuyPrivilegeActivity.class);
                                                                    JSONObject json = new JSONObject();
                                                                    json.put("StoreName", String.valueOf(item.get("StoreName")));
                                                                    json.put("ResNumber", String.valueOf(item.get("ResNumber")));
                                                                    json.put("UserName", String.valueOf(item.get("UserName")));
                                                                    json.put("Price", String.valueOf(item.get("Price")));
                                                                    json.put("userId", String.valueOf(userId));
                                                                    json.put("DeadLine", String.valueOf(item.get("DeadLine")));
                                                                    json.put("Id", String.valueOf(item.get("Id")));
                                                                    intent.putExtra("data", json.toString());
                                                                    startActivity(intent);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // The dialog closes whether or not the purchase
                                                                // screen could be started.
                                                                dialog.dismiss();
                                                            }
                                                        }).setNegativeButton(getString(R.string.button_cancel)
                                                        , null).show();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            pullList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Restarts at page 1; when the reply arrives, setPrivilegessList clears and rebuilds the
        // list.
        page = 1;
        httpPost(GETLIST, getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request; loadFailed steps it back if the request fails,
        // so the same page is asked for again.
        page++;
        httpPost(GETLIST, getString(R.string.loading));
    }

}
