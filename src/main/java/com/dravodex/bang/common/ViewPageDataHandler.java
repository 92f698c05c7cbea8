/*
 * Builds the pieces of an image pager from a JSONArray of items: one inflated image view per item
 * with its image loaded through BaseApplication.imageLoader, the items' "name" strings as titles,
 * and one indicator dot per item placed into the LinearLayout given at construction. The type
 * passed in picks which JSON key holds the image URL. Each method reads only the first len
 * entries. An entry that cannot be read is skipped for images but makes getTitles return null.
 */
package com.dravodex.bang.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravodex.bang.R;
import com.dravodex.bang.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面--ViewPage数据处理类
 *
 */
public class ViewPageDataHandler {

    //1、首页显示图片
    // 2、商品详情页面显示图片
    public static int TYPE_HOME = 1;
    /**
     * Values for the type field. They are public static but not final, so changing them elsewhere
     * changes which key addImages reads.
     */
    public static int TYPE_DETAIL = 2;

    private Context context = null;
    private LinearLayout pointLinear;
    private int type;

    public ViewPageDataHandler(Context context, LinearLayout pointLinear, int type) {
        super();
        this.context = context;
        this.pointLinear = pointLinear;
        this.type = type;
    }

    /**
     * 生成我们需要的原始图片list
     *
     * @return 图片View列表
     */
    public List<View> getImgList(JSONArray advArray, int len) {
        List<View> imageViews = new ArrayList<View>();//将要分页显示的View装入数组中
        imageViews.clear();
        addImages(advArray, len, imageViews);
        /**
         * 只有两张图片时,再添加一遍
         */
        if (len == 2) {
            // The second pass inflates new views rather than reusing the first ones. Two items
            // therefore give four views in the order 1, 2, 1, 2, each loading its image again.
            addImages(advArray, len, imageViews);
        }

        return imageViews;
    }

    @SuppressLint("InflateParams")
    private void addImages(JSONArray advArray, int len, List<View> imageViews) {
        LayoutInflater li = LayoutInflater.from(context);
        for (int i = 0; i < len; i++) {
            try {
                JSONObject item = advArray.getJSONObject(i);
                View view = li.inflate(R.layout.item_viewpager_image, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
                String imageUrl = "";
                // Any other type leaves the URL as the empty string set above, and the load is
                // still started with it.
                if (type == TYPE_HOME) {
                    imageUrl = String.valueOf(item.get("imgUrl"));
                } else if (type == TYPE_DETAIL) {
                    imageUrl = String.valueOf(item.get("imgurl"));
                }
                BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions);
                imageViews.add(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成我们需要的标题list
     *
     * @return 标题列表,出错或len小于1时为null
     */
    public List<String> getTitles(JSONArray advArray, int len) {
        List<String> mList = new ArrayList<String>();
        if (len >= 1) {
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject item = advArray.getJSONObject(i);
                    String title = item.getString("name");
                    mList.add(title);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One bad entry discards all titles read so far, so callers get null rather
                    // than a shorter list.
                    return null;
                }
            }
            return mList;
        }
        return null;
    }

    /**
     * 生成滑动图片广告的小点点
     *
     * @param len:小点点的数量
     * @return 小点点列表
     */
    public List<ImageView> getDots(int len) {
        // 生成图片小圆点
        List<ImageView> dots = new ArrayList<ImageView>();
        // Even with no items one dot is added, so the indicator row is never empty.
        if (len < 1) {
            // 没有图片时也生成一个点
            dots.add(getDotView(0));
        } else {
            for (int i = 0; i < len; i++) {
                dots.add(getDotView(i));
            }
        }

        // 生成"小点点线性布局"的布局参数
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // A right margin of 10 pixels spaces the dots; this one params object is shared by every
        // dot added below.
        lp.setMargins(0, 0, 10, 0);

        /*如果已经添加过了，需要先清空*/
        pointLinear.removeAllViews();

        for (int i = 0; i < dots.size(); i++) {
            pointLinear.addView(dots.get(i), lp);
        }
        return dots;
    }

    /**
     * 生成dotvew
     *
     * @param flag
     * @return 小点点View
     */
    private ImageView getDotView(int flag) {
        return new ImageView(context);
    }

}
