/*
 * Callbacks for a click on a view's blank area and for a long click.
 */
package com.dravodex.bang.common.cusview.replyview;

import android.view.View;

public interface TextBlankClickListener {
    /**
     * textView 空白处点击事件
     * @param v
     */
    void onBlankClick(View v);

    void onLongClick(View v);
}
