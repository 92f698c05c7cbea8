/*
 * Drives the password recovery screen: it checks that a phone number has an account, sends it an
 * SMS code, verifies the code the user enters, and then opens PassWordResetActivity. Clicks in
 * onClick check the input and call httpPost with a tag. The HUDCallBack carries that tag back as
 * flag, and onSuccess uses it to pick the next step. The existence check chains straight into the
 * send-code request. The userPhone and userId fields carry values between these asynchronous
 * steps.
 */
package com.dravodex.bang.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.activity.user.CountryCodeActivity;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.TimeCount;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvChooseCountryCode,tvCountryCode, tvGetCode, tvRegister;
	private EditText edtPhone, edtCode;
	/**
	 * userPhone is read from the input at each click, and httpPost reuses it. userId stays null
	 * until an existuser response's data field fills it in.
	 */
	private String userPhone, userCode,userId;
	/**
	 * These tags pick both the request body in httpPost and the response branch in onSuccess, so
	 * each value must stay distinct.
	 */
	private final int GETPHONECODE = 1, VERIFYPHONECODE = 2, ISPHONE = 3;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_find_pass_word);
	}

	@Override
	public void initTitle() {
	}

	@Override
	public void initView() {
		tvChooseCountryCode = (TextView) findViewById(R.id.tv_choose_country_code);
		tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
		edtPhone = (EditText) findViewById(R.id.edt_register_phone);
		edtCode = (EditText) findViewById(R.id.edt_phone_code);
		tvGetCode = (TextView) findViewById(R.id.tv_get_phone_code);
		tvRegister = (TextView) findViewById(R.id.tv_user_register);
		// Defaults to China and +86 until onActivityResult replaces both labels with the chosen
		// country.
		tvChooseCountryCode.setText("国家/地区" + "   "+"中国");
		tvCountryCode.setText("+86");
	}

	@Override
	public void setListen() {
		tvChooseCountryCode.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		tvRegister.setOnClickListener(this);

	}

	@Override
	public void httpPost(int tag, String msg) {
		// parms is built only for the three known tags; the request is posted after the branch
		// whichever tag was passed.
		JSONObject parms = null;
		try {
			if (tag == GETPHONECODE) {
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "sendcode");
				parms.put("Phone", userPhone.trim());
				// The area code is read from the label at send time, so a country picked earlier
				// is used here.
				parms.put("AreaCode", String.valueOf(tvCountryCode.getText()).trim());
			} else if (tag == VERIFYPHONECODE) {
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "verifycode");
				// Key names are sent exactly as written: sendcode uses capitalised Phone and
				// AreaCode, while verifycode uses lowercase phone and code.
				parms.put("phone", userPhone.trim());
				parms.put("code", userCode.trim());
			} else if (tag == ISPHONE) {
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "existuser");
				parms.put("username", userPhone.trim());
			}
			OkHttpHelper.getInstance().post(this, parms,
					new HUDCallBack<JSONObject>(this, tag, msg) {

						@Override
						public void onSuccess(Response response, JSONObject jsonObject,
								int flag) {
							if (flag == GETPHONECODE) {
								try {
									// getString throws JSONException when the key is absent. A "0"
									// code means failure, while a reply with no code field lands
									// in the catch, which acts as the success path. Any other code
									// value does nothing.
									if (jsonObject.getString("code").equals("0")) {
										T.showShort(FindPassWordActivity.this,
												"短信验证码发送失败!");
									}
								} catch (JSONException e) {
									// Starts a countdown of 60000 and 1000 on the get-code button
									// and makes the button unclickable, so a second code cannot be
									// requested while it runs.
									TimeCount time = new TimeCount(
											FindPassWordActivity.this, 60000, 1000, tvGetCode);
									time.start();
									tvGetCode.setClickable(false);
									T.showShort(FindPassWordActivity.this,
											"短信验证码发送成功!");
								}
							} else {
								if (flag == VERIFYPHONECODE) {
									try {
										if (jsonObject.getString("code").equals("0")) {
											T.showShort(FindPassWordActivity.this,
													"验证码错误,请重新输入!");
										}
									} catch (JSONException e) {
										Intent intent = new Intent(FindPassWordActivity.this,
												PassWordResetActivity.class);
										// The phone and the userId saved from the existence check
										// become extras that PassWordResetActivity reads back.
										intent.putExtra("Phone",userPhone);
										intent.putExtra("Id",userId);
										startActivity(intent);
										finish();
									}
								} else {
									try {
										if (flag == ISPHONE) {
											if (jsonObject.getString("code").equals("0")) {
												T.showShort(
														FindPassWordActivity.this,
														"该手机号码或邮箱不存在!");
											}
										}
									} catch (JSONException e) {
										try {
											// The existence check passed, so the account id in
											// data is saved for the reset screen before the code
											// is sent. If data is missing, only a stack trace is
											// printed and no code is sent.
											userId =  jsonObject.getString("data");
											httpPost(GETPHONECODE,getString(R.string.getting_tip));
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										
									}

								}

							}
						}

						// Network failures and error responses are ignored here, so no message is
						// shown for them.
						@Override
						public void onFailure(Call call, IOException e) {

						}

						@Override
						public void onError(Response response, int code, Exception e) {

						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tvChooseCountryCode.getId()) {
			Intent intent = new Intent(FindPassWordActivity.this,
					CountryCodeActivity.class);
			startActivityForResult(intent, UserCode.RETURNCOUNTYREQ);
		} else if (v.getId() == tvGetCode.getId()) {
			// The phone is checked for emptiness first, then its format; only then does the chain
			// start with the existence check, not by sending a code.
			userPhone = String.valueOf(edtPhone.getText());
			if (!BasicTool.isNotEmpty(userPhone)) {
				T.showShort(FindPassWordActivity.this, "手机号码为空!");
			} else if (!BasicTool.isCellphone(String
					.valueOf(edtPhone.getText()))) {
				T.showShort(FindPassWordActivity.this, "手机号码格式错误!");
			} else {
				httpPost(ISPHONE, getString(R.string.getting_tip));
			}

		} else if (v.getId() == tvRegister.getId()) {
			userPhone = String.valueOf(edtPhone.getText());
			userCode = String.valueOf(edtCode.getText());
			if (!BasicTool.isNotEmpty(userPhone)) {
				T.showShort(FindPassWordActivity.this, "手机号码为空!");
			} else if (!BasicTool.isCellphone(userPhone.trim())) {
				T.showShort(FindPassWordActivity.this, "手机号码格式错误!");
			} else if (!BasicTool.isNotEmpty(userCode.trim())) {
				T.showShort(FindPassWordActivity.this, "手机验证码为空!");
			} else {
				httpPost(VERIFYPHONECODE, getString(R.string.is_sure_tip));
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The labels change only for the country request with the expected result code and
		// non-null data. The code extra is what later goes out as AreaCode.
		if (requestCode == UserCode.RETURNCOUNTYREQ && data != null && resultCode == UserCode.RETURNCOUNTYRES) {
			tvChooseCountryCode.setText("国家/地区" + "   "
					+ data.getStringExtra("name"));
			tvCountryCode.setText(data.getStringExtra("code"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
