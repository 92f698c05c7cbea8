/*
 * Shows the drawable resource whose id arrives as the "rule" int extra, full screen; finishRule
 * closes the screen when its view is clicked.
 */
package com.dravodex.bang.activity.index;

import android.view.View;
import android.widget.ImageView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivityTran;

public class ShowRuleActivity extends BaseActivityTran {

    @Override
    public void setContent() {
        setContentView(R.layout.activity_show_rule);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        // The extra defaults to -1 when it is absent.
        int rule = getIntent().getIntExtra("rule", -1);
        ImageView ivSHowRule = (ImageView) findViewById(R.id.iv_show_rule);
        ivSHowRule.setImageResource(rule);

    }

    @Override
    public void setListen() {

    }

    @Override
    public void httpPost(int tag, String msg) {

    }

    public void finishRule(View view){
        finish();
    }
}
