/*
 * Requests one page of size orders per call for the user id stored under "mid", and appends the
 * pages into a single list backing one CommAdapter. page is set before each request: onResume and
 * onRefresh reset it to 1, and onLoadMore advances it. Each reply ends the matching pull
 * animation. showList then switches between the empty view and the list, and decides whether
 * pulling up stays allowed. Row binding picks coupon or product fields by the order's OrderType.
 */
package com.dravodex.bang.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.MyCarDetailActivity;
import com.dravodex.bang.activity.OrderDetailActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's orders ("getMyOrders": bought, or taken as the guide; group buys are in
 * GroupOrderFrag) a page at a time, with pull-to-refresh resetting to page 1 and pull-up loading
 * the next page. A row opens the order's detail: OrderDetailActivity, or MyCarDetailActivity for a
 * coupon order.
 */
public class OrdersFragment extends BaseFrag implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Set by the one-argument constructor, or taken from the host activity in setContent when the
     * system re-creates the fragment.
     */
    private Context mContext;
    private View view;
    private CommAdapter adapter;
    private List<Map<String, Object>> list;
    private PullableListView pullableListView;
    private PullToRefreshLayout pullRefreshLayout;
    private LinearLayout lyEmptyShow;
    private TextView tvNoneShow;
    /**
     * 1-based page index sent with every request. size is both the page length asked for and the
     * threshold for a full page.
     */
    private int page = 1;
    private int size = 10;

    public OrdersFragment() {
    }

    @SuppressLint("ValidFragment")
    public OrdersFragment(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the system through the no-argument constructor: the activity is the context.
        if (mContext == null) {
            mContext = getActivity();
        }
        view = inflater.inflate(R.layout.pull_list, container, false);
        return view;
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        pullRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullConsultationLayout);
        pullableListView = (PullableListView) view.findViewById(R.id.pullConsultationListView);
        lyEmptyShow = (LinearLayout) view.findViewById(R.id.ly_none_show);
        tvNoneShow = (TextView) view.findViewById(R.id.tv_none_show);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment, for example back from a detail screen, reloads from page 1.
        // showList then clears the list and refills it.
        page = 1;
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        pullRefreshLayout.setOnRefreshListener(this, true);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes list directly. Coupon orders (OrderType "3") open
                // MyCarDetailActivity and all others open OrderDetailActivity; both get the same
                // extras taken from the order object.
                JSONObject order = (JSONObject) list.get(i).get("order");
                String orderType = order.optString("OrderType");
                Intent intent = new Intent(mContext, "3".equals(orderType) ? MyCarDetailActivity.class : OrderDetailActivity.class);
                intent.putExtra("orderId", order.optString("Id"));
                intent.putExtra("orderType", orderType);
                intent.putExtra("isGuide", order.optString("isGuide"));
                intent.putExtra("userPhone", order.optString("UserPhone"));
                intent.putExtra("userName", order.optString("UserName"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void httpPost(final int tag, final String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "getMyOrders");
            parms.put("userid", SPUtil.get(mContext, "mid", ""));
            parms.put("page", page);
            parms.put("size", size);

            // Tag 1 with the loading text shows a HUD for the request; onSuccess does not read the
            // tag back.
            OkHttpHelper.getInstance().post(mContext, parms, new HUDCallBack<JSONObject>(mContext, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadFailed();
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // Calls the finish that matches the current page. On the first load from
                        // onResume no refresh is running, so refreshFinish does nothing there.
                        if (page == 1) {
                            pullRefreshLayout.refreshFinish(0);
                        } else {
                            pullRefreshLayout.loadmoreFinish(0);
                        }
                        // A reply without a data array throws JSONException here, after the pull
                        // animation has already been ended.
                        showList(jsonObject.getJSONArray("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    loadFailed();
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A failed request ends the pull animation as failed; a failed load-more gives its page back,
     * so the next pull asks for the same page again.
     */
    private void loadFailed() {
        if (page == 1) {
            pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        } else {
            pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            page--;
        }
    }

    private void showList(final JSONArray data) throws JSONException {
        // Only an empty first page shows the empty view. An empty later page keeps the list and
        // just turns pull-up off below.
        if (page == 1 && data.length() == 0) {
            tvNoneShow.setText("暂无订单");
            lyEmptyShow.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
            return;
        }
        lyEmptyShow.setVisibility(View.GONE);
        pullRefreshLayout.setVisibility(View.VISIBLE);
        // A full page suggests more may follow. With size 10, a page of 10 keeps pull-up on; a
        // page of 7 turns it off until a later reply brings a full page.
        pullableListView.setPullUp(data.length() >= size);
        // The existing list is changed in place rather than replaced. The adapter is created once
        // with this list and afterwards is only notified of changes.
        if (list == null) {
            list = BasicTool.jsonArrToList(data);
        } else {
            if (page == 1) {
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(data));
        }
        if (adapter == null) {
            adapter = new CommAdapter(mContext, list, R.layout.item_my_order) {
                @Override
                public void convert(final CommViewHolder holder, final Map item) {
                    JSONObject order = (JSONObject) item.get("order");
                    boolean coupon = "3".equals(order.optString("OrderType"));
                    // Coupon orders take their image from the "coupon" object under Imgurl; other
                    // orders take it from product.ProductExtend under ImgUrl. A missing object
                    // becomes an empty JSONObject, so every optString on it returns an empty
                    // string.
                    JSONObject product = coupon ? (JSONObject) item.get("coupon") : ((JSONObject) item.get("product")).optJSONObject("ProductExtend");
                    if (product == null) {
                        product = new JSONObject();
                    }
                    ImageView ivIcon = (ImageView) holder.getView(R.id.iv_person_recommend_line_icon);
                    CircularImageView cvIcon = (CircularImageView) holder.getView(R.id.cv_person_recommend_line_icon);
                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, product.optString(coupon ? "Imgurl" : "ImgUrl")), ivIcon, BaseApplication.smallPhoto);
                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, product.optString("UserPhoto")), cvIcon, BaseApplication.overOptions);
                    holder.setText(R.id.tv_person_recommend_line_name, order.optString("Title"));
                    holder.setText(R.id.tv_my_order_money, OrdersFragment.this.getString(R.string.yuan) + Arith.get2Decimal(order.optString("Total")));
                    holder.setText(R.id.tv_person_recommend_line_look_number, "数量" + order.optString("Num"));
                    // The date comes from the order itself: AddTime for coupon orders, Post_Time
                    // for others.
                    holder.setText(R.id.tv_person_recommend_line_comment_number, BasicTool.dealDate(mContext, order.optString(coupon ? "AddTime" : "Post_Time")));
                    // When isGuide is "1", the row names the buyer as 游客 followed by UserName.
                    // Otherwise the field is set to empty, which also clears text left from a
                    // recycled row.
                    holder.setText(R.id.tv_person_recommend_line_buy_number, "1".equals(order.optString("isGuide")) ? "游客 " + order.optString("UserName") : "");
                    FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.fl_person_recommend_line_label);
                    // Rows are recycled, so tags from an earlier binding are removed before this
                    // order's TagTitleList is added. Coupon orders get no tags.
                    flowLayout.removeAllViews();
                    JSONArray tags = coupon ? null : ((JSONObject) item.get("product")).optJSONArray("TagTitleList");
                    for (int i = 0; tags != null && i < tags.length(); i++) {
                        TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flowLayout, false);
                        tag.setText(tags.optString(i));
                        flowLayout.addView(tag);
                    }
                    holder.setText(R.id.tv_my_order_statue, stateText(order.optString("State")));
                    holder.setText(R.id.tv_my_order_click, "查看详情");
                }
            };
            pullableListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the order's State code to its label. Any code not listed, including an empty one, shows
     * no status.
     */
    private static String stateText(String state) {
        switch (state) {
            case "9": return "待确认";
            case "0": return "待支付";
            case "1": return "已支付";
            case "4": return "已取消";
            case "5": return "退款失败";
            case "6": return "已完成";
            case "8": return "退款中";
            case "10": return "已谢绝";
            case "11": return "已同意退款";
            case "16": return "已退款";
            default: return "";
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resetting to page 1 makes showList clear the list before adding the reply, and makes the
        // reply end the refresh animation.
        page = 1;
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is advanced before the request so httpPost sends the next page; loadFailed undoes
        // this when the request fails.
        page++;
        httpPost(1, getString(R.string.loading));
    }
}
