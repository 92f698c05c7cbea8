/*
 * Shows a paged list of one user's travel lines with pull-down refresh and pull-up load-more, and
 * opens a line detail for a tapped row. The page counter and the isFreshing and isLoadMore flags
 * are shared state. onRefresh resets page to 1 and onLoadMore increments it before posting, and
 * the request callbacks finish the matching pull animation as a success or a failure. setLinesList
 * replaces the rows for page 1 and appends them for later pages, creates the adapter on the first
 * response, and turns pull-up off once a page comes back shorter than size. Each row reads most of
 * its fields from a "ProductExtend" JSON object inside the item map.
 */
package com.dravodex.bang.fragments;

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
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.cusview.RoundImageView;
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
 * Describe:线路、
 */

public class UserCenterLineFrag extends BaseFrag implements PullToRefreshLayout.OnRefreshListener {

    private View view;
    private PullableListView listView;
    /**
     * Defaults to empty until a constructor or setContent sets it.
     */
    private String userId = "";
    private Context context;
    private List<Map<String, Object>> list;
    private CommAdapter<String> adapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * One-based page number sent with each request and also checked by setLinesList to tell a
     * first page from later ones.
     */
    private int page = 1;
    /**
     * Rows asked for per page, and also the threshold for deciding whether more pages may exist.
     */
    private int size = 10;
    /**
     * Set by onRefresh and cleared by the callback that finishes the pull-down animation.
     */
    private boolean isFreshing = false;
    /**
     * Set by onLoadMore and cleared by the callback that finishes the pull-up animation.
     */
    private boolean isLoadMore = false;
    private TextView  tvCancel;
    private TextView tvTitle;
    private LinearLayout lyNoneShow;

    /**
     * Request tag for the line list, sent as tag and matched again as the callback flag.
     */
    private final int GETLIST =1;

    public UserCenterLineFrag() {
    }

    public UserCenterLineFrag(Context context, String userId) {
        super();
        this.context = context;
        this.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        // Stored so setContent can restore the id when the system re-creates the fragment through
        // the no-argument constructor.
        setArguments(args);
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the system through the no-argument constructor: the activity and the
        // arguments give what the other constructor set.
        if (context == null) {
            context = getActivity();
            userId = getArguments().getString("userId");
        }
        view = inflater.inflate(R.layout.pull_list, container, false);
        return view;
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullConsultationLayout);
        listView = (PullableListView) view.findViewById(R.id.pullConsultationListView);
        lyNoneShow = (LinearLayout) view.findViewById(R.id.ly_none_show);

        // The first load runs with page 1 and both flags false, so it finishes no pull animation.
        httpPost(GETLIST, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        refreshLayout.setOnRefreshListener(this, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // String.valueOf gives the JSON text of the stored object, which is parsed
                    // again here, so the value works whether it was kept as a JSONObject or as a
                    // string.
                    JSONObject obj = new JSONObject(String.valueOf(list.get(position).get("ProductExtend")));
                    String isTeam = obj.getString("isTeam");
                    Intent intent = new Intent(context, LineDetailActivity.class);
                    intent.putExtra("id", obj.getString("Id"));
                    intent.putExtra("title", obj.getString("Title"));
                    intent.putExtra("sendId", obj.getString("UserId"));
                    intent.putExtra("imgUrl", obj.getString("ImgUrl"));
                    // isTeam "0" and "1" pick different detail modes; any other value starts the
                    // activity with no "from" extra.
                    if ("0".equals(isTeam)) {
                        intent.putExtra("from", UserCode.INDEXLISTDETAIL);
                    } else if ("1".equals(isTeam)) {
                        intent.putExtra("from", UserCode.LINEOFFECDETAIL);//跟团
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
        // Only GETLIST builds parameters; for any other tag parms stays null when passed to post.
        JSONObject parms = null;
        try {
            switch (tag) {
                case GETLIST:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getMyLine");
                    parms.put("userid", userId);
                    // Sends whatever page onRefresh or onLoadMore set just before this call, or 1
                    // for the first load.
                    parms.put("page", page);
                    parms.put("size", size);
                    break;
            }
            OkHttpHelper.getInstance().post(context, parms, new HUDCallBack<JSONObject>(context, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadFailed();
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    switch (flag) {
                        case GETLIST:
                            try {
                                // Both flags are cleared and the animations finished before
                                // parsing, so a response missing "Items" still ends the pull as a
                                // success.
                                if (isLoadMore) {//上拉
                                    isLoadMore = false;
                                    refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                }
                                if (isFreshing) {//下拉
                                    isFreshing = false;
                                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                }
                                JSONArray data = jsonObject.getJSONArray("Items");
                                setLinesList(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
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
        if (isLoadMore) {
            isLoadMore = false;
            // Undoes the increment in onLoadMore: if loading page 3 fails, page returns to 2, so
            // the next pull-up asks for 3 again. A failed refresh keeps page at 1.
            page--;
            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
        if (isFreshing) {
            isFreshing = false;
            refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        }
    }

    /**
     * Applies one page of rows. It updates the empty view and the pull-up state, then merges the
     * rows into list and creates or refreshes the adapter.
     */
    private void setLinesList(JSONArray data) throws JSONException {
        if (data != null) {
            // Only an empty first page shows the placeholder and hides the refresh layout; an
            // empty later page just ends pull-up.
            if (page == 1 && data.length() < 1) {
                lyNoneShow.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            // With size 10, a page of 7 turns pull-up off. A page of exactly 10 keeps it on, even
            // if the next page turns out to be empty.
            if (data.length() < size) {
                listView.setPullUp(false);
            } else {
                listView.setPullUp(true);
            }
        }
        if (list == null) {
            // The first response builds the list directly; later ones reuse it.
            list = BasicTool.jsonArrToList(data);
        } else {
            if (page == 1) {
                // Page 1 comes from the first load or a refresh, so old rows are dropped instead
                // of kept ahead of the new ones.
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(data));
        }

        // The adapter is created once on the first response; later responses only notify it that
        // list changed.
        if (adapter == null) {
            adapter = new CommAdapter<String>(context, list, R.layout.item_user_line_list) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    try {
                        // The cast relies on BasicTool.jsonArrToList keeping nested objects as
                        // JSONObject; a missing field throws into the catch, and that row is left
                        // half filled.
                        JSONObject ProductExtend = (JSONObject) item.get("ProductExtend");
                        RoundImageView roundImageView = holder.getView(R.id.round_iv_line);
                        ImageView ivPop = holder.getView(R.id.iv_show_popup);
                        ivPop.setVisibility(View.GONE);//不显示这个
                        CircularImageView cvIcon =holder.getView(R.id.cv_my_line_person_icon);
                        FlowLayout flTags = holder.getView(R.id.fl_my_line_tags);
                        holder.setText(R.id.tv_my_line_name, ProductExtend.getString("Title"));
                        holder.setText(R.id.tv_my_line_price, getString(R.string.yuan) + " " + Arith.get2Decimal(ProductExtend.getString("Price")));
                        holder.setText(R.id.tv_assistance_look_number, "浏览 " + ProductExtend.getString("Click"));
                        holder.setText(R.id.tv_assistance_comment_number, "评论 " +  ProductExtend.getString("ReviewNum"));
                        holder.setText(R.id.tv_collection_collection_number, "收藏 " +  ProductExtend.getString("CollectionNum"));
                        holder.setText(R.id.tv_collection_buy_number, ProductExtend.getString("BuyNum")+ "人已出行");
                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(context, ProductExtend.getString("ImgUrl")),
                                roundImageView, BaseApplication.advOptions);
                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(context, ProductExtend.getString("UserPhoto")), cvIcon,
                                BaseApplication.overOptions);
                        //标签
                        flTags.removeAllViews();//先清空流式布局
                        if(BasicTool.isNotEmpty(String.valueOf(item.get("TagTitleList")))){
                            // The cast relies on "TagTitleList" being kept as a JSONArray by the
                            // list conversion.
                            JSONArray tags = (JSONArray) item.get("TagTitleList");
                            for (int i = 0; i < tags.length(); i++) {
                                String tagStr = tags.getString(i);
                                TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flTags, false);
                                tag.setText(tagStr);
                                flTags.addView(tag);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The flag and page must be set before httpPost, because the request reads page and the
        // callback reads the flag.
        isFreshing = true;
        page = 1;
        httpPost(GETLIST, "");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadMore = true;
        // Incremented before the request; loadFailed decrements it again if the request fails.
        page++;
        httpPost(GETLIST, "");
    }
}
