/*
 * Shows a paged, pull-to-refresh list of lines fetched from the server. Tapping a row opens the
 * line's detail screen, and tapping its avatar opens the publisher's user centre. initView sends
 * the first request, and httpPost builds the JSON body from fromType, keyword, filter, order and
 * the shared page counter. Its callback ends the pull animation and passes the "ProductList" array
 * to showLine, which replaces the list on page 1 and appends on later pages. setFilter, setOrder,
 * onRefresh and onLoadMore each set page before calling httpPost, and loadFailed steps page back
 * when a load-more fails.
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
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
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

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页和搜索的线路列表界面
 */

public class LineListFrag extends BaseFrag implements PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout pullRefreshLayout;
    private PullableListView pullableListView;
    private View view;
    private CommAdapter adapterLine;
    /**
     * Backing list handed to adapterLine when the adapter is built; showLine afterwards only
     * clears and appends to it, so the adapter keeps seeing the same list object.
     */
    private List<Map<String, Object>> listLine;
    private Context mContext;
    private LinearLayout lyNoneShow;

    /**
     * One-based page number sent with each request; the callbacks read it again to tell a refresh
     * (page 1) from a load-more.
     */
    private int page = 1;
    /**
     * Rows asked for per page; a reply shorter than this turns pull-up loading off in showLine.
     */
    private int size = 10;
    private String keyword;
    private String filter = "";
    private String order = "Id";
    /**
     * Chooses the request: "index" or "search" use the getSearchDatas action, "mudidiCIty" uses
     * getMemberLines.
     */
    private String fromType;

    /**
     * Fragment recreation goes through this constructor; setContent then takes mContext from the
     * activity and keyword and fromType from the arguments the three-argument constructor set.
     */
    public LineListFrag(){}
    /**
     * Keeps the given context directly and also stores keyword and fromType in the arguments, so a
     * re-created instance can read them back in setContent.
     */
    @SuppressLint("ValidFragment")
    public LineListFrag(Context mContext, String keyword, String fromType) {
        this.mContext = mContext;
        this.keyword = keyword;
        filter = "";
        this.fromType = fromType;
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putString("fromType", fromType);
        setArguments(args);
    }

    /**
     * Going back to page 1 makes the reply replace the list rather than append to it; the request
     * goes out at once and its callback uses the views from initView, so call this only after the
     * view is set up.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        this.page = 1;
        httpPost(1, getString(R.string.loading));
    }

    /**
     * Same reload as setFilter, with a new sort order sent as "order".
     */
    public void setOrder(String order) {
        this.order = order;
        this.page = 1;
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is null only when the no-argument constructor ran, so that is when the context
        // and both strings are restored.
        if (mContext == null) {
            mContext = getActivity();
            keyword = getArguments().getString("keyword");
            fromType = getArguments().getString("fromType");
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
        lyNoneShow = (LinearLayout) view.findViewById(R.id.ly_none_show);
        // The first load passes the loading string as msg to HUDCallBack; pull refresh and
        // load-more pass an empty one.
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        pullRefreshLayout.setOnRefreshListener(this, true);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Each row map keeps ProductExtend, which is re-parsed from its string form
                    // here; a missing key throws JSONException, which is printed, and the tap then
                    // opens nothing.
                    JSONObject obj = new JSONObject(String.valueOf(listLine.get(position).get("ProductExtend")));
                    String isTeam = obj.getString("isTeam");
                    Intent intent = new Intent(mContext, LineDetailActivity.class);
                    intent.putExtra("id", obj.getString("Id"));
                    intent.putExtra("title", obj.getString("Title"));
                    intent.putExtra("sendId", obj.getString("UserId"));
                    intent.putExtra("imgUrl", obj.getString("UserPhoto"));
                    // isTeam picks the "from" code for the detail screen; any value other than "0"
                    // or "1" starts the activity with no "from" extra.
                    if ("0".equals(isTeam)) {
                        intent.putExtra("from", UserCode.INDEXLISTDETAIL);
                    } else if ("1".equals(isTeam)) {
                        intent.putExtra("from", UserCode.LINEOFFECDETAIL);
                    }
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            // The search branch always sends stype "1" and sends filter only when non-empty, while
            // the getMemberLines branch sends filter even when it is empty.
            if ("index".equals(fromType) || "search".equals(fromType)) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getSearchDatas");
                parms.put("keyword", keyword);
                parms.put("order", order);
                // In this branch "filter" is sent only when non-empty.
                if (BasicTool.isNotEmpty(filter)) {
                    parms.put("filter", filter);
                }
                parms.put("order", order);
                parms.put("stype", "1");
                parms.put("page", page);
                parms.put("size", size);
            } else if ("mudidiCIty".equals(fromType)) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMemberLines");
                parms.put("filter", filter);
                parms.put("keyword", keyword);
                parms.put("order", order);
                parms.put("page", page);
                parms.put("size", size);
            }

            // The callback runs after the request completes and reads page then, so page must not
            // change between sending and the reply.
            OkHttpHelper.getInstance().post(mContext, parms, new HUDCallBack<JSONObject>(mContext, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadFailed();
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // page still holds the value set before the request, so page 1 finishes a
                        // refresh and any other value finishes a load-more.
                        if (page == 1) {
                            pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        // A reply without ProductList throws here after the animation has already
                        // ended, and the list stays as it was.
                        JSONArray data = jsonObject.getJSONArray("ProductList");
                        showLine(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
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
        if (page == 1) {
            pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        } else {
            pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            // Example: a load-more from page 2 to 3 fails, page goes back to 2, and the next
            // pull-up asks for page 3 again.
            page--;
        }
    }

    /**
     * Merges one page of rows into listLine, updates pull-up and the empty view, and creates or
     * refreshes the adapter.
     */
    private void showLine(JSONArray array) throws JSONException {
        if (array != null) {
            // Example with size 10: a reply of 7 rows means no further page, so pull-up is
            // disabled; exactly 10 rows keeps it on, even if the next page then comes back empty.
            if (array.length() < size) {
                pullableListView.setPullUp(false);
            } else {
                pullableListView.setPullUp(true);
            }
        }

        // The empty view shows only when page 1 has no rows; an empty later page keeps the
        // existing list visible.
        setIsShoeNone(array.length());

        // The first reply's converted list becomes the backing list; later replies clear it on
        // page 1 and otherwise append.
        if (listLine == null) {
            listLine = BasicTool.jsonArrToList(array);
        } else {
            if (page == 1) {
                listLine.clear();
            }
            listLine.addAll(BasicTool.jsonArrToList(array));
        }
        // The adapter is built once around listLine; after that only notifyDataSetChanged is
        // needed because the list is changed in place.
        if (adapterLine == null) {
            adapterLine = new CommAdapter(mContext, listLine, R.layout.item_line) {
                @Override
                public void convert(CommViewHolder holder, Map item) {
                    try {
                        // Each bind parses this item's ProductExtend again; a missing field
                        // throws, which is printed and leaves the rest of this row's views as they
                        // were.
                        final JSONObject productExtend = new JSONObject(String.valueOf(item.get("ProductExtend")));
                        ImageView ivIcon = holder.getView(R.id.iv_person_recommend_line_icon);
                        // Casts mContext to Activity, so this adapter needs the fragment to have
                        // been given an Activity as its context.
                        ComParamsSet.indexTuiJianHeight((Activity) mContext, ivIcon);
                        FlowLayout flowLayout = holder.getView(R.id.fl_person_recommend_line_label);
                        CircularImageView cvIcon = holder.getView(R.id.cv_person_recommend_line_icon);
                        String ivUrl = BasicTool.getImageUrl(mContext, productExtend.getString("ImgUrl"));
                        BaseApplication.imageLoader.displayImage(ivUrl, ivIcon, BaseApplication.smallPhoto);
                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, productExtend.getString("UserPhoto")), cvIcon, BaseApplication.overOptions);
                        TextView tvPrice = holder.getView(R.id.tv_person_recommend_line_price);
                        TextView tvLookNumber = holder.getView(R.id.tv_person_recommend_line_look_number);
                        TextView tvCommentNumber = holder.getView(R.id.tv_person_recommend_line_comment_number);
                        TextView tvBuyNumber = holder.getView(R.id.tv_person_recommend_line_buy_number);

                        // The price is the currency string followed by Price passed through
                        // Arith.get2Decimal.
                        tvPrice.setText(LineListFrag.this.getString(R.string.yuan) + Arith.get2Decimal(productExtend.getString("Price")));
                        tvLookNumber.setText("浏览" + productExtend.getString("Click"));
                        tvCommentNumber.setText("评论" + productExtend.getString("ReviewNum"));
                        tvBuyNumber.setText(productExtend.getString("BuyNum") + "已出游");
                        holder.setText(R.id.tv_person_recommend_line_name, productExtend.getString("Title"));

                        // A new listener is set on each bind and captures this row's
                        // productExtend, so the avatar opens the user of the item now bound.
                        cvIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(mContext, UserCenterActivity.class);
                                    intent.putExtra("userId", productExtend.getString("UserId"));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // TagTitleList is cast straight from the row map as a JSONArray; the flow
                        // layout is emptied first so each bind shows only this item's tags.
                        JSONArray tagTitleList = (JSONArray) item.get("TagTitleList");
                        flowLayout.removeAllViews();
                        for (int i = 0; i < tagTitleList.length(); i++) {
                            String tagStr = tagTitleList.getString(i);
                            TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flowLayout, false);
                            tag.setText(tagStr);
                            flowLayout.addView(tag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            pullableListView.setAdapter(adapterLine);
        } else {
            adapterLine.notifyDataSetChanged();
        }
    }

    private void setIsShoeNone(int length) {
        // Example: page 1 with 0 rows hides the list and shows the empty view; page 3 with 0 rows
        // keeps the list shown.
        if (length <= 0 && page == 1) {
            lyNoneShow.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
        } else {
            lyNoneShow.setVisibility(View.GONE);
            pullRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down restarts at page 1 with an empty msg, so the reply replaces the whole list.
        page = 1;
        httpPost(1, "");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-up advances page before the request; loadFailed steps it back if that request
        // fails.
        page += 1;
        httpPost(1, "");
    }

}
