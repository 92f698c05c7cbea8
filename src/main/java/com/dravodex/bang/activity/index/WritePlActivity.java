/*
 * Full-screen editor for the comment text. It opens with the caller's "content" extra and returns
 * the trimmed text once it is non-empty and at most 500 characters.
 */
package com.dravodex.bang.activity.index;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.T;

/**
 * Full-screen editor for the comment text. It is prefilled from the caller and returns the trimmed
 * text with result code RETURNEVALUCONTENT.
 */
public class WritePlActivity extends BaseActivity {

    private EditText tvWritePl;
    private TextView tvSubmit;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_write_pl);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvCancle = (TextView) findViewById(R.id.tv_cancel);

        tvTitle.setText("写评论");
        tvCancle.setText("返回");
    }

    @Override
    public void initView() {
        tvWritePl = (EditText) findViewById(R.id.tv_to_write_pl_activity);
        tvSubmit = (TextView) findViewById(R.id.tv_write_pl_submit);

        // An absent extra leaves the editor empty.
        tvWritePl.setText(getIntent().getStringExtra("content"));
    }

    @Override
    public void setListen() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming before both checks means text of only spaces counts as empty, and
                // surrounding whitespace never counts toward the 500 limit.
                String content = String.valueOf(tvWritePl.getText()).trim();
                if (!BasicTool.isNotEmpty(content)) {
                    T.showShort(WritePlActivity.this,
                            "请输入评论内容");
                } else if (content.length() > 500) {
                    T.showShort(WritePlActivity.this, "评论字数至多500字哦!");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    // WriteEvaluateActivity only accepts results with code RETURNEVALUCONTENT.
                    setResult(UserCode.RETURNEVALUCONTENT, intent);
                    // The system back or cancel path sets no result here, so the caller keeps its
                    // current text.
                    finish();
                }

            }
        });
    }

    @Override
    public void httpPost(int tag, String msg) {

    }
}
