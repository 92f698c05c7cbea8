/*
 * Shows the user's transaction records as a paged pull-to-refresh list. httpPost always sends
 * getMyRecords with the current page and a page size of 10; onRefresh resets the page to 1 and
 * onLoadMore advances it before calling. The reply's Items array goes to showList, which replaces
 * the rows on page 1 and appends them otherwise, and switches between the list and an empty
 * placeholder. Each row's title, time and signed amount are set in the convert callback, which
 * relies on noteType to set the sign.
 */
package com.dravodex.bang.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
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

public class BuyNotesActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout pullRefreshLayout;
    private PullableListView pullableListView;
    private CommAdapter adapter;
    private List<Map<String, Object>> list;
    private LinearLayout lyEmptyShow;
    private ImageView ivNoneShow;
    private TextView tvNoneShow;
    /**
     * Page to request next. onRefresh, onLoadMore and the error rollback change it, and the
     * response handlers read it to tell a refresh from a load-more.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Sign prefix shared across rows. noteType writes it, and the same convert call reads it
     * straight afterwards for the price.
     */
    private String symbol = "";

    @Override
    public void setContent() {
        setContentView(R.layout.activity_buy_notes);
    }

    @Override
    public void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_name);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        title.setText("交易记录");
        cancel.setText("返回");
    }

    @Override
    public void initView() {
        pullRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullConsultationLayout);
        pullableListView = (PullableListView) findViewById(R.id.pullConsultationListView);
        lyEmptyShow = (LinearLayout) findViewById(R.id.ly_none_show);
        ivNoneShow = (ImageView) findViewById(R.id.iv_none_show);
        tvNoneShow = (TextView) findViewById(R.id.tv_none_show);
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        pullRefreshLayout.setOnRefreshListener(this, true);
    }

    @Override
    public void httpPost(int tag, String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "getMyRecords");
            parms.put("userid", SPUtil.get(this, "mid", ""));
            parms.put("page", page);
            parms.put("size", size);

            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Sending network failures into onError ends the pull spinner and rolls back
                    // the page, just as a server error does.
                    onError(null, 0, e);
                }

                @Override
                public void onSuccess(Response response, JSONObject result, int tag) {
                    // This branches on page rather than on tag, because refresh and load-more both
                    // send tag 1.
                    if (page == 1) {
                        pullRefreshLayout.refreshFinish(0);
                    } else {
                        pullRefreshLayout.loadmoreFinish(0);
                    }
                    try {
                        JSONArray jsonArray = result.getJSONArray("Items");
                        showList(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    if (page == 1) {
                        pullRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        pullRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        // Undoing onLoadMore's increment makes the next load-more ask for the same
                        // page again. For example, a failure while loading page 3 leaves page at
                        // 2.
                        page--;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showList(JSONArray jsonArray) throws JSONException {

        // The placeholder appears only when the first page is empty. An empty later page keeps the
        // existing rows visible.
        if (page == 1 && jsonArray.length() == 0) {
            setEmptyShow();
        } else {
            cancelEmptyShow();
        }
        if (list == null) {
            list = BasicTool.jsonArrToList(jsonArray);
        } else {
            // Page 1 replaces the old rows and later pages append to them, so pages 1 and 2 of 10
            // items each give 20 rows.
            if (page == 1) {
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(jsonArray));
        }
        // The adapter is made once over the same list object, so later loads only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CommAdapter(this, list, R.layout.item_pay_notes) {
                @Override
                public void convert(CommViewHolder holder, Map item) {
                    // The title must be set before the price, because noteType sets symbol as it
                    // runs and the price line reads it.
                    holder.setText(R.id.tv_user_note_title, noteType(String.valueOf(item.get("State")), String.valueOf(item.get("isGuide"))));
                    holder.setText(R.id.tv_user_note_time, BasicTool.dealDateTime(BuyNotesActivity.this, String.valueOf(item.get("PayTime"))));
                    holder.setText(R.id.tv_user_note_price, symbol + Arith.get2Decimal(String.valueOf(item.get("Pay_money"))));
                }
            };
            pullableListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a State code to a label and sets symbol as a side effect. "6" gives "-" unless isGuide
     * is "1", which gives "+"; "16" and "7" give "+". Any other State returns an empty label and
     * leaves symbol as the previous row set it.
     */
    private String noteType(String type, String isGuide) {
        String typeStr = "";
        if ("6".equals(type)) {
            typeStr = "成功支付线路订单";
            if ("1".equals(isGuide)) {
                symbol = "+";
            } else {
                symbol = "-";
            }
        } else if ("16".equals(type)) {
            typeStr = "成功订单退款";
            symbol = "+";
        } else if ("7".equals(type)) {
            typeStr = "成功提现";
            symbol = "+";
        }
        return typeStr;
    }

    /**
     * 没有数据时显示空图片
     */
    private void setEmptyShow() {
        ivNoneShow.setImageResource(R.mipmap.not_pay_notes);
        tvNoneShow.setText("暂无交易记录");
        lyEmptyShow.setVisibility(View.VISIBLE);
        pullRefreshLayout.setVisibility(View.GONE);
    }

    /**
     * 取消空图片显示
     */
    private void cancelEmptyShow() {
        lyEmptyShow.setVisibility(View.GONE);
        pullRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resetting to page 1 makes the response replace the old rows instead of appending.
        page = 1;
        httpPost(1, getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        httpPost(1, getString(R.string.loading));
    }
}
