/*
 * Shows a paged, pull-to-refresh list of members with avatar, name, counts, a type badge, tags and
 * a row of photos. Tapping a row opens that member's user centre, and tapping a photo opens an
 * image pager at that photo. initView sends the first request, and httpPost builds the body from
 * fromType, city, filter, order and the shared page counter. Its callback finishes the pull
 * animation and passes "MemberList" to showPersonList, which replaces the rows on page 1 and
 * appends on later pages. setFilter, setOrder, onRefresh and onLoadMore set page before
 * requesting, and loadFailed steps page back after a failed load-more.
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
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.core.HUDCallBack;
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
 * 达人的列表
 */

public class MenberListFrag extends BaseFrag implements PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout pullRefreshLayout;
    private PullableListView pullableListView;
    private View view;
    private CommAdapter adapterPerson;
    /**
     * Backing list given to adapterPerson; showPersonList only clears and appends to it once the
     * adapter exists, so the adapter keeps the same list object.
     */
    private List<Map<String, Object>> listPerson;
    private Context mContext;

    /**
     * One-based page number sent with each request; the callbacks read it to tell a refresh (page
     * 1) from a load-more.
     */
    private int page = 1;
    /**
     * Rows per page; a reply shorter than this turns pull-up loading off.
     */
    private int size = 10;
    private LinearLayout lyNoneShow;
    /**
     * Sent to the server as "keyword" in both request branches.
     */
    private String city;
    private String filter = "";
    private String order = "Id";
    /**
     * "index" or "search" select the getSearchDatas action, and "mudidiCIty" selects
     * getMemberLines.
     */
    private String fromType;

    /**
     * Fragment recreation uses this constructor; setContent then takes mContext from the activity
     * and city and fromType from the arguments the three-argument constructor set.
     */
    public MenberListFrag(){}
    /**
     * Keeps the given context and also stores city and fromType in the arguments, so setContent
     * can restore them on re-creation.
     */
    @SuppressLint("ValidFragment")
    public MenberListFrag(Context mContext, String city, String fromType) {
        this.mContext = mContext;
        this.city = city;
        this.fromType = fromType;
        Bundle args = new Bundle();
        args.putString("city", city);
        args.putString("fromType", fromType);
        setArguments(args);
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is null only when the no-argument constructor ran, and then the context comes
        // from the activity and both strings from the arguments.
        if (mContext == null) {
            mContext = getActivity();
            city = getArguments().getString("city");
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

        // The first load passes the loading string as msg; refresh and load-more pass an empty
        // one.
        httpPost(1, getString(R.string.loading));
    }

    /**
     * A new filter reloads from page 1; the search branch sends it only when non-empty.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        this.page = 1;
        httpPost(1, getString(R.string.loading));
    }

    /**
     * Going back to page 1 makes the reply replace the list; the callback uses the views from
     * initView, so call this only after the view exists.
     */
    public void setOrder(String order) {
        this.order = order;
        this.page = 1;
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        pullRefreshLayout.setOnRefreshListener(this, true);

        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    Intent intent = new Intent(mContext, UserCenterActivity.class);
                    // Member is kept in the row map as a JSONObject and read by a cast; its Id
                    // becomes the userId extra, and a missing Id is printed and opens nothing.
                    intent.putExtra("userId", ((JSONObject)listPerson.get(i).get("Member")).getString("Id"));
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
            // The search branch sends stype "1" and leaves filter out when empty, while the
            // getMemberLines branch always sends filter.
            if ("index".equals(fromType) || "search".equals(fromType)) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getSearchDatas");
                parms.put("keyword", city);
                parms.put("order", order);
                if (BasicTool.isNotEmpty(filter)) {
                    parms.put("filter", filter);
                }
                parms.put("stype", "1");
                parms.put("page", page);
                parms.put("size", size);
            } else if ("mudidiCIty".equals(fromType)) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMemberLines");
                parms.put("filter", filter);
                parms.put("keyword", city);
                parms.put("order", order);
                parms.put("page", page);
                parms.put("size", size);
            }

            OkHttpHelper.getInstance().post(mContext, parms, new HUDCallBack<JSONObject>(mContext, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    loadFailed();
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        // page still holds the value from before the request, so page 1 ends a
                        // refresh and any other value ends a load-more.
                        if (page == 1) {
                            pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                        // A reply without MemberList throws here after the animation has ended,
                        // and the shown rows stay unchanged.
                        JSONArray data = jsonObject.getJSONArray("MemberList");
                        showPersonList(data);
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
            // Example: a load-more of page 4 fails, page returns to 3, and the next pull-up asks
            // for page 4 again.
            page--;
        }
    }

    /**
     * Merges one page of members into listPerson, updates the empty view and pull-up, and creates
     * or refreshes the adapter.
     */
    private void showPersonList(JSONArray array) throws JSONException {
        if (array != null) {
            // Example: page 1 with 0 rows shows the empty view; page 2 with 0 rows keeps the list
            // visible.
            setIsShoeNone(array.length());
            // Example with size 10: 6 rows disable pull-up, while 10 rows keep it enabled.
            if (array.length() < size) {
                pullableListView.setPullUp(false);
            } else {
                pullableListView.setPullUp(true);
            }
        }
        // The first reply's converted list becomes the backing list; later replies clear it on
        // page 1 and append on other pages.
        if (listPerson == null) {
            listPerson = BasicTool.jsonArrToList(array);
        } else {
            if (page == 1) {
                listPerson.clear();
            }
            listPerson.addAll(BasicTool.jsonArrToList(array));
        }
        // The adapter is built once around listPerson, and later pages only need
        // notifyDataSetChanged.
        if (adapterPerson == null) {
            adapterPerson = new CommAdapter(mContext, listPerson, R.layout.item_person) {
                @Override
                public void convert(CommViewHolder holder, Map item) {
                    try {
                        // Name, photo and type come from the Member object, while BuyNum,
                        // ProductNum, TagTitleList and PhotoList are read from the row map itself.
                        JSONObject object = (JSONObject) item.get("Member");
                        holder.setText(R.id.tv_mudidi_person_name, object.getString("UserName"));
                        CircularImageView cv = holder.getView(R.id.cv_right_person_icon);
                        FlowLayout flowLayout = holder.getView(R.id.fl_right_person_label);
                        TextView tvBuyNumber = holder.getView(R.id.tv_right_buy_person_number);
                        TextView tvLineNumber = holder.getView(R.id.tv_right_open_line_number);
                        LinearLayout lyImags = holder.getView(R.id.ly_right_recommend_person_image);

                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, object.getString("Photo")), cv, BaseApplication.overOptions);
                        tvBuyNumber.setText("已有" + item.get("BuyNum") + "人跟玩");
                        tvLineNumber.setText("发布" + item.get("ProductNum") + "条线路");

                        // Emptied first so each bind shows only this member's badge and tags.
                        flowLayout.removeAllViews();
                        JSONArray tags = (JSONArray) item.get("TagTitleList");
                        // The loop runs one extra time: i = 0 makes the type badge and each later
                        // i shows tag i-1; for example, two tags give three views: badge, tags[0],
                        // tags[1].
                        for (int i = 0; i < tags.length() + 1; i++) {
                            TextView tvTag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flowLayout, false);
                            if ( i == 0) {
                                tvTag.setBackgroundResource(R.drawable.yellow_circular_bead_text);
                                tvTag.setTextColor(getResources().getColor(R.color.white));
                                String tag;
                                // TypeID "1" shows 专业 and any other value shows 达人.
                                if ("1".equals(object.getString("TypeID"))) {
                                    tag = "专业";
                                } else {
                                    tag = "达人";
                                }
                                tvTag.setText(tag);
                            } else {
                                String tagStr = tags.getString(i-1);
                                tvTag.setText(tagStr);
                            }

                            flowLayout.addView(tvTag);
                        }

                        // Emptied first so each bind shows only this member's photos.
                        lyImags.removeAllViews();
                        final JSONArray photos = (JSONArray) item.get("PhotoList");
                        // Every URL is built before any view, so each click handler can pass the
                        // whole array along with its own index.
                        final String[] images = new String[photos.length()];
                        for (int j = 0; j < images.length; j++) {
                            String url = BasicTool.getImageUrl(mContext, photos.getString(j));
                            images[j] = url;
                        }
                        for (int j = 0; j < images.length; j++) {
                            ImageView ivImageOne = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.iv_help_person, lyImags, false);
                            // Casts mContext to Activity, so this adapter needs an Activity as its
                            // context.
                            ComParamsSet.setMemberListImg((Activity) mContext, ivImageOne);
                            final String image = images[j];
                            // Empty entries get no view, so a photo's position is its index in
                            // images and can differ from its child index in lyImags.
                            if (BasicTool.isNotEmpty(image)) {
                                String imageUrl = BasicTool.getImageUrl(mContext, image);
                                BaseApplication.imageLoader.displayImage(imageUrl, ivImageOne, BaseApplication.options);
                                final int position = j;
                                ivImageOne.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                        // The pager gets every URL of this member plus the tapped
                                        // index, so it opens on that photo with the others
                                        // reachable.
                                        intent.putExtra("image_urls", images);
                                        intent.putExtra("image_index", position);
                                        startActivity(intent);
                                    }
                                });
                                lyImags.addView(ivImageOne);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            pullableListView.setAdapter(adapterPerson);
        } else {
            adapterPerson.notifyDataSetChanged();
        }
    }

    private void setIsShoeNone(int length) {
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
        // Pull-down restarts at page 1 with an empty msg, so the reply replaces all rows.
        page = 1;
        httpPost(1, "");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-up advances page before the request, and loadFailed steps it back if that request
        // fails.
        page += 1;
        httpPost(1, "");
    }
}
