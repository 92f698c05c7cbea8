/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the app's customisation of the chat screen. */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMChattingPageUI {

    public IMChattingPageUI(Pointcut pointcut) {
    }

    /** The title bar view, or null for none. */
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
                                   YWConversation conversation) {
        return null;
    }

    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /** 0 keeps the default background. */
    public int getChattingBackgroundResId() {
        return 0;
    }

    public int getDefaultHeadImageResId() {
        return 0;
    }

    public boolean needHideChattingReplyBar(YWConversation conversation) {
        return false;
    }
}
