/*
 * Shows the signed-in user's own questions in a paged pull-to-refresh list, and lets the user
 * comment on a question, reply to a comment or delete a question they posted. Every server call
 * goes through httpPost with one of four tags. The same tag comes back as flag in the callback: a
 * list fetch feeds setQuestionList, which fills the shared list and builds or refreshes the
 * adapter, while a comment or reply starts a page-1 refetch. Row and popup click handlers store
 * the target ids, menu position and text in fields. The matching httpPost branch then reads them,
 * so the fields must be set before each request.
 */
package com.dravodex.bang.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.activity.index.UpLoadProblemActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.cusview.replyview.CommentModel;
import com.dravodex.bang.common.cusview.replyview.CommentTextView;
import com.dravodex.bang.common.cusview.replyview.TextBlankClickListener;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.core.HUDCallBack;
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
 * Serves as its own click listener for the two "ask a question" buttons, and as the listener for
 * both pull-down refresh and pull-up load-more.
 */
public class MyQuestionActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    private TextView tvCancel;
    private TextView tvupLoadProblem;
    //下拉刷新和上拉加载
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private CommAdapter<String> adapter;
    /**
     * Holds one map per question row: "Assistance" is a JSONObject with the question's fields,
     * plus "DiscussSum", "AssisPhoto" and "DiscussList". "isShow" and "isShowAll" are added
     * locally. The list is handed to the adapter once when the adapter is created; later results
     * change it in place and then call notifyDataSetChanged.
     */
    private List<Map<String, Object>> list;
    /**
     * Page numbers start at 1. A response for page 1 replaces the list; any later page is appended
     * to it (see setQuestionList).
     */
    private int page = 1;
    /**
     * Sent to the server as the page size, and compared with each result's row count to decide
     * whether pull-up loading stays on.
     */
    private int size = 10;
    private LinearLayout lyEmpty;
    /**
     * Set to true by onRefresh and onLoadMore respectively; the list-fetch callback reads them to
     * end the matching pull animation.
     */
    private boolean isFreshing = false;
    private boolean isLoadMore = false;
    private TextView tvApply;
    private RelativeLayout lyTitle;
    private TextView tvTitle;
    /**
     * popupWindowApply is the bottom comment input from showEdtText. popupWindowMore is the
     * per-row menu from showMoreDeal, and it is dismissed after each successful response.
     */
    private PopupWindow popupWindowApply;
    private PopupWindow popupWindowMore;
    private String deleteID = "";

    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_questions);
    }

    @Override
    public void initTitle() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title_name);
        lyTitle = (RelativeLayout) findViewById(R.id.ly_title);
        tvCancel.setText("我的");
        tvTitle.setText("我的提问");
    }

    @Override
    public void initView() {
        tvupLoadProblem = (TextView) findViewById(R.id.tv_unload_problem);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        listView = (PullableListView) findViewById(R.id.pullListView);
        lyEmpty = (LinearLayout) findViewById(R.id.ly_none_show);
        tvApply = (TextView) findViewById(R.id.tv_to_apply);
        //请求服务器
        httpPost(GETLIST, getString(R.string.loading));
    }

    @Override
    public void setListen() {
        tvupLoadProblem.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this,true);
        tvApply.setOnClickListener(this);
    }

    //服务器相关
    private final int GETLIST = 1;
    private final int RECOMMENT = 2;
    private final int REPLY = 3;
    private final int DELETE = 4;

    @Override
    public void httpPost(int tag, String msg) {
        JSONObject parms = null;
        if (tag == GETLIST) {
            try {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "getMyAssis");
                // The user id is the value stored under "mid", defaulting to an empty string.
                parms.put("userid", SPUtil.get(this, "mid", ""));
                parms.put("page", page);
                parms.put("size", size);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else if (tag == RECOMMENT) {
            try {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "addDiscuss");
                JSONObject model = new JSONObject();
                model.put("AssisId", assisId);
                model.put("Content", commentContent);
                model.put("DisType", "1");
                model.put("UserId", SPUtil.get(this, "mid", "") + "");
                parms.put("model", model);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else if (tag == REPLY) {
            try {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "addDiscuss");
                JSONObject model = new JSONObject();
                model.put("AssisId", assisIdApply);
                model.put("Content", commentContent);
                model.put("DisType", "2");
                model.put("UserId", SPUtil.get(this, "mid", "") + "");
                model.put("ForUserId", replyUId);
                parms.put("model", model);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else if (tag == DELETE) {
            try {
                parms = new JSONObject();
                parms.put("apikey", BasicTool.getApikey());
                parms.put("action", "delMyAssis");
                parms.put("id", assisId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // The tag given to HUDCallBack is handed back as flag in onSuccess, so one callback
            // object serves all four request kinds. A RuntimeException thrown by post is logged
            // and nothing else happens.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    // A network failure is routed into onError with no response and code 0, so it
                    // gets the same pull-finish and page rollback as other errors.
                    onError(null, 0, e);
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        if (flag == GETLIST) {
                            if (isLoadMore) {
                                // Ends the active pull with 0, as opposed to the FAIL value used
                                // in onError.
                                refreshLayout.loadmoreFinish(0);
                            }
                            if (isFreshing) {
                                refreshLayout.refreshFinish(0);
                            }
                            setQuestionList(jsonObject.getJSONArray("data"));
                        } else if (flag == RECOMMENT) {
                            //重新刷新
                            page = 1;
                            httpPost(GETLIST, "");
                        } else if (flag == REPLY) {
                            //重新刷新
                            page = 1;
                            httpPost(GETLIST, "");
                        } else if (flag == DELETE) {
                            try {
                                jsonObject.getString("code").equals("0");
                            } catch (JSONException e) {
                                list.remove(openPosition);
                                //刷新界面
                                if (list.size() == 0){
                                    setQuestionList(new JSONArray());
                                }
                                adapter.notifyDataSetChanged();
                            } finally {
                                if (popupWindowMore != null)
                                    popupWindowMore.dismiss();
                            }
                        }
                        // Closes the row menu after any successful response, including a plain
                        // list fetch.
                        if (popupWindowMore != null)
                            popupWindowMore.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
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
                        // For example, a pull-up on page 2 moves page to 3; if that request fails
                        // page drops back to 2, and the next pull-up asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each fetched row is marked "isShow" = "0" (replies folded) and "isShowAll" = "0" (content
     * clipped) before conversion, so new rows always start collapsed. Pull-up stays enabled only
     * when a full page of `size` (10) arrives; for example, 7 rows means this is the last page.
     * If page 1 comes back empty, the empty view is shown and the list and adapter are left
     * unchanged.
     */
    private void setQuestionList(final JSONArray data) throws JSONException {
        //设置是否展开全文
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                data.getJSONObject(i).put("isShow", "0");
                data.getJSONObject(i).put("isShowAll", "0");
            }
            if (data.length() < size) {
                listView.setPullUp(false);
            } else {
                listView.setPullUp(true);
            }

            if (page == 1 && data.length() < 1) {
                lyEmpty.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                return;
            }
            lyEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }

        // The first non-empty result creates the list from the converted rows.
        if (list == null) {
            list = BasicTool.jsonArrToList(data);
        } else {
            // Clearing keeps the same list object, so the adapter built on it sees the refreshed
            // rows after notify.
            if (page == 1){
                list.clear();
            }
            list.addAll(BasicTool.jsonArrToList(data));
        }
        // The adapter is built and attached only once. Every later result just tells it the data
        // changed, and it re-binds rows from the updated list.
        if (adapter == null) {
            adapter = new CommAdapter<String>(this, list, R.layout.item_help_me) {
                @Override
                public void convert(final CommViewHolder holder, final Map<String, Object> item) {
                    try {
                        // Each getString below throws JSONException when a field is missing; the
                        // catch at the end only logs it, so the rest of that row stays as it was
                        // last bound.
                        final JSONObject assistance = (JSONObject) item.get("Assistance");
                        //头像
                        CircularImageView cvIcon = (CircularImageView) holder.getView(R.id.cv_assistance_person_icon);
                        String userPhote = BasicTool.getImageUrl(MyQuestionActivity.this, assistance.getString("UserPhoto"));
                        BaseApplication.imageLoader.displayImage(userPhote, cvIcon, BaseApplication.overOptions);
                        //用户名
                        holder.setText(R.id.tv_assistance_person_name, assistance.getString("UserName"));
                        //内容
                        final TextView tvContent = (TextView) holder.getView(R.id.tv_assistance_title);
                        final TextView allShowContent = (TextView) holder.getView(R.id.tv_show_all_content);
                        tvContent.setText(assistance.getString("Content"));
                        // With "isShowAll" = "0" the text is cut to 3 lines and the toggle stays
                        // hidden until the posted check finds more lines. With "1" the limit is
                        // lifted to 9999 lines and the toggle is shown as "收起".
                        allShowContent.setText(item.get("isShowAll").equals("0") ? "全文" : "收起");
                        if (item.get("isShowAll").equals("0")) {
                            tvContent.setMaxLines(3);
                            allShowContent.setVisibility(View.GONE);
                        } else {
                            tvContent.setMaxLines(9999);
                            allShowContent.setVisibility(View.VISIBLE);
                        }
                        // The 全文/收起 toggle is wired only when the text runs past 3 lines. Clicking
                        // it flips the state in the map and redraws.
                        // The line count is known once the text has been laid out.
                        tvContent.post(new Runnable() {
                            @Override
                            public void run() {
                                if (tvContent.getLineCount() > 3) {
                                    allShowContent.setVisibility(View.VISIBLE);
                                    allShowContent.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (item.get("isShowAll").equals("0")) {
                                                allShowContent.setText("收起");
                                                item.put("isShowAll", "1");
                                            } else {
                                                allShowContent.setText("全文");
                                                item.put("isShowAll", "0");
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                        // Tapping the avatar opens the question author's user center, passing
                        // their UserId under "userId".
                        cvIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(mContext, UserCenterActivity.class);
                                    intent.putExtra("userId", assistance.getString("UserId"));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        //时间
                        holder.setText(R.id.tv_assistance_time, BasicTool.dealDateTime(MyQuestionActivity.this, assistance.getString("AddTime")));
                        //评论数量
                        holder.setText(R.id.tv_assistance_comment_number, "评论  " + item.get("DiscussSum"));
                        //图片展示
                        FlowLayout flPicture = (FlowLayout) holder.getView(R.id.fl_assistance_picture);
                        // PhotoList is a comma-separated string of image paths; dealPicture
                        // rebuilds the image grid from it.
                        String assisPhoto = assistance.getString("PhotoList");
                        dealPicture(flPicture, assisPhoto);
                        //解析引玲
                        final FlowLayout guideIcons = (FlowLayout) holder.getView(R.id.fl_guide_icons);
                        TextView tvGuideShow = (TextView) holder.getView(R.id.tv_guide_show);
                        JSONArray arrayGuide = null;
                        // AssisPhoto is tested as text, then used as a JSONArray of guide entries.
                        // The icon row is emptied first because a recycled row view may still hold
                        // another question's icons.
                        String assisPhotoText = item.get("AssisPhoto") + "";
                        guideIcons.removeAllViews();
                        if (BasicTool.isNotEmpty(assisPhotoText)) {
                            arrayGuide = (JSONArray) item.get("AssisPhoto");
                            if (arrayGuide.length() > 0) {
                                tvGuideShow.setVisibility(View.VISIBLE);
                                guideIcons.setVisibility(View.VISIBLE);
                                dealGuide(guideIcons, arrayGuide);
                            } else {
                                tvGuideShow.setVisibility(View.GONE);
                                guideIcons.setVisibility(View.GONE);
                            }
                        } else {
                            tvGuideShow.setVisibility(View.GONE);
                            guideIcons.setVisibility(View.GONE);
                        }
                        //popupwindow关联属性
                        final ImageView ivShowMore = (ImageView) holder.getView(R.id.tv_assistance_show_more);
                        // The question Id rides on the menu button's tag and is read back into
                        // assisId when the button is tapped.
                        ivShowMore.setTag(assistance.getString("Id"));

                        // A final copy is needed because arrayGuide is reassigned above, and the
                        // anonymous listener can capture only a final variable.
                        final JSONArray finalArrayGuide = arrayGuide;
                        ivShowMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Stores the question id, its author and the row position as
                                    // shared state before the menu opens. The comment and delete
                                    // actions started from the menu read these fields.
                                    assisId = view.getTag() + "";
                                    UserId = assistance.getString("UserId");
                                    openPosition = holder.getPosition();
                                    //添加更多操作
                                    showMoreDeal(ivShowMore, finalArrayGuide);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        //回复内容
                        final LinearLayout lyReply = (LinearLayout) holder.getView(R.id.ly_assistance_reply);
                        final JSONArray arrayReply = (JSONArray) item.get("DiscussList");
                        // A row with no replies has its reply container emptied, so a recycled
                        // view does not keep another question's replies.
                        if (!BasicTool.isNotEmpty(arrayReply + "") || arrayReply.length() == 0) {
                            //控件回收的问题
                            lyReply.removeAllViews();
                        } else {
                            dealReply(lyReply, arrayReply);
                        }
                        //展开
                        TextView tvOpen = (TextView) holder.getView(R.id.tv_assistance_open_reply);
                        // A recycled row shows this row's state, not the one it was last bound to.
                        boolean isShow = "1".equals(item.get("isShow"));
                        lyReply.setVisibility(isShow ? View.VISIBLE : View.GONE);
                        tvOpen.setText(isShow ? "收起" : "展开");
                        tvOpen.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(isShow ? R.mipmap.reply_close : R.mipmap.zhankai), null);
                        tvOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TextView textView = (TextView) view;
                                // Reads the row map by the holder's current position, and writes
                                // the new "isShow" back into it so that re-binding keeps the
                                // state.
                                Map<String, Object> objectMap = list.get(holder.getPosition());
                                if (objectMap.get("isShow").equals("0")) {
                                    lyReply.setVisibility(View.VISIBLE);
                                    textView.setText("收起");
                                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.reply_close), null);
                                    objectMap.put("isShow", "1");
                                } else {
                                    textView.setText("展开");
                                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.zhankai), null);
                                    lyReply.setVisibility(View.GONE);
                                    objectMap.put("isShow", "0");
                                }
                                adapter.notifyDataSetChanged();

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

    private String UserId;
    private int delPosition;
    private int openPosition;

    /**
     * Builds and shows the per-row menu. Its second item becomes "删除" tagged "del" only when the
     * stored "mid" equals the question author's UserId. For other users that item keeps the
     * layout's text and, when tapped, only closes the menu.
     */
    private void showMoreDeal(View view, JSONArray array) throws JSONException {
        View contentView = LayoutInflater.from(this).inflate(R.layout.help_me_more, null, false);
        TextView tvComment = (TextView) contentView.findViewById(R.id.tv_goto_comments);
        TextView tvLetMeShow = (TextView) contentView.findViewById(R.id.tv_goto_let_me_show);

        String userId = String.valueOf(SPUtil.get(this, "mid", "")).trim();
        // UserId is the field set by the row's menu-button click just before this method runs;
        // both sides are trimmed before comparing.
        if (userId.equals(UserId.trim())){
            tvLetMeShow.setText("删除");
            tvLetMeShow.setTag("del");
            tvLetMeShow.setTextColor(getResources().getColor(R.color.white));
        }
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否登陆
                boolean isLogin = (boolean) SPUtil.get(MyQuestionActivity.this, "login", false);
                if (!isLogin) {
                    T.showShort(MyQuestionActivity.this, "请先登录!");
                    Intent intent = new Intent(MyQuestionActivity.this, LoginActivity.class);
                    startActivityForResult(intent, UserCode.LOGINRESULTUSER);
                } else {
                    //展开评论界面
                    showEdtText(new String[0]);
                    if (popupWindowMore != null)
                        popupWindowMore.dismiss();
                }

            }
        });
        tvLetMeShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否登陆
                boolean isLogin = (boolean) SPUtil.get(MyQuestionActivity.this, "login", false);
                if (!isLogin) {
                    T.showShort(MyQuestionActivity.this, "请先登录!");
                    Intent intent = new Intent(MyQuestionActivity.this, LoginActivity.class);
                    startActivityForResult(intent, UserCode.LOGINRESULTUSER);
                } else {
                    Object tag = view.getTag();
                    //删除提问
                    if ("del".equals(tag)){
                        httpPost(DELETE,getString(R.string.delete_tip));
                    }
                    if (popupWindowMore != null)
                        popupWindowMore.dismiss();
                }
            }
        });
        popupWindowMore = new PopupWindow(contentView);
        popupWindowMore.setFocusable(true);
        popupWindowMore.setOutsideTouchable(true);
        // A background drawable lets the popup close on an outside touch together with
        // setOutsideTouchable.
        popupWindowMore.setBackgroundDrawable(new BitmapDrawable());
        popupWindowMore.setWidth(DensityUtil.dip2px(this, 90));
        popupWindowMore.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup opens to the left of the anchor and 20 px above it. If 90dp comes to 270 px,
        // an anchor at x 1000 places the popup at x 730.
        popupWindowMore.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popupWindowMore.getWidth(), location[1] - 20);

    }

    private String commentContent;

    /**
     * Opens the bottom input bar. The mode goes in the tag keyed by R.string.help_me_comment: "1"
     * for a comment, "2" for a reply. The plain tag holds the target user id. Only values[0], a
     * user id, is read.
     */
    private void showEdtText(String[] values) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_published_comment, null, false);
        EditText edtSearch = (EditText) contentView.findViewById(R.id.edt_search_ling);
        if (values.length != 0) {
            String userId = "" + SPUtil.get(this, "mid", "");
            // Answering your own comment is sent as a new top-level comment and not as a reply.
            // For example, if the user with "mid" 42 taps a comment by 42, the mode is "1"; a
            // comment by 57 gives mode "2" with tag 57.
            if (values[0].equals(userId)) {
                edtSearch.setTag(R.string.help_me_comment, "1");
                edtSearch.setTag(SPUtil.get(this, "mid", ""));
            } else {
                edtSearch.setTag(R.string.help_me_comment, "2");
                edtSearch.setTag(values[0]);
            }
        } else {
            edtSearch.setTag(R.string.help_me_comment, "1");
            edtSearch.setTag(SPUtil.get(this, "mid", ""));
        }
        edtSearch.setFocusable(true);
        edtSearch.setFocusableInTouchMode(true);
        edtSearch.requestFocus();
        edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEND);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(edtSearch.getWindowToken(), 0);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME send action or an Enter key event submits the text. Empty text
                // only shows a toast, and the bar stays open.
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    commentContent = String.valueOf(v.getText());
                    if (!BasicTool.isNotEmpty(commentContent))
                        T.showShort(MyQuestionActivity.this, "请输入评论/回复的内容");
                    else {
                        if ("1".equals(v.getTag(R.string.help_me_comment))) {
                            httpPost(RECOMMENT, getString(R.string.submit_tip));
                        } else {
                            // The reply target is read back from the tag set when the bar was
                            // opened.
                            replyUId = "" + v.getTag();
                            httpPost(REPLY, getString(R.string.submit_tip));
                        }
                        // The text is cleared and the bar closed right after the request is sent,
                        // without waiting for the response.
                        v.setText("");
                        if (popupWindowApply != null) {
                            popupWindowApply.dismiss();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        popupWindowApply = new PopupWindow(contentView);
        popupWindowApply.setFocusable(true);
        popupWindowApply.setOutsideTouchable(true);
        popupWindowApply.setBackgroundDrawable(new BitmapDrawable());
        popupWindowApply.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindowApply.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindowApply.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private String replyUId;

    /**
     * Rebuilds one row's reply views from DiscussList. Each entry becomes a CommentModel. DisType
     * "1" is a plain comment with reply uid 0; any other DisType is a reply that also carries
     * ForUserId and ForUserName. UserId and ForUserId must be numeric text, since they go through
     * Integer.valueOf.
     */
    private void dealReply(LinearLayout lyReply, JSONArray arrayReply) {
        try {
            //控件回收的问题
            lyReply.removeAllViews();
            //增加控件
            for (int i = 0; i < arrayReply.length(); i++) {
                final JSONObject jsonObject = arrayReply.getJSONObject(i);
                //展示回复的内容
                View view = LayoutInflater.from(this).inflate(R.layout.item_reply_help_me, lyReply, false);
                CommentTextView commentTV = (CommentTextView) view.findViewById(R.id.comment_tv_reply);
                final CommentModel model = new CommentModel();
                model.setAssisIdApply(jsonObject.getString("AssisId"));
                if ("1".equals(jsonObject.getString("DisType"))) {
                    model.setReplyUid(0);
                    String userId = jsonObject.getString("UserId");
                    model.setReviewUName(jsonObject.getString("UserName"));
                    model.setReviewContent(jsonObject.getString("Content"));
                    model.setReviewUid(Integer.valueOf(userId));
                } else {
                    String forUserId, userId;
                    forUserId = jsonObject.getString("ForUserId");
                    userId = jsonObject.getString("UserId");
                    model.setReplyUid(Integer.valueOf(forUserId));
                    model.setReviewContent(jsonObject.getString("Content"));
                    model.setReviewUid(Integer.valueOf(userId));
                    model.setReplyUName(jsonObject.getString("ForUserName"));
                    model.setReviewUName(jsonObject.getString("UserName"));
                }
                commentTV.setReply(model);
                commentTV.setListener(new TextBlankClickListener() {
                    @Override
                    public void onBlankClick(View view) {
                        //跳转到评论回复
                        //判断是否登陆
                        boolean isLogin = (boolean) SPUtil.get(MyQuestionActivity.this, "login", false);
                        if (!isLogin) {
                            T.showShort(MyQuestionActivity.this, "请先登录!");
                            Intent intent = new Intent(MyQuestionActivity.this, LoginActivity.class);
                            startActivityForResult(intent, UserCode.LOGINRESULTUSER);
                        } else {
                            // Tapping the blank part of a reply targets that reply's question for
                            // both comment and reply requests. It then passes the reply author's
                            // id and name to showEdtText, which picks comment or reply mode from
                            // the id.
                            assisIdApply = model.getAssisIdApply();
                            assisId = model.getAssisIdApply();
                            String[] ids = new String[]{"" + model.getReviewUid(), model.getReviewUName()};
                            //唤起评论界面
                            showEdtText(ids);
                        }
                    }

                    @Override
                    public void onLongClick(View view) {

                    }
                });
                lyReply.addView(view);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String assisIdApply;

    private String assisId;

    /**
     * Adds one 40x40 icon per guide entry. Each icon's tag holds that entry's UserId, and tapping
     * it opens that user's center.
     */
    private void dealGuide(FlowLayout guideIcons, JSONArray arrayGuide) throws JSONException {
        //设置引玲信息
        for (int i = 0; i < arrayGuide.length(); i++) {
            JSONObject jsonObject = arrayGuide.getJSONObject(i);
            String userPhoto = BasicTool.getImageUrl(this, jsonObject.getString("ImgUrl"));
            View view = LayoutInflater.from(this).inflate(R.layout.cv_guide_icon, guideIcons, false);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.cv_guide_icon);
            BasicTool.deatImagePrams(this, ivIcon, 40, 40);
            String userIdGuide = jsonObject.getString("UserId");
            //进入个人中心
            ivIcon.setTag(userIdGuide);
            BaseApplication.imageLoader.displayImage(userPhoto, ivIcon, BaseApplication.overOptions);
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyQuestionActivity.this, UserCenterActivity.class);
                    intent.putExtra("userId", "" + v.getTag());
                    startActivity(intent);
                }
            });
            guideIcons.addView(view);
        }
    }

    /**
     * Rebuilds the image grid. For example, "a.jpg,b.jpg,c.jpg" gives three views, and index 1
     * gets 5 px of padding on both sides, as do indices 4 and 7. Every tap opens the pager with
     * the full URL array and the tapped index; the array is already complete by the time any tap
     * can happen.
     */
    private void dealPicture(FlowLayout flPicture, String assisPhoto) throws JSONException {
        //清空
        flPicture.removeAllViews();
        if (BasicTool.isNotEmpty(assisPhoto)) {//多图片
            String[] split = assisPhoto.split(",");
            final String[] imgs = new String[split.length];
            for (int i = 0; i < split.length; i++) {
                ImageView ivImageOne = (ImageView) LayoutInflater.from(this).inflate(R.layout.iv_help_person, flPicture, false);
                //设置距离
                if (i % 3 == 1) {
                    ivImageOne.setPadding(5, 0, 5, 0);
                }
                ComParamsSet.setHelpMeImg(this, ivImageOne);
                String imageUrl = BasicTool.getImageUrl(this, split[i]);
                imgs[i] = imageUrl;
                BaseApplication.imageLoader.displayImage(imageUrl, ivImageOne, BaseApplication.options);
                final int position = i;
                ivImageOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyQuestionActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", imgs);
                        intent.putExtra("image_index", position);
                        startActivity(intent);
                    }
                });
                flPicture.addView(ivImageOne);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view != null) {

            // Both the ask button and the empty-view button open the question upload screen with
            // request code 10001.
            switch (view.getId()) {

                case R.id.tv_unload_problem:
                    Intent intent = new Intent(this, UpLoadProblemActivity.class);
                    startActivityForResult(intent, 10001);
                    break;
                case R.id.tv_to_apply:
                    Intent intent1 = new Intent(this, UpLoadProblemActivity.class);
                    startActivityForResult(intent1, 10001);
                    break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down always restarts at page 1, so setQuestionList replaces the list.
        isFreshing = true;
        page = 1;
        httpPost(GETLIST, getString(R.string.refresh));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page advances before the request; the error path moves it back if the fetch fails.
        isLoadMore = true;
        page++;
        httpPost(GETLIST, getString(R.string.loading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 10001, including a cancel, reloads page 1, so a newly posted
        // question shows up.
        if (requestCode == 10001) {
            page = 1;
            httpPost(GETLIST, getString(R.string.refresh));
        }
    }
}
