/*
 * Loads the signed-in user's contacts with a getContacts request, sorts them by the first pinyin
 * letter of each name, and shows them in a swipe-to-delete list with a letter side bar for
 * jumping. httpPost serves both the load (tag 1) and the delete (tag 2). Each successful load
 * rebuilds SourceDateList, the adapter and the side bar listener in setContacts. The search popup
 * stores searchKey and reloads, so filtering happens on the device as the list is rebuilt. A swipe
 * records itemPosition and asks for confirmation, and a successful delete removes that index from
 * SourceDateList.
 */
package com.dravodex.bang.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.common.cusview.DishesCarPopupWindow;
import com.dravodex.bang.common.cusview.SlideCutListView;
import com.dravodex.bang.common.cusview.sortlistview.CharacterParser;
import com.dravodex.bang.common.cusview.sortlistview.PinyinComparator;
import com.dravodex.bang.common.cusview.sortlistview.SideBar;
import com.dravodex.bang.common.cusview.sortlistview.SortAndIconAdapter;
import com.dravodex.bang.common.cusview.sortlistview.SortModel;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtils;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示联系人列表
 */
public class MessagePersonListActivity extends BaseActivity implements SlideCutListView.RemoveListener {
	
	private SlideCutListView sortListView;
	private SortAndIconAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Contacts in the sorted order given to the adapter; positions from clicks and swipes index
	 * into it directly.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private LinearLayout lySearch;
	/**
	 * Substring filter applied in filledData; null until the first search, which means no
	 * filtering.
	 */
	private CharSequence searchKey;
	private RelativeLayout lyTitle;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_message_person_list);
	}
	@Override
	public void initTitle() {
		lyTitle= (RelativeLayout) findViewById(R.id.ly_title);
		TextView tvCancel= (TextView) findViewById(R.id.tv_cancel);
		TextView tvTitleName= (TextView) findViewById(R.id.tv_title_name);
		tvCancel.setVisibility(View.VISIBLE);
		tvTitleName.setVisibility(View.VISIBLE);
		tvTitleName.setText("联系人");
	}
	@Override
	public void initView() {
		lySearch= (LinearLayout) findViewById(R.id.ly_index_search);
		sortListView = (SlideCutListView) findViewById(R.id.country_lvcountry);
		// The first load starts as soon as the views are found, and the list has no adapter until
		// the answer arrives.
		httpPost(1, getString(R.string.loading));
	}
	private void setContacts(JSONArray jsonArray) throws JSONException {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Runs on every successful load, so a search reload replaces the adapter and registers the
		// side bar listener again.
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A -1 from the adapter leaves the list where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		SourceDateList = filledData(jsonArray);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAndIconAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
	}
	@Override
	public void setListen() {
		lySearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 openSearch(lyTitle);
			}
		});
		sortListView.setRemoveListener(this);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The userId taken from SourceDateList is the contact's HailFellowId, used as the
				// chat target.
				String userId = SourceDateList.get(position).getId();
				Intent intent = BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(userId);
				startActivity(intent);
			}
		});
	}
	/**
	 * Index chosen by the last swipe, read by the delete request and again when its success
	 * removes the row; a later swipe before the answer arrives replaces it.
	 */
	private int itemPosition;
	@Override
	public void httpPost(final int tag,String msg) {
		try {
			JSONObject parms=new JSONObject();
			if (tag==1) {
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "getContacts");
				// userid is the value stored under "mid" in SPUtil, or an empty string when none
				// is stored.
				parms.put("userid", SPUtil.get(this, "mid", ""));
			}else if (tag==2) {
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "delContact");
				parms.put("cid",SourceDateList.get(itemPosition).getId());
			}
			OkHttpHelper.getInstance().post(this, parms,
					new HUDCallBack<JSONObject>(this,tag,msg) {
				@Override
				public void onFailure(Call call, IOException e) {
					
				}
				@Override
				public void onSuccess(Response response,
						JSONObject jsonObject,int tag) {
					if (tag==1) {
						try {
							// A missing data array is only logged and leaves the previous list on
							// screen.
							setContacts(jsonObject.getJSONArray("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						try {
							// Deletion counts as done only for non-empty data; the row is then
							// removed locally rather than by reloading the list.
							if (BasicTool.isNotEmpty(jsonObject.getString("data"))) {
								T.showShort(MessagePersonListActivity.this, "删除成功!");
								SourceDateList.remove(itemPosition);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							T.showShort(MessagePersonListActivity.this, "删除失败!");
						}
					}
				}
				@Override
				public void onError(Response response, int responseCode,
						Exception e) {
					
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private List<SortModel> filledData(JSONArray dataObs) throws JSONException {
		List<SortModel> mSortList = new ArrayList<>();
		for (int i = 0; i < dataObs.length(); i++) {
			JSONObject jb=dataObs.getJSONObject(i);
			// With searchKey set, rows whose HailFellowName does not contain it are skipped before
			// any model is built; for example, the key "Li" keeps "Li Lei" and drops "Wang Fang".
			if (searchKey != null && !jb.getString("HailFellowName").contains(searchKey)) {
				continue;
			}
			SortModel sortModel = new SortModel();
			sortModel.setName(jb.getString("HailFellowName"));
			sortModel.setIconUrl(BasicTool.getImageUrl(this,jb.getString("HailFellowUrl")));
			sortModel.setId(jb.getString("HailFellowId"));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(jb.getString("HailFellowName"));
			// Takes the first character of the pinyin spelling and upper-cases it.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void openSearch(View view) {
		View popView = LayoutInflater.from(this).inflate(R.layout.search_layout, null, false);
		EditText edtSearch = (EditText) popView.findViewById(R.id.edt_search_ling);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search text stays in searchKey for later loads too, so filtering lasts
					// until another search replaces it.
					searchKey = v.getText();
					httpPost(1, getString(R.string.loading));
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		final DishesCarPopupWindow menuWindow = new DishesCarPopupWindow(this, popView, R.style.ActionPopFarm);
		// The popup drops straight below the title bar, with a zero offset.
		menuWindow.showAsDropDown(view, 0, DensityUtils.dp2px(this, 0));
	}

	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		// Stored before the dialog so that the delete request, sent later from the positive
		// button, knows which contact to remove; cancelling leaves the list unchanged.
		itemPosition=position;
		new AlertDialog(this).builder()
				.setTitle("温馨提示")
				.setMsg("是否删除此联系人?")
				.setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
					@Override
					public void onClick(View v, Dialog mDialog) {
						httpPost(2, getString(R.string.delete_tip));
						mDialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.user_cancel), null)
				.show();
	}
	
}
