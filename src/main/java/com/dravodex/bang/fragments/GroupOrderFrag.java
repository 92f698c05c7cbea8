/*
 * Shows the signed-in user's group-buy orders in a paged pull-to-refresh list. onResume, pull-down
 * refresh and pull-up load each set page first, then call httpPost, which sends a "getMyTeam"
 * request for that page. On success the callback ends the pull animation and passes the "data"
 * array to showList, which either shows the empty view or fills the shared list and adapter. Row
 * binding turns each order's status fields into label text plus a tag on the action button.
 * Tapping a row opens the team detail screen; tapping the button opens payment or the line detail
 * screen, depending on that tag.
 */
package com.dravodex.bang.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dravodex.bang.activity.OpenTeamSucceedActivity;
import com.dravodex.bang.activity.OrderPayActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.ComParamsSet;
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

public class GroupOrderFrag extends BaseFrag implements PullToRefreshLayout.OnRefreshListener {
    private Context mContext;
    private View view;
    private CommAdapter adapter;
    /**
     * Rows converted from each response. The list is created on the first non-empty result, then
     * cleared on page 1 and appended to on later pages. The adapter holds this same instance, so
     * it is changed in place and never replaced.
     */
    private List<Map<String, Object>> list;
    private PullableListView pullableListView;
    private PullToRefreshLayout pullRefreshLayout;
    private LinearLayout lyEmptyShow;
    private TextView tvNoneShow;
    private ImageView ivNoneShow;
    /**
     * One-based page number sent with each request. onResume and onRefresh reset it to 1,
     * onLoadMore raises it, and loadFailed lowers it again after a failed load-more.
     */
    private int page = 1;
    /**
     * Page size sent to the server. showList also uses it as the cut-off: a page with fewer rows
     * than this turns pull-up loading off.
     */
    private int size = 10;

    /**
     * With this constructor mContext stays null until setContent fills it from the hosting
     * activity.
     */
    public GroupOrderFrag() {

    }

    /**
     * This constructor sets mContext, which the requests, the adapter and the intents all use;
     * when the system re-creates the fragment, setContent takes the activity. mContext must also
     * be an Activity because row binding casts it to one.
     */
    @SuppressLint("ValidFragment")
    public GroupOrderFrag(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills mContext when the no-argument constructor was used, so the requests, adapter and
        // intents later have a context.
        if (mContext == null) {
            mContext = getActivity();
        }
        // Kept in a field because initView looks up all of its widgets from this root.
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
        ivNoneShow = (ImageView) view.findViewById(R.id.iv_none_show);
        tvNoneShow = (TextView) view.findViewById(R.id.tv_none_show);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads from the first page, so showList clears old rows
        // instead of appending to them.
        page = 1;
        httpPost(1,getString(R.string.loading));
    }

    @Override
    public void setListen() {
        pullRefreshLayout.setOnRefreshListener(this, true);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i indexes the shared list directly, and the nested "product" value
                    // is cast to a JSONObject here.
                    JSONObject jsonObject = ((JSONObject) list.get(i).get("product")).getJSONObject("ProductExtend");
                    // Builds the product summary the next screen receives: "Price" carries the
                    // team price (TeamMoney), while "oldPrice" carries the regular Price.
                    JSONObject jsonTo = new JSONObject();
                    jsonTo.put("Title", jsonObject.getString("Title"));
                    jsonTo.put("SeoTitle", jsonObject.getString("SeoTitle"));
                    jsonTo.put("ImgUrl", jsonObject.getString("ImgUrl"));
                    jsonTo.put("Price", jsonObject.getString("TeamMoney"));
                    jsonTo.put("oldPrice", jsonObject.getString("Price"));
                    jsonTo.put("sendId", jsonObject.getString("UserId"));
                    Intent intent = new Intent(mContext, OpenTeamSucceedActivity.class);
                    // Prefixing with "" turns numbers into strings, and a missing key becomes the
                    // text "null".
                    intent.putExtra("TeamOrderId","" + list.get(i).get("TeamOrderId"));
                    intent.putExtra("orderId","" + list.get(i).get("OrderId"));
                    intent.putExtra("jsonTo", jsonTo.toString());
                    intent.putExtra("IsLeader","" + list.get(i).get("IsLeader"));
                    intent.putExtra("OrderStatus","" + list.get(i).get("OrderStatus"));
                    intent.putExtra("Status","" + list.get(i).get("Status"));
                    intent.putExtra("SuccessType","" + list.get(i).get("SuccessType"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests whatever page currently holds, so callers must set page before calling. For
     * example, after two load-mores the request carries page 3 with size 10. tag and msg are only
     * forwarded to HUDCallBack.
     */
    @Override
    public void httpPost(final int tag, final String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "getMyTeam");
            // The user id is read from shared preferences under "mid", with "" as the default.
            parms.put("userid", SPUtil.get(mContext, "mid", ""));
            parms.put("page",page);
            parms.put("size",size);

            OkHttpHelper.getInstance().post(mContext, parms, new HUDCallBack<JSONObject>(mContext, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadFailed();
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // page is read when the response arrives, and its value decides which pull
                        // animation to end.
                        if (page == 1) {
                            pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        // If "data" is missing, the JSONException is caught below after the
                        // animation has already ended as succeeded, and the list stays as it was.
                        JSONArray data = jsonObject.getJSONArray("data");
                        showList(data);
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

    /**
     * Examples: page 1 with 0 rows shows the empty view. Page 1 with 10 rows keeps pull-up on.
     * Page 2 with 4 rows appends them and turns pull-up off. An empty later page hides the empty
     * view, turns pull-up off and adds nothing.
     */
    private void showList(final JSONArray data) throws JSONException {
        if (page == 1 && data.length() == 0) {
            setEmptyShow();
        } else {
            cancelEmptyShow();
            if (data.length() < size) {
                pullableListView.setPullUp(false);
            } else {
                pullableListView.setPullUp(true);
            }
            // The first result creates the list. After that it is mutated in place, because the
            // adapter keeps a reference to it.
            if (list == null) {
                list = BasicTool.jsonArrToList(data);
            } else {
                if (page == 1) {
                    list.clear();
                }
                list.addAll(BasicTool.jsonArrToList(data));
            }
            // The adapter is built once with the row binding below; later pages only notify it of
            // changes.
            if (adapter == null) {
                adapter = new CommAdapter(mContext, list, R.layout.item_my_order) {
                    @Override
                    public void convert(final CommViewHolder holder, final Map item) {
                        try {
                            // Parsing product from its string form works whether the row map
                            // stores it as a JSONObject or as text.
                            JSONObject product = new JSONObject(String.valueOf(item.get("product")));
                            JSONObject productExtend = product.getJSONObject("ProductExtend");
                            ImageView ivIcon = (ImageView) holder.getView(R.id.iv_person_recommend_line_icon);
                            // This cast needs mContext to be an Activity.
                            ComParamsSet.indexTuiJianHeight((Activity) mContext,ivIcon);
                            FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.fl_person_recommend_line_label);
                            CircularImageView cvIcon = (CircularImageView) holder.getView(R.id.cv_person_recommend_line_icon);
                            String ivUrl = BasicTool.getImageUrl(mContext, productExtend.getString("ImgUrl"));
                            BaseApplication.imageLoader.displayImage(ivUrl, ivIcon, BaseApplication.smallPhoto);
                            BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, productExtend.getString("UserPhoto")), cvIcon, BaseApplication.overOptions);
                            TextView tvPrice = (TextView) holder.getView(R.id.tv_my_order_money);
                            TextView tvLookNumber = (TextView) holder.getView(R.id.tv_person_recommend_line_look_number);
                            TextView tvCommentNumber = (TextView) holder.getView(R.id.tv_person_recommend_line_comment_number);
                            TextView tvBuyNumber = (TextView) holder.getView(R.id.tv_person_recommend_line_buy_number);
                            tvPrice.setText(GroupOrderFrag.this.getString(R.string.yuan) + Arith.get2Decimal(productExtend.getString("TeamMoney")));
                            tvLookNumber.setText("浏览" + productExtend.getString("Click"));
                            tvCommentNumber.setText("评论" + productExtend.getString("ReviewNum"));
                            tvBuyNumber.setText(productExtend.getString("BuyNum") + "已出游");

                            holder.setText(R.id.tv_person_recommend_line_name, productExtend.getString("Title"));
                            JSONArray tagTitleList = (JSONArray) product.get("TagTitleList");
                            // Rows are recycled, so tag views left from an earlier binding are
                            // removed before this product's tags are added.
                            flowLayout.removeAllViews();
                            for (int i = 0; i < tagTitleList.length(); i++) {
                                String tagStr = tagTitleList.getString(i);
                                TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flowLayout, false);
                                tag.setText(tagStr);
                                flowLayout.addView(tag);
                            }

                            TextView tvLeft = (TextView) holder.getView(R.id.tv_my_order_statue);
                            TextView tvright = (TextView) holder.getView(R.id.tv_my_order_click);

                            // dealClickShow parses Status, SuccessType and OrderStatus with
                            // Integer.valueOf, so each must be an integer string.
                            String isLeader = "" + item.get("IsLeader");
                            String isReview = "" + item.get("isReview");
                            String Status = "" + item.get("Status");
                            String SuccessType = "" + item.get("SuccessType");
                            String OrderStatus = "" + item.get("OrderStatus");

                            // Sets both labels and stores "toPay", "toComment" or "" as the button
                            // tag, which the click listener below reads.
                            dealClickShow(isLeader, tvLeft, tvright, Status, SuccessType, OrderStatus);

                            // A new listener is set on every bind and replaces the one left by the
                            // row's previous item.
                            tvright.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A button that never had a tag set yields "null", which
                                    // matches neither action.
                                    String tag = ""+view.getTag();
                                    try {
                                        // The product is looked up by the holder's position at
                                        // click time, while the order id below comes from the item
                                        // captured at bind time.
                                        JSONObject jsonObject = ((JSONObject) GroupOrderFrag.this.list.get(holder.getPosition()).get("product")).getJSONObject("ProductExtend");
                                        if(tag.equals("toPay")){
                                            JSONObject jsonTo = new JSONObject();
                                            jsonTo.put("Title",jsonObject.getString("Title"));
                                            jsonTo.put("SeoTitle",jsonObject.getString("SeoTitle"));
                                            jsonTo.put("ImgUrl",jsonObject.getString("ImgUrl"));
                                            jsonTo.put("Price",jsonObject.getString("TeamMoney"));
                                            jsonTo.put("oldPrice",jsonObject.getString("Price"));
                                            jsonTo.put("sendId",jsonObject.getString("UserId"));
                                            Intent intent = new Intent(mContext, OrderPayActivity.class);
                                            intent.putExtra("orderId",""+item.get("TeamOrderId"));
                                            intent.putExtra("orderType","2");
                                            intent.putExtra("sendId",jsonObject.getString("UserId"));
                                            intent.putExtra("jsonTo",jsonTo.toString());
                                            GroupOrderFrag.this.startActivity(intent);
                                        }else if(tag.equals("toComment")){
                                            Intent intent = new Intent(mContext, LineDetailActivity.class);
                                            intent.putExtra("title",jsonObject.getString("Title"));
                                            intent.putExtra("id",jsonObject.getString("Id"));
                                            intent.putExtra("sendId",jsonObject.getString("UserId"));
                                            intent.putExtra("imgUrl", jsonObject.getString("ImgUrl"));
                                            intent.putExtra("from", UserCode.LINEOFFECDETAIL);
                                            GroupOrderFrag.this.startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                };
                pullableListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both views are first reset to gray, so a recycled row doesn't keep yellow styling. Three
     * checks then run in order, and each later one overrides the earlier: Status, then OrderStatus
     * 5/11/16, then SuccessType -1/1. Example for a leader with Status 1, OrderStatus 11,
     * SuccessType 0: "开团成功" becomes "开团失败", and the button ends as "退款中" with an empty tag. Text
     * and tags are set only in matching branches, so any other combination keeps the text the view
     * already had.
     */
    private void dealClickShow(String isLeader, TextView tvStatue, TextView tvClick, String statueStr, String SuccessTypeS, String OrderStatusS) throws JSONException {
        // Integer.valueOf throws NumberFormatException for a non-integer string such as "null".
        int statue = Integer.valueOf(statueStr);
        int SuccessType = Integer.valueOf(SuccessTypeS);
        int OrderStatus = Integer.valueOf(OrderStatusS);
        tvClick.setBackgroundResource(R.drawable.gray_circular_bead_text);
        tvClick.setTextColor(getResources().getColor(R.color.lkb_100));
        tvStatue.setBackgroundResource(R.drawable.gray_circular_bead_text);
        tvStatue.setTextColor(getResources().getColor(R.color.lkb_100));
        // Only the exact string "1" counts as leader; any other value, "null" included, takes the
        // member branch.
        if ("1".equals(isLeader)) {
            //leader
            if (statue == 0 && SuccessType == 0) {
                tvStatue.setText("未开团");
                tvClick.setText("去支付");
                tvClick.setTag("toPay");
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            } else if (statue == 1) {
                tvStatue.setText("开团成功");
                tvClick.setText("已支付");
                tvClick.setTag("");
            }
            if (OrderStatus == 5) {
                tvStatue.setText("开团失败");
                tvClick.setText("退款失败");
                tvClick.setTag("");
            } else if (OrderStatus == 11) {
                tvStatue.setText("开团失败");
                tvClick.setText("退款中");
                tvClick.setTag("");
            } else if (OrderStatus == 16) {
                tvStatue.setText("开团失败");
                tvClick.setText("退款中");
                tvClick.setTag("");
            }
            if (SuccessType == -1) {
                tvStatue.setText("组团失败");
                tvClick.setText("重新开团");
                tvClick.setTag("toComment");
            } else if (SuccessType == 1) {
                tvStatue.setText("组团成功");
                tvClick.setText("再去开团");
                tvClick.setTag("toComment");
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            }
        } else {
            //user
            if (statue == 0) {
                // For a member, Status 0 offers payment whatever SuccessType is, and the button
                // stays gray. A leader needs both Status 0 and SuccessType 0 to see it, and then
                // gets yellow styling.
                tvStatue.setText("未参团");
                tvClick.setText("去支付");
                tvClick.setTag("toPay");
            } else if (statue == 1) {
                tvStatue.setText("参团成功");
                tvClick.setText("已支付");
                tvClick.setTag("");
            }
            if (OrderStatus == 5) {
                tvStatue.setText("参团失败");
                tvClick.setText("退款失败");
                tvClick.setTag("");
            } else if (OrderStatus == 11) {
                tvStatue.setText("参团失败");
                tvClick.setText("退款中");
                tvClick.setTag("");
            } else if (OrderStatus == 16) {
                tvStatue.setText("参团失败");
                tvClick.setText("退款中");
                tvClick.setTag("");
            }
            if (SuccessType == -1) {
                tvStatue.setText("组团失败");
                tvClick.setText("重新开团");
                tvClick.setTag("toComment");
            } else if (SuccessType == 1) {
                // Unlike the leader branch, a member with SuccessType 1 changes only the button,
                // so the status label keeps whatever the earlier checks set.
                tvClick.setText("再去开团");
                tvClick.setTag("toComment");
                tvClick.setBackgroundResource(R.drawable.index_search_tv_yellow);
                tvClick.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            }
        }
    }



    /**
     * Converts both dates with dealDateCompare and takes their difference in longs. If that
     * difference is at least the length getLong2Day gives for day, it reloads with tag 4.
     * Long.parseLong throws if either converted value is not numeric.
     */
    private void isPast(String start, String end, int day) {
        long systemTime = Long.parseLong(BasicTool.dealDateCompare(mContext, start));
        long orderTime = Long.parseLong(BasicTool.dealDateCompare(mContext, end));
        long time = systemTime - orderTime;
        long mulNum = BasicTool.getLong2Day(day);
        if (mulNum <= time) {
            httpPost(4, getString(R.string.refresh));
        }
    }


    /**
     * The empty view replaces the whole pull container. While it shows, the list can't be pulled,
     * and only onResume reloads.
     */
    private void setEmptyShow() {
        tvNoneShow.setText("暂无团购订单");
        lyEmptyShow.setVisibility(View.VISIBLE);
        pullRefreshLayout.setVisibility(View.GONE);
    }

    private void cancelEmptyShow() {
        lyEmptyShow.setVisibility(View.GONE);
        pullRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resetting to 1 makes showList clear the list before adding the fresh first page.
        page = 1;
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is raised before the request. If the request fails, loadFailed lowers it back
        // so the same page is asked for again.
        page++;
        httpPost(1, getString(R.string.loading));
    }

}
