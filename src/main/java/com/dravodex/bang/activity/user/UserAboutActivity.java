/*
 * Static "about us" page that sets the title and back labels and fills one text view with fixed
 * text, with no listeners or requests.
 */
package com.dravodex.bang.activity.user;

import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;

/**
 * 关于我们
 */
public class UserAboutActivity extends BaseActivity {

	@Override
	public void setContent() {
		setContentView(R.layout.activity_user_about);
	}

	@Override
	public void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
		TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
		
		tvTitle.setText("关于我们");
		tvBack.setText("返回");
	}

	@Override
	public void initView() {
		TextView tvAboutUser = (TextView) findViewById(R.id.tv_about_user_text);
		// The body text is a fixed literal in code, not loaded from resources or the network, so
		// changing it means editing this string.
		tvAboutUser.setText("    云游社信息技术有限公司成立于2015年6月。我们可能是全球第二大的旅客互助平台，也可能连接人人旅行没有哪家互联网企业比我们做的更好。云游社（www.yunyou.example）创立于美丽的深圳全世界 壹亿人的旅行体验，让旅行变得更简单。\n\n"
				+"    通过互联网连接服务提升人类旅行体验是云游社的使命。目前，云游社把为用户提供“简单的旅行方式，深入的旅行体验”作为战略目标，提供当地人向导服务。");
	}

	@Override
	public void setListen() {	}

	@Override
	public void httpPost(int tag, String msg) {	}

}
