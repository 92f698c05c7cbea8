/*
 * Walks the user through replacing the bound phone number in two stages kept in step. First an SMS
 * code sent to the stored number (SPUtil "userPhone") is verified. Then the layout swaps to the
 * new-number panel, where the number is checked as unbound (existuser), a code is sent and
 * verified, and setuser saves it. Every request goes through httpPost, which builds the JSON body
 * for its tag; onSuccess dispatches on the same tag and may chain the next request. userPhone and
 * userCode carry values between listeners and callbacks, and the area code arrives from
 * CountryCodeActivity through onActivityResult.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.TimeCount;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:修改手机号
 * 
 */
public class UserChangePhoneActivity extends BaseActivity {
	private TextView tvCountryChoose; //选择区号
	private TextView tvCountryCode;//区号
	private EditText edtUserPhone;//手机号
	private EditText edtPhoneCode;//验证码
	private TextView tvGetUserCode;//获取验证码
	private TextView tvUserPhone;//当前手机号
	private TextView tvSubmit;//提交
	private LinearLayout lyOldPhone;//验证原手机号
	private LinearLayout lyNewPhone;//验证新手机号
	private EditText edtNewCode;
	private TextView tvGetNewCode;
	private final int GETPHONECODE = 1;//获取手机验证码
	private final int VERIFYPHONECODE = 2;//验证手机验证码是否正确
	private final int AMENPHONE= 3;//修改手机号
	private final int ADDPHONE =4;
	/**
	 * 1 while the old number is being verified, 2 once its code has been accepted; it picks the
	 * submit action and which button gets the countdown.
	 */
	private int step = 1;
	
	/**
	 * Target of the current request: the stored old number in stage 1, the typed new number in
	 * stage 2; written back to SPUtil after setuser succeeds.
	 */
	private String userPhone; //用户手机号
	private String userCode; //用户验证码
	
	@Override
	public void setContent() {
		setContentView(R.layout.activity_user_change_phone);
	}

	@Override
	public void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
		TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
		tvTitle.setText("更换手机号");
		tvBack.setText("账户安全");
	}

	@Override
	public void initView() {
		tvCountryChoose = (TextView) findViewById(R.id.tv_choose_country_code);
		tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
		edtUserPhone = (EditText) findViewById(R.id.edt_input_user_phone);
		edtPhoneCode = (EditText) findViewById(R.id.edt_phone_code);
		tvGetUserCode = (TextView) findViewById(R.id.tv_get_phone_code);
		tvUserPhone = (TextView) findViewById(R.id.tv_user_change_phone);
		tvSubmit = (TextView) findViewById(R.id.tv_user_submit);
		lyOldPhone = (LinearLayout) findViewById(R.id.ly_check_old_phone);
		lyNewPhone = (LinearLayout) findViewById(R.id.ly_check_new_phone);
		
		edtNewCode = (EditText) findViewById(R.id.edt_new_phone_code);
		tvGetNewCode = (TextView) findViewById(R.id.tv_get_new_phone_code);
		//将用户原手机号显示
		tvCountryChoose.setText("国家/地区   中国");
		tvCountryCode.setText("+86");
		tvUserPhone.setText(""+SPUtil.get(this, "userPhone", ""));
		// Both views start with the stored number; the edit field is cleared when stage 2 begins
		// so it can take the new one.
		edtUserPhone.setText(""+SPUtil.get(this, "userPhone", ""));
	}

	@Override
	public void setListen() {
		//跳到选择区号
		tvCountryChoose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserChangePhoneActivity.this,CountryCodeActivity.class);
				startActivityForResult(intent, UserCode.RETURNCOUNTYREQ);
			}
		});
		
		//获取验证码
		tvGetUserCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The stage-1 code goes to the stored number, not to whatever is typed in the edit
				// field.
				userPhone = String.valueOf(SPUtil.get(UserChangePhoneActivity.this, "userPhone", ""));
				httpPost(GETPHONECODE, getString(R.string.getting_tip));
			}
		});
		
		//获取新手机验证码
		tvGetNewCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				userPhone = String.valueOf(edtUserPhone.getText());
				if(!BasicTool.isNotEmpty(userPhone)){
					T.showShort(UserChangePhoneActivity.this, "手机号码为空!");
					return;
				}
				if(!BasicTool.isCellphone(String.valueOf(edtUserPhone.getText()))){
					T.showShort(UserChangePhoneActivity.this, "手机号码格式错误!");
					return;
				}
				
				// Only the existence check is sent here; the SMS request is chained from its
				// callback once the number is reported free.
				httpPost(ADDPHONE, "");
			}
		});
		
		//验证原手机验证码是否正确
		tvSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(step == 1){
					// In stage 1, userPhone is whatever the last get-code click stored.
					userCode = String.valueOf(edtPhoneCode.getText());
					httpPost(VERIFYPHONECODE, getString(R.string.submit_tip));
				}else{
					// Stage 2 re-reads the field, so a number edited after the code was sent is
					// the one verified and saved.
					userPhone = String.valueOf(edtUserPhone.getText());
					userCode = String.valueOf(edtNewCode.getText());
					if (!BasicTool.isNotEmpty(userPhone)) {
						T.showShort(UserChangePhoneActivity.this, "手机号码为空!");
						return;
					} else if (!BasicTool.isCellphone(userPhone.trim())) {
						T.showShort(UserChangePhoneActivity.this, "手机号码格式错误!");
						return;
					} else if (!BasicTool.isNotEmpty(userCode.trim())) {
						T.showShort(UserChangePhoneActivity.this, "手机验证码为空!");
						return;
					}
					
					httpPost(VERIFYPHONECODE, getString(R.string.submit_tip));
				}
			}
		});
	}

	@Override
	public void httpPost(int tag, String msg) {
		JSONObject parms = null;
		try {
			// 得到验证码
			if(tag == GETPHONECODE){
				parms = new JSONObject();
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "sendcode");
				parms.put("Phone", userPhone.trim());
				// Uses the area code currently shown, which onActivityResult may have replaced
				// (default +86).
				parms.put("AreaCode", String.valueOf(tvCountryCode.getText()).trim());
			}else {
				//验证手机验证码
				if(tag == VERIFYPHONECODE){
					parms = new JSONObject();
					parms.put("apikey", BasicTool.getApikey());
					parms.put("action", "verifycode");
					parms.put("phone", userPhone);
					parms.put("code", userCode.trim());
				}else if(tag == AMENPHONE){
					parms = new JSONObject();
					parms.put("apikey", BasicTool.getApikey());
					parms.put("action", "setuser");
					JSONObject model = new JSONObject();
					model.put("Id", SPUtil.get(this, "mid", ""));
					model.put("Phone", userPhone.trim());
					model.put("AreaCode", String.valueOf(tvCountryCode.getText()).trim());
					// The user model travels as a nested JSON string inside the "model" field, not
					// as an object.
					parms.put("model", model.toString());
				}else if(tag == ADDPHONE){
					parms = new JSONObject();
					parms.put("apikey", BasicTool.getApikey());
					parms.put("action", "existuser");
					parms.put("username" , userPhone.trim());
				}
			}

			// HUDCallBack is given the tag and hands it back to onSuccess, so this one callback
			// serves all four request kinds.
			OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {

				@Override
				public void onFailure(Call request, IOException e) {

				}

				@Override
				public void onSuccess(Response reponse, JSONObject object,
						int tag) {
					//获取验证码
					if (tag == GETPHONECODE) {
						try {
							if(object.getString("code").equals("0")){
								T.showShort(UserChangePhoneActivity.this, "短信验证码发送失败!");
								return;
							}
						} catch (JSONException e) {
							// The sent branch runs only when reading "code" throws, i.e. the
							// response carries no code field; a code of "0" means the send failed.
							if(step == 1){
								// 60000 ms total with 1000 ms ticks gives a 60-tick countdown on
								// the button, which stays unclickable meanwhile.
								TimeCount time = new TimeCount(
										UserChangePhoneActivity.this, 60000,
										1000, tvGetUserCode);// 60s倒计时
								time.start();
								tvGetUserCode.setClickable(false);
								T.showShort(UserChangePhoneActivity.this, "短信验证码发送成功!");
							}else{
								TimeCount time = new TimeCount(
										UserChangePhoneActivity.this, 60000,
										1000, tvGetNewCode);// 60s倒计时
								time.start();
								tvGetNewCode.setClickable(false);
								T.showShort(UserChangePhoneActivity.this, "短信验证码发送成功!");
							}
						}
					} else if(tag == VERIFYPHONECODE){
						//验证手机号和验证码是否正确
						try {
							if(object.getString("code").equals("0")){
								T.showShort(UserChangePhoneActivity.this, "手机验证码错误!");
							}
						} catch (JSONException e) {
							T.showShort(UserChangePhoneActivity.this, "手机验证码正确!");
							// A correct code in stage 1 switches panels and moves to stage 2; in
							// stage 2 it triggers the setuser request.
							if(step == 1){
								lyOldPhone.setVisibility(View.GONE);
								lyNewPhone.setVisibility(View.VISIBLE);
								tvSubmit.setText("提交");
								step = 2;
								edtUserPhone.setText("");
								edtUserPhone.setHint("请输入新手机号码!");
							}else{
								httpPost(AMENPHONE, getString(R.string.submit_tip));
							}
							
						}

					}else if (tag==ADDPHONE){
						try {
							// "0" here means no account uses the number, so the code is sent; a
							// response without a code field means it is already bound.
							if(object.getString("code").equals("0")){
								httpPost(GETPHONECODE, getString(R.string.getting_tip));
							}
						} catch (JSONException e) {
							T.showShort(UserChangePhoneActivity.this, "该手机号已经被绑定过了!");
						}
					}
					else{
						//修改手机号码是否成功
						try {
							// Only a data value of exactly "success" counts; the new number is
							// stored locally before the activity closes.
							if ("success".equals(object.getString("data"))) {
								SPUtil.put(UserChangePhoneActivity.this, "userPhone", userPhone.trim());
							} else {
								T.showShort(UserChangePhoneActivity.this, "修改失败!");
								return;
							}
							T.showShort(UserChangePhoneActivity.this, "修改成功!");
							finish();
						} catch (JSONException e1) {
							e1.printStackTrace();
							T.showShort(UserChangePhoneActivity.this, "修改失败!");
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requires the matching request and result codes and a non-null intent before reading the
		// name and code extras.
		if (requestCode == UserCode.RETURNCOUNTYREQ && data != null && resultCode == UserCode.RETURNCOUNTYRES) {
			tvCountryChoose.setText("国家/地区   "+data.getStringExtra("name"));
			tvCountryCode.setText(data.getStringExtra("code"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
