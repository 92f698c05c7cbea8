/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): a plain one-to-one chat screen. Its title
 * bar is the one the app's bound IMChattingPageUI builds; messages are only echoed locally.
 */
package com.alibaba.mobileim.stub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

public class ChattingActivity extends FragmentActivity {

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_APP_KEY = "appKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChattingFragment()).commit();
        }
    }

    public static class ChattingFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String userId = getActivity().getIntent().getStringExtra(EXTRA_USER_ID);
            final String appKey = getActivity().getIntent().getStringExtra(EXTRA_APP_KEY);
            YWConversation conversation = new YWConversation(new YWP2PConversationBody(new IYWContact() {
                @Override
                public String getUserId() {
                    return userId;
                }

                @Override
                public String getAppKey() {
                    return appKey;
                }

                @Override
                public String getShowName() {
                    return null;
                }
            }));
            IMChattingPageUI ui = (IMChattingPageUI) AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            if (ui == null) {
                ui = new IMChattingPageUI(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            }

            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            if (ui.getChattingBackgroundResId() != 0) {
                root.setBackgroundResource(ui.getChattingBackgroundResId());
            }
            View title = ui.needHideTitleView(this, conversation)
                    ? null : ui.getCustomTitleView(this, getActivity(), inflater, conversation);
            if (title != null) {
                root.addView(title);
            }

            final ArrayAdapter<String> messages = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1);
            ListView list = new ListView(getActivity());
            list.setAdapter(messages);
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            if (!ui.needHideChattingReplyBar(conversation)) {
                LinearLayout replyBar = new LinearLayout(getActivity());
                final EditText input = new EditText(getActivity());
                Button send = new Button(getActivity());
                send.setText("发送");
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = input.getText().toString().trim();
                        if (text.length() > 0) {
                            messages.add(text);
                            input.setText("");
                        }
                    }
                });
                replyBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                replyBar.addView(send);
                root.addView(replyBar);
            }
            return root;
        }
    }
}
