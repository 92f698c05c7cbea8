/*
 * Collects free-text feedback and posts it as an addfeedback action with a fixed title and empty
 * email. The title bar's submit button, wired in initTitle, validates the text and then calls
 * httpPost, whose callback shows the outcome and closes the screen on success.
 */
package com.dravodex.bang.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:意见反馈
 */
public class UserFeedbackActivity extends BaseActivity {
	private EditText edtFeedback;
	@Override
	public void setContent() {
		setContentView(R.layout.activity_user_feedback);
	}

	@Override
	public void initTitle() {
		TextView tvTitle= (TextView) findViewById(R.id.tv_title_name);
		TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
		TextView tvSave = (TextView) findViewById(R.id.tv_unload_problem);
		tvTitle.setText("意见反馈");
		tvBack.setText("返回");
		tvSave.setText("提交");
		// The listener reads edtFeedback, so initView must have run before any click reaches it.
		tvSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(!BasicTool.isNotEmpty(String.valueOf(edtFeedback.getText()))){
					T.showShort(UserFeedbackActivity.this, "意见内容不能为空!");
					return;
				}else if (String.valueOf(edtFeedback.getText()).length() > 1000) {
					T.showShort(UserFeedbackActivity.this, "最多输入1000个字符!");
					return;
				}
				// The tag is passed through to the callback but never checked there.
				httpPost(1, getString(R.string.submit_tip));
			}
		});
	}

	@Override
	public void initView() {
		edtFeedback = (EditText) findViewById(R.id.edt_feedback_text);
	}

	@Override
	public void setListen() {
		
	}

	@Override
	public void httpPost(int tag, String msg) {
		try {
			JSONObject parms = new JSONObject();
			parms.put("apikey", BasicTool.getApikey());
			parms.put("action", "addfeedback");
			parms.put("title", "安卓用户反馈意见");
			parms.put("email", "");
			parms.put("content", String.valueOf(edtFeedback.getText()));
			OkHttpHelper.getInstance().post(this, parms,
					new HUDCallBack<JSONObject>(this, tag, msg) {

						@Override
						public void onSuccess(Response reponse, JSONObject object,
								int tag) {
							try {
								// Any non-empty data counts as success; an empty value shows
								// nothing and keeps the screen open, while a missing field lands
								// in the failure toast.
								if (BasicTool.isNotEmpty(object.getString("data"))) {
									T.showShort(UserFeedbackActivity.this, "意见反馈提交成功!");
									finish();
								}
							} catch (JSONException e) {
								T.showShort(UserFeedbackActivity.this, "意见反馈提交失败!");
							}
						}

						@Override
						public void onFailure(Call request, IOException e) {
						}
						@Override
						public void onError(Response response, int code, Exception e) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
