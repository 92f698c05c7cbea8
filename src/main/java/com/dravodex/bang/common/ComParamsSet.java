/*
 * Resizes views at runtime from the value DetectTool.getResolutionX or getResolutionY returns and
 * from dp amounts converted by DensityUtils.dp2px. Every method reads the view's current layout
 * params, overwrites the height (and the width for the square icons), then passes the same object
 * back through setLayoutParams so the change is applied on the next layout. The view must already
 * have layout params, as one inflated into a parent does, or the first field write throws a
 * NullPointerException. Products are taken before divisions, so integer truncation happens only on
 * the final value.
 */
package com.dravodex.bang.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravodex.bang.utils.DensityUtils;
import com.dravodex.bang.utils.DetectTool;

/**
 * 动态设置View参数
 *
 */
public class ComParamsSet {

    public static void setClassBrandHeight(Activity context, RelativeLayout flLayout) {
        ViewGroup.LayoutParams ll = flLayout.getLayoutParams();
        ll.height = DetectTool.getResolutionX(context) / 2;
        flLayout.setLayoutParams(ll);
    }

    public static void set4ChooseHeight(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        // The 25 dp is taken off before halving, then the height keeps a 222:371 ratio to that
        // width; with 1080 from getResolutionX and 75 from dp2px, the width is 502 and the height
        // is 502*222/371 = 300.
        int width = (DetectTool.getResolutionX(context) - DensityUtils.dp2px(context, 25)) / 2;
        ll.height = width * 222 / 371;
        itemIV.setLayoutParams(ll);
    }

    public static void indexTuiJianHeight(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        // The width is four tenths of what remains after 20 dp; with 1080 and 60 it is 408, and
        // 408*400/600 gives a height of 272.
        int width = (DetectTool.getResolutionX(context) - DensityUtils.dp2px(context, 20)) * 4 / 10;
        ll.height = width * 400 / 600;
        itemIV.setLayoutParams(ll);
    }

    public static void indexListItemIcon(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        ll.height = DensityUtils.dp2px(context, 150);
        itemIV.setLayoutParams(ll);
    }

    public static void setLingLineItemImg(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        ll.height = DensityUtils.dp2px(context, 90);
        itemIV.setLayoutParams(ll);
    }

    public static void setItemImg(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        ll.height = (DetectTool.getResolutionX(context) - DensityUtils.dp2px(context, 40)) / 4;
        itemIV.setLayoutParams(ll);
    }

    public static void setHelpMeImg(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        // Both sides use the same value, making the icon square; with 1080 and 270 for 90 dp, each
        // side is 270.
        ll.height = (DetectTool.getResolutionX(context) - DensityUtils.dp2px(context, 90)) / 3;
        ll.width = (DetectTool.getResolutionX(context) - DensityUtils.dp2px(context, 90)) / 3;
        itemIV.setLayoutParams(ll);
    }

    public static void setMemberListImg(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        ll.height = DensityUtils.dp2px(context, 40);
        ll.width = DensityUtils.dp2px(context, 40);
        itemIV.setLayoutParams(ll);
    }

    public static void setMuDiDiCityIcon(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        ll.height = DetectTool.getResolutionX(context) / 4;
        itemIV.setLayoutParams(ll);
    }

    public static void setMudidiBackground(Activity context, View view) {
        ViewGroup.LayoutParams ll = view.getLayoutParams();
        ll.height = DetectTool.getResolutionY(context) * 0;
        view.setLayoutParams(ll);
    }

    public static void setTabselectHeight(Activity context, View view) {
        ViewGroup.LayoutParams ll = view.getLayoutParams();
        ll.height = DetectTool.getResolutionX(context) * 3 / 4;
        view.setLayoutParams(ll);
    }

    public static void setShopCartLogo(Activity context, ImageView itemIV) {
        ViewGroup.LayoutParams ll = itemIV.getLayoutParams();
        // A square of nine fortieths of getResolutionX; 1080 gives 243 for both sides.
        ll.height = DetectTool.getResolutionX(context) * 9 / 40;
        ll.width = DetectTool.getResolutionX(context) * 9 / 40;
        itemIV.setLayoutParams(ll);
    }
}
