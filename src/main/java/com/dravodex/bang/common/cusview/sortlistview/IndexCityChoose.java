package com.dravodex.bang.common.cusview.sortlistview;

import com.dravodex.bang.activity.BaseActivity;

/**
 * Placeholder: completed with the home tab's city job.
 */
public class IndexCityChoose extends BaseActivity {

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
