/*
 * Shows a first-run guide of four full-screen images in a ViewPager, with a radio-group dot row
 * that tracks the current page. The open button appears only on the last page; tapping it starts
 * MainActivity and closes the guide.
 */
package com.dravodex.bang.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.adapter.ViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class LeadActivity extends BaseActivityTran {


	/**
	 * 放置的View
	 */
	private List<View> views;
	/**
	 * 默认显示的都按钮
	 */

	private RadioGroup rgDots;
	/**
	 * ViewPager
	 */
	private ViewPager welcomeViewPager;
	/**
	 * 开启主页的按钮
	 */
	private TextView btnWelcomeOpen;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_lead);
		// The page views are built when the content is set, and initView passes this same list to
		// ViewPageAdapter.
		setData();
	}

	private void setData() {
		List<Integer> imageIds = new ArrayList<>();
		imageIds.add(R.mipmap.first);
		imageIds.add(R.mipmap.second);
		imageIds.add(R.mipmap.third);
		imageIds.add(R.mipmap.fourth);
		this.views = new ArrayList<View>();
		for (int i = 0; i < imageIds.size(); i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// FIT_XY stretches each image to fill the page, whatever its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(laParams);
			iv.setImageResource(imageIds.get(i));
			this.views.add(iv);

		}
	}

	@Override
	public void initTitle() {

	}

	@Override
	public void initView() {
		welcomeViewPager = (ViewPager) findViewById(R.id.welcome_view_pager);
		btnWelcomeOpen = (TextView) findViewById(R.id.btn_welcome_open);
		rgDots = (RadioGroup) findViewById(R.id.radio_dots);
		welcomeViewPager.setAdapter(new ViewPageAdapter(views));

	}

	@Override
	public void setListen() {
		((RadioButton) rgDots.getChildAt(0)).setChecked(true);

		welcomeViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The dot index equals the page index, so the radio group needs at least
						// as many children as there are pages.
						if (position == views.size() - 1) {
							btnWelcomeOpen.setVisibility(View.VISIBLE);
						} else {
							btnWelcomeOpen.setVisibility(View.GONE);
						}
						((RadioButton) rgDots.getChildAt(position))
								.setChecked(true);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

				});

		btnWelcomeOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LeadActivity.this, MainActivity.class);
				startActivity(intent);
				// finish removes the guide, so going back from the main screen does not return to
				// it.
				finish();
			}
		});
	}

	@Override
	public void httpPost(int type, String hudStr) {

	}
}
