/*
 * Lets the user build up to five short text tags in a FlowLayout and returns them to the caller as
 * one comma-joined string. The layout always ends with an editable input. Pressing Done on it
 * turns its text into a tag view placed before a fresh input. A long press on a tag opens a small
 * popup whose button removes that tag. Tags passed in through the "tag" extra are split and added
 * the same way. Tapping the upload view collects each child except the last and sends the result
 * back with code 101.
 */
package com.dravodex.bang.activity.index;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.DensityUtil;
import com.dravodex.bang.utils.T;

/**
 * 添加标签
 */
public class AddLineTagsActivity extends BaseActivity {
    /**
     * Tapped to finish; its listener builds the tag string and returns it to the caller.
     */
    private TextView tvUpData;
    private FlowLayout flTags;
    /**
     * The most recently shown remove popup, kept so that its button can dismiss it.
     */
    private PopupWindow popupWindowMore;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_add_line_tags);

    }

    @Override
    public void initTitle() {
        tvUpData = (TextView) findViewById(R.id.tv_unload_problem);
    }

    @Override
    public void initView() {
        flTags = (FlowLayout) findViewById(R.id.fl_add_tags);
        // Clearing first and then adding the input makes the input the last child, which addTag
        // and the upload loop both rely on.
        flTags.removeAllViews();
        addNullTag();
        String tag = getIntent().getStringExtra("tag");
        setTags(tag);

    }

    private void addTag(String tag) {
        // The count includes the trailing input, so more than 5 children means 5 tags already
        // exist; e.g. 5 tags plus the input make 6 children and the new tag is refused.
        if (flTags.getChildCount() > 5) {
            T.showShort(this, "至多可添加5个标签!");
        } else if (tag.length() > 10) {
            // An over-long tag only shows a toast, and the input stays in place.
            T.showShort(this, "标签至多可输入10个字符");
        } else {
            // Removes the trailing input so the new tag takes its place; addNullTag then appends a
            // fresh empty input behind it.
            flTags.removeView(flTags.getChildAt(flTags.getChildCount() - 1));
            final TextView tTag = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_index_search, flTags, false);
            tTag.setText(tag);
            tTag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopUp(v);
                    return false;
                }
            });
            flTags.addView(tTag);
            addNullTag();
        }

    }

    private void addNullTag() {
        final EditText nullTag = (EditText) LayoutInflater.from(AddLineTagsActivity.this).inflate(R.layout.edt_add_tags, flTags, false);
        nullTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; other actions return false so that default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                    // Appending "" turns the CharSequence into a String.
                    String tagText = v.getText()+"";
                    if (BasicTool.isNotEmpty(tagText)) {
                        addTag(tagText);
                    } else {
                        T.showShort(AddLineTagsActivity.this, "标签内容不能为空哦!");
                    }
                    // The field is cleared whether or not a tag was added.
                    v.setText("");
                    return true;
                }
                return false;
            }
        });
        flTags.addView(nullTag);
    }

    @Override
    public void setListen() {
        //上传标签
        tvUpData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sbBuffer = new StringBuffer();
                // Every child but the last (the input) that is a TextView adds its text and a
                // comma; e.g. tags A and B give "A,B," before trimming.
                for (int i = 0; i < flTags.getChildCount(); i++) {
                    if (i != flTags.getChildCount() - 1) {
                        View view = flTags.getChildAt(i);
                        if (view instanceof TextView) {
                            CharSequence str = ((TextView) view).getText();
                            sbBuffer.append(str + ",");
                        }
                    }
                }
                // Strips the trailing comma; with no tags the buffer is empty and stays empty.
                if (sbBuffer.toString().endsWith(",")) {
                    sbBuffer.deleteCharAt(sbBuffer.length() - 1);
                }
                Intent intent = new Intent();
                intent.putExtra("tag", sbBuffer.toString());
                // The caller receives result code 101 with the "tag" extra, and finish() returns
                // to it.
                setResult(101, intent);
                finish();
            }
        });
    }

    @Override
    public void httpPost(int type, String content) {

    }

    /**
     * Shows a 40dp-wide popup just right of and slightly above the long-pressed tag; its button
     * removes that tag from the layout and closes the popup.
     */
    private void showPopUp(final View v) {
        View popupViewMore = LayoutInflater.from(this).inflate(R.layout.pop_show_more, null, false);
        TextView tvComment = (TextView) popupViewMore.findViewById(R.id.tv_goto_comments);
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flTags.removeView(v);
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }

                        flTags.postInvalidate();
                    }
                };
                if (popupWindowMore != null) {
                    popupWindowMore.dismiss();
                }
            }
        });
        // Being focusable and outside-touchable with a background drawable lets a tap outside
        // dismiss the popup.
        popupWindowMore = new PopupWindow(popupViewMore);
        popupWindowMore.setFocusable(true);
        popupWindowMore.setOutsideTouchable(true);
        popupWindowMore.setBackgroundDrawable(new BitmapDrawable());
        popupWindowMore.setWidth(DensityUtil.dip2px(this, 40));
        popupWindowMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The offsets are in pixels: 10 right of the tag's right edge and 20 above its top.
        popupWindowMore.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() + 10, location[1] - 20);
    }

    /**
     * Each comma-separated piece goes through addTag, so the five-tag and ten-char limits apply
     * and a refused piece only shows a toast; null or empty input adds nothing.
     */
    public void setTags(String tags) {
        if (BasicTool.isNotEmpty(tags)) {
            String[] split = tags.split(",");
            for (int i = 0; i < split.length; i++) {
                addTag(split[i]);
            }
        }
    }


}
