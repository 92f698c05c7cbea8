/*
 * Shows a row of images as a paging banner with dot indicators. The constructor puts a ViewPager
 * and a dot strip in the frame, setViewUrls fills both with one image page and one dot per url,
 * and the pager's page listener repaints the dots. Auto play is a Runnable that posts itself
 * again: startAutoPlay sets the autoPlay flag and posts it, detaching from the window stops it,
 * and attaching starts it again while the flag is set.
 */
package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravodex.bang.adapter.ViewPageAdapter;
import com.dravodex.bang.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: one page per image url, a dot per page, auto play and a click listener per page.
 */
public class BannerLayout extends FrameLayout {
    /**
     * Milliseconds between page turns.
     */
    private static final long INTERVAL = 3000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<View> pages = new ArrayList<>();
    private OnBannerItemClickListener onBannerItemClickListener;
    /**
     * Stays true after a detach, so the banner resumes when it is attached again.
     */
    private boolean autoPlay;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With two or more pages it moves one page on and wraps: on the last of 3 pages, index
            // 2, (2 + 1) % 3 gives 0. With one page or none it only waits.
            if (pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            // Posts itself again every time, so once started it runs until removeCallbacks.
            postDelayed(this, INTERVAL);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int pad = dp(8);
        dots.setPadding(pad, pad, pad, pad);
        // The dots sit at the bottom centre, drawn over the pager because a FrameLayout stacks
        // later children on top.
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * @param urls   the images, one page each
     * @param titles a title per page (read out as the page's description), or null
     */
    public void setViewUrls(List<String> urls, List<String> titles) {
        // Clears the old pages and dots, so a second call replaces them rather than adding to
        // them.
        pages.clear();
        dots.removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // titles may be null or shorter than urls; pages without a title get no description.
            if (titles != null && i < titles.size()) {
                iv.setContentDescription(titles.get(i));
            }
            // A copy of i for the listener, which reports the page index to whatever click
            // listener is set at tap time.
            final int position = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            BaseApplication.imageLoader.displayImage(urls.get(i), iv, BaseApplication.advOptions);
            pages.add(iv);
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            dots.addView(dot, lp);
        }
        pager.setAdapter(new ViewPageAdapter(pages));
        pager.setCurrentItem(0, false);
        showDot(0);
    }

    private void showDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white and the rest are half-transparent white.
            d.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dots.getChildAt(i).setBackgroundDrawable(d);
        }
    }

    /** Turns the page every few seconds, from the last page back to the first. */
    public void startAutoPlay() {
        autoPlay = true;
        // Removing first keeps repeated calls from queueing more than one turn.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private int dp(int dp) {
        // Rounds to whole pixels: at density 1.5, dp(6) is 6 * 1.5 + 0.5 = 9.5, which is cut to 9.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.onBannerItemClickListener = listener;
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
