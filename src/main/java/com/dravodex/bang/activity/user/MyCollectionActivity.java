/*
 * Shows the signed-in user's saved routes and saved people as a paged, pull-to-refresh list, and
 * lets a long press delete a saved row. initView sends the first GETLIST request through httpPost.
 * Each reply goes to setCollections, which drops rows whose payload is empty, decides whether
 * pull-up paging stays on, and merges the page into the shared list that one adapter renders. The
 * fields page, itemPosition, isFreshing and isLoadMore are shared between the gesture callbacks,
 * the click handlers and the network callback. A delete must follow a long press, because the
 * request and its success handler both read itemPosition and the relid written while the row was
 * bound.
 */
package com.dravodex.bang.activity.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.cusview.MySwipeMenuListView;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableScrollView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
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

//Description：我的收藏

public class MyCollectionActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * setCollections switches its pull-up on or off according to the size of each received page,
     * which decides whether onLoadMore can fire.
     */
    private PullableScrollView pullScrollView;//滚动布局
    private PullToRefreshLayout refreshLayout;

    private MySwipeMenuListView swipeMenuListView;//侧滑菜单
    //请求页码和页数
    private int page = 1;
    /**
     * Sent as the page size with every list request, and compared with the received length to tell
     * a full page from the last one.
     */
    private int size = 10;

    /**
     * One map per saved row, built by BasicTool.jsonArrToList. The adapter, the click handlers and
     * the delete path all read it, and convert adds a "relid" key to it. It stays null until the
     * first list reply arrives.
     */
    private List<Map<String, Object>> list;
    private CommAdapter<String> adapter;//收藏列表适配器
    /**
     * Index into list, set by a tap or a long press; the delete request and its success handler
     * read it later.
     */
    private int itemPosition;//item项
    /**
     * onRefresh and onLoadMore set these flags so the network callback knows which gesture to
     * finish, and with what result.
     */
    private boolean isFreshing = false;//是否是刷新操作
    private boolean isLoadMore = false;//是否是更多操作


    private TextView tvCancel;
    private TextView tvTitle;
    /**
     * Shown in place of refreshLayout when the first page comes back empty.
     */
    private LinearLayout lyNone;//没有数据的时候显示

    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_collection);
    }

    @Override
    public void initTitle() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvCancel.setText("我的");
        tvTitle.setText("收藏");

    }

    @Override
    public void initView() {
        // These views are looked up before the first request is sent because the reply handler
        // writes to them.
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullScrollView = (PullableScrollView) findViewById(R.id.pull_scroll_view);//滚动布局
        swipeMenuListView = (MySwipeMenuListView) findViewById(R.id.swipe_my_collections);//侧滑菜单
        lyNone = (LinearLayout) findViewById(R.id.ly_none_show);
        //请求列表数据
        httpPost(GETLIST, getString(R.string.loading));
    }

    /**
     * These tags go into HUDCallBack and come back to onSuccess. As final ints with constant
     * values, they can serve as switch case labels.
     */
    private final int GETLIST = 1;
    private final int DELETECOLLECTION = 2;

    /**
     * JSONArray.remove exists only from API 19 (KitKat), and the filter loop below uses it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setCollections(JSONArray array) throws JSONException {
        // The empty placeholder is shown only for page 1, so an empty later page leaves the rows
        // already loaded on screen.
        if (page == 1 && (array == null || array.length() == 0)) {
            lyNone.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
        if (array != null) {
            // The count is taken before filtering, because removals shrink the array.
            int received = array.length();
            //移除那些不符合条件的对象
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // getString throws JSONException when "type" is missing. The exception reaches the
                // catch in onSuccess, which prints it, and the page is not applied.
                String type = jsonObject.getString("type");
                if ("1".equals(type)) {
                    //表示线路
                    if(!BasicTool.isNotEmpty(String.valueOf(jsonObject.getString("product")))){
                        // Removing an element shifts the later ones left, so i steps back to read
                        // the element now at slot i. For example, removing index 3 moves the old
                        // index 4 to 3, and 3 is read next.
                        array.remove(i);
                        i--;
                    }
                } else {
                    // Any type other than "1" is treated as a saved person. The row is dropped
                    // when the string form of "member" is judged empty by BasicTool.isNotEmpty.
                    if (!BasicTool.isNotEmpty(String.valueOf(jsonObject.getString("member")))) {
                        array.remove(i);
                        i--;
                    }
                }
            }
            // Pull-up stays on only when the page as received is full. With size 10, a page of 10
            // with 2 rows dropped still leaves it on, since more pages may follow.
            if (received < size) {
                pullScrollView.setPullUp(false);
            } else {
                pullScrollView.setPullUp(true);
            }
        }

        // The first reply creates the list. Later page-1 replies clear and refill the same list
        // object that the adapter holds, and later pages append to it.
        if (list == null) {
            list = BasicTool.jsonArrToList(array);
        } else {
            if (page == 1) {
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(array));
        }
        if (adapter == null) {
            // The adapter is built once over list; later replies only call notifyDataSetChanged.
            adapter = new CommAdapter<String>(this, list, R.layout.item_line_collection) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    try {
                        // A row uses the route layout when the string form of "product" is
                        // non-empty, otherwise the person layout. Both visibilities are set on
                        // every bind because holders are reused across rows.
                        Object productObj = item.get("product");
                        Object memberObj = item.get("member");
                        final LinearLayout product = (LinearLayout) holder.getView(R.id.tv_person_recommend_line);//推荐线路布局
                        LinearLayout member = (LinearLayout) holder.getView(R.id.rl_person_recommend_person_right);//推荐达人布局
                        if (BasicTool.isNotEmpty(String.valueOf(productObj))) {
                            //表示推荐的是线路
                            product.setVisibility(View.VISIBLE);
                            member.setVisibility(View.GONE);
                            if (productObj instanceof JSONObject) {
                                JSONObject productJson = (JSONObject) productObj;
                                JSONObject productExtend = productJson.getJSONObject("ProductExtend");
                                // relid is written here, at bind time. The delete request reads it
                                // from the map, so it exists for any row that has been displayed.
                                item.put("relid",productExtend.getString("Id"));//将itemId存入进去
                                ImageView ivIcon = (ImageView) holder.getView(R.id.iv_person_recommend_line_icon);//背景
                                ComParamsSet.indexTuiJianHeight((Activity) mContext, ivIcon);
                                FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.fl_person_recommend_line_label);//推荐线路标签
                                CircularImageView cvIcon = (CircularImageView) holder.getView(R.id.cv_person_recommend_line_icon);//用户头像
                                String ivUrl = BasicTool.getImageUrl(mContext, productExtend.getString("ImgUrl"));//imgUrl
                                BaseApplication.imageLoader.displayImage(ivUrl, ivIcon, BaseApplication.smallPhoto);
                                BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(MyCollectionActivity.this, productExtend.getString("UserPhoto")), cvIcon, BaseApplication.overOptions);
                                TextView tvPrice = (TextView) holder.getView(R.id.tv_person_recommend_line_price);
                                TextView tvLookNumber = (TextView) holder.getView(R.id.tv_person_recommend_line_look_number);
                                TextView tvCommentNumber = (TextView) holder.getView(R.id.tv_person_recommend_line_comment_number);
                                TextView tvBuyNumber = (TextView) holder.getView(R.id.tv_person_recommend_line_buy_number);
                                tvPrice.setText(getString(R.string.yuan) + Arith.get2Decimal(productExtend.getString("Price")));
                                tvLookNumber.setText("浏览" + productExtend.getString("Click"));
                                tvCommentNumber.setText("评论" + productExtend.getString("ReviewNum"));
                                tvBuyNumber.setText(productExtend.getString("BuyNum") + "人已出游");
                                holder.setText(R.id.tv_person_recommend_line_name, productExtend.getString("Title"));
                                cvIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The row is looked up by holder.getPosition() at
                                            // click time rather than through the item captured in
                                            // convert.
                                            JSONObject product = (JSONObject) MyCollectionActivity.this.list.get(holder.getPosition()).get("product");
                                            Intent intent = new Intent(MyCollectionActivity.this, UserCenterActivity.class);
                                            intent.putExtra("userId",product.getJSONObject("ProductExtend").getString("UserId"));
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                JSONArray tagTitleList = (JSONArray) productJson.get("TagTitleList");
                                // Tags are cleared first because a reused holder still carries the
                                // previous row's tag views.
                                flowLayout.removeAllViews();
                                if (tagTitleList != null) {
                                    for (int i = 0; i < tagTitleList.length(); i++) {
                                        String tagStr = tagTitleList.getString(i);
                                        TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flowLayout, false);
                                        tag.setText(tagStr);
                                        flowLayout.addView(tag);
                                    }
                                }
                            }
                        } else if (BasicTool.isNotEmpty(String.valueOf(memberObj))) {
                            if (memberObj instanceof JSONObject) {
                                //表示推荐的是达人
                                JSONObject memberExtend = (JSONObject) memberObj;
                                member.setVisibility(View.VISIBLE);
                                product.setVisibility(View.GONE);
                                // User fields sit under a nested "Member" object, while the
                                // counts, tags and photos sit on the outer object.
                                JSONObject object = (JSONObject) memberExtend.get("Member");
                                // For people, relid is the nested Member Id, the same id the tap
                                // handler opens UserCenterActivity with.
                                item.put("relid",object.getString("Id"));//存储达人的用户id
                                holder.setText(R.id.tv_mudidi_person_name, object.getString("UserName"));//用户名字
                                CircularImageView cv = (CircularImageView) holder.getView(R.id.cv_right_person_icon);//用户头像
                                final FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.fl_right_person_label);
                                TextView tvBuyNumber = (TextView) holder.getView(R.id.tv_right_buy_person_number);
                                TextView tvLineNumber = (TextView) holder.getView(R.id.tv_right_open_line_number);
                                final FlowLayout lyImags = (FlowLayout) holder.getView(R.id.ly_right_recommend_person_image);
                                BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(MyCollectionActivity.this, object.getString("Photo")), cv, BaseApplication.overOptions);
                                tvBuyNumber.setText("已有" + memberExtend.getString("BuyNum") + "人跟玩");
                                tvLineNumber.setText("发布" + memberExtend.getString("ProductNum") + "条线路");
                                flowLayout.removeAllViews();
                                //标签数组
                                JSONArray tags = (JSONArray) memberExtend.get("TagTitleList");
                                // The first tag is a fixed label taken from TypeID: "1" gives 专业
                                // and any other value gives 达人. It is styled yellow with white
                                // text and placed before the server's tags.
                                String tag = "1".equals(object.getString("TypeID")) ? "专业" : "达人";//标签
                                TextView tvTag0 = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flowLayout, false);
                                tvTag0.setText(tag);
                                tvTag0.setBackgroundResource(R.drawable.yellow_circular_bead_text);
                                tvTag0.setTextColor(getResources().getColor(R.color.white));
                                flowLayout.addView(tvTag0);
                                // Unlike the route branch, tags is used without a null check, so a
                                // missing TagTitleList ends this bind inside the catch.
                                for (int i = 0; i < tags.length(); i++) {
                                    String tagStr = tags.getString(i);
                                    TextView tvTag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flowLayout, false);
                                    tvTag.setText(tagStr);
                                    flowLayout.addView(tvTag);
                                }
                                lyImags.removeAllViews();
                                //显示照片
                                JSONArray photos = (JSONArray) memberExtend.get("PhotoList");
                                if (BasicTool.isNotEmpty(String.valueOf(photos))) {
                                    // imgs is filled through the loop and shared by every image's
                                    // listener, so a tap opens the pager on the whole set at that
                                    // image's own index. With three photos, tapping the second
                                    // sends all three URLs and index 1.
                                    final String[] imgs = new String[photos.length()];
                                    for (int i = 0; i < photos.length(); i++) {
                                        final String photoStr = BasicTool.getImageUrl(MyCollectionActivity.this, photos.getString(i));
                                        ImageView ivImageOne = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.iv_help_person, lyImags, false);
                                        // Odd indices get 5 px of horizontal padding on each side
                                        // (setPadding takes pixels). For example, indices 1 and 3
                                        // are padded and 0 and 2 are not.
                                        if (i % 2 == 1) {
                                            ivImageOne.setPadding(5, 0, 5, 0);
                                        }
                                        ComParamsSet.setMemberListImg((Activity)mContext, ivImageOne);
                                        final int finalJ = i;
                                        imgs[i] = photoStr;
                                        BaseApplication.imageLoader.displayImage(photoStr, ivImageOne, BaseApplication.options);
                                        ivImageOne.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(MyCollectionActivity.this, ImagePagerActivity.class);
                                                intent.putExtra("image_urls", imgs);
                                                intent.putExtra("image_index", finalJ);
                                                startActivity(intent);
                                            }
                                        });
                                        lyImags.addView(ivImageOne);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            swipeMenuListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //显示Dialog
    private void showDialog(int tag, String title, String msg, View view, String isTrue, String isCancel) {
        // The positive button deletes the row at itemPosition, which the long-press set before
        // opening this dialog.
        new AlertDialog(this).builder()
                .setTitle(title)
                .setContentView(view)
                .setMsg(msg)
                .setNegativeButton(isCancel, null)
                .setPositiveButton(isTrue, new AlertDialog.OnClickListenerAlertDialog() {
                    // The dialog closes right after the request is sent; the result arrives later
                    // in onSuccess or onError.
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        //请求数据
                        httpPost(DELETECOLLECTION, getString(R.string.submit_tip));
                        dialog.dismiss();
                    }
                }).
                show();
    }

    @Override
    public void setListen() {
        // Registers this activity so its onRefresh and onLoadMore receive the pull-down and
        // pull-up gestures.
        refreshLayout.setOnRefreshListener(this, true);

        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // itemPosition is shared with the long-press handler, so it always holds the last
                // touched row.
                itemPosition = position;
                // The type is read by string concatenation, so a missing key yields "null" and
                // falls to the person branch.
                String type = list.get(itemPosition).get("type")+"";
               if("1".equals(type)){
                   try {
                       Intent intent = new Intent(MyCollectionActivity.this, LineDetailActivity.class);
                       JSONObject product = (JSONObject) list.get(itemPosition).get("product");
                       // isTeam "0" sends INDEXLISTDETAIL and "1" sends LINEOFFECDETAIL as "from";
                       // any other value starts the detail screen with no "from" extra.
                       String isTeam = product.getJSONObject("ProductExtend").getString("isTeam");
                       intent.putExtra("title", product.getJSONObject("ProductExtend").getString("Title"));
                       intent.putExtra("imgUrl", product.getJSONObject("ProductExtend").getString("ImgUrl"));
                       intent.putExtra("id", product.getJSONObject("ProductExtend").getString("Id"));
                       intent.putExtra("sendId", product.getJSONObject("ProductExtend").getString("UserId"));
                       if ("0".equals(isTeam)) {
                           intent.putExtra("from", UserCode.INDEXLISTDETAIL);
                       } else if ("1".equals(isTeam)) {
                           intent.putExtra("from", UserCode.LINEOFFECDETAIL);
                       }
                       startActivity(intent);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }else {
                   try {
                       JSONObject member = (JSONObject) list.get(itemPosition).get("member");
                       Intent intent = new Intent(MyCollectionActivity.this, UserCenterActivity.class);
                        intent.putExtra("userId", member.getJSONObject("Member").getString("Id"));
                       startActivity(intent);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }

            }
        });
        //长按item删除收藏
        swipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemPosition = position;
                showDialog(1, "温馨提示", "是否删除此项?", null, getString(R.string.user_sure), getString(R.string.user_cancel));
                // Returning true consumes the long press, so the tap listener does not also fire
                // for the same touch.
                return true;
            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {

        try {
            // parms stays null for a tag other than the two handled here.
            JSONObject parms = null;
            if (tag == GETLIST) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getCollects");
                parms.put("page", page);
                parms.put("size", size);
                // The user id comes from SPUtil under key "mid", with an empty string as the
                // default.
                parms.put("userid", SPUtil.get(this,"mid",""));
            } else if (tag == DELETECOLLECTION) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "delCollect2");

                // The list type is mapped for the delete action: "2" sends "1", and any other
                // value, including "1" for routes, sends "0". For example, a saved route (type
                // "1") is deleted with type "0".
                String type = ""+list.get(itemPosition).get("type");
                if("2".equals(type)){
                    type = "1";
                }else {
                    type = "0";
                }

                parms.put("type", type);
                // relid is the value convert stored in this row's map while binding it.
                parms.put("relid", list.get(itemPosition).get("relid"));
                parms.put("userid", SPUtil.get(this,"mid",""));
            }
            // The tag comes back to onSuccess for the switch. initView passes the loading text as
            // msg, while the refresh and load-more gestures pass an empty string.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(MyCollectionActivity.this, tag, msg) {
                @Override
                public void onSuccess(Response response, JSONObject datas, int tag) {
                    switch (tag) {
                        case GETLIST:
                            try {
                                // The gesture is finished before parsing, so a parse failure below
                                // still ends the spinner.
                                if (isLoadMore) {
                                    refreshLayout.loadmoreFinish(0);
                                }
                                if (isFreshing) {
                                    refreshLayout.refreshFinish(0);
                                }
                                // getJSONArray throws when "data" is missing or is not an array.
                                // The catch prints the exception and leaves the list unchanged.
                                setCollections(datas.getJSONArray("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case DELETECOLLECTION:
                            try {
                                String data = datas.getString("data");
                                // The row is removed only when data is "success"; any other value
                                // leaves the list as it is and shows no message.
                                if ("success".equals(data)) {
                                    // itemPosition is read when the reply arrives, so it must
                                    // still point at the row the request was sent for.
                                    list.remove(itemPosition);
                                    adapter.notifyDataSetChanged();
                                    T.showShort(MyCollectionActivity.this, "删除成功!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                T.showShort(MyCollectionActivity.this, "删除失败!");
                            }
                            break;
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    if (flag == GETLIST) {
                        // The pull ends as failed, and a page that did not come is asked for
                        // again by the next pull-up (only pull-up asks for a page past 1).
                        if (isLoadMore) {
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                        if (isFreshing) {
                            refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        }
                        // Example: a load-more for page 3 fails, page drops back to 2, and the
                        // next pull-up asks for page 3 again. Page 1 is never decremented.
                        if (page > 1) {
                            page--;
                        }
                    } else if (flag == DELETECOLLECTION) {
                        T.showShort(MyCollectionActivity.this, "删除失败!");
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures are routed into onError with a null response and code 0, so
                    // they get the same gesture ending, page rollback and delete message.
                    super.onFailure(call, e);
                    onError(null, 0, e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {//手指下滑
        // Resetting to page 1 makes setCollections clear the list before adding the reply.
        page = 1;
        isFreshing = true;
        httpPost(GETLIST, "");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//手指上滑
        // The page is advanced before the request is sent, and onError rolls it back if the
        // request fails.
        page = page + 1;
        isLoadMore = true;
        httpPost(GETLIST, "");
    }
}
