/*
 * Callback reporting a tapped topic string together with its view.
 */
package com.dravodex.bang.common.cusview.replyview;

import android.view.View;

public interface TextTopicClickListener {
    /**
     * textView #话题点击
     * @param v
     */
    void onTopicClick(View v, String topic);
}
