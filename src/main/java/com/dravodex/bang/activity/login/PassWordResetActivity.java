/*
 * Lets the user set a new password once the phone code has been verified. The account id arrives
 * as the "Id" extra from the previous screen. On a button tap, both password fields are checked
 * and then sent in a setuser request; success opens the login screen and closes this one.
 */
package com.dravodex.bang.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.cusview.EditTextWithDel;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PassWordResetActivity extends BaseActivity {
	private EditTextWithDel edtPsw, edtPsw2;
	private TextView tvSubmit;
	/**
	 * Both come from the launching intent; only userId is used in the request.
	 */
	private String phone,userId;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_pass_word_reset);

	}

	@Override
	public void initTitle() {

	}

	@Override
	public void initView() {
		edtPsw = (EditTextWithDel) findViewById(R.id.edt_user_new_psw);
		edtPsw2 = (EditTextWithDel) findViewById(R.id.edt_user_new_psw2);
		tvSubmit = (TextView) findViewById(R.id.tv_user_login);
		phone = getIntent().getStringExtra("Phone");
		userId = getIntent().getStringExtra("Id");
	}

	@Override
	public void setListen() {
		tvSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: each trimmed field must be 6
				// to 16 characters, the two must match, and the first must pass isNumberAndText.
				// For example, "abc12" has 5 characters and fails at the length check.
				String password1 = String.valueOf(edtPsw.getText()).trim();
				String password2 = String.valueOf(edtPsw2.getText()).trim();
				if (password1.length() < 6 || password1.length()>16) {
					T.showShort(PassWordResetActivity.this,
							"输入密码长度为6-16位!");
					return;
				}
				if (password2.length() < 6 || password2.length()>16) {
					T.showShort(PassWordResetActivity.this,
							"输入密码长度为6-16位!");
					return;
				}
				if (!password1.equals(password2)) {
					T.showShort(PassWordResetActivity.this,
							"两次密码输入不一致!");
					return;
				}
				if (!BasicTool.isNumberAndText(password1)) {
					T.showShort(PassWordResetActivity.this,
							"密码是由字母和数字组成的6-16个字符!");
					return;
				}
				// Tag 2 is the only tag httpPost fills a body for.
				httpPost(2, getString(R.string.submit_tip));
			}
		});

	}

	@Override
	public void httpPost(int tag, String msg) {
		try {
			// For any tag other than 2, the object stays empty and is still posted.
			JSONObject parms = new JSONObject();
			if (tag == 2) {
				parms.put("apikey", BasicTool.getApikey());
				parms.put("action", "setuser");
				JSONObject model = new JSONObject();
				model.put("Id", userId);
				// The second field's text is sent; it equals the first after the match check
				// above.
				model.put("Password", edtPsw2.getText().toString());
				// The model goes in as a JSON string nested inside parms, not as a nested object.
				parms.put("model", model.toString());
			}
			OkHttpHelper.getInstance().post(this, parms,
					new HUDCallBack<JSONObject>(this, tag, msg) {
						@Override
						public void onError(Response response, int code, Exception e) {

						}

						@Override
						public void onSuccess(Response response, JSONObject jsonObject,
								int flag) {
							try {
								// Success here means the reply has no code field, so getString
								// throws. A "0" code shows the failure message, and any other code
								// does nothing. The flag is not checked because this screen sends
								// only one kind of request.
								if (jsonObject.getString("code").equals("0")) {
									T.showShort(PassWordResetActivity.this,
											"密码修改失败!");
								}
							} catch (JSONException e) {
								T.showShort(PassWordResetActivity.this,
										"密码修改成功!");
								Intent intent = new Intent(PassWordResetActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}

						}

						@Override
						public void onFailure(Call call, IOException e) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
