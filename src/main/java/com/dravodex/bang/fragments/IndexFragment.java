/*
 * Runs the home screen: it shows the saved city, tries to locate the device, and posts a home-data
 * request whose response fills the banner, one recommended line, two recommended people, four
 * choice tiles and a scrolling hot-line ticker. setListen wires the clicks and simulates a click
 * on the first tab, which clears the paged list and fetches page 1 for that tab's tag.
 * Pull-to-refresh and load-more reuse the same GETLIST request through the shared page, size,
 * chooseTag, isFreshing and isLoadMore fields. A location fix is reverse-geocoded into a city. The
 * "locationCity" preference is the city sent with every request, so changing it through the
 * chooser or the prompt triggers a full refresh.
 */
package com.dravodex.bang.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.activity.destination.MuDiDiChooseActivity;
import com.dravodex.bang.activity.index.GetLineActivity;
import com.dravodex.bang.activity.index.HelpMeActivity;
import com.dravodex.bang.activity.index.IndexSearchActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.index.LookPrivilegeActivity;
import com.dravodex.bang.activity.index.ReleaseLineActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.bean.ScrollBannerBean;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.cusview.BannerLayout;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.cusview.MyListView;
import com.dravodex.bang.common.cusview.sortlistview.IndexCityChoose;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.listener.ScrollViewListener;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableScrollView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.present.MyLocationManager;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.L;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.sunfusheng.marqueeview.MarqueeView;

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
 * 类描述：首页
 */
public class IndexFragment extends BaseFrag implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, ScrollViewListener, MarqueeView.OnItemClickListener{

    /**
     * Request tag for the home-data call; the callback receives the same tag and uses it to pick
     * the branch that renders the response.
     */
    private final int GETINDEXDATA = 1; //获取首页数据
    /**
     * Request tag for one page of the tabbed list; failures carrying this tag also roll back the
     * pull state in listFailed.
     */
    private final int GETLIST = 2;//获取列表数据

    private TextView mChooseCity; //选择的城市
    private LinearLayout mRlSearch;//线路、地点、达人搜索
    private TextView linXianLu, kanYouHui, faBuXianLu, laiBangWo;   //领线路、看优惠、发布线路，来帮我
    private ImageView ivgoPlace, ivgoPerson, ivgoStyle, ivgoFeature; //选目的地、选达人、选玩法、选特色
    private TextView tvgoPlace, tvgoPerson_2, tvgoStyle, tvgoFeature; //选目的地、选达人、选玩法、选特色

    private MarqueeView hotLine;//热门线路
    private TextView tvTitle;//状态栏设置透明的时候的Title
    private RadioGroup mRgTabHome;//首页列表分类
    private RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;//列表分类按钮
    private MyListView mListHomeData;//首页数据列表

    /**
     * Parallel to productStr: ticker entry i is productStr[i], and onItemClick looks up
     * products[i] by the clicked position to get the line's ids.
     */
    private List<ScrollBannerBean> products = null;
    private List<String> productStr = null;

    /**
     * Set in onCreate by casting the host activity, so this fragment must be hosted by
     * MainActivity or the cast throws.
     */
    private MainActivity mContext = null;
    private View view;
    /**
     * Sent as "retype" with every list request; each tab click sets it before fetching page 1.
     */
    private String chooseTag = "";//选择的标签
    /**
     * The page is 1-based. Tab clicks and onRefresh reset it to 1, onLoadMore increments it, and
     * listFailed steps it back after a failed load-more.
     */
    private int page = 1;
    /**
     * Fixed page size that is sent to the server and also compared with the row count in
     * setHomeList to detect the last page.
     */
    private int size = 10;
    /**
     * True between a pull-to-refresh and the list response, so that the response or a failure
     * finishes the refresh animation.
     */
    private boolean isFreshing = false;
    /**
     * True between a load-more pull and the list response, so that the response or a failure
     * finishes the load-more animation.
     */
    private boolean isLoadMore = false;
    private PullToRefreshLayout mPullLayout;
    private PullableScrollView mPullableScrollView;

    private MyLocationManager mLocation;
    /**
     * Rows accumulated across pages. The same object is given to the adapter and is read by
     * position in the row click handler, so it is cleared and appended in place rather than
     * replaced.
     */
    private List<Map<String, Object>> list;
    /**
     * Created on the first list response. Later responses only notify it, because the rows live in
     * the shared list.
     */
    private CommAdapter<String> adapter;
    //轮播图
    private BannerLayout mBanner;

    private RelativeLayout rlTopList, rlTopShow;

    /**
     * Assigned in location(). onActivityResult checks GPS through it and onDestroyView removes the
     * listener through it.
     */
    private LocationManager lm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the typed host, used as the Context for intents, preferences, dialogs and HTTP
        // calls throughout.
        mContext = (MainActivity) getActivity();
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the set* renderers look up their views by id on every response.
        view = inflater.inflate(R.layout.frag_index, container, false);
        return view;
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        // Created before any request. The simulated tab click in setListen clears and fills this
        // list, so initView has to run before setListen.
        list = new ArrayList<>();

        mPullLayout = (PullToRefreshLayout) view.findViewById(R.id.pullLayout);
        mPullableScrollView = (PullableScrollView) view.findViewById(R.id.RefreshLayout_scrollview);
        mPullLayout.setOnRefreshListener(IndexFragment.this, true);

        mChooseCity = (TextView) view.findViewById(R.id.tv_index_city);
        mRlSearch = (LinearLayout) view.findViewById(R.id.rl_index_search);
        tvTitle = (TextView) view.findViewById(R.id.title_tv);
        //获取到状态栏高度
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        ViewGroup.LayoutParams params = tvTitle.getLayoutParams();
        params.height = statusBarHeight;
        tvTitle.setLayoutParams(params);

        mBanner = (BannerLayout) view.findViewById(R.id.home_banner);
        linXianLu = (TextView) view.findViewById(R.id.tv_lingxianlu);
        kanYouHui = (TextView) view.findViewById(R.id.tv_kanyouhui);
        faBuXianLu = (TextView) view.findViewById(R.id.tv_fabuxianlu);
        laiBangWo = (TextView) view.findViewById(R.id.tv_laibangwo);
        hotLine = (MarqueeView) view.findViewById(R.id.marqueeView);
        ivgoPlace = (ImageView) view.findViewById(R.id.iv_index_go_place);
        ivgoPerson = (ImageView) view.findViewById(R.id.iv_index_go_person);
        ivgoStyle = (ImageView) view.findViewById(R.id.iv_index_go_style);
        ivgoFeature = (ImageView) view.findViewById(R.id.iv_index_go_feature);
        tvgoPlace = (TextView) view.findViewById(R.id.tv_index_go_place);
        tvgoPerson_2 = (TextView) view.findViewById(R.id.tv_index_go_person_2);
        tvgoStyle = (TextView) view.findViewById(R.id.tv_index_go_style);
        tvgoFeature = (TextView) view.findViewById(R.id.tv_index_go_feature);
        mRgTabHome = (RadioGroup) view.findViewById(R.id.rg_home_list);

        mListHomeData = (MyListView) view.findViewById(R.id.list_home_data);
        rb_1 = (RadioButton) view.findViewById(R.id.index_rb_1);
        rb_2 = (RadioButton) view.findViewById(R.id.index_rb_2);
        rb_3 = (RadioButton) view.findViewById(R.id.index_rb_3);
        rb_4 = (RadioButton) view.findViewById(R.id.index_rb_4);
        rb_5 = (RadioButton) view.findViewById(R.id.index_rb_5);
        // String.valueOf turns the preference into text, so a city never saved shows as the empty
        // default.
        String city = String.valueOf(SPUtil.get(mContext, "locationCity", ""));
        mChooseCity.setText(city);//显示保存的城市
        //获取当前定位的经纬度，并且得到城市
        location();
        // Goes out right away with the saved city, without waiting for geocoding. A different
        // geocoded city is offered later through a prompt.
        httpPost(GETINDEXDATA, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        mChooseCity.setOnClickListener(this);
        linXianLu.setOnClickListener(this);
        kanYouHui.setOnClickListener(this);
        faBuXianLu.setOnClickListener(this);
        laiBangWo.setOnClickListener(this);
        mRlSearch.setOnClickListener(this);

        ivgoPlace.setOnClickListener(this);
        ivgoPerson.setOnClickListener(this);
        ivgoStyle.setOnClickListener(this);
        ivgoFeature.setOnClickListener(this);

        // Routes ticker taps to onItemClick(int, TextView) at the end of this class.
        hotLine.setOnItemClickListener(this);

        rb_1.setOnClickListener(this);
        rb_2.setOnClickListener(this);
        rb_3.setOnClickListener(this);
        rb_4.setOnClickListener(this);
        rb_5.setOnClickListener(this);
        // The simulated click checks the first radio button and runs its onClick branch, which
        // loads page 1 for tag "1". This gives the list its first content.
        rb_1.performClick();//模拟点击

        mPullableScrollView.setScrollViewListener(this);
        mListHomeData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Each row keeps its "ProductExtend" value as an object, so it is re-parsed
                    // from its string form to read the line's fields.
                    JSONObject obj = new JSONObject(String.valueOf(list.get(i).get("ProductExtend")));
                    String isTeam = obj.getString("isTeam");
                    Intent intent = new Intent(mContext, LineDetailActivity.class);
                    intent.putExtra("id", obj.getString("Id"));
                    intent.putExtra("title", obj.getString("Title"));
                    intent.putExtra("sendId", obj.getString("UserId"));
                    intent.putExtra("imgUrl", obj.getString("ImgUrl"));
                    // An isTeam of "0" opens the detail as a normal line and "1" opens it as an
                    // offer line. Any other value sends no "from" extra at all.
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
            if (tag == GETINDEXDATA){
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getHomeDatas");
                // Read from the preference on every call, so a city saved by the chooser or the
                // prompt is used by the next request.
                parms.put("city", String.valueOf(SPUtil.get(mContext, "locationCity", "")));
            }else if (tag == GETLIST) {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMoreSpreads");
                parms.put("retype", chooseTag);
                // Together with size this selects the slice; for example page 3 with size 10 asks
                // the server for the third block of ten rows.
                parms.put("page", page);
                parms.put("size", size);
                parms.put("city", String.valueOf(SPUtil.get(mContext, "locationCity", "")));

            }
            // The callback is built with this call's tag and message. Refresh and load-more pass
            // an empty message, and tab clicks pass the loading text.
            OkHttpHelper.getInstance().post(mContext, parms, new HUDCallBack<JSONObject>(mContext, tag, msg) {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Only list failures touch the pull state. A failed home-data request leaves
                    // every section as it was.
                    if (flag == GETLIST) {
                        listFailed();
                    }
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int tag) {
                    try {
                        // The five arrays are read in this order, and getJSONArray throws when a
                        // key is absent. For example, a response without "MemberList" has its
                        // banner and line rendered, but leaves the people, tiles and ticker
                        // untouched.
                        if (tag == GETINDEXDATA) {
                            setBanner(jsonObject.getJSONArray("BannerList"));
                            setLinesTuijian(jsonObject.getJSONArray("ProductList"));
                            setPersonTuijian(jsonObject.getJSONArray("MemberList"));
                            setFourChoose(jsonObject.getJSONArray("AdvertList"));
                            setHotProduct(jsonObject.getJSONArray("TopProductList"));

                        }else if (tag == GETLIST){
                            // Both animations are finished before rendering, and each is finished
                            // only when its own flag is set. A tab click sets neither flag.
                            if (isLoadMore) {
                                isLoadMore = false;
                                mPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                            if (isFreshing) {
                                isFreshing = false;
                                mPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            }
                            JSONArray items = jsonObject.getJSONArray("Items");
                            // Appends this page to the rows already shown; tab clicks and
                            // onRefresh clear the list before page 1 is requested.
                            setHomeList(items);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    if (flag == GETLIST) {
                        listFailed();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed list request ends the pull animation as failed; a failed load-more gives its page
     * back, so the next pull asks for the same page again.
     */
    private void listFailed() {
        // Example: on page 2, a load-more raises page to 3; if that request fails, page returns to
        // 2, so the next pull asks for 3 again.
        if (isLoadMore) {
            isLoadMore = false;
            page--;
            mPullLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
        if (isFreshing) {
            isFreshing = false;
            mPullLayout.refreshFinish(PullToRefreshLayout.FAIL);
        }
    }

    /*设置上方热门线路路*/
    private void setHotProduct(JSONArray topProductList) throws JSONException {
        // New lists on every home-data response, so ticker positions always index the newest
        // products.
        products = new ArrayList<>();
        productStr = new ArrayList<>();
        for (int i = 0; i < topProductList.length(); i++) {
            ScrollBannerBean product = new ScrollBannerBean();
            JSONObject productExtend = topProductList.getJSONObject(i).getJSONObject("ProductExtend");
            product.setLineId(productExtend.getString("Id"));
            // The title is trimmed in both the bean and the ticker text, so the two stay
            // identical.
            product.setLineTitle(productExtend.getString("Title").trim());
            product.setIsTeam(productExtend.getString("isTeam"));
            product.setSendId(productExtend.getString("UserId"));
            product.setImgUrl(productExtend.getString("ImgUrl"));
            productStr.add(productExtend.getString("Title").trim());
            products.add(product);
        }
        // Replaces the ticker content with one title per product, in array order.
        hotLine.startWithList(productStr);
    }

    /*设置下方四个选择*/
    private void setFourChoose(JSONArray advertList) throws JSONException {
        // Index 0 is the destination tile, 1 the person tile, 2 the style tile and 3 the feature
        // tile; textViews holds their titles in the same order.
        ImageView views[] = {ivgoPlace, ivgoPerson, ivgoStyle, ivgoFeature};
        TextView textViews[] = {tvgoPlace, tvgoPerson_2, tvgoStyle, tvgoFeature};
        // Entries are matched to the four tiles by position, so server order decides which tile
        // gets which title; entries past the fourth have no tile. The tile title is later passed
        // on as the "title" extra in onClick.
        for (int i = 0; i < advertList.length() && i < textViews.length; i++) {
            JSONObject jsonObject = advertList.getJSONObject(i);
            textViews[i].setText(jsonObject.getString("Title"));

        }
    }

    /*设置首页列表数据*/
    private void setHomeList(JSONArray jsonArray) throws JSONException {
        // A null array adds no rows and leaves the pull-up setting as it was, but the adapter is
        // still created or notified below.
        if (jsonArray != null) {
            // Fewer rows than size marks the last page and turns pull-up off. Example: 7 rows with
            // size 10 turns it off. Exactly 10 rows keeps it on, and the next pull may return 0
            // rows, which then turns it off.
            if (jsonArray.length() < size) {
                mPullableScrollView.setPullUp(false);
            } else {
                mPullableScrollView.setPullUp(true);
            }
            list.addAll(BasicTool.jsonArrToList(jsonArray.toString()));
        }
        // The adapter is built once, over the shared list; later pages only need a notify.
        if (adapter == null) {
            adapter = new CommAdapter<String>(mContext, list, R.layout.item_home_list) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    try {

                        // The row's "ProductExtend" is re-parsed for each bound row; a missing key
                        // stops the binding of that row after the fields already set.
                        JSONObject obj = new JSONObject(String.valueOf(item.get("ProductExtend")));

                        ImageView imageView = holder.getView(R.id.iv_home_list_icon);
                        CircularImageView cvIcon = holder.getView(R.id.cv_person_list_home_icon);
                        holder.setText(R.id.tv_home_list_name, obj.getString("Title"));
                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, obj.getString("UserPhoto")), cvIcon, BaseApplication.overOptions);
                        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, obj.getString("ImgUrl")), imageView, BaseApplication.advOptions);
                        ComParamsSet.indexListItemIcon(IndexFragment.this.mContext, imageView);
                        // The user id is stored on the icon view and read back on click, so a
                        // recycled row view opens the user it currently shows, not the one it was
                        // first bound to.
                        cvIcon.setTag(obj.getString("UserId") + "");
                        cvIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, UserCenterActivity.class);
                                intent.putExtra("userId", view.getTag() + "");
                                startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            mListHomeData.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /*设置推荐人物*/
    private void setPersonTuijian(JSONArray memberList) throws JSONException {
        // Both person cards are looked up on every home-data response, because they are fixed
        // parts of the inflated layout.
        LinearLayout leftLy = (LinearLayout) view.findViewById(R.id.rl_person_recommend_person_left);
        CircularImageView cvLeft = (CircularImageView) view.findViewById(R.id.cv_left_person_icon);
        TextView leftName = (TextView) view.findViewById(R.id.tv_left_person_name);
        TextView leftpersonNum = (TextView) view.findViewById(R.id.tv_left_buy_person_number);
        TextView leftLineNum = (TextView) view.findViewById(R.id.tv_left_open_line_number);
        LinearLayout leftImages = (LinearLayout) view.findViewById(R.id.ly_left_recommend_person_image);
        FlowLayout flLabelLeft = (FlowLayout) view.findViewById(R.id.fl_left_person_label);

        LinearLayout rightLy = (LinearLayout) view.findViewById(R.id.rl_person_recommend_person_right);
        CircularImageView cvRight = (CircularImageView) view.findViewById(R.id.cv_right_person_icon);
        TextView rightName = (TextView) view.findViewById(R.id.tv_right_person_name);
        TextView rightpersonNum = (TextView) view.findViewById(R.id.tv_right_buy_person_number);
        TextView rightLineNum = (TextView) view.findViewById(R.id.tv_right_open_line_number);
        LinearLayout rightImages = (LinearLayout) view.findViewById(R.id.ly_right_recommend_person_image);
        FlowLayout flLabelRight = (FlowLayout) view.findViewById(R.id.fl_right_person_label);

        // Only members 0 and 1 are drawn, on the left and right cards. Further members are
        // ignored, and with a single member the right card keeps whatever it showed before.
        if(memberList!=null){
            for (int i = 0; i < memberList.length(); i++) {
                JSONObject json = memberList.getJSONObject(i);
                JSONObject member = json.getJSONObject("Member");
                if (i == 0) {
                    // The member Id kept as the tag is what the card click at the end of this
                    // method sends as "userId".
                    leftLy.setTag(member.getString("Id"));
                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, member.getString("Photo")), cvLeft, BaseApplication.overOptions);
                    leftName.setText(member.getString("UserName"));
                    leftpersonNum.setText("已有" + json.getString("BuyNum") + "人游玩");
                    leftLineNum.setText("发布" + json.getString("ProductNum") + "条线路");
                    // Cleared first, so repeated refreshes show one label instead of piling them
                    // up.
                    flLabelLeft.removeAllViews();
                    TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flLabelLeft, false);
                    // TypeID "1" and "2" select the two label texts; any other value leaves the
                    // inflated label's text unchanged.
                    if ("1".equals(member.getString("TypeID"))) {
                        tag.setText("专业");
                    } else if ("2".equals(member.getString("TypeID"))) {
                        tag.setText("达人");
                    }
                    tag.setTextSize(12);
                    tag.setTextColor(getResources().getColor(R.color.white));
                    tag.setBackgroundResource(R.drawable.yellow_circular_bead_text);

                    flLabelLeft.addView(tag);

                    // URLs for every photo go into images, even photos beyond the number of
                    // thumbnails, so the pager can swipe to photos that have no thumbnail.
                    final JSONArray photoList = json.getJSONArray("PhotoList");
                    //存储图片地址，供ImagePagerActivity浏览
                    final String[] images = new String[photoList.length()];
                    for (int m = 0; m < images.length; m++) {
                        String url = BasicTool.getImageUrl(mContext, photoList.getString(m));
                        images[m] = url;
                    }

                    // One thumbnail per child view. Example: 3 child views and 2 photos show two
                    // images and make the third invisible.
                    for (int j = 0; j < leftImages.getChildCount(); j++) {
                        ImageView leftView = (ImageView) leftImages.getChildAt(j);
                        if (j >= photoList.length()) {
                            //图片不足时隐藏多余的ImageView
                            leftView.setVisibility(View.INVISIBLE);
                        } else {
                            // Only the middle thumbnail gets horizontal padding of 5 pixels on
                            // each side, which separates it from its neighbours.
                            if (j == 1) {
                                //设置中间图片的padding
                                leftView.setPadding(5, 0, 5, 0);
                            }
                            String url = BasicTool.getImageUrl(mContext, photoList.getString(j));
                            BaseApplication.imageLoader.displayImage(url, leftView, BaseApplication.options);
                            // The captured index opens the pager at the tapped photo within the
                            // full images array.
                            final int finalJ = j;
                            leftView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                    intent.putExtra("image_urls", images);
                                    intent.putExtra("image_index", finalJ);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } else if (i == 1) {

                    // Mirrors the left card, with the same label, photo and pager handling, for
                    // the second member.
                    rightLy.setTag(member.getString("Id"));
                    BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(mContext, member.getString("Photo")), cvRight, BaseApplication.overOptions);
                    rightName.setText(member.getString("UserName"));
                    rightpersonNum.setText("已有" + json.getString("BuyNum") + "人游玩");
                    rightLineNum.setText("发布" + json.getString("ProductNum") + "条线路");
                    flLabelRight.removeAllViews();
                    TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_mudidi_tag, flLabelRight, false);
                    if ("1".equals(member.getString("TypeID"))) {
                        tag.setText("专业");
                    } else if ("2".equals(member.getString("TypeID"))) {
                        tag.setText("达人");
                    }
                    tag.setTextSize(12);
                    tag.setTextColor(getResources().getColor(R.color.white));
                    tag.setBackgroundResource(R.drawable.yellow_circular_bead_text);
                    flLabelRight.addView(tag);
                    final JSONArray photoList = json.getJSONArray("PhotoList");
                    //存储图片地址，供ImagePagerActivity浏览
                    final String[] images = new String[photoList.length()];
                    for (int m = 0; m < images.length; m++) {
                        String url = BasicTool.getImageUrl(mContext, photoList.getString(m));
                        images[m] = url;
                    }
                    // Same thumbnail rule as the left card: child views past the photo count
                    // become invisible.
                    for (int j = 0; j < rightImages.getChildCount(); j++) {
                        ImageView rightView = (ImageView) rightImages.getChildAt(j);
                        if (j >= photoList.length()) {
                            //图片不足时隐藏多余的ImageView
                            rightView.setVisibility(View.INVISIBLE);
                        } else {
                            if (j == 1) {
                                rightView.setPadding(5, 0, 5, 0);
                            }
                            String url = BasicTool.getImageUrl(mContext, photoList.getString(j));
                            BaseApplication.imageLoader.displayImage(url, rightView, BaseApplication.options);

                            rightView.setTag(j);
                            final int finalJ = j;
                            rightView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                                    intent.putExtra("image_urls", images);
                                    intent.putExtra("image_index", finalJ);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }

            }
        }

        // The listener is set even when memberList is null, and it reads whatever tag the card
        // holds when it is clicked.
        leftLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserCenterActivity.class);
                intent.putExtra("userId", view.getTag() + "");
                startActivity(intent);
            }
        });
        rightLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserCenterActivity.class);
                intent.putExtra("userId", view.getTag() + "");
                startActivity(intent);
            }
        });
    }

    /*设置推荐线路*/
    private void setLinesTuijian(JSONArray productList) throws JSONException {
        // Only the first product is shown, in a single fixed card.
        LinearLayout lyLine = (LinearLayout) view.findViewById(R.id.tv_person_recommend_line);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_person_recommend_line_icon);
        TextView tvName = (TextView) view.findViewById(R.id.tv_person_recommend_line_name);
        CircularImageView icon = (CircularImageView) view.findViewById(R.id.cv_person_recommend_line_icon);
        FlowLayout layout = (FlowLayout) view.findViewById(R.id.fl_person_recommend_line_label);
        TextView tvLookNumber = (TextView) view.findViewById(R.id.tv_person_recommend_line_look_number);
        TextView tvCommentNumber = (TextView) view.findViewById(R.id.tv_person_recommend_line_comment_number);
        TextView tvBuyNumber = (TextView) view.findViewById(R.id.tv_person_recommend_line_buy_number);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv__person_recommend_line_price);

        // A null or empty array leaves the card showing what it had before.
        if(productList!=null&&productList.length()>0){
            JSONObject jsonObject = productList.getJSONObject(0).getJSONObject("ProductExtend");
            final String imgurl = BasicTool.getImageUrl(mContext, jsonObject.getString("ImgUrl"));
            String userPhoto = BasicTool.getImageUrl(mContext, jsonObject.getString("UserPhoto"));
            ComParamsSet.indexTuiJianHeight(mContext, ivIcon);
            BaseApplication.imageLoader.displayImage(imgurl, ivIcon, BaseApplication.options);
            BaseApplication.imageLoader.displayImage(userPhoto, icon, BaseApplication.overOptions);
            tvName.setText(jsonObject.getString("Title"));
            // The price is run through Arith.get2Decimal and prefixed with the currency string
            // resource.
            tvPrice.setText(getString(R.string.yuan) + Arith.get2Decimal(jsonObject.getString("Price")));
            tvLookNumber.setText("浏览" + jsonObject.getString("Click"));
            tvCommentNumber.setText("评论" + jsonObject.getString("ReviewNum"));

            tvBuyNumber.setText(jsonObject.getString("BuyNum") + "人已出行");

            // Copied into final locals so that the click listeners below can capture them.
            final String isTeam = jsonObject.getString("isTeam");
            final String title = jsonObject.getString("Title");
            final String sendId = jsonObject.getString("UserId");

            // The line Id is kept as the view tag and read back as the "id" extra when the card is
            // clicked.
            lyLine.setTag(jsonObject.getString("Id"));
            lyLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,LineDetailActivity.class);
                    intent.putExtra("id",view.getTag()+"");
                    intent.putExtra("title",title);
                    intent.putExtra("sendId",sendId);
                    intent.putExtra("imgUrl",imgurl);
                    if ("0".equals(isTeam)) {
                        intent.putExtra("from", UserCode.INDEXLISTDETAIL);
                    } else if ("1".equals(isTeam)) {
                        intent.putExtra("from", UserCode.LINEOFFECDETAIL);
                    }
                    startActivity(intent);
                }
            });
            // The author icon opens that author's user page using the captured UserId.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,UserCenterActivity.class);
                    intent.putExtra("userId",sendId);
                    startActivity(intent);
                }
            });
        }

    }


    /*设置轮播图*/
    private void setBanner(final JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            List<String> banner = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every backslash is stripped from the path before the img_url resource prefix is
                // added. Example: a value of up\/a.jpg becomes up/a.jpg.
                String imgurl = jsonArray.getJSONObject(i).getString("Imgurl");
                if (imgurl != null) {
                    imgurl = imgurl.replaceAll("\\\\", "");
                }
                banner.add(mContext.getString(R.string.img_url) + imgurl);
            }
            // The second argument is null.
            mBanner.setViewUrls(banner, null);
            //设置监听
            mBanner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(position);
                        String type = jsonObject.getString("type");

                        Intent intent = new Intent(mContext, LineDetailActivity.class);
                        // A type of "1" opens a line detail with ProductId as the id and the
                        // entry's own Id as sendId. A type of "2" opens a banner page keyed by the
                        // entry Id. Other types start the activity with no extras.
                        if ("1".equals(type)) {
                            intent.putExtra("from", UserCode.INDEXLISTDETAIL);
                            intent.putExtra("title", jsonObject.getString("Title"));
                            intent.putExtra("id", jsonObject.getString("ProductId"));
                            intent.putExtra("imgUrl", jsonObject.getString("Imgurl"));
                            intent.putExtra("sendId", jsonObject.getString("Id"));

                        } else if ("2".equals(type)) {
                            intent.putExtra("from", UserCode.INDEXBANNER);
                            intent.putExtra("title", jsonObject.getString("Title"));
                            intent.putExtra("id", jsonObject.getString("Id"));
                            intent.putExtra("imgUrl", jsonObject.getString("Imgurl"));
                        }
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Auto-play starts only after URLs and the listener are set, and only when the array
            // is non-null.
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Read on every click and cast from the stored value; only the publish branch uses it.
        boolean isLogin = (boolean) SPUtil.get(mContext, "login", false);
        if(view!=null){
            switch (view.getId()) {
                case R.id.tv_index_city:
                    intent = new Intent(mContext, IndexCityChoose.class);
                    // The chosen city comes back in onActivityResult under this request code.
                    startActivityForResult(intent, UserCode.CHOOSECITYSEND);
                    break;
                case R.id.rl_index_search:
                    intent = new Intent(mContext, IndexSearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_lingxianlu:
                    //去线路列表
                    intent = new Intent(mContext, GetLineActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_kanyouhui:

                    intent = new Intent(mContext, LookPrivilegeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_fabuxianlu:
                    if (!isLogin) {
                        T.showShort(mContext, "请先登录!");
                        intent = new Intent(mContext, LoginActivity.class);
                        // Request code LOGINRESULTUSER is not handled in onActivityResult, so
                        // returning from login does not refresh this screen.
                        startActivityForResult(intent, UserCode.LOGINRESULTUSER);
                    } else {
                        // The stored user type is turned into a string. "0" gets a dialog offering
                        // the profile screen instead of the publish screen.
                        String userType = SPUtil.get(mContext, "userType", "") + "";
                        if ("0".equals(userType)) {
                            final AlertDialog alertDialog = new AlertDialog(mContext).builder()
                                    .setTitle("温馨提示")
                                    .setMsg("只有向导才可以发布线路哟,是否立即成为向导?");
                            alertDialog.setPositiveButton("成为向导", new AlertDialog.OnClickListenerAlertDialog() {

                                @Override
                                public void onClick(View v, Dialog dialog) {
                                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("暂时不", null).show();
                        } else {
                            intent = new Intent(mContext, ReleaseLineActivity.class);
                            // Publishing from here marks the release screen's origin as "1".
                            intent.putExtra("from","1");
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.tv_laibangwo:
                    //来帮我
                    intent = new Intent(mContext, HelpMeActivity.class);
                    startActivity(intent);
                    break;

                // The four tiles open the same chooser with the current city and the tile's title,
                // which setFourChoose filled. Before home data arrives, the title is the layout's
                // own text.
                case R.id.iv_index_go_place:
                    //选目的地
                    intent = new Intent(mContext, MuDiDiChooseActivity.class);
                    intent.putExtra("from", UserCode.TOLINE);
                    intent.putExtra("city", String.valueOf(mChooseCity.getText()));
                    intent.putExtra("fromType", "index");
                    intent.putExtra("title", tvgoPlace.getText().toString());
                    startActivity(intent);

                    break;
                case R.id.iv_index_go_person:
                    //选达人
                    intent = new Intent(mContext, MuDiDiChooseActivity.class);
                    // Only the person tile passes TOPERSON; the place, style and feature tiles
                    // pass TOLINE.
                    intent.putExtra("from", UserCode.TOPERSON);
                    intent.putExtra("city", String.valueOf(mChooseCity.getText()));
                    intent.putExtra("fromType", "index");
                    intent.putExtra("title", tvgoPerson_2.getText().toString());
                    startActivity(intent);

                    break;
                case R.id.iv_index_go_style:
                    //选玩法
                    intent = new Intent(mContext, MuDiDiChooseActivity.class);
                    intent.putExtra("from", UserCode.TOLINE);
                    intent.putExtra("city", String.valueOf(mChooseCity.getText()));
                    intent.putExtra("fromType", "index");
                    intent.putExtra("title", tvgoStyle.getText().toString());
                    startActivity(intent);

                    break;
                case R.id.iv_index_go_feature:
                    //选特色
                    intent = new Intent(mContext, MuDiDiChooseActivity.class);
                    intent.putExtra("from", UserCode.TOLINE);
                    intent.putExtra("city", String.valueOf(mChooseCity.getText()));
                    intent.putExtra("fromType", "index");
                    intent.putExtra("title", tvgoFeature.getText().toString());
                    startActivity(intent);

                    break;
                // Each tab sets its tag, clears the rows, resets to page 1 and fetches. Tabs 1 to
                // 3 send "1" to "3", tab 4 sends "5" and tab 5 sends "4".
                case R.id.index_rb_1:
                    chooseTag = "1";
                    list.clear();
                    page = 1;
                    httpPost(GETLIST, getString(R.string.loading));
                    break;
                case R.id.index_rb_2:
                    chooseTag = "2";
                    list.clear();
                    page = 1;
                    httpPost(GETLIST, getString(R.string.loading));
                    break;
                case R.id.index_rb_3:
                    chooseTag = "3";
                    list.clear();
                    page = 1;
                    httpPost(GETLIST, getString(R.string.loading));
                    break;
                case R.id.index_rb_4:
                    chooseTag = "5";
                    list.clear();
                    page = 1;
                    httpPost(GETLIST, getString(R.string.loading));
                    break;
                case R.id.index_rb_5:
                    chooseTag = "4";
                    list.clear();
                    page = 1;
                    httpPost(GETLIST, getString(R.string.loading));
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city chooser's result (request CHOOSECITYSEND with result CHOOSECITYGET) saves the
        // city and reloads the home data and the list with it. Back from the location settings
        // (request 0x00) with GPS now on, the city is located.
        if (requestCode == UserCode.CHOOSECITYSEND && resultCode == UserCode.CHOOSECITYGET) {
            if (data != null) {
                String city = data.getStringExtra("city");
                mChooseCity.setText(city);
                SPUtil.put(mContext, "locationCity", city);
                // Reloads both the list and the home data for the new city, through the same path
                // as a pull-to-refresh.
                onRefresh(mPullLayout);
            }
        } else if (requestCode == 0x00 && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location();
        }

    }

    private void location(){

        // Kept in the field, so that later GPS checks and listener removal use the same manager.
        lm = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
        // If GPS is off, only the settings screen is opened and no location is requested on this
        // pass; onActivityResult locates again when GPS is on on the way back.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            T.showShort(mContext,mContext.getString(R.string.index_open_gps_str));
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0x00);
        } else {
            // The best enabled provider, chosen by getCriteria, is used only for the last known
            // fix; continuous updates come from the GPS provider below.
            String bestProvider = lm.getBestProvider(getCriteria(), true);
            // Either permission is enough. With neither granted, nothing is located and the saved
            // city stays in use.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The last fix can be null; updateView ignores null, so nothing is geocoded until
                // an update arrives.
                Location location = lm.getLastKnownLocation(bestProvider);
                updateView(location);
                /**通过监听设定时间或者设定距离来更新地理位置信息**/
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1000, locationListener);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates location() asked for end with the view that asked for them.
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
    }

    /**
     * Feeds fixes into updateView. Disabling a provider passes null, which updateView ignores.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }

        }

        @Override
        public void onProviderDisabled(String provider) {
            updateView(null);
        }

        // 当位置改变的时候会调用
        @Override
        public void onLocationChanged(Location location) {
            // Every delivered fix triggers a new geocoding request.
            updateView(location);

        }
    };


    // 更新位置的经纬度信息
    private void updateView(Location location) {
        // Example: latitude 31.2 and longitude 121.5 give latlng "31.2,121.5"; doubles are
        // appended with Java's default formatting.
        if (location != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(location.getLatitude()+"");
            sb.append(",");
            sb.append(location.getLongitude()+"");
            String latlng = sb.toString();
            // The tag is passed to the callback, but the callback does not branch on it.
            httpPostCity(GETINDEXDATA, latlng);
        }
    }

    public void httpPostCity(int tag, String latlng) {
        try {
            String httpUrl = getString(R.string.geocoder_url);
            JSONObject parms = new JSONObject();
            parms.put("latlng", latlng);
            // Sent as a boolean alongside latlng in the geocoding parameters.
            parms.put("sensor", true);
            OkHttpHelper.getInstance().getCity(mContext,httpUrl,parms, new HUDCallBack<JSONObject>(mContext,tag,"") {

                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int tag) {
                    if (jsonObject != null) {
                        try {
                            JSONArray results = jsonObject.getJSONArray("results");
                            // Only the first result is used. An empty results array makes
                            // getJSONObject(0) throw JSONException, which the catch logs, so no
                            // city is applied.
                            JSONObject firstPlace = results.getJSONObject(0);//第一个地点
                            JSONArray address_components = firstPlace.getJSONArray("address_components");
                            //第一个地点的具体地址组成JSONArray
                            String city = null;
                            if (address_components != null) {
                                // Only the first type of each component is checked. If several
                                // components are "locality", the last one wins.
                                for (int i = 0; i < address_components.length(); i++) {
                                    JSONObject address = address_components.getJSONObject(i);
                                    JSONArray types = address.getJSONArray("types");
                                    String type = types.getString(0);
                                    if ("locality".equals(type)) {//城市
                                        city = address.getString("long_name");
                                    }
                                }
                            }
                            // Stored globally even when no locality was found, in which case the
                            // value is null.
                            BaseMainApp.getInstance().chooseCity = city;
                            L.d("=========>>", city);

                            String saveCity = String.valueOf(SPUtil.get(IndexFragment.this.mContext, "locationCity", ""));

                            // With no city found, neither the label nor the preference changes.
                            if (city != null) {
                                //如果sp存储的和获取到的定位城市不同的时候，弹窗提示用户，方便切换城市
                                if (city.equals(saveCity)) {
                                    mChooseCity.setText(city);
                                    SPUtil.put(IndexFragment.this.mContext, "locationCity", city);
                                } else {
                                    final String finalCity = city;
                                    AlertDialog alertDialog = new AlertDialog(IndexFragment.this.mContext)
                                            .builder()
                                            .setTitle("温馨提示")
                                            .setMsg("系统定位您现在在" + city + "是否切换?");

                                    alertDialog.setPositiveButton("切换", new AlertDialog.OnClickListenerAlertDialog() {
                                        @Override
                                        public void onClick(View v, Dialog dialog) {
                                            // Accepting saves the city first, so the refresh below
                                            // requests data for it.
                                            SPUtil.put(IndexFragment.this.mContext, "locationCity", finalCity);
                                            mChooseCity.setText(finalCity);
                                            onRefresh(mPullLayout);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("否", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).show();
                                    // The dialog cannot be dismissed with back, so the user has to
                                    // choose; declining keeps the old city and changes nothing.
                                    alertDialog.setCancelable(false);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取定位条件
     */
    private Criteria getCriteria() {
        // These criteria only shape the provider getBestProvider picks for the last known
        // location.
        Criteria criteria = new Criteria();
        // 设置为粗略精度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 不要求速度
        criteria.setSpeedRequired(false);
        // 允许产生费用
        criteria.setCostAllowed(true);
        // 不要求方位
        criteria.setBearingRequired(false);
        // 不要求海拔
        criteria.setAltitudeRequired(false);
        // 要求有低功耗
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The flag is set before the requests, so that the list response or listFailed finishes
        // the refresh animation. The home-data request does not touch it.
        isFreshing = true;
        page = 1;
        // Rows are cleared before page 1 is fetched, so the refreshed list does not append to the
        // old pages.
        list.clear();
        httpPost(GETLIST, "");
        httpPost(GETINDEXDATA, getString(R.string.loading));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is raised before the request. On failure, listFailed lowers it again so that
        // the same page is retried.
        isLoadMore = true;
        page++;
        httpPost(GETLIST, "");
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Within the banner's height the title fades in proportionally. Example: a banner 400 px
        // tall scrolled by 100 px gives alpha 0.25. Past the banner, only the background is set.
        if (y <= mBanner.getHeight() && y > 0) {
            float scale = (float) y / mBanner.getHeight();
            tvTitle.setAlpha(scale);
        } else if (y > mBanner.getHeight()) {
            tvTitle.setBackgroundResource(R.color.status_view_line);
        }
    }

    @Override
    public void onItemClick(int position, TextView textView) {
        // The position comes from the ticker, which was filled from productStr in the same order
        // as products, so the same index finds the line.
        String lineId = products.get(position).getLineId();
        String title = products.get(position).getLineTitle();
        String sendId = products.get(position).getSendId();
        String isTeam = products.get(position).getIsTeam();
        String ImgUrl = products.get(position).getImgUrl();
        Intent intent = new Intent(mContext,LineDetailActivity.class);
        intent.putExtra("id",lineId);
        intent.putExtra("title",title);
        intent.putExtra("imgUrl",ImgUrl);
        intent.putExtra("sendId",sendId);
        // Same isTeam mapping as the list rows: "0" and "1" choose the "from" value, and any other
        // value sends none.
        if ("0".equals(isTeam)) {
            intent.putExtra("from", UserCode.INDEXLISTDETAIL);
        } else if ("1".equals(isTeam)) {
            intent.putExtra("from", UserCode.LINEOFFECDETAIL);
        }
        startActivity(intent);
    }
}
