package com.dravodex.bang.activity.index;

import com.dravodex.bang.activity.BaseActivity;

/**
 * Placeholder: completed with the release line job.
 */
public class CityChooseActivity extends BaseActivity {

    @Override
    public void setContent() {
    }

    @Override
    public void initTitle() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListen() {
    }

    @Override
    public void httpPost(int tag, String msg) {
    }
}
