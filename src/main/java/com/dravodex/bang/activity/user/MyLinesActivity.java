/*
 * Shows the signed-in user's published lines in a paged pull-to-refresh list and lets the owner
 * open, close, edit or delete each one. Every server call goes through httpPost, keyed by one of
 * four request tags; the callback dispatches on the same tag. GETLIST results flow into
 * setLinesList, which either replaces or extends the shared list that backs the adapter. The
 * per-row menu records the tapped row in positionDeal before any open, close, edit or delete
 * action runs. After each successful action, and on return from the edit screen, the list reloads
 * from page 1.
 */
package com.dravodex.bang.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.index.ReleaseLineActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.cusview.RoundImageView;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.common.pullableview.PullableScrollView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的线路
 */

public class MyLinesActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private TextView tvCancel, tvTitle;
    private PullableScrollView pullableScrollView;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private TextView tvToOpen;
    private LinearLayout lyOpenLine;

    /**
     * One-based page number sent with every GETLIST. Refresh resets it to 1 and load-more
     * increments it before the request is sent.
     */
    private int page = 1;
    /**
     * Rows asked for per page. It is also the threshold that decides whether pull-up stays
     * enabled.
     */
    private int size = 10;
    /**
     * Set by onRefresh and onLoadMore so the GETLIST callback knows which pull gesture, if any, to
     * finish.
     */
    private boolean isFreshing = false;
    private boolean isLoadMore = false;
    /**
     * Row maps converted from the server's Items array. Each map holds a ProductExtend JSONObject
     * and may hold a TagTitleList array.
     */
    private List<Map<String, Object>> list;
    /**
     * Created on the first GETLIST response and reused for every later page.
     */
    private CommAdapter<String> adapter;
    private PopupWindow popupWindowMore;

    /**
     * Request tags passed to HUDCallBack and received back as flag, so one callback can tell the
     * four requests apart.
     */
    private final int GETLIST = 1;
    private final int DEALOPEN = 2;
    private final int DEALCLOSE = 3;
    private final int DEALDETELE = 4;
    /**
     * Index of the row whose menu was opened last. The DEAL requests and the edit action read the
     * row's Id from list at this index.
     */
    private int positionDeal;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_line);
    }

    @Override
    public void initTitle() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvCancel.setText("我的");
        tvTitle.setText("线路");
    }

    /**
     * Binds the views and starts the first load, which uses page 1 and shows the loading message.
     */
    @Override
    public void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullableScrollView = (PullableScrollView) findViewById(R.id.RefreshLayout_scrollview);
        listView = (PullableListView) findViewById(R.id.pullListView);
        lyOpenLine = (LinearLayout) findViewById(R.id.ly_none_show);
        tvToOpen = (TextView) findViewById(R.id.tv_to_apply);
        httpPost(GETLIST, getString(R.string.loading));
    }

    /**
     * The empty-state button sends a user whose stored userType is "0" to a prompt about becoming
     * a guide. Any other value, including the empty default, goes to the release screen with from
     * "1".
     */
    @Override
    public void setListen() {
        refreshLayout.setOnRefreshListener(this, true);
        tvToOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userType = "" + SPUtil.get(MyLinesActivity.this, "userType", "");
                if (!"0".equals(userType)) {
                    Intent intent = new Intent(MyLinesActivity.this, ReleaseLineActivity.class);
                    intent.putExtra("from", "1");
                    startActivity(intent);
                } else {
                    final AlertDialog alertDialog = new AlertDialog(MyLinesActivity.this).builder()
                            .setTitle("温馨提示").setMsg("只有向导才可以发布线路哟,是否立即成为向导?");
                    alertDialog.setPositiveButton("成为向导", new AlertDialog.OnClickListenerAlertDialog() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            Intent intent = new Intent(MyLinesActivity.this, UserInfoActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("暂时不", null).show();
                }
            }
        });
        // Opens the detail screen for the tapped row. isTeam "0" and "1" select different from
        // codes, and any other value sends no from extra. A missing key throws JSONException,
        // which is only printed, so nothing opens.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject object = (JSONObject) list.get(position).get("ProductExtend");
                    String userId = object.getString("UserId");
                    String isTeam = object.getString("isTeam");
                    Intent intent = new Intent(MyLinesActivity.this, LineDetailActivity.class);
                    intent.putExtra("id", object.getString("Id"));
                    intent.putExtra("title", object.getString("Title"));
                    intent.putExtra("imgUrl", object.getString("ImgUrl"));
                    intent.putExtra("sendId", userId);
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

    /**
     * Builds the request body for the tag, posts it, and handles the reply. DEALOPEN and DEALCLOSE
     * send the same setMyLine action, differing only in slide "1" or "0". DEALDETELE sends
     * delroute with the row Id. All three require positionDeal to point at a current row of list.
     */
    @Override
    public void httpPost(int tag, String msg) {

        JSONObject parms = null;
        JSONObject productExtend;
        try {
            switch (tag) {
                case GETLIST:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getMyLine");
                    parms.put("userid", SPUtil.get(this, "mid", ""));
                    parms.put("page", page);
                    parms.put("size", size);
                    break;
                case DEALOPEN:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "setMyLine");
                    productExtend = (JSONObject) list.get(positionDeal).get("ProductExtend");
                    parms.put("pid", productExtend.getString("Id"));
                    parms.put("slide", "1");
                    break;
                case DEALCLOSE:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "setMyLine");
                    productExtend = (JSONObject) list.get(positionDeal).get("ProductExtend");
                    parms.put("pid", productExtend.getString("Id"));
                    parms.put("slide", "0");
                    break;
                case DEALDETELE:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "delroute");
                    productExtend = (JSONObject) list.get(positionDeal).get("ProductExtend");
                    parms.put("id", productExtend.getString("Id"));
                    break;
            }

            // The tag passed here comes back as flag in onSuccess. That is how the reply to a page
            // load is told apart from the reply to an action.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject jsonObject, final int flag) {
                    switch (flag) {
                        case GETLIST:
                            try {
                                // Finishes the pull animation before the rows are applied, so the
                                // gesture ends even if Items is missing and the JSONException is
                                // only printed.
                                if (isLoadMore) {
                                    refreshLayout.loadmoreFinish(0);
                                }
                                if (isFreshing) {
                                    refreshLayout.refreshFinish(0);
                                }
                                setLinesList(jsonObject.getJSONArray("Items"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case DEALOPEN:
                            try {
                                // Only a data value of exactly "success" shows a toast and
                                // reloads. Any other value does nothing, and a missing data key
                                // shows the failure toast.
                                if ("success".equals(jsonObject.getString("data"))) {
                                    T.showShort(MyLinesActivity.this, "开放成功!");
                                    // Reloads from page 1 so the row shows its new open, closed or
                                    // deleted state.
                                    page = 1;
                                    httpPost(GETLIST, "");
                                }
                            } catch (JSONException e) {
                                T.showShort(MyLinesActivity.this, "开放失败!");
                            }
                            break;
                        case DEALCLOSE:
                            try {
                                if ("success".equals(jsonObject.getString("data"))) {
                                    T.showShort(MyLinesActivity.this, "关闭成功!");
                                    page = 1;
                                    httpPost(GETLIST, "");
                                }
                            } catch (JSONException e) {
                                T.showShort(MyLinesActivity.this, "关闭失败!");
                            }
                            break;
                        case DEALDETELE:
                            try {
                                if ("success".equals(jsonObject.getString("data"))) {
                                    T.showShort(MyLinesActivity.this, "删除成功!");
                                    page = 1;
                                    httpPost(GETLIST, "");
                                }
                            } catch (JSONException e) {
                                T.showShort(MyLinesActivity.this, "删除失败!");
                            }
                            break;
                    }

                }

                // Only page loads need cleanup on error. The action tags show no message here.
                @Override
                public void onError(Response response, int code, Exception e) {
                    if (flag == GETLIST) {
                        // The pull ends as failed, and a page that did not come is asked for
                        // again by the next pull-up (only pull-up asks for a page past 1).
                        if (isLoadMore) {
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                        if (isFreshing) {
                            refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        }
                        if (page > 1) {
                            page--;
                        }
                    }
                }

                // Routes transport failures into onError with a null response, so a network
                // failure also ends the pull and rolls the page back.
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    onError(null, 0, e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one page of rows. Example with size 10: page 1 returning 0 rows shows the empty
     * view. Page 1 returning 7 rows shows the list and disables pull-up. Page 2 returning 10 rows
     * appends them and keeps pull-up on.
     */
    private void setLinesList(JSONArray data) throws JSONException {
        // The empty view appears only for an empty first page. An empty later page keeps the
        // existing rows on screen.
        if (page == 1 && (data == null || data.length() < 1)) {
            lyOpenLine.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            lyOpenLine.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }

        if (data != null) {
            if (data.length() < size) {
                listView.setPullUp(false);
            } else {
                listView.setPullUp(true);
            }
        }

        // Page 1 clears list before adding, so a refresh replaces the rows while later pages
        // append to them.
        if (list == null) {
            list = BasicTool.jsonArrToList(data);
        } else {
            if (page == 1) {
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(data));
        }
        // The adapter is built once on list. Later calls change list in place and only call
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CommAdapter<String>(this, list, R.layout.item_user_line_list) {
                @Override
                public void convert(final CommViewHolder holder, Map<String, Object> item) {
                    try {
                        final JSONObject ProductExtend = (JSONObject) item.get("ProductExtend");

                        RoundImageView roundImageView = holder.getView(R.id.round_iv_line);
                        ImageView ivShowMore = holder.getView(R.id.iv_show_popup);
                        CircularImageView cvIcon = holder.getView(R.id.cv_my_line_person_icon);
                        FlowLayout flTags = (FlowLayout) holder.getView(R.id.fl_my_line_tags);
                        holder.setText(R.id.tv_my_line_name, ProductExtend.getString("Title"));
                        holder.setText(R.id.tv_my_line_price, getString(R.string.yuan) + " " + Arith.get2Decimal(ProductExtend.getString("Price")));
                        holder.setText(R.id.tv_assistance_look_number, "浏览 " + ProductExtend.getString("Click"));
                        holder.setText(R.id.tv_assistance_comment_number, "评论 " + ProductExtend.getString("ReviewNum"));
                        holder.setText(R.id.tv_collection_collection_number, "收藏 " + ProductExtend.getString("CollectionNum"));
                        holder.setText(R.id.tv_collection_buy_number, ProductExtend.getString("BuyNum") + "人已出行");

                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(MyLinesActivity.this, ProductExtend.getString("ImgUrl")), roundImageView, BaseApplication.advOptions);
                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(MyLinesActivity.this, ProductExtend.getString("UserPhoto")), cvIcon, BaseApplication.overOptions);
                        // Row views can be reused for other items, so tags from an earlier binding
                        // are removed before this row's tags are inflated.
                        flTags.removeAllViews();
                        if (BasicTool.isNotEmpty(String.valueOf(item.get("TagTitleList")))) {
                            JSONArray tags = (JSONArray) item.get("TagTitleList");
                            for (int i = 0; i < tags.length(); i++) {
                                String tagStr = tags.getString(i);
                                TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flTags, false);
                                tag.setText(tagStr);
                                flTags.addView(tag);
                            }
                        }

                        // Stores the row's IsSlide value on the menu icon, so the popup shows the
                        // open state the row had when it was bound.
                        ivShowMore.setTag(ProductExtend.getString("IsSlide"));
                        ivShowMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // The holder's position is read at tap time and saved for the
                                // later menu actions, which look up the row through positionDeal.
                                positionDeal = holder.getPosition();
                                showMoreDeal(view, view.getTag() + "");
                            }
                        });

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

    /**
     * Builds a new popup for each tap and keeps it in popupWindowMore so the item listeners can
     * dismiss it. isOpen "0" labels the item as not open and tapping sends DEALOPEN. "1" labels it
     * as open and tapping sends DEALCLOSE. Any other value leaves the item untagged, so tapping it
     * does nothing.
     */
    private void showMoreDeal(View view, String isOpen) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_my_line, null, false);
        TextView tvOpen = (TextView) inflate.findViewById(R.id.my_line_pop_open);
        TextView tvWrite = (TextView) inflate.findViewById(R.id.my_line_pop_write);
        TextView tvDelete = (TextView) inflate.findViewById(R.id.my_line_pop_delete);

        if ("0".equals(isOpen)) {
            tvOpen.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.my_line_weikaifang), null, null, null);
            tvOpen.setText("未开放");
            tvOpen.setTag("0");
        } else if ("1".equals(isOpen)) {
            tvOpen.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.my_line_kaifang), null, null, null);
            tvOpen.setText("已开放");
            tvOpen.setTag("1");
        }

        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(view.getTag())) {
                    httpPost(DEALOPEN, "");
                    if (popupWindowMore != null) {
                        popupWindowMore.dismiss();
                    }
                } else if ("1".equals(view.getTag())) {
                    httpPost(DEALCLOSE, "");
                    if (popupWindowMore != null) {
                        popupWindowMore.dismiss();
                    }
                }
            }
        });

        // Edit reopens the release screen with from "0" and the row Id. It uses request code
        // 10001, so onActivityResult reloads the list when that screen returns.
        tvWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject productExtend = (JSONObject) list.get(positionDeal).get("ProductExtend");
                    Intent intent = new Intent(MyLinesActivity.this, ReleaseLineActivity.class);
                    intent.putExtra("from", "0");
                    intent.putExtra("pid", productExtend.getString("Id"));

                    startActivityForResult(intent, 10001);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (popupWindowMore != null) {
                    popupWindowMore.dismiss();
                }
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                httpPost(DEALDETELE, "");
                if (popupWindowMore != null) {
                    popupWindowMore.dismiss();
                }

            }
        });


        popupWindowMore = new PopupWindow(inflate);
        popupWindowMore.setFocusable(true);
        popupWindowMore.setOutsideTouchable(true);
        // Gives the popup a background, which together with outside touchable lets a tap outside
        // close it.
        popupWindowMore.setBackgroundDrawable(new BitmapDrawable());
        // Width is fixed at 100 dp converted to pixels, and the height follows the content.
        popupWindowMore.setWidth(DensityUtil.dip2px(this, 100));
        popupWindowMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindowMore.showAsDropDown(view);

    }

    /**
     * Resets to page 1 before the request, because GETLIST reads page when it builds the request
     * body.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isFreshing = true;
        page = 1;
        httpPost(GETLIST, "");
    }

    /**
     * Example: with pages 1 and 2 loaded, a pull-up sends page 3, and its rows are appended to
     * list.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadMore = true;
        page++;
        httpPost(GETLIST, "");
    }

    /**
     * Any return from request 10001 reloads from page 1, whatever the result code, so edits show
     * up in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            page = 1;
            httpPost(GETLIST, getString(R.string.loading));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
