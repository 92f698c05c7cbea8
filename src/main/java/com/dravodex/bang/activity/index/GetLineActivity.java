/*
 * Shows a pageable list of travel lines that a user can claim, loaded from a JSON POST API through
 * OkHttpHelper. httpPost builds one of three requests by tag: the line list with filter and order,
 * a keyword search, or a claim of one product. Its callback routes each reply by the same tag, and
 * both list replies go to setLingLinesList, which fills or extends list and drives the adapter.
 * The fields page, size, filter, order, searchKey, isSearch and productId are shared state. The
 * tag panel, sort panel, search popup and pull gestures change these fields and then call
 * httpPost, which reads them while building the request. Those actions set page back to 1 before
 * asking; load-more raises it, and a failed load-more lowers it again.
 */
package com.dravodex.bang.activity.index;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.cusview.DishesCarPopupWindow;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.Arith;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtils;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领线路
 */
public class GetLineActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
    private TextView tvCancel;
    private TextView tvTitle;
    private RelativeLayout lyTitle;
    private LinearLayout lyOpenSearch;
    private TextView tvLookRule;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private LinearLayout lyShowNone;
    private TextView tvSort;
    private TextView tvScreening;
    /**
     * Created anew by each openSearch and kept here so that both the search action and the cancel
     * button can dismiss the current popup.
     */
    private DishesCarPopupWindow popupWindow;
    /**
     * Both panels stay null until their panel is first opened; closeChoose ignores null, so
     * closing a panel that was never opened does nothing.
     */
    private LinearLayout showLayoutLeft;
    private LinearLayout showLayoutRight;
    /**
     * Request tags passed to httpPost and handed back to the callback, which uses them to pick how
     * to read the reply.
     */
    private final int GETLIST=1;
    private final int SEARCHLIST=2;
    private final int ADDLINE=3;
    /**
     * One-based page number sent with list and search requests; size is both the page length asked
     * for and the threshold that decides whether pull-up stays enabled.
     */
    private int page=1;
    private int size=10;
    //分页判断
    private boolean isFreshing=false;
    private boolean isLoadMore=false;
    //筛选
    private LinearLayout lyChoose;
    /**
     * Empty means no tag is chosen; otherwise it holds the chosen tag's Id, such as "3" for the
     * third entry of leftChoose.
     */
    private String filter="";
    /**
     * Empty until a sort is picked, then "Click", "Id" or "BuyNum" depending on which radio button
     * was pressed.
     */
    private String order="";
    /**
     * Entry i becomes a tag with Id i+1, so the first title is sent as filter "1" and the fifth as
     * "5".
     */
    private String[] leftChoose={"休闲度假","极限挑战","创意景点","民俗风情","教义信仰"};
    /**
     * Built once from leftChoose. Each map holds Title, Id and an isCheck flag of "1" or "0", and
     * the flags survive between openings of the panel.
     */
    private List<Map<String, Object>> listTags;
    private int chooseSortId;
    private int checkLeftPosition=-1;
    /**
     * Rows currently shown, one map per line; stays null until the first list or search reply
     * arrives.
     */
    private List<Map<String, Object>> list;
    private CommAdapter<String> adapter;
    /**
     * Shows the last keyword that was actually sent, and seeds the search box the next time the
     * popup opens.
     */
    private TextView tvSearch;
    private String searchKey;
    private boolean isSearch;//列表显示的是搜索结果,加载更多也搜索
    /**
     * Filled from the pressed button's tag just before the ADDLINE request, which reads it.
     */
    private String productId;//领取的产品id
    @Override
    public void setContent() {
        setContentView(R.layout.activity_lin_line);
    }

    @Override
    public void initTitle() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        lyTitle = (RelativeLayout) findViewById(R.id.ly_title);

        tvCancel.setText("首页");
        tvTitle.setText("领线路");
    }

    @Override
    public void initView() {
        lyOpenSearch= (LinearLayout) findViewById(R.id.ly_index_search);
        tvLookRule= (TextView) findViewById(R.id.tv_lin_line_show_rule);
        refreshLayout= (PullToRefreshLayout) findViewById(R.id.pullLayout);
        listView= (PullableListView) findViewById(R.id.pullListView);
        lyShowNone= (LinearLayout) findViewById(R.id.ly_none_show);
        tvScreening= (TextView) findViewById(R.id.tv_mudidi_screening);
        tvSort= (TextView) findViewById(R.id.tv_mudidi_sort);
        lyChoose= (LinearLayout) findViewById(R.id.ly_choose_bnt);
        tvSearch= (TextView) findViewById(R.id.tv_search_show_str);

        // The first load asks GETLIST for page 1 and shows the loading message.
        httpPost(GETLIST,getString(R.string.loading));
    }

    @Override
    public void setListen() {
        lyOpenSearch.setOnClickListener(this);
        tvLookRule.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this,true);
        listView.setOnItemClickListener(this);
        listView.setPullUp(false);
        listView.setPullDown(true);
        tvScreening.setOnClickListener(this);
        tvSort.setOnClickListener(this);
    }

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms=null;
        try {
            if(tag==GETLIST){
                // isSearch is set when the request is built, not when its reply comes back, so
                // onLoadMore follows whichever kind of list request was sent last.
                isSearch=false;
                parms=new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getRecLines");
                parms.put("apikey", BasicTool.getApikey());
                parms.put("filter",filter); //select 条件
                parms.put("order",order);//排序//Click BuyNum Id
                parms.put("page",page);
                parms.put("size",size);
                // A logged-in user is identified by the stored mid value turned into a string;
                // anyone else is sent as "0".
                boolean isLogin = (boolean) SPUtil.get(this, "login",false);//判断是否登录
                if(isLogin){//true
                    parms.put("userId",SPUtil.get(this, "mid", "")+"");
                }else {//false
                    parms.put("userId","0");//用户
                }
            }else if(tag==SEARCHLIST){
                isSearch=true;
                parms=new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getSearchDatas");
                parms.put("keyword",searchKey);//关键词
                parms.put("stype","3");
                boolean isLogin = (boolean) SPUtil.get(this, "login",false);//判断是否登录
                if(isLogin){//true
                    parms.put("userId",SPUtil.get(this, "mid", "")+"");
                }else {//false
                    parms.put("userId","0");//用户
                }
                parms.put("page",page);
                parms.put("size",size);
            }else if(tag==ADDLINE){
                parms=new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "addRecLine");//添加领取线路
                parms.put("productId",productId);
                // No login check is made here; the item button only reaches ADDLINE after checking
                // the login flag and the user type.
                parms.put("userId",SPUtil.get(this, "mid", "")+"");//用户id
            }
            // The same tag goes into the callback and comes back as the tag argument of onSuccess,
            // which is how one callback serves all three requests.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this,tag,msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // Transport failures are sent through onError with no response and code 0, so
                    // failing list loads are unwound in one place.
                    onError(null, 0, e);
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject,int tag) {
                    if(tag==GETLIST){
                        try {
                            // The pull animations are finished before the rows are parsed, so a
                            // JSONException below still leaves the layout idle.
                            if(isLoadMore){
                                refreshLayout.loadmoreFinish(0);
                            }
                            if(isFreshing){
                                refreshLayout.refreshFinish(0);
                            }
                            // Plain list replies carry their rows under "data".
                            setLingLinesList(jsonObject.getJSONArray("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(tag==ADDLINE){
                        try {
                            // The reply's data is the id of the new claim; when it is empty, no
                            // dialog is shown and the list is not reloaded.
                            final String  getLineId=jsonObject.getString("data");
                            if(BasicTool.isNotEmpty(getLineId)){
                                new AlertDialog(GetLineActivity.this).builder().setTitle("温馨提示").setMsg("领取线路成功,是否立即去编辑线路?")
                                        .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {

                                            @Override
                                            public void onClick(View v,Dialog dialog) {
                                                Intent intent=new Intent(GetLineActivity.this, ReleaseLineActivity.class);
                                                // The editor is opened with from "0" and the claimed
                                                // line's id as pid.
                                                intent.putExtra("from","0");
                                                intent.putExtra("pid",getLineId);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(getString(R.string.user_cancel),null).show();
                                // The list is fetched again from page 1 with no message, so the
                                // rows and their isRec state come from the server again after the
                                // claim.
                                page=1;
                                httpPost(GETLIST,"");// 领线路成功后刷新列表
                            }
                        } catch (JSONException e) {
                            // A reply whose data cannot be read as a string ends here with a
                            // failure toast.
                            T.showShort(GetLineActivity.this,"领取线路失败");
                        }

                    }else if(tag==SEARCHLIST){
                        try {
                            if(isLoadMore){
                                refreshLayout.loadmoreFinish(0);
                            }
                            // Search replies carry their rows under "RecLineList" rather than
                            // "data".
                            setLingLinesList(jsonObject.getJSONArray("RecLineList"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    // A failed list load ends its animation; a failed load-more takes its page back.
                    if(tag!=ADDLINE){
                        // A failed load-more goes back one page. For example, if page 3 fails,
                        // page returns to 2, and the next pull-up asks for page 3 again.
                        if(page>1){
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            page--;
                        }else {
                            // A failure on page 1 is treated as a failed refresh and only ends
                            // that animation.
                            refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one page of rows into list and updates the screen. Page 1 replaces what is shown, and
     * any later page is appended.
     */
    private void setLingLinesList(JSONArray data) throws JSONException {
        // Pull-up stays enabled only while a full page arrives. With size 10, a reply of 7 rows
        // turns it off, and a reply of 10 rows keeps it on.
        if(data.length()<size){
            listView.setPullUp(false);
        }else {
            listView.setPullUp(true);
        }
        // Called before list changes, so the empty view depends only on this reply and the current
        // page.
        showEmpty(data);
        // The first reply creates list. Later replies clear it or add to it, so list stays the
        // same object the adapter was built over.
        if(list==null){
            list= BasicTool.jsonArrToList(data);
        }else {
            if(page==1){
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(data));
        }
        // The adapter is created once over list; every later reply only notifies it that list
        // changed.
        if(adapter==null){
            adapter=new CommAdapter<String>(this,list, R.layout.item_index_ling_line) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    try {
                        // Each row keeps its line as a JSON object string under "Product". A parse
                        // failure is caught below and leaves the rest of that row unbound.
                        final JSONObject obj = new JSONObject(String.valueOf(item.get("Product")));
                        ImageView imageView = (ImageView) holder.getView(R.id.iv_person_recommend_line_icon);
                        holder.setText(R.id.tv_person_recommend_line_name, obj.getString("Title"));
                        // The price is shown after the currency string, passed through
                        // Arith.get2Decimal.
                        holder.setText(R.id.tv__person_recommend_line_price, getString(R.string.yuan) + Arith.get2Decimal(obj.getString("Price")));
                        holder.setText(R.id.tv_person_recommend_line_look_number, "浏览" + obj.getString("Click"));
                        holder.setText(R.id.tv_person_recommend_line_comment_number, "评论" + obj.getString("ReviewNum"));
                        holder.setText(R.id.tv_person_recommend_line_buy_number, obj.getString("BuyNum") + "人已出行");
                        BaseApplication.imageLoader.displayImage(getString(R.string.img_url) + obj.getString("ImgUrl"), imageView, BaseApplication.advOptions);
                        ComParamsSet.setLingLineItemImg(GetLineActivity.this,imageView);
                        final TextView tvGetLine= (TextView) holder.getView(R.id.tv_line_get);
                        final String isRec=obj.getString("isRec");

                        // An isRec of "0" marks a line that is already claimed. It is drawn grey,
                        // and its click handler does nothing because of the check on isRec.
                        if("0".equals(isRec)){
                            tvGetLine.setBackgroundResource(R.drawable.index_search_tv_gray);
                            tvGetLine.setTextColor(getResources().getColor(R.color.white));
                            tvGetLine.setText("已领取");
                        }else {
                            tvGetLine.setBackgroundResource(R.drawable.yellow_circular_bead_text);
                            tvGetLine.setTextColor(getResources().getColor(R.color.white));
                            tvGetLine.setText("领取");
                        }

                        // The button carries the product Id in its tag, and the click reads it
                        // back from the pressed view into productId.
                        tvGetLine.setTag(obj.getString("Id"));
                        tvGetLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean isLogin = (boolean) SPUtil.get(mContext, "login", false);//判断是否登录
                                if(!"0".equals(isRec)){
                                    if(!isLogin){
                                        T.showShort(mContext,"请先登录!");
                                        Intent intent=new Intent(mContext, LoginActivity.class);
                                        // Login is started for a result with
                                        // UserCode.LOGINRESULTUSER; no claim is sent in this case.
                                        startActivityForResult(intent,UserCode.LOGINRESULTUSER);
                                    }else {
                                        String userType=SPUtil.get(mContext, "userType", "")+"";
                                        // A logged-in user whose stored userType is "0" is refused
                                        // and offered the UserInfoActivity instead; any other
                                        // userType sends ADDLINE.
                                        if(!"0".equals(userType)){
                                            productId=view.getTag()+"";
                                            httpPost(ADDLINE,getString(R.string.getting_tip));// 领线路
                                        }else {
                                            // 上级提示(游客)
                                            new AlertDialog(GetLineActivity.this).builder().setTitle("温馨提示").setMsg("游客不能领取线路,是否去申请成为达人或导游?")
                                                    .setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {

                                                        @Override
                                                        public void onClick(View v,Dialog dialog) {
                                                            Intent intent=new Intent(GetLineActivity.this, UserInfoActivity.class);
                                                            startActivity(intent);
                                                            dialog.dismiss();
                                                        }
                                                    }).setNegativeButton(getString(R.string.user_cancel),null).show();
                                        }
                                    }

                                }

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmpty(JSONArray array){
        // Only page 1 can show the empty view. An empty later page keeps the existing rows visible
        // and only turns off pull-up.
        if(page==1&&(!BasicTool.isNotEmpty(String.valueOf(array))||array.length()<1)){
            lyShowNone.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }else {
            lyShowNone.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        if(view!=null){
            switch (view.getId()){
                case R.id.ly_index_search:
                    openSearch(lyTitle);// 搜索
                    break;
                case R.id.tv_lin_line_show_rule:
                    Intent intent=new Intent(GetLineActivity.this,ShowRuleActivity.class);
                    // The rule screen gets an image resource id to display, not text.
                    intent.putExtra("rule",R.mipmap.lingxianlu_rule);
                    startActivity(intent);
                    break;
                case R.id.tv_mudidi_screening:// 筛选tag
                    // The other panel is closed first, so only one panel is open at a time.
                    // closeChoose resets both buttons, and the pressed one is then highlighted.
                    closeChoose(showLayoutRight);
                    tvScreening.setBackgroundResource(R.color.welcome_btn_bg);
                    tvScreening.setTextColor(getResources().getColor(R.color.white));
                    tvSort.setBackgroundResource(R.color.lkb_212);
                    tvSort.setTextColor(getResources().getColor(R.color.lkb_100));
                    // The tag list is built from leftChoose only on the first opening; later
                    // openings reuse listTags with their isCheck flags.
                    if(listTags==null){
                        openChooseLeft(getScreen());//获取一级Tags搜索条件
                    }else {
                        openChooseLeft(listTags);//获取一级Tags搜索条件
                    }
                    break;
                case R.id.tv_mudidi_sort:// 排序
                    closeChoose(showLayoutLeft);
                    tvSort.setBackgroundResource(R.color.welcome_btn_bg);
                    tvSort.setTextColor(getResources().getColor(R.color.white));
                    tvScreening.setBackgroundResource(R.color.lkb_212);
                    tvScreening.setTextColor(getResources().getColor(R.color.lkb_100));
                    openChooseRight();// 修改排序
                    break;
            }
        }

    }
    //筛选筛选条件
    private List<Map<String,Object>> getScreen(){
        // Builds one map per entry of leftChoose with its Title and a string Id of position plus
        // one.
        Map<String,Object> map;
        List<Map<String, Object>> temp = new ArrayList<>();
        for (int i = 0; i < leftChoose.length ; i++) {
            map=new HashMap<>();
            map.put("Title",leftChoose[i]);
            map.put("Id",(i+1)+"");
            temp.add(map);
        }

        return temp;
    }
    // 选择tag
    private void openChooseLeft(final List<Map<String, Object>> array) {
        // isCheck is set to "0" only when listTags is first filled. Later calls keep the flags, so
        // the chosen tag is still highlighted when the panel reopens.
        if(listTags==null){
            //1表示选中，0表示没有选中
            if(array!=null){
                for (int i = 0; i < array.size(); i++) {
                    array.get(i).put("isCheck","0");
                }
                listTags=array;
            }
        }else {
            listTags=array;
        }


        // The panel views are looked up and their listeners attached again on every opening.
        showLayoutLeft= (LinearLayout) findViewById(R.id.show_bottom_ly);
        View dsiShow=findViewById(R.id.v_dis_show);
        FlowLayout flShowTags= (FlowLayout) findViewById(R.id.fl_show_tags);
        dsiShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeChoose(showLayoutLeft);
            }
        });

        // The flow layout is emptied before the tags are added again, so opening the panel
        // repeatedly does not duplicate them.
        flShowTags.removeAllViews();
        for (int i = 0; i <listTags.size() ; i++) {
            String tag=listTags.get(i).get("Title")+"";
            TextView textView= (TextView) LayoutInflater.from(this).inflate(R.layout.tv_index_search,flShowTags,false);
            textView.setText(tag);
            // Only the tag flagged "1" gets the yellow style; the others keep the default look of
            // the inflated layout.
            if("1".equals(listTags.get(i).get("isCheck"))){
                textView.setBackgroundResource(R.drawable.index_search_tv_yellow);
                textView.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
            }
            // The tag holds the position in listTags. The click handler uses it to find the tag
            // and stores it in checkLeftPosition.
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击一次选中，再次点击取消，任何时候只能选中一个（可以都不选）
                    // A new filter lists from page 1.
                    page=1;
                    // Clicking the chosen tag again clears it. For example, choosing position 2
                    // sends filter "3", and clicking position 2 again sends filter "" and leaves
                    // nothing checked.
                    if(checkLeftPosition==((int) view.getTag())){
                        //如果点击的是已经选中的
                        //把所有都未选中
                        for (int i = 0; i < listTags.size(); i++) {
                            listTags.get(i).put("isCheck","0");
                        }

                        filter="";
                        httpPost(GETLIST,getString(R.string.loading));// 选tag
                    }else {
                        //没有选中的点击选中
                        if(checkLeftPosition==-1){
                            //如果第一次就直接点击了tag
                            //全没选中，把选中的选中
                            listTags.get((int) view.getTag()).put("isCheck","1");
                            Map<String, Object> map = listTags.get((int) view.getTag());
                            filter= map.get("Id")+"";
                            httpPost(GETLIST,getString(R.string.loading));// 选tag
                        }else {
                            //不是第一次点击
                            //把所有标签置0,然后再把选中的置1
                            for (int i = 0; i < listTags.size(); i++) {
                                listTags.get(i).put("isCheck","0");
                            }
                            listTags.get((int) view.getTag()).put("isCheck","1");
                            Map<String, Object> map = listTags.get((int) view.getTag());
                            filter= map.get("Id")+"";
                            httpPost(GETLIST,getString(R.string.loading));// 选tag
                        }

                    }
                    // The panel is closed after the request is started; the list reply arrives
                    // later through the callback.
                    closeChoose(showLayoutLeft);
                    // checkLeftPosition starts at -1 and records the position of the chosen tag,
                    // or -1 again once it is deselected. The next click compares against it.
                    checkLeftPosition= "".equals(filter)?-1:(int) view.getTag();
                }
            });
            flShowTags.addView(textView);
        }

        //修正标签布局
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) flShowTags.getLayoutParams();
        // The bottom margin is set to lyChoose's current height, which is 0 if that bar has not
        // yet been laid out.
        layoutParams.setMargins(0,0,0,lyChoose.getHeight());

        showLayoutLeft.setVisibility(View.VISIBLE);
    }

    // 筛选-修改排序
    private void openChooseRight() {
        // Views are looked up and listeners attached again each time the sort panel opens.
        showLayoutRight=(LinearLayout)findViewById(R.id.show_bottom_ly_sort);
        View dsiShow=findViewById(R.id.v_dis_show_sort);
        LinearLayout showSort= (LinearLayout) showLayoutRight.findViewById(R.id.rg_sort);
        dsiShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeChoose(showLayoutRight);
            }
        });

        final RadioButton rvSort1= (RadioButton) showLayoutRight.findViewById(R.id.tv_sort_1);
        final RadioButton rvSort2= (RadioButton) showLayoutRight.findViewById(R.id.tv_sort_2);
        final RadioButton rvSort3= (RadioButton) showLayoutRight.findViewById(R.id.tv_sort_3);

        // Each sort button records itself, sets its order value, goes back to page 1 and reloads
        // the plain list with the current filter.
        rvSort1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // chooseSortId keeps the view id of the chosen sort button. Its initial 0
                // matches none of them, so nothing is checked until the user first picks a sort.
                chooseSortId=view.getId();
                order="Click";
                page=1;
                closeChoose(showLayoutRight);
                httpPost(GETLIST,getString(R.string.loading));// 选排序
            }
        });
        rvSort2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseSortId=view.getId();
                order="Id";
                page=1;
                closeChoose(showLayoutRight);
                httpPost(GETLIST,getString(R.string.loading));// 选排序
            }
        });
        rvSort3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseSortId=view.getId();
                order="BuyNum";
                page=1;
                closeChoose(showLayoutRight);
                httpPost(GETLIST,getString(R.string.loading));// 选排序
            }
        });

        // 避免重复点击选中
        //设置全部不选
        rvSort1.setChecked(false);

        rvSort2.setChecked(false);

        rvSort3.setChecked(false);

        if(chooseSortId==R.id.tv_sort_1){
            rvSort1.setChecked(true);
        }else if(chooseSortId==R.id.tv_sort_2){
            rvSort2.setChecked(true);
        }else if(chooseSortId==R.id.tv_sort_3){
            rvSort3.setChecked(true);
        }
        
        //修正标签布局
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) showSort.getLayoutParams();
        layoutParams.setMargins(0,0,0,lyChoose.getHeight());
        
        showLayoutRight.setVisibility(View.VISIBLE);
    }

    // 隐藏
    private void closeChoose(View view) {
        // Hides the given panel and puts both the sort and screening buttons back to their
        // unselected colours.
        if(view!=null){
            view.setVisibility(View.GONE);
            tvSort.setBackgroundResource(R.color.lkb_212);
            tvSort.setTextColor(getResources().getColor(R.color.lkb_100));
            tvScreening.setBackgroundResource(R.color.lkb_212);
            tvScreening.setTextColor(getResources().getColor(R.color.lkb_100));
        }
    }

    /**
     * 搜索页面
     * @param view
     */
    private void openSearch(View view){
        // A new view and popup are made on every call; the previous popup object is replaced in
        // popupWindow.
        final View inflate = LayoutInflater.from(this).inflate(R.layout.search_layout,null,false);
        EditText edtSearch= (EditText) inflate.findViewById(R.id.edt_search_ling);
        TextView tvCancelSearch= (TextView) inflate.findViewById(R.id.tv_cancel_search);
        // The box starts with the last keyword sent, taken from tvSearch.
        edtSearch.setText(tvSearch.getText()+"");
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both IME_NULL, such as the enter key, and the keyboard's search action submit
                // the keyword.
                if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchKey=String.valueOf(textView.getText());
                    // 搜索
                    page=1;
                    if(BasicTool.isNotEmpty(searchKey)){
                        httpPost(SEARCHLIST,getString(R.string.getting_tip));// 搜索
                        // tvSearch changes only when a search request is actually sent.
                        tvSearch.setText(searchKey);
                    }else {
                        T.showShort(GetLineActivity.this,"搜索关键字不能为空或空格!");
                    }
                    if(popupWindow!=null){
                        popupWindow.dismiss();
                    }

                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        tvCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reloads the plain list from page 1. GETLIST clears isSearch, so
                // load-more pages the plain list again, while tvSearch keeps its old text.
                page=1;
                httpPost(GETLIST,getString(R.string.refresh));
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });
        //生成popwindows
        popupWindow=new DishesCarPopupWindow(this,inflate, R.style.ActionPopFarm);
        // The popup drops down from the view passed in, which is the title bar, with no horizontal
        // or vertical offset.
        popupWindow.showAsDropDown(view,0, DensityUtils.dp2px(this,0));
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pulling down always reloads the plain list from page 1, even when search results were
        // showing.
        isFreshing=true;
        page=1;
        httpPost(GETLIST,"");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // isLoadMore tells onSuccess to finish the load-more animation when the reply arrives.
        isLoadMore=true;
        // The page is advanced before the request, so the reply is appended as the next page of
        // the list shown: the search results after a search, else the lines.
        page++;
        httpPost(isSearch?SEARCHLIST:GETLIST,"");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 领线路列表点击事件
        try {
            // The row's Product JSON supplies the line's Id, its UserId as sendId, its title and
            // its image path. The source is marked as UserCode.LINGLINEDETAIL.
            Intent intent = new Intent(GetLineActivity.this, LineDetailActivity.class);
            JSONObject obj = new JSONObject(String.valueOf(list.get(position).get("Product")));
            intent.putExtra("id", obj.getString("Id"));
            intent.putExtra("sendId", obj.getString("UserId"));
            intent.putExtra("title", obj.getString("Title"));
            intent.putExtra("imgUrl", obj.getString("ImgUrl"));
            intent.putExtra("from",UserCode.LINGLINEDETAIL);
            startActivity(intent);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
