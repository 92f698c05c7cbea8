/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the conversation list, always empty here. */
package com.alibaba.mobileim.stub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(getActivity());
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无会话");
        return empty;
    }
}
