/*
 * Renders a CommentModel as one spannable line with coloured names, and routes taps and long
 * presses on the whole view to one TextBlankClickListener.
 */
package com.dravodex.bang.common.cusview.replyview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 评论/回复内容: "name: content" for a comment, "name 回复 name: content" for a reply,
 * with the names coloured. A tap on the text reaches TextBlankClickListener.onBlankClick,
 * a long press its onLongClick.
 */
public class CommentTextView extends TextView {
    private static final int NAME_COLOR = Color.rgb(0x57, 0x6b, 0x95);

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReply(CommentModel model) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        name(text, model.getReviewUName());
        // Names A and B with content hi give "A 回复 B: hi", with spans covering only A and B.
        if (model.getReplyUid() != 0) {
            text.append(" 回复 ");
            name(text, model.getReplyUName());
        }
        text.append(": ").append(model.getReviewContent());
        setText(text);
    }

    private static void name(SpannableStringBuilder text, String name) {
        int start = text.length();
        // String.valueOf turns a null name into the text null rather than failing.
        text.append(String.valueOf(name));
        // The span is exclusive at both ends, so text appended after the name does not take its
        // colour.
        text.setSpan(new ForegroundColorSpan(NAME_COLOR), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The listener is called without a null check, so it must be non-null.
     */
    public void setListener(final TextBlankClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBlankClick(v);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(v);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }
}
