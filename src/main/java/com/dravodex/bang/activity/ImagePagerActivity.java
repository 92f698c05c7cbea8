/*
 * Shows a list of image urls as swipeable full-screen pages. initView builds one ImageView per url
 * and hands them to a ViewPageAdapter, then jumps to the requested page and writes the counter.
 * setListen keeps the counter in step as the user swipes.
 */
package com.dravodex.bang.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.adapter.ViewPageAdapter;
import com.dravodex.bang.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览: the images of extra "image_urls" (String[]) full screen, one page each, opened at
 * "image_index" (0-based) with an "n/total" counter; "image_type" "1" (a single head image) shows
 * no counter. A tap on the image closes the viewer.
 */
public class ImagePagerActivity extends BaseActivity {
    private ViewPager pager;
    private TextView tvIndicator;
    /**
     * The urls from the intent, never null after initView; its length is the counter's total.
     */
    private String[] urls;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_image_pager);
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
        pager = (ViewPager) findViewById(R.id.vp_image_pager);
        tvIndicator = (TextView) findViewById(R.id.tv_image_indicator);
        urls = getIntent().getStringArrayExtra("image_urls");
        if (urls == null) {
            // An intent without the extra gives zero pages instead of a loop over null.
            urls = new String[0];
        }
        List<View> pages = new ArrayList<>();
        for (String url : urls) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            BaseApplication.imageLoader.displayImage(url, iv, BaseApplication.options);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            pages.add(iv);
        }
        pager.setAdapter(new ViewPageAdapter(pages));
        tvIndicator.setVisibility("1".equals(getIntent().getStringExtra("image_type")) ? View.GONE : View.VISIBLE);
        // Jumps without animation. The page change listener is only added later in setListen, so
        // the counter is written by hand on the next line, from the page the pager actually
        // settled on.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0), false);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Position is 0-based, so the third of five pages shows "3/5".
        tvIndicator.setText((position + 1) + "/" + urls.length);
    }

    @Override
    public void setListen() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    @Override
    public void httpPost(int tag, String hudMsg) {
    }
}
