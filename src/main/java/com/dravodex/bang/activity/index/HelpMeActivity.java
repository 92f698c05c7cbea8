/*
 * Shows a paged list of help requests loaded from the server, each with its author, text that can
 * be collapsed, photos, the users who offered to help, and a discussion thread. httpPost builds
 * one JSON request per tag and sends it through OkHttpHelper. The callback's onSuccess dispatches
 * on the returned flag: list responses go to setLingLinesList, which fills the shared list and the
 * adapter, and other actions reload page 1 or remove a row. Click handlers set shared fields such
 * as assisId, assisIdApply, replyUId, commentContent and openPosition before calling httpPost,
 * which reads them when it builds the request. A search popup switches isSearch, so refresh and
 * load-more page through search results instead of the normal list.
 */
package com.dravodex.bang.activity.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.ComParamsSet;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.DishesCarPopupWindow;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.cusview.replyview.CommentModel;
import com.dravodex.bang.common.cusview.replyview.CommentTextView;
import com.dravodex.bang.common.cusview.replyview.TextBlankClickListener;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.common.pullableview.PullableScrollView;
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
 * 首页-来帮我页码
 */
public class HelpMeActivity extends BaseActivity implements OnClickListener, OnRefreshListener {

	private RelativeLayout lyTitle;
	private TextView tvCancel, tvTitle, tvSearchStr;
	private LinearLayout lyNoneShow, lyOpenSearch;
	private TextView tvLookRule, tvupLoadProblem;
	private PullToRefreshLayout refreshLayout;
	private PullableScrollView pullableScrollView;
	/**
	 * Row maps behind the adapter, one per item. The list is created on the first response and is
	 * then cleared or appended in place, so the adapter keeps pointing at the same object.
	 */
	private List<Map<String, Object>> list;
	private CommAdapter<String> adapter;
	private PullableListView listView;

	/**
	 * page counts from 1. size is both the number of items asked for per page and the threshold
	 * that decides whether pull-up loading stays enabled.
	 */
	private int page = 1, size = 5;
	/**
	 * Set by onRefresh and onLoadMore, and read in onSuccess to decide which pull animation to
	 * finish.
	 */
	private boolean isFreshing = false;
	private boolean isLoadMore = false;
	/**
	 * Id of the post the next LETMEGET, NOTGETLINE, DELETEMYQUSETION or RECOMMENT request acts on.
	 * It is set by the row's more button or by tapping a discussion line.
	 */
	private String assisId, assisUserId;
	/**
	 * Adapter position of the row whose more menu was opened. A successful delete removes exactly
	 * this index from list.
	 */
	private int openPosition;
	/**
	 * Request tags. Each is passed to HUDCallBack and comes back as the flag in onSuccess, so the
	 * response is routed to the request that produced it.
	 */
	private final int GETLIST = 1;
	private final int RECOMMENT = 2;
	private final int REPLY = 3;
	private final int SEARCHLIST = 4;
	private final int LETMEGET = 5;
	private final int NOTGETLINE = 6;
	private final int DELETEMYQUSETION = 7;

	/**
	 * commentContent is the text typed in the comment popup, used by both RECOMMENT and REPLY.
	 * assisIdApply is the post id that REPLY sends.
	 */
	private String commentContent, assisIdApply;
	private boolean isHave = false;
	/**
	 * When true, refresh and load-more send SEARCHLIST with searchKey instead of GETLIST.
	 */
	private boolean isSearch;
	/**
	 * replyUId is the user a REPLY addresses, taken from the input field's tag when the text is
	 * sent.
	 */
	private String searchKey, replyUId, userIdGuide;

	private boolean isShowReply;
	/**
	 * Search dropdown, comment input and row menu. Each is replaced by a new instance every time
	 * it is opened and dismissed through these fields.
	 */
	private DishesCarPopupWindow popupWindow;
	private PopupWindow popupWindowApply, popupWindowMore;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_help_me);
	}

	@Override
	public void initTitle() {
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvTitle = (TextView) findViewById(R.id.tv_title_name);
		lyTitle = (RelativeLayout) findViewById(R.id.ly_title);
		tvCancel.setText("首页");
		tvTitle.setText("来帮我");
	}

	@Override
	public void initView() {
		lyOpenSearch = (LinearLayout) findViewById(R.id.ly_index_search);
		tvLookRule = (TextView) findViewById(R.id.tv_help_me_show_rule);
		tvupLoadProblem = (TextView) findViewById(R.id.tv_unload_problem);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
		pullableScrollView = (PullableScrollView) findViewById(R.id.RefreshLayout_scrollview);
		listView = (PullableListView) findViewById(R.id.pullListView);
		lyNoneShow = (LinearLayout) findViewById(R.id.ly_none_show);
		tvSearchStr = (TextView) findViewById(R.id.tv_search_show_str);
		// Requests page 1 of the normal list with size 5, showing the loading message while it
		// runs.
		httpPost(GETLIST, getString(R.string.loading));
	}

	@Override
	public void setListen() {
		lyOpenSearch.setOnClickListener(this);
		tvLookRule.setOnClickListener(this);
		tvupLoadProblem.setOnClickListener(this);
		/** 上啦刷新下拉加载 */
		refreshLayout.setOnRefreshListener(this, true);
		/** 仅仅允许下拉 */
		listView.setPullDown(true);
		// Pull-up stays off until a response returns a full page; setLingLinesList then switches
		// it on.
		listView.setPullUp(false);

	}

	/**
	 * http请求
	 */
	@Override
	public void httpPost(int tag, String msg) {
		// parms stays null for a tag with no branch below. Every branch sends apikey plus an
		// action name.
		JSONObject parms = null;
		try {
			if (tag == GETLIST) {
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "getAssistances");
				parms.put("page", page);
				parms.put("size", size);
			} else if (tag == RECOMMENT) {// 评论
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "addDiscuss");

				JSONObject model = new JSONObject();
				// A top-level comment on post assisId is sent as DisType "1". The REPLY branch
				// sends DisType "2" and adds ForUserId.
				model.put("AssisId", assisId);
				model.put("Content", commentContent);
				model.put("DisType", "1");
				// The stored "mid" value is turned into a string; if it is missing, the default ""
				// is sent.
				model.put("UserId", "" + SPUtil.get(HelpMeActivity.this, "mid", ""));
				parms.put("model", model);
			} else if (tag == REPLY) {// 回覆
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "addDiscuss");

				JSONObject model = new JSONObject();
				model.put("AssisId", assisIdApply);
				model.put("Content", commentContent);
				model.put("DisType", "2");
				model.put("UserId", "" + SPUtil.get(HelpMeActivity.this, "mid", ""));
				model.put("ForUserId", replyUId);
				parms.put("model", model);
			} else if (tag == SEARCHLIST) {// 搜索到的列表
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "getSearchDatas");
				parms.put("keyword", searchKey);
				parms.put("stype", "2");
				parms.put("page", page);
				parms.put("size", size);
			} else if (tag == LETMEGET) {// 我要帶
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "setAssistances");
				parms.put("assisId", assisId);
				// LETMEGET and NOTGETLINE call the same setAssistances action and differ only in
				// asstype, "1" or "-1".
				parms.put("asstype", "1");
				parms.put("userId", "" + SPUtil.get(HelpMeActivity.this, "mid", ""));
			} else if (tag == NOTGETLINE) {// 不帶了
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "setAssistances");
				parms.put("assisId", assisId);
				parms.put("asstype", "-1");
				parms.put("userId", "" + SPUtil.get(HelpMeActivity.this, "mid", ""));
			} else if (tag == DELETEMYQUSETION) {// 删除我的问题
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "delMyAssis");
				parms.put("id", assisId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// If building the JSON fails, nothing is sent and no callback runs.
			return;
		}

		OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {

			@Override
			public void onFailure(Call call, IOException e) {
				super.onFailure(call, e);
				// Network failures go into onError with no response and code 0, so a failed list
				// load still gets its rollback.
				onError(null, 0, e);
			}

			@Override
			public void onSuccess(Response response, JSONObject jsonObject, int flag) {
				if (flag == GETLIST) {
					try {
						if (isLoadMore) {
							// Status 0 ends the pull animation before the rows are rebuilt.
							refreshLayout.loadmoreFinish(0);
						}
						if (isFreshing) {
							refreshLayout.refreshFinish(0);
						}
						// The normal list reads its rows from "data", while search results come
						// from "AssistanceList". Both go through setLingLinesList, so paging
						// behaves the same for each.
						setLingLinesList(jsonObject.getJSONArray("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (flag == SEARCHLIST) {
					try {
						if (isLoadMore) {
							refreshLayout.loadmoreFinish(0);
						}
						if (isFreshing) {
							refreshLayout.refreshFinish(0);
						}
						setLingLinesList(jsonObject.getJSONArray("AssistanceList"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (flag == LETMEGET) {
					try {
						// Success means "data" is a non-empty string. If "data" is missing,
						// getString throws and the failure toast is shown. On success the list
						// reloads from page 1 so the helper icons reflect the change.
						if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
							T.showShort(HelpMeActivity.this, "操作成功!");
							page = 1;
							httpPost(GETLIST, "");
						}
					} catch (JSONException e) {
						T.showShort(HelpMeActivity.this, "操作失败!");
					}

				} else if (flag == NOTGETLINE) {
					try {
						if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
							T.showShort(HelpMeActivity.this, "操作成功!");
							page = 1;
							httpPost(GETLIST, "");
						}
					} catch (JSONException e) {
						T.showShort(HelpMeActivity.this, "操作失败!");
					}
				} else if (flag == DELETEMYQUSETION) {
					try {
						if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
							T.showShort(HelpMeActivity.this, "操作成功!");
							// 删除后直接移除点击的item
							list.remove(openPosition);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

						}
					} catch (JSONException e) {
						T.showShort(HelpMeActivity.this, "操作失败!");
					}

				} else {
					// The remaining flags, RECOMMENT and REPLY, reload the normal list from page 1
					// so the new discussion entry appears.
					page = 1;
					httpPost(GETLIST, "");
				}
			}

			@Override
			public void onError(Response response, int code, Exception e) {
				// A failed list load ends its animation; a failed load-more takes its page back.
				if (tag == GETLIST || tag == SEARCHLIST) {
					// page greater than 1 means a load-more failed. For example, a failed load of
					// page 3 steps back to 2, so the next pull asks for page 3 again. On page 1
					// the refresh animation ends as failed.
					if (page > 1) {
						refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						page--;
					} else {
						refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}
				}
			}

		});

	}

	/**
	 * 处理列表
	 */
	private void setLingLinesList(JSONArray data) throws JSONException {
		// When data is null, the paging and visibility checks are skipped and the method goes
		// straight to building the list.
		if (data != null) {
			// A short page is treated as the last one. With size 5, 3 rows disable pull-up and 5
			// rows enable it.
			if (data.length() < size) {
				listView.setPullUp(false);
			} else {
				listView.setPullUp(true);
			}
			for (int i = 0; i < data.length(); i++) {
				// Every new row starts collapsed. isShow controls the discussion section and
				// isShowAll controls whether the full text is shown.
				data.getJSONObject(i).put("isShow", "0");
				data.getJSONObject(i).put("isShowAll", "0");
			}
			// An empty first page shows the empty view, hides the list and returns before list is
			// touched, so rows from earlier responses stay in list.
			if (page == 1 && data.length() < 1) {
				lyNoneShow.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				return;
			} else {
				lyNoneShow.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
			}
		}

		if (list == null) {
			// On later calls, page 1 clears the list in place and deeper pages append to it. For
			// example, page 2 adds rows 6 to 10 after the first five.
			list = BasicTool.jsonArrToList(data);
		} else {
			if (page == 1) {
				list.clear();
			}
			list.addAll(BasicTool.jsonArrToList(data));
		}

		if (adapter == null) {
			// The adapter is created and attached only once. Every later response only calls
			// notifyDataSetChanged.
			adapter = new CommAdapter<String>(this, list, R.layout.item_help_me) {

				@Override
				public void convert(CommViewHolder holder, Map<String, Object> item) {
					try {
						// 解析
						final JSONObject data = (JSONObject) item.get("Assistance");

						// 头像
						final CircularImageView cvIcon = (CircularImageView) holder
								.getView(R.id.cv_assistance_person_icon);
						BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(HelpMeActivity.this,
								data.getString("UserPhoto")), cvIcon, BaseApplication.overOptions);
						// 姓名
						holder.setText(R.id.tv_assistance_person_name, data.getString("UserName"));
						// 内容
						final TextView tvContent = (TextView) holder.getView(R.id.tv_assistance_title);
						final TextView allShowContent = (TextView) holder.getView(R.id.tv_show_all_content);
						tvContent.setText(data.getString("Content"));

						// When isShowAll is "0", the text is capped at 3 lines and the label reads
						// 全文. When it is "1", 9999 lines are allowed and the label reads 收起.
						allShowContent.setText(item.get("isShowAll").equals("0") ? "全文" : "收起");
						if (item.get("isShowAll").equals("0")) {
							tvContent.setMaxLines(3);
							allShowContent.setVisibility(View.GONE);
						} else {
							tvContent.setMaxLines(9999);
							allShowContent.setVisibility(View.VISIBLE);

						}

						// The "全文" link gets a click handler only when the text runs past 3 lines.
						// The line count is known once the text has been laid out.
						tvContent.post(new Runnable() {
							@Override
							public void run() {
								if (tvContent.getLineCount() > 3) {
									allShowContent.setVisibility(View.VISIBLE);
									allShowContent.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The flag is flipped in the row's own map, and the
											// rebind then reapplies maxLines and the label through
											// convert.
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

						// 点击头像进入个人中心
						cvIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(mContext, UserCenterActivity.class);
									// The profile opened is the post author's, taken from the
									// Assistance object the row was bound with.
									intent.putExtra("userId", data.getString("UserId"));
									HelpMeActivity.this.startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

						// 时间
						holder.setText(R.id.tv_assistance_time,
								BasicTool.dealDateTime(HelpMeActivity.this, data.getString("AddTime")));
						// 评论多少
						holder.setText(R.id.tv_assistance_comment_number, "评论  " + item.get("DiscussSum"));
						// 添加图片
						FlowLayout flPicture = (FlowLayout) holder.getView(R.id.fl_assistance_picture);
						// PhotoList is a comma-separated string that dealPicture splits into image
						// views.
						String assisPhoto = data.getString("PhotoList");
						dealPicture(flPicture, assisPhoto);
						// 引导图标
						FlowLayout guideIcons = (FlowLayout) holder.getView(R.id.fl_guide_icons);
						TextView tvGuideShow = (TextView) holder.getView(R.id.tv_guide_show);
						JSONArray arrayGuide = null;
						// The string form of AssisPhoto is checked first, and only then is the
						// value cast to the JSONArray of helper users.
						String str = item.get("AssisPhoto") + "";
						// A recycled row view still holds icons from the item it showed before, so
						// they are cleared before any are added.
						guideIcons.removeAllViews();
						if (BasicTool.isNotEmpty(str)) {
							arrayGuide = (JSONArray) item.get("AssisPhoto");
							if (arrayGuide.length() > 0) {
								tvGuideShow.setVisibility(View.VISIBLE);
								guideIcons.setVisibility(View.VISIBLE);
								// 处理引导图标
								dealGuide(guideIcons, arrayGuide);
							} else {
								tvGuideShow.setVisibility(View.GONE);
								guideIcons.setVisibility(View.GONE);
							}
						} else {
							tvGuideShow.setVisibility(View.GONE);
							guideIcons.setVisibility(View.GONE);
						}
						// 更多
						ImageView ivShowMore = (ImageView) holder.getView(R.id.tv_assistance_show_more);
						// The tag carries the post id, and the click handler copies it into
						// assisId.
						ivShowMore.setTag(data.getString("Id"));
						final JSONArray finalArrayGuide = arrayGuide;
						ivShowMore.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								try {
									// These three fields are set before the menu opens because its
									// buttons and the request they send read them later.
									assisId = view.getTag() + "";
									assisUserId = data.getString("UserId");
									openPosition = holder.getPosition();
									// 显示更多的处理
									showMoreDeal(ivShowMore, finalArrayGuide);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						// 评论列表
						final LinearLayout lyReply = (LinearLayout) holder
								.getView(R.id.ly_assistance_reply);
						// The row's discussion entries are drawn by dealReply. If there are none,
						// views left over from a recycled row are removed.
						JSONArray arrayReply = (JSONArray) item.get("DiscussList");
						if (BasicTool.isNotEmpty(String.valueOf(arrayReply)) && arrayReply.length() != 0) {
							// 处理评论的数据
							dealReply(lyReply, arrayReply);
						} else {
							lyReply.removeAllViews();
						}
						// 收起?展开?
						final TextView tvOpen = (TextView) holder.getView(R.id.tv_assistance_open_reply);
						// A recycled row shows this row's state, not the one it was last bound to.
						boolean isShow = "1".equals(item.get("isShow"));
						lyReply.setVisibility(isShow ? View.VISIBLE : View.GONE);
						tvOpen.setText(isShow ? "收起" : "展开");
						tvOpen.setCompoundDrawablesWithIntrinsicBounds(null, null,
								getResources().getDrawable(isShow ? R.mipmap.reply_close : R.mipmap.zhankai), null);

						tvOpen.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								TextView textView = (TextView) view;
								// The map is looked up by the holder's current position, not by
								// the item captured when the row was bound.
								Map<String, Object> objectMap = list.get(holder.getPosition());
								if (objectMap.get("isShow").equals("0")) {
									lyReply.setVisibility(View.VISIBLE);
									textView.setText("收起");
									textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
											getResources().getDrawable(R.mipmap.reply_close), null);
									objectMap.put("isShow", "1");
								} else {
									textView.setText("展开");
									textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
											getResources().getDrawable(R.mipmap.zhankai), null);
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

	/**
	 * 更多的显示
	 * 
	 * @param view
	 * @param array
	 * @throws JSONException
	 */
	private void showMoreDeal(View view, JSONArray array) throws JSONException {

		// The menu layout is inflated again every time it opens, so its label and tag always match
		// this row.
		View inflate = LayoutInflater.from(this).inflate(R.layout.help_me_more, null, false);

		TextView tvComment = (TextView) inflate.findViewById(R.id.tv_goto_comments);
		TextView tvLetMeShow = (TextView) inflate.findViewById(R.id.tv_goto_let_me_show);
		String userId = (String.valueOf(SPUtil.get(HelpMeActivity.this, "mid", ""))).trim();
		// The post author gets the "del" tag, which makes the button send DELETEMYQUSETION.
		if (userId.equals(assisUserId.trim())) {
			// 如果是发问帖子的人是自己
			tvLetMeShow.setText("删除");
			tvLetMeShow.setTag("del");
			tvLetMeShow.setTextColor(getResources().getColor(R.color.white));
		} else {
			// 如果是列表中的是自己。显示“不带了”
			if (array != null && array.length() > 0) {
				{
					// The loop stops at the first helper whose UserId matches the current user and
					// sets "not". For example, helpers [other, me] set "add" on the first pass and
					// then "not" on the second.
					for (int i = 0; i < array.length(); i++) {
						String guideUserId = (array.getJSONObject(i)).getString("UserId");
						if (userId.trim().equals(guideUserId.trim())) {
							tvLetMeShow.setText("不带了");
							tvLetMeShow.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
							tvLetMeShow.setTag("not");
							break;
						} else {
							// 如果列表中没有自己。显示我要带
							tvLetMeShow.setText("我要带");
							tvLetMeShow.setTag("add");
							tvLetMeShow.setTextColor(getResources().getColor(R.color.white));
						}
					}
				}
			} else {
				// 列表为空时显示我要带
				tvLetMeShow.setText("我要带");
				tvLetMeShow.setTag("add");
				tvLetMeShow.setTextColor(getResources().getColor(R.color.white));
			}
		}

		tvComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否登录
				boolean isLogin = (Boolean) SPUtil.get(HelpMeActivity.this, "login", false);
				if (!isLogin) {
					T.showShort(HelpMeActivity.this, "请先登录!");
					Intent intent = new Intent(HelpMeActivity.this, LoginActivity.class);
					// LOGINRESULTUSER marks a return from login. onActivityResult does nothing
					// for it.
					startActivityForResult(intent, UserCode.LOGINRESULTUSER);
				} else {
					showEdtText();
					if (popupWindowMore != null) {
						popupWindowMore.dismiss();
					}
				}
			}
		});
		tvLetMeShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否登录
				boolean isLogin = (Boolean) SPUtil.get(HelpMeActivity.this, "login", false);
				if (!isLogin) {
					T.showShort(HelpMeActivity.this, "请先登录!");
					Intent intent = new Intent(HelpMeActivity.this, LoginActivity.class);
					startActivityForResult(intent, UserCode.LOGINRESULTUSER);
				} else {
					// The action is chosen by the tag set when the menu was built: "del", "add" or
					// "not".
					Object tag = view.getTag();
					if ("del".equals(tag)) {
						httpPost(DELETEMYQUSETION, getString(R.string.delete_tip));
					} else if ("add".equals(tag)) {
						// 我要带
						String userType = SPUtil.get(HelpMeActivity.this, "userType", "") + "";
						// A userType of "0" gets a dialog pointing to UserInfoActivity instead of
						// a request. Any other value, including "", sends LETMEGET.
						if (!"0".equals(userType)) {
							httpPost(LETMEGET, getString(R.string.submit_tip));
						} else {
							new AlertDialog(HelpMeActivity.this).builder().setTitle("温馨提示")
									.setMsg("游客不能使用此操作,是否去申请成为达人或导游?")
									.setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
										@Override
										public void onClick(View v,Dialog dialog) {
											Intent intent = new Intent(HelpMeActivity.this, UserInfoActivity.class);
											startActivity(intent);
											dialog.dismiss();
										}
									})
									.setNegativeButton(getString(R.string.button_cancel), null).show();
						}
					} else if ("not".equals(tag)) {
						httpPost(NOTGETLINE, getString(R.string.submit_tip));
					}
					if (popupWindowMore != null) {
						popupWindowMore.dismiss();
					}
				}
			}
		});

		// Focusable, touchable outside and given a background, so a tap outside or the back key
		// closes it.
		popupWindowMore = new PopupWindow(inflate);
		// 点击外边消失
		popupWindowMore.setFocusable(true);
		// 设置popupwindow外和back键可点击
		popupWindowMore.setOutsideTouchable(true);
		popupWindowMore.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹框的宽度
		popupWindowMore.setWidth(DensityUtil.dip2px(this, 90));
		// 设置弹框的高度
		popupWindowMore.setHeight(LayoutParams.WRAP_CONTENT);
		// The menu opens to the left of the more icon: x is the icon's screen x minus the 90dp
		// width, and y is 20px above the icon's top.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		popupWindowMore.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popupWindowMore.getWidth(),
				location[1] - 20);
	}

	/**
	 * 显示editView
	 */
	private void showEdtText(String... values) {
		// With no arguments this is a top-level comment. Otherwise values[0] is the target user's
		// id and values[1] is the name used in the hint.
		View inflate = LayoutInflater.from(this).inflate(R.layout.item_published_comment, null, false);
		EditText edtSearch = (EditText) inflate.findViewById(R.id.edt_search_ling);
		if (values.length != 0) {
			edtSearch.setHint("回复" + values[1] + "：");
			String userId = (SPUtil.get(HelpMeActivity.this, "mid", "")) + "";
			// Tapping your own discussion line makes a top-level comment rather than a reply to
			// yourself.
			if (values[0].equals(userId)) {
				edtSearch.setTag(R.string.help_me_comment, "1");
			} else {
				// 回复
				edtSearch.setTag(R.string.help_me_comment, "2");
				// The plain tag holds the target user id, and the editor listener copies it into
				// replyUId when sending.
				edtSearch.setTag(values[0]);
			}
		} else {
			edtSearch.setTag(R.string.help_me_comment, "1");
			edtSearch.setTag(SPUtil.get(HelpMeActivity.this, "mid", ""));
		}
		edtSearch.setFocusable(true);
		edtSearch.setFocusableInTouchMode(true);
		edtSearch.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the keyboard's send action or on an Enter key event.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					commentContent = String.valueOf(v.getText());
					if (!BasicTool.isNotEmpty(commentContent)) {
						T.showShort(HelpMeActivity.this, "请输入评论/回复的内容");
					} else {
						// Tag "1" sends RECOMMENT on assisId. Any other value sends REPLY on
						// assisIdApply to replyUId.
						if ("1".equals(v.getTag(R.string.help_me_comment))) {// 评论
							// 提交评论
							httpPost(RECOMMENT, getString(R.string.submit_tip));
							v.setText("");
						} else {// 回复
							replyUId = v.getTag() + "";
							// 提交回复
							httpPost(REPLY, getString(R.string.submit_tip));
							v.setText("");
						}
						if (popupWindowApply != null) {
							popupWindowApply.dismiss();
						}
					}
					// Returning true consumes the send or Enter event; other actions fall through
					// to the default handling.
					return true;
				}
				return false;
			}
		});

		popupWindowApply = new PopupWindow(inflate);
		// 点击外边消失
		popupWindowApply.setFocusable(true);
		// 设置popupwindow外和back键可点击
		popupWindowApply.setOutsideTouchable(true);
		popupWindowApply.setBackgroundDrawable(new BitmapDrawable());
		popupWindowApply.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// Full screen width and only as tall as its content, then shown at the bottom centre of
		// the screen.
		popupWindowApply.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 显示
		popupWindowApply.showAtLocation(getLayoutInflater().inflate(R.layout.activity_main, null), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 1.处理评论 2.处理回复
	 */
	private void dealReply(final LinearLayout lyReply, JSONArray arrayReply) {
		try {
			// Clears the container and then adds one view per discussion entry, in the order the
			// array gives.
			lyReply.removeAllViews();
			for (int i = 0; i < arrayReply.length(); i++) {
				final JSONObject jsonObject = arrayReply.getJSONObject(i);
				View view = LayoutInflater.from(this).inflate(R.layout.item_reply_help_me, lyReply, false);
				final CommentTextView commentTV = (CommentTextView) view.findViewById(R.id.comment_tv_reply);
				final CommentModel model = new CommentModel();
				model.setAssisIdApply(jsonObject.getString("AssisId"));
				// DisType "1" is a comment on the post, and replyUid 0 marks that it has no
				// target. Any other DisType is a reply and also carries ForUserId and ForUserName.
				if ("1".equals(jsonObject.getString("DisType"))) {
					model.setReplyUid(0);
					String userId = jsonObject.getString("UserId");
					model.setReviewUName(jsonObject.getString("UserName"));
					model.setReviewContent(jsonObject.getString("Content"));
					// User ids must be numeric strings. Integer.valueOf throws
					// NumberFormatException otherwise, and the JSONException catch here does not
					// cover that.
					model.setReviewUid(Integer.valueOf(userId));
				} else {
					String forUserId = jsonObject.getString("ForUserId");
					String userId = jsonObject.getString("UserId");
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
						// 设置回复
						// 判断是否登录
						boolean isLogin = (Boolean) SPUtil.get(HelpMeActivity.this, "login", false);
						if (!isLogin) {
							T.showShort(HelpMeActivity.this, "请先登录!");
							Intent intent = new Intent(HelpMeActivity.this, LoginActivity.class);
							startActivityForResult(intent, UserCode.LOGINRESULTUSER);
						} else {
							// Both ids are set to this entry's post so the next REPLY or RECOMMENT
							// goes to it. The commenter's id and name become the reply target.
							assisIdApply = model.getAssisIdApply();
							assisId = model.getAssisIdApply();
							showEdtText(model.getReviewUid() + "", model.getReviewUName());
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

	/**
	 * 处理引导图标
	 * 
	 * @param guideIcons
	 * @param arrayGuide
	 * @throws JSONException
	 */
	private void dealGuide(FlowLayout guideIcons, JSONArray arrayGuide) throws JSONException {
		for (int i = 0; i < arrayGuide.length(); i++) {
			final JSONObject jsonObject = arrayGuide.getJSONObject(i);
			String userPhoto = BasicTool.getImageUrl(HelpMeActivity.this, jsonObject.getString("ImgUrl"));
			View view = LayoutInflater.from(this).inflate(R.layout.cv_guide_icon, guideIcons, false);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.cv_guide_icon);
			// Each helper icon is sized to 40 by 40 through BasicTool.
			BasicTool.deatImagePrams(this, ivIcon, 40, 40);
			// The helper's user id is kept on the view so the click handler can open that user's
			// profile.
			ivIcon.setTag(jsonObject.getString("UserId"));
			BaseApplication.imageLoader.displayImage(userPhoto, ivIcon, BaseApplication.overOptions);
			ivIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HelpMeActivity.this, UserCenterActivity.class);
					intent.putExtra("userId", v.getTag() + "");
					HelpMeActivity.this.startActivity(intent);
				}
			});

			guideIcons.addView(view);
		}

	}

	/**
	 * 图片处理
	 * 
	 * @param flPicture
	 * @param assisPhoto
	 * @throws JSONException
	 */
	private void dealPicture(FlowLayout flPicture, String assisPhoto) throws JSONException {
		// Views from a recycled row are cleared before the new photos are added.
		flPicture.removeAllViews();
		if (!BasicTool.isNotEmpty(assisPhoto)) {
			flPicture.setVisibility(View.GONE);
		} else {
			flPicture.setVisibility(View.VISIBLE);
			// For example, "a.jpg,b.jpg,c.jpg" gives three views. imgs holds all three URLs, and
			// tapping the second opens the pager at index 1.
			String[] split = assisPhoto.split(",");
			final String[] imgs = new String[split.length];
			for (int i = 0; i < split.length; i++) {
				ImageView ivImageOne = (ImageView) LayoutInflater.from(this).inflate(R.layout.iv_help_person,
						flPicture, false);
				// Odd indexes (1, 3, ...) get 5dp of padding on the left and right.
				if (i % 2 == 1) {
					ivImageOne.setPadding(DensityUtil.dip2px(this, 5), 0, DensityUtil.dip2px(this, 5), 0);
				}
				ComParamsSet.setHelpMeImg(this, ivImageOne);
				String imageUrl = BasicTool.getImageUrl(HelpMeActivity.this, split[i]);
				imgs[i] = imageUrl;
				BaseApplication.imageLoader.displayImage(imageUrl, ivImageOne, BaseApplication.options);
				// The loop index is copied into a final local so each listener keeps its own
				// position.
				final int position = i;
				ivImageOne.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HelpMeActivity.this, ImagePagerActivity.class);
						intent.putExtra("image_urls", imgs);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
				flPicture.addView(ivImageOne);
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.ly_index_search:// 搜索
				openSearch(lyTitle);
				break;
			case R.id.tv_help_me_show_rule:// 显示规则
				Intent intent1 = new Intent(HelpMeActivity.this, ShowRuleActivity.class);
				// Passes a drawable resource id for ShowRuleActivity to display.
				intent1.putExtra("rule", R.mipmap.laibangwo_rule);
				startActivity(intent1);
				break;
			case R.id.tv_unload_problem:// 上传问题
				// 判断是否登录
				boolean isLogin = (Boolean) SPUtil.get(HelpMeActivity.this, "login", false);
				if (!isLogin) {
					T.showShort(HelpMeActivity.this, "请先登录!");
					Intent intent2 = new Intent(HelpMeActivity.this, LoginActivity.class);
					startActivityForResult(intent2, UserCode.LOGINRESULTUSER);
				} else {
					Intent intent = new Intent(HelpMeActivity.this, UpLoadProblemActivity.class);
					// Request code 10001 makes onActivityResult reload page 1 after the upload
					// screen returns.
					startActivityForResult(intent, 10001);
				}
				break;
			default:
				break;

			}
		}
	}

	// 弹出搜索框
	private void openSearch(View view) {
		View inflate = LayoutInflater.from(this).inflate(R.layout.search_layout, null, false);
		EditText edtSearch = (EditText) inflate.findViewById(R.id.edt_search_ling);
		TextView tvCancelSearch = (TextView) inflate.findViewById(R.id.tv_cancel_search);

		edtSearch.setFocusable(true);
		edtSearch.setFocusableInTouchMode(true);
		// The field is pre-filled with the keyword currently shown under the search bar.
		edtSearch.setText(tvSearchStr.getText() + "");

		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// IME_NULL is the action id for an Enter key, and IME_ACTION_SEARCH is the
				// keyboard's search button.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchKey = String.valueOf(textView.getText());
					// A blank keyword only shows a toast. The lines after the if/else still run,
					// so "  " becomes the label and the popup closes.
					if (!BasicTool.isNotEmpty(searchKey.trim())) {
						T.showShort(HelpMeActivity.this, "搜索关键字不能为空或空格!");
					} else {
						// A new search starts again at page 1, and isSearch keeps later refresh
						// and load-more on search results.
						page = 1;
						isSearch = true;
						httpPost(SEARCHLIST, getString(R.string.searching_tip));
						tvSearchStr.setText(searchKey);
						// 关了搜索
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
					tvSearchStr.setText(searchKey);
					// 关了搜索
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				return false;
			}

		});

		tvCancelSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves search mode, clears the label and reloads the normal list from
				// page 1.
				page = 1;
				isSearch = false;
				tvSearchStr.setText("");
				httpPost(GETLIST, getString(R.string.refresh));
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// The dropdown is anchored under the title bar passed in by onClick.
		popupWindow = new DishesCarPopupWindow(this, inflate, R.style.ActionPopFarm);
		popupWindow.showAsDropDown(view, 0, 0);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down always restarts from page 1, using search or the normal list depending on
		// isSearch.
		isFreshing = true;
		page = 1;
		if (isSearch) {// 搜索
			httpPost(SEARCHLIST, getString(R.string.refresh));
		} else {// 列表
			httpPost(GETLIST, getString(R.string.refresh));
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		// The page number goes up before the request is sent; onError steps it back if the load
		// fails.
		page++;
		if (isSearch) {// 搜索
			httpPost(SEARCHLIST, getString(R.string.refresh));
		} else {// 列表
			httpPost(GETLIST, getString(R.string.refresh));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from UpLoadProblemActivity (10001) reloads the list. Login returns
		// (LOGINRESULTUSER) are ignored here.
		if (requestCode == 10001) {
			page = 1;
			httpPost(GETLIST, getString(R.string.refresh));
		}
	}

	/**
	 * Scrolls smoothly on API level 8 and above, and jumps straight to the position below that.
	 */
	private void setListViewPos(int pos) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			listView.smoothScrollToPosition(pos);
		} else {
			listView.setSelection(pos);
		}
	}

}
