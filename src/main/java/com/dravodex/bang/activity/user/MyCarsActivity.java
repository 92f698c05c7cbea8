/*
 * Shows the user's coupons, fetched page by page with the "getMyCoupon" action for the user id
 * stored under "mid". Pull-down reloads from page 1 and pull-up appends the next page. initView
 * sends the first request, and each successful GETLIST reply goes to setCarsList. setCarsList
 * merges the page into the shared list, moves unexpired coupons to the front, stores their count
 * in sizeCan, and updates the adapter, which reads both. Tapping an unexpired row opens
 * LineDetailActivity with that coupon's fields; tapping an expired row does nothing.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.RoundImageView;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.common.pullableview.PullableScrollView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的卡券
 */
public class MyCarsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private TextView tvCancel, tvTitle;
    private LinearLayout lyEmpty;
    private PullToRefreshLayout refreshLayout;
    private PullableScrollView pullableScrollView;
    private PullableListView listView;

    /**
     * page is the 1-based page number sent with each request. The request reads it, and
     * setCarsList reads it again when the reply arrives.
     */
    private int page = 1;
    /**
     * size is both the page length sent to the server and the count below which a reply turns
     * pull-up off.
     */
    private int size = 10;
    private boolean isFreshing = false;
    private boolean isLoadMore = false;

    private CommAdapter<String> adapter;
    /**
     * This is the one list the adapter wraps. After its first fill it is only cleared and refilled
     * in place, so the adapter always sees current data.
     */
    private List<Map<String, Object>> list;

    /**
     * sizeCan counts the unexpired coupons at the head of list. Rows below this position are
     * usable, and the row at exactly this position is the first expired one.
     */
    private int sizeCan;

    // 网络请求
    private final int GETLIST = 0x01;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_cars);
    }

    @Override
    public void initTitle() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvCancel.setText("我的");
        tvTitle.setText("我的卡券");
    }

    @Override
    public void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullableScrollView = (PullableScrollView) findViewById(R.id.RefreshLayout_scrollview);
        listView = (PullableListView) findViewById(R.id.pullListView);
        lyEmpty = (LinearLayout) findViewById(R.id.ly_none_show);
        // Only this first load shows a loading message; later pulls pass an empty message.
        httpPost(GETLIST, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        refreshLayout.setOnRefreshListener(this, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list in its reordered form, which is the same order the adapter
                // draws, so the tapped row maps to the right coupon.
                String date = BasicTool.dealDateCompare(MyCarsActivity.this, "" + list.get(position).get("DeadLine"));
                String sysDate = BasicTool.dealDateCompare(MyCarsActivity.this, "" + list.get(position).get("SystemDate"));
                // This is the same expiry test setCarsList uses, so only rows drawn as usable
                // react to a tap.
                if (Arith.compareTo(date, sysDate) == 1 || Arith.compareTo(date, sysDate) == 0) {
                    Intent intent = new Intent(MyCarsActivity.this, LineDetailActivity.class);
                    Map<String, Object> stringObjectMap = list.get(position);
                    intent.putExtra("id", stringObjectMap.get("Id") + "");
                    intent.putExtra("title", stringObjectMap.get("StoreName") + "");
                    try {
                        JSONObject object = new JSONObject();
                        // All six fields are sent as strings; String.valueOf turns a missing key
                        // into "null" rather than failing.
                        object.put("StoreName", String.valueOf(stringObjectMap.get("StoreName")));
                        object.put("Frequency", String.valueOf(stringObjectMap.get("Frequency")));
                        object.put("Price", String.valueOf(stringObjectMap.get("Price")));
                        object.put("DeadLine", String.valueOf(stringObjectMap.get("DeadLine")));
                        object.put("Id", String.valueOf(stringObjectMap.get("Id")));
                        object.put("isCou", String.valueOf(stringObjectMap.get("isCou")));
                        intent.putExtra("content", object.toString());
                        intent.putExtra("isNoTime", "0");
                        intent.putExtra("from",UserCode.CAROFFECDETAILBUY);
                        startActivity(intent);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        try {
            if (tag == GETLIST) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyCoupon");
                parms.put("userid", SPUtil.get(this, "mid", ""));
                parms.put("page", page);
                parms.put("size", size);
            }
            // parms is only built for GETLIST; every call in this class passes that tag.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // A network failure goes through onError, so the pull indicators and page roll
                    // back the same way as on a server error.
                    onError(null, 0, e);
                }

                @Override
                public void onSuccess(Response response, JSONObject result, int flag) {
                    if (flag == GETLIST) {
                        try {
                            if (isLoadMore) {
                                // The pull indicators are closed before parsing, so they close
                                // even if reading Items then fails.
                                refreshLayout.loadmoreFinish(0);
                            }
                            if (isFreshing) {
                                refreshLayout.refreshFinish(0);
                            }
                            // getJSONArray throws if Items is absent; the catch below then leaves
                            // the list and screen as they were.
                            setCarsList(result.getJSONArray("Items"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    // The pull ends as failed, and a page that did not come is asked for again by
                    // the next pull-up (only pull-up asks for a page past 1).
                    if (isLoadMore) {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    if (isFreshing) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                    // For example, a pull-up moves page from 2 to 3 and the request fails. page
                    // goes back to 2, so the next pull-up asks for 3 again.
                    if (page > 1) {
                        page--;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCarsList(JSONArray data) throws JSONException {
        // The empty view appears only when page 1 is empty. An empty later page keeps the existing
        // list on screen.
        if (page == 1 && (data == null || data.length() < 1)) {
            lyEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            lyEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        if (data != null) {
            // A page shorter than size means no more pages. With size 10, a reply of 7 items turns
            // pull-up off, while exactly 10 keeps it on even if the next page is empty. A null
            // array leaves the setting as it was.
            if (data.length() < size) {
                listView.setPullUp(false);
            } else {
                listView.setPullUp(true);
            }
        }
        // The first reply creates list. After that, page 1 replaces its contents and later pages
        // append to it.
        if (list == null) {
            list = BasicTool.jsonArrToList(data);
        } else {
            if (page == 1) {
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(data));
        }

        // Splits the whole accumulated list, not just the new page. Coupons whose DeadLine is on
        // or after SystemDate go to usableList, the rest go to expiredList. Usable ones
        // come first, and each group keeps its order.
        List<Map<String, Object>> usableList = new ArrayList<>();
        List<Map<String, Object>> expiredList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String date = BasicTool.dealDateCompare(this, "" + list.get(i).get("DeadLine"));
            String sysDate = BasicTool.dealDateCompare(this, "" + list.get(i).get("SystemDate"));
            if (Arith.compareTo(date, sysDate) == 1 || Arith.compareTo(date, sysDate) == 0) {
                usableList.add(list.get(i));
            } else {
                expiredList.add(list.get(i));
            }
        }
        // list is refilled in place instead of being replaced, so the reference the adapter holds
        // stays valid.
        list.clear();
        list.addAll(usableList);
        list.addAll(expiredList);
        // sizeCan is set before setAdapter or notifyDataSetChanged because convert reads it for
        // every row.
        sizeCan = usableList.size();
        if (adapter == null) {
            adapter = new CommAdapter<String>(this, list, R.layout.item_user_look_privilege) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    RoundImageView roundImageView = holder.getView(R.id.round_iv_privilege);
                    LinearLayout showTop = holder.getView(R.id.show_line);
                    LinearLayout showRight = holder.getView(R.id.ly_right_content);
                    LinearLayout showLeft = holder.getView(R.id.ly_left_content);
                    // With sizeCan 3, rows 0 to 2 get the white and yellow usable backgrounds, and
                    // rows 3 onward get the grey ones.
                    if (sizeCan - 1 < holder.getPosition()) {
                        showLeft.setBackgroundResource(R.mipmap.car_huiseyou);
                        showRight.setBackgroundResource(R.mipmap.car_youyouhui);
                    } else if (sizeCan - 1 >= holder.getPosition()) {
                        showLeft.setBackgroundResource(R.mipmap.look_privilege_white);
                        showRight.setBackgroundResource(R.mipmap.look_privilege_yellow);
                    }
                    // The separator shows only on the first expired row. With sizeCan 0 that is
                    // row 0, and when every coupon is usable no row matches, so none shows.
                    if (sizeCan == holder.getPosition()) {
                        showTop.setVisibility(View.VISIBLE);
                    } else {
                        showTop.setVisibility(View.GONE);
                    }
                    holder.setText(R.id.tv_privilege_title, item.get("StoreName") + "");
                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(MyCarsActivity.this, String.valueOf(item.get("Imgurl"))), roundImageView, BaseApplication.options);
                    // BasicTool.dealDate formats DeadLine for display, while the expiry test uses
                    // dealDateCompare.
                    holder.setText(R.id.tv_privilege_time, "有效期至" + BasicTool.dealDate(MyCarsActivity.this, String.valueOf(item.get("DeadLine"))));
                    // Price goes through Arith.get2Decimal and is prefixed with the yuan string.
                    holder.setText(R.id.tv_privilege_price, getString(R.string.yuan) + Arith.get2Decimal(item.get("Price") + ""));
                    holder.setText(R.id.tv_privilege_privilege_can, "可使用次数:" + item.get("Frequency"));
                    holder.setText(R.id.tv_privilege_privilege_cannot, "已使用次数:" + item.get("UsedFrequency"));
                    holder.setText(R.id.tv_privilege_buy_number, String.valueOf(item.get("CityName")));
                    holder.setText(R.id.tv_privilege_place, "编码:" + item.get("MyCouponCode"));
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The reply handlers read isFreshing to know they must close the pull-down indicator.
        isFreshing = true;
        // Resetting to page 1 makes setCarsList clear the old items rather than append to them.
        page = 1;
        httpPost(GETLIST, "");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadMore = true;
        // page is advanced before the request is sent, and onError moves it back if the request
        // fails.
        page++;
        httpPost(GETLIST, "");
    }
}
