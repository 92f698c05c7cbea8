/*
 * Shows one group-buy team order. The intent supplies status codes and a JSON order summary, which
 * set the header and bottom buttons at once. A getTeamDetail request then fills the member list,
 * countdown, prices and share data. Each bottom button's action is a string tag written by
 * dealClickShow and read by listeners attached in setTeamDetail, so the tags can change later
 * without re-registering listeners. A refund goes through the same httpPost entry with a different
 * tag, and the left button dials the guide's number from the detail reply.
 */
package com.dravodex.bang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.adapter.CommAdapter;
import com.dravodex.bang.adapter.holder.CommViewHolder;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.bean.ShareModel;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.CountdownView;
import com.dravodex.bang.common.cusview.MyListView;
import com.dravodex.bang.common.cusview.RoundImageView;
import com.dravodex.bang.common.dialog.AlertDialog;
import com.dravodex.bang.common.dialog.ShareDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenTeamSucceedActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request tag for the team detail. httpPost picks the request body by tag, and the HUDCallBack
	 * hands the same tag back to onSuccess to route the reply.
	 */
	private final int GETEAMTORDERINFO = 1;
	/**
	 * Request tag for the refund; sent only from the confirm dialog behind the "toReturn" status
	 * button.
	 */
	private final int RETURNMONEY = 2;
	private TextView tvOpenSuccess;
	private TextView tvOpenSuccessStr;
	private ImageView ivAddTeamResult;
	private TextView tvAddTeamStr;
	private MyListView myListPerson;
	private TextView tvOldPrice;
	private TextView tvOpenTeam;
	private LinearLayout lyOpenTeam;
	private RoundImageView ivImag;

	private TextView tvTitle;
	private TextView tvOrderTitle;
	private TextView tvPrice;
	private TextView tvPersonNum;

	private TextView tvButtomLeft;
	private TextView tvButtomRight;
	private TextView tvButtomStatue;
	private CountdownView cdViewTime;

	private LinearLayout lyOpenTime;
	private View viewLine;
	private CommAdapter adapter;
	/**
	 * Guide's number taken from the detail reply and dialed by the left bottom button in onClick.
	 */
	private String phoneNumber;
	/**
	 * Order summary passed in by the caller as a JSON string. Its ImgUrl, Title, Price, oldPrice
	 * and sendId feed the display, the refund amount, payment, line detail and sharing.
	 */
	private JSONObject jsonTo;
	private ImageView ivShare;
	/**
	 * IsLeader is compared with "1"; Status, SuccessType and OrderStatus are kept as strings and
	 * parsed as ints in dealClickShow each time it runs.
	 */
	private String IsLeader;
	private String SuccessType;
	private String Status;
	private String OrderStatus;
	/**
	 * Team size bounds from the reply's Setting object, kept as strings and shown as "low-up".
	 */
	private String lowNumber;
	private String uppNumber;
	private String shareUrl="";
	private String orderId="";
	private String TeamOrderId="";
	/**
	 * Filled in setTeamDetail; shareToMedia reads its title, URL, text and image.
	 */
	private ShareModel shareModel;
	/**
	 * Member rows from the last detail reply; the item click listener maps a list position to its
	 * MemberId through this field.
	 */
	private List<Map<String,Object>> list;

	@Override public void setContent()
	{
		setContentView(R.layout.activity_open_team_succeed);
		// Status extras must hold integer strings, because initView passes them straight to
		// dealClickShow.
		TeamOrderId = getIntent().getStringExtra("TeamOrderId");
		orderId = getIntent().getStringExtra("orderId");
		IsLeader = getIntent().getStringExtra("IsLeader");
		OrderStatus = getIntent().getStringExtra("OrderStatus");
		Status = getIntent().getStringExtra("Status");
		SuccessType = getIntent().getStringExtra("SuccessType");

		try
		{
			// A parse failure is only printed, leaving jsonTo null for the later reads of its
			// fields.
			jsonTo = new JSONObject(getIntent().getStringExtra("jsonTo"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override public void initTitle()
	{
		TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvTitle = (TextView) findViewById(R.id.tv_title_name);
		ivShare = (ImageView) findViewById(R.id.iv_share);
		tvTitle.setText("团购详情");
		tvCancel.setText("返回");
	}

	@Override public void initView()
	{
		shareModel = new ShareModel();
		tvOpenSuccess = (TextView) findViewById(R.id.tv_open_team_success);
		tvOpenSuccessStr = (TextView) findViewById(R.id.tv_open_team_success_str);
		ivAddTeamResult = (ImageView) findViewById(R.id.iv_add_team_result);
		lyOpenTime = (LinearLayout) findViewById(R.id.ly_open_team_success_time);
		cdViewTime = (CountdownView) findViewById(R.id.down_time_show);
		tvAddTeamStr = (TextView) findViewById(R.id.tv_add_team_success_str);
		myListPerson = (MyListView) findViewById(R.id.my_list_add_person);
		viewLine = findViewById(R.id.view_open_team_success_line);
		lyOpenTeam = (LinearLayout) findViewById(R.id.ly_open_team_success);
		tvOpenTeam = (TextView) findViewById(R.id.tv_open_team_have_person);
		tvButtomLeft = (TextView) findViewById(R.id.tv_bottom_left);
		tvButtomRight = (TextView) findViewById(R.id.tv_bottom_right);
		tvButtomStatue = (TextView) findViewById(R.id.tv_my_order_statue);
		ivImag = (RoundImageView) findViewById(R.id.round_iv_line);
		tvOrderTitle = (TextView) findViewById(R.id.tv_order_title);
		tvPrice = (TextView) findViewById(R.id.tv_pay_team_price);
		tvPersonNum = (TextView) findViewById(R.id.tv_pay_team_person);
		tvOldPrice = (TextView) findViewById(R.id.tv_pay_team_price_old);
		// Buttons are labelled from the intent values before any network reply. addTeamSuccess and
		// noTimeOrder use ivShare, which initTitle binds, so initTitle must run first when
		// SuccessType is 1 or -1.
		dealClickShow(IsLeader,tvButtomStatue,tvButtomRight,Status,SuccessType,OrderStatus);
		// The detail reply arrives in onSuccess and goes to setTeamDetail.
		httpPost(GETEAMTORDERINFO, getString(R.string.loading));
	}
	private void setAddTeamPersonList(JSONArray data) throws JSONException
	{
		// An empty member array only hides the list; the list field and adapter are still set up
		// below.
		if (data.length() <= 0)
		{
			myListPerson.setVisibility(View.GONE);
		}

		list = BasicTool.jsonArrToList(data);
		// The adapter is built and attached once; later calls only notify it of a change.
		if (adapter == null)
		{
			adapter = new CommAdapter<String>(this, list, R.layout.item_open_team_person)
			{
				@Override
				public void convert(CommViewHolder holder, Map<String,Object> item)
				{
					CircularImageView cvIcon = holder.getView(R.id.cv_add_team_person_icon);
					TextView tvName = holder.getView(R.id.tv_add_team_person_name);
					TextView tvTime = holder.getView(R.id.tv_add_team_person_time);
					String photo = BasicTool.getImageUrl(OpenTeamSucceedActivity.this, item.get("Photo")+"");
					BaseApplication.imageLoader.displayImage(photo, cvIcon,
							BaseApplication.overOptions);
					String isLeader = item.get("isLeader") + "";
					// Members flagged "1" get the leader prefix and an open-team suffix on their
					// time; all others get the member prefix and join suffix.
					if ("1".equals(isLeader))
					{
						tvName.setText("团长  " + item.get("UserName"));
						tvTime.setText(BasicTool.dealDateTime(OpenTeamSucceedActivity.this,
								item.get("AddTime") + " 开团"));
					}
					else
					{
						tvName.setText("团员  " + item.get("UserName"));
						tvTime.setText(BasicTool.dealDateTime(OpenTeamSucceedActivity.this,
								item.get("AddTime") + " 参团"));
					}
				}
			};
			myListPerson.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the header and bottom-button texts from the three status codes, and stores each
	 * button's action in its tag. The click listeners attached in setTeamDetail(JSONObject) act on
	 * those tags. Each status string must parse as an int, otherwise Integer.valueOf throws
	 * NumberFormatException.
	 */
	private void dealClickShow(String isLeader,TextView tvStatue,TextView tvClick,String statueStr,String successTypeStr,String orderStatusStr){
		int statue = Integer.valueOf(statueStr);
		int successType = Integer.valueOf(successTypeStr);
		int orderStatus = Integer.valueOf(orderStatusStr);

		if("1".equals(isLeader)) {
			//团长
			if (statue == 0&&successType==0) {
				tvOpenSuccess.setText("未付款");
				tvOpenSuccessStr.setText("快去付款,组建自己的团吧!");
				tvStatue.setText("还未开团");
				tvClick.setText("去支付");
				tvClick.setTag("toPay");
				tvStatue.setTag("");
			} else if (statue == 1) {
				tvOpenSuccess.setText("开团成功");
				tvOpenSuccessStr.setText("已付款,快去邀请自己小伙伴参团吧!");
				tvStatue.setText("申请退款");
				tvClick.setText("邀请好友参团");
				tvClick.setTag("toShare");
				tvStatue.setTag("toReturn");
			}
			// These checks run after the statue checks and overwrite them, clearing both tags so
			// neither button acts. For example, statue 1 with orderStatus 11 ends as "已离开团队",
			// "开团失败" and "退款中", not the refund offer.
			if (orderStatus == 5) {
				tvOpenSuccess.setText("已离开团队");
				tvOpenSuccessStr.setText("快去重新开团或参团吧!");
				tvStatue.setText("开团失败");
				tvClick.setText("退款失败");
				tvClick.setTag("");
				tvStatue.setTag("");
			} else if (orderStatus == 11) {
				tvOpenSuccess.setText("已离开团队");
				tvOpenSuccessStr.setText("快去重新开团或参团吧!");
				tvStatue.setText("开团失败");
				tvClick.setText("退款中");
				tvClick.setTag("");
				tvStatue.setTag("");
			} else if (orderStatus == 16) {
				tvOpenSuccess.setText("已离开团队");
				tvOpenSuccessStr.setText("快去重新开团或参团吧!");
				tvStatue.setText("开团失败");
				tvClick.setText("退款中");
				tvClick.setTag("");
				tvStatue.setTag("");
			}
			// Checked last, so successType -1 or 1 wins over both earlier groups and also draws
			// the result image and share icon.
			if (successType == -1) {
				tvOpenSuccess.setText("组团失败");
				tvStatue.setText("组团失败");
				tvClick.setText("重新开团");
				tvClick.setTag("toComment");
				tvStatue.setTag("");
				noTimeOrder();
			} else if (successType == 1) {
				tvOpenSuccess.setText("组团成功");
				tvStatue.setText("组团成功");
				tvClick.setText("再去开团");
				tvClick.setTag("toComment");
				tvStatue.setTag("");
				addTeamSuccess();
			}
		}else{
			//团员
			if (statue == 0) {
				tvOpenSuccess.setText("未付款");
				tvOpenSuccessStr.setText("快去付款,参加小伙伴的团吧!");
				tvStatue.setText("未参团");
				tvClick.setText("去付款");
				tvStatue.setTag("");
				tvClick.setTag("toPay");
			} else if (statue == 1) {
				tvOpenSuccess.setText("参团成功");
				tvOpenSuccessStr.setText("已付款,快去邀请自己小伙伴参团吧!");
				tvStatue.setText("申请退款");
				tvClick.setText("邀请好友参团");
				tvClick.setTag("toShare");
				tvStatue.setTag("toReturn");
			}
			if (orderStatus == 5) {
				tvOpenSuccess.setText("已离开团队");
				tvOpenSuccessStr.setText("快去重新开团或参团吧!");
				tvStatue.setText("参团失败");
				tvClick.setText("退款失败");
				tvClick.setTag("");
				tvStatue.setTag("");
			} else if (orderStatus == 11) {
				tvOpenSuccess.setText("已离开团队");
				tvOpenSuccessStr.setText("快去重新开团或参团吧!");
				tvStatue.setText("参团失败");
				tvClick.setText("退款中");
				tvClick.setTag("");
				tvStatue.setTag("");
			} else if (orderStatus == 16) {
				tvOpenSuccess.setText("已离开团队");
				tvOpenSuccessStr.setText("快去重新开团或参团吧!");
				tvStatue.setText("参团失败");
				tvClick.setText("退款中");
				tvClick.setTag("");
				tvStatue.setTag("");
			}
			if (successType == -1) {
				tvOpenSuccess.setText("组团失败");
				tvStatue.setText("组团失败");
				tvClick.setText("重新开团");
				tvClick.setTag("toComment");
				tvStatue.setTag("");
				noTimeOrder();
			} else if (successType == 1) {
				tvOpenSuccess.setText("组团成功");
				tvStatue.setText("组团成功");
				tvClick.setText("再去开团");
				tvClick.setTag("toComment");
				tvStatue.setTag("");
				addTeamSuccess();
			}
		}
	}
	/**
	 * Shows the success image and text and the share icon.
	 */
	private void addTeamSuccess()
	{
		ivShare.setVisibility(View.VISIBLE);
		tvOpenSuccess.setText("组团成功");
		tvOpenSuccessStr.setText("我们会全程为您服务！");
		tvAddTeamStr.setText("让我们享受一个愉悦的旅程吧！");
		tvAddTeamStr.setVisibility(View.VISIBLE);
		ivAddTeamResult.setVisibility(View.VISIBLE);

		ivAddTeamResult.setImageResource(R.mipmap.zutuanchegngong);
	}

	/**
	 * Shows the failure image and text and the share icon.
	 */
	private void noTimeOrder()
	{
		ivShare.setVisibility(View.VISIBLE);
		tvOpenSuccess.setText("组团失败");
		tvOpenSuccessStr.setText("拼团人数未达到要求！");
		tvAddTeamStr.setText("由于人数未达到要求,组团失败！");
		tvAddTeamStr.setVisibility(View.VISIBLE);
		ivAddTeamResult.setVisibility(View.VISIBLE);
		ivAddTeamResult.setImageResource(R.mipmap.zutuanshibai);
	}

	/**
	 * Used while time remains: shows the countdown row, divider and open-team count, and hides the
	 * result image and share icon.
	 */
	private void enoughTimeOrder()
	{
		ivShare.setVisibility(View.GONE);
		lyOpenTime.setVisibility(View.VISIBLE);
		viewLine.setVisibility(View.VISIBLE);
		lyOpenTeam.setVisibility(View.VISIBLE);
		ivAddTeamResult.setVisibility(View.GONE);
		tvOpenTeam.setVisibility(View.VISIBLE);
	}

	@Override public void setListen()
	{
		tvButtomLeft.setOnClickListener(this);
		// Opens the tapped member's user center, reading MemberId from the list field at that
		// position.
		myListPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OpenTeamSucceedActivity.this, UserCenterActivity.class);
				intent.putExtra("userId", list.get(position).get("MemberId")+"");
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the body for the given tag and posts it. Both replies come back through the single
	 * onSuccess below.
	 */
	@Override public void httpPost(int tag, String msg)
	{
		JSONObject parms = null;
		try
		{
			if (tag == GETEAMTORDERINFO)
			{
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "getTeamDetail");
				parms.put("orderid", TeamOrderId);
			}else if (tag==RETURNMONEY){
				parms=new JSONObject();
				parms.put("apikey",BasicTool.getApikey());
				parms.put("action","refundOrder");
				parms.put("orderid",orderId);
				// The refund asks for the whole Price from jsonTo, with empty reason and
				// instructions and the user id saved under "mid" ("" if none).
				parms.put("type","2");
				parms.put("userid",SPUtil.get(this,"mid",""));
				parms.put("remoney", jsonTo.getString("Price"));
				parms.put("reason", "");
				parms.put("instructions", "");
			}
			OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg)
			{
				@Override public void onSuccess(Response response, JSONObject jsonObject, int tag)
				{
					// Every tag other than GETEAMTORDERINFO is handled as the refund reply.
					if (tag==GETEAMTORDERINFO)
						try
						{
							OpenTeamSucceedActivity.this.setTeamDetail(jsonObject);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					else{
						try
						{
							// A non-empty data field counts as accepted and closes the screen. A
							// missing field throws and shows the failure toast. An empty one shows
							// nothing and keeps the screen open.
							if(BasicTool.isNotEmpty(jsonObject.getString("data"))){
								T.showShort(OpenTeamSucceedActivity.this,"申请退款成功,等待同意!");
								OpenTeamSucceedActivity.this.finish();
							}
						}catch (JSONException e){
							T.showShort(OpenTeamSucceedActivity.this,"申请退款失败,请稍候再试!");
						}
					}
				}

				// Error and failure callbacks add nothing here.
				@Override public void onError(Response response, int statusCode, Exception e)
				{

				}

				@Override public void onFailure(Call request, IOException e)
				{

				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void setTeamDetail(JSONObject jsonObject) throws JSONException
	{
		// Any missing key makes these getters throw, which aborts the rest of the setup and is
		// caught in onSuccess.
		phoneNumber = jsonObject.getString("GuiderPhone");
		JSONObject Order = jsonObject.getJSONObject("Order");
		JSONObject Setting = jsonObject.getJSONObject("Setting");
		JSONArray memberList = jsonObject.getJSONArray("MemberList");
		// The countdown and member list come first. The buttons only get their click listeners at
		// the end, so neither bottom-right nor status button reacts until a detail reply has been
		// applied.
		setTimeShow(jsonObject, Order);
		setAddTeamPersonList(memberList);
		String url = BasicTool.getImageUrl(this, jsonTo.getString("ImgUrl"));
		BaseApplication.imageLoader.displayImage(url, ivImag, BaseApplication.smallPhoto);
		tvOrderTitle.setText(jsonTo.getString("Title"));
		tvPrice.setText(getString(R.string.yuan) + jsonTo.getString("Price"));
		lowNumber = Setting.getString("LowNumber");
		uppNumber = Setting.getString("UppNumber");
		// The share link is built from the order's TeamCode, so each team has its own shared page.
		shareUrl = "http://www.travel-share.example/teamresult_" + Order.getString("TeamCode") + ".html ";
		shareModel.setUrlImage(BasicTool.getImageUrl(this,jsonTo.getString("ImgUrl")));
		shareModel.setUrl(shareUrl);
		shareModel.setMsg("游伴");
		shareModel.setTitle(jsonTo.getString("Title"));
		tvPersonNum.setText(lowNumber + "-" + uppNumber + "人团");
		// The original price is drawn struck through.
		tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvOldPrice.setText(getString(R.string.yuan) + jsonTo.getString("oldPrice"));
		int length = memberList.length();
		// Remaining places to reach the minimum, then the maximum. The subtraction runs before the
		// concatenation, so LowNumber "5" with 2 members and UppNumber "10" gives "3-10". A
		// non-numeric LowNumber throws NumberFormatException.
		tvOpenTeam.setText(Integer.valueOf(lowNumber)-length + "-" + uppNumber);
		// Reads the tag at click time, so the deadline dialog's later call to dealClickShow
		// changes what this button does. Only "toReturn" acts.
		tvButtomStatue.setOnClickListener(new View.OnClickListener() {
								   @Override
								   public void onClick(View v)
								   {
									   Object tag = v.getTag();
									   if ("toReturn".equals(tag))
									   {
										   new AlertDialog(OpenTeamSucceedActivity.this).builder().setTitle("温馨提示")
												   .setMsg("是否申请退款?")
												   .setPositiveButton(getString(R.string.user_sure),
														   new AlertDialog.OnClickListenerAlertDialog() {
															   @Override
															   public void onClick(View v, Dialog dialog) {
																   // The refund is posted only after the user confirms,
																   // and the dialog is then closed.
																   httpPost(RETURNMONEY,getString(R.string.submit_tip));
																   dialog.dismiss();
															   }
														   }).setNegativeButton(getString(R.string.user_cancel), null)
												   .show();
									   }
								   }
							   });

		// Dispatches on the tag dealClickShow set: "toPay" opens payment for TeamOrderId,
		// "toShare" opens the share dialog, and "toComment" reopens the line detail for the
		// product. An empty tag does nothing.
		tvButtomRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				try {
					if ("toPay".equals(tag)) {
						Intent intent = new Intent(OpenTeamSucceedActivity.this, OrderPayActivity.class);
						intent.putExtra("orderId", TeamOrderId);
						intent.putExtra("orderType", "2");
						intent.putExtra("sendId", jsonTo.getString("sendId"));
						intent.putExtra("jsonTo",jsonTo.toString());
						startActivity(intent);
					} else if ("toShare".equals(tag)) {
						openShareDialog();
					} else if ("toComment".equals(tag)) {
						Intent intent = new Intent(OpenTeamSucceedActivity.this, LineDetailActivity.class);
						// Setting from this reply is captured by the listener, so the product id
						// comes from the latest detail that set this listener.
						intent.putExtra("id", Setting.getString("ProductId"));
						intent.putExtra("title", jsonTo.getString("Title"));
						intent.putExtra("sendId", jsonTo.getString("sendId"));
						intent.putExtra("imgUrl", jsonTo.getString("ImgUrl"));
						intent.putExtra("from", UserCode.LINEOFFECDETAIL);
						startActivity(intent);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setTimeShow(JSONObject jsonObject, JSONObject order)
	{
		try
		{
			// Both dates are converted by dealDateCompare to strings that are parsed as long. A
			// non-numeric result throws NumberFormatException, which this catch does not handle.
			String SystemDate = BasicTool.dealDateCompare(this, jsonObject.getString("SystemDate"));
			String EndDate = BasicTool.dealDateCompare(this, order.getString("EndTime"));
			long currentTime = Long.parseLong(SystemDate);
			long toTime = Long.parseLong(EndDate);
			long time = toTime - currentTime ;
			// Zero or negative means the deadline has passed. The countdown is set to zero, and,
			// unless the team has already succeeded, a dialog that cannot be cancelled redraws the
			// buttons as a failed team (SuccessType "-1") once it is confirmed.
			if (time <= 0 && "1".equals(SuccessType))
			{
				cdViewTime.start(0);
			}
			else if (time <= 0)
			{
				cdViewTime.start(0);
				new AlertDialog(this).builder().setTitle("温馨提示").setMsg("组团时间已超过规定期限,组团失败!")
						.setPositiveButton(getString(R.string.user_sure), new AlertDialog.OnClickListenerAlertDialog() {
							@Override public void onClick(View v, Dialog dialog)
							{
								dialog.dismiss();
								dealClickShow(IsLeader,tvButtomStatue,tvButtomRight,Status,"-1",OrderStatus);
							}
						}).setCancelable(false).show();
			}else{
				// The remaining difference is multiplied by 1000 before it starts the countdown; a
				// difference of 3600 starts it at 3600000.
				cdViewTime.start(time*1000);
				enoughTimeOrder();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override public void onClick(View v)
	{
		if (v.getId() == tvButtomLeft.getId())
		{
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));

			// The dial intent is started only if some app can handle it, which avoids
			// ActivityNotFoundException on devices without a dialer.
			if (intent.resolveActivity(getPackageManager()) != null)
			{
				startActivity(intent);
			}
		}
	}

	private void openShareDialog()
	{
		new ShareDialog(this, new ShareDialog.onClickback()
		{
			@Override public void onShare(int id)
			{
				// Dialog ids 1 to 5 map to WeChat, WeChat Moments, QQ, QZone and Sina Weibo; any
				// other id does nothing.
				switch (id)
				{
				case 1:
					shareToMedia(SHARE_MEDIA.WEIXIN);
					break;
				case 2:
					shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case 3:
					// QQ alone is checked for an installed client first; without one a toast
					// replaces the share.
					if (!isQQClientAvailable(OpenTeamSucceedActivity.this)){
						T.showShort(OpenTeamSucceedActivity.this,"您还没有安装QQ客户端哦~");
					}else{
						shareToMedia(SHARE_MEDIA.QQ);
					}
					break;
				case 4:
					shareToMedia(SHARE_MEDIA.QZONE);
					break;
				case 5:
					shareToMedia(SHARE_MEDIA.SINA);
					break;
				}
			}
		}).show();
	}

	private void shareToMedia(SHARE_MEDIA type)
	{
		// Shares through the share SDK with shareModel's title, link, text and image. This is
		// reached only through "toShare", whose listener is attached after setTeamDetail has
		// filled shareModel.
		new ShareAction(this).setPlatform(type).withTitle(shareModel.getTitle()).withTargetUrl(shareModel.getUrl())
				.withText(shareModel.getMsg())
				.withMedia(new UMImage(this, shareModel.getUrlImage()))
				.setCallback(new UMShareListener()
				{
					@Override public void onResult(SHARE_MEDIA platform)
					{
						Log.d("plat", "platform" + platform);
						Toast.makeText(OpenTeamSucceedActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
					}

					// Share errors are only logged, and only when a throwable is given; cancel
					// does nothing.
					@Override public void onError(SHARE_MEDIA platform, Throwable t)
					{
						if (t != null)
						{
							Log.d("throw", "throw:" + t.getMessage());
						}
					}

					@Override public void onCancel(SHARE_MEDIA platform)
					{
					}
				}).share();
	}
}
