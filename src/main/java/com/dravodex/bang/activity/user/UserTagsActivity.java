package com.dravodex.bang.activity.user;

import com.dravodex.bang.activity.BaseActivity;

/**
 * Placeholder: completed with the profile job.
 */
public class UserTagsActivity extends BaseActivity {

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
