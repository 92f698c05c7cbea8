package com.dravodex.bang.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen that draws under a translucent status bar.
 */
public abstract class BaseActivityTran extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
    }
}
