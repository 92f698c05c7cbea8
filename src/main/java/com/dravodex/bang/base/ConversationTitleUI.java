/*
 * Customizes the IM kit's chat screen: it inflates a title bar with a back button, the peer's name
 * and an add-contact button, and hides the reply bar for one fixed account. For peer-to-peer chats
 * the name comes from the conversation's contact, then from the contact service profile, then from
 * the bare user ID. Clicking the add button stores the host activity and the peer ID in fields and
 * only then calls httpPost. httpPost reads both fields to build an addContact request and shows a
 * toast from the reply.
 */
package com.dravodex.bang.base;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.dravodex.bang.R;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义聊天界面：标题栏、背景、默认头像以及是否隐藏输入框。
 */
public class ConversationTitleUI extends IMChattingPageUI{
    /**
     * Set by the add button's click and read by httpPost and its callback; it stays null until
     * that first click.
     */
    private FragmentActivity activity;
    private String contactUserId;

    public ConversationTitleUI(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * @param fragment:当前聊天会话的Fragment.
     * @param context:用于创建标题布局的父容器.
     * @param layoutInflater:用于inflate自定义的title view.
     * @param conversation:当前会话
     * @return 自定义的标题栏
     */
    @Override
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater layoutInflater, YWConversation conversation) {
        // Passing a throwaway RelativeLayout with attachToRoot false lets the inflater build
        // layout params for the root without adding the view anywhere, leaving placement to the
        // kit.
        View title = layoutInflater.inflate(R.layout.activity_msg_item_p2_p, new RelativeLayout(context), false);
        //处理透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The flag goes on the whole host activity's window and is added again each time a
            // title is built.
            fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TextView goBack=(TextView)title.findViewById(R.id.tv_cancel);
        TextView nameTv = (TextView)title.findViewById(R.id.tv_title_name);
        TextView btn = (TextView)title.findViewById(R.id.tv_unload_problem);
        String userName=null;
        // Only peer-to-peer chats get a name, a back handler and a button listener; other
        // conversation types get the bare inflated layout.
        if(conversation.getConversationType()== YWConversationType.P2P){
            YWP2PConversationBody conversationBody = (YWP2PConversationBody)conversation.getConversationBody();
            if(!TextUtils.isEmpty(conversationBody.getContact().getShowName())){
                userName=conversationBody.getContact().getShowName();
            }else{
                YWIMKit imKit=BaseMainApp.getInstance().mIMKit;
                if(imKit==null){
                    // Concatenating with "" turns whatever SPUtil.get returns into a String; the
                    // key is the same one UserCode.LOGINSAYUSERID names.
                    String userid="" + SPUtil.get(context,"alib_uid","");
                    if (BaseMainApp.getInstance().mIMKit == null) {
                        BaseMainApp.getInstance().mIMKit = YWAPI.getIMKitInstance(userid,"YOUR_APP_KEY");
                    }
                    imKit=BaseMainApp.getInstance().mIMKit;
                }
                IYWContact contact=imKit.getContactService().getContactProfileInfo(conversationBody.getContact().getUserId(),conversationBody.getContact().getAppKey());
                //返回对应的联系人基本信息
                if(contact!=null&&!TextUtils.isEmpty(contact.getShowName()))
                    userName=contact.getShowName();
            }
            // Last fallback: with an empty show name on the body and no usable profile, the title
            // shows the user ID itself.
            if(TextUtils.isEmpty(userName)){
                userName=conversationBody.getContact().getUserId();
            }
            nameTv.setText(userName);
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    fragment.getActivity().finish();
                }
            });
            //指定的账号不显示加好友按钮（写死了）
            String imId=conversationBody.getContact().getUserId();
            // The same fixed ID makes needHideChattingReplyBar return true, so both checks must
            // change together.
            if(imId!=null&&imId.equals("3732dd93c32fe10b5caccd1b44e3c1ce")){
                btn.setVisibility(View.GONE);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must be assigned before httpPost runs, because it reads them
                    // rather than taking them as arguments.
                    activity=fragment.getActivity();
                    contactUserId=conversationBody.getContact().getUserId();
                    httpPost(1,activity.getString(R.string.submit_tip));
                }
            });
        }
        return title;
    }

    /**
     * Only method 1 fills the request; any other value posts an empty JSON object. The method
     * number also travels through HUDCallBack and comes back to onSuccess to pick the branch.
     */
    public void httpPost(int method, final String msg) {
        try {
            JSONObject parms = new JSONObject();
            switch (method) {
                case 1://添加好友
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", UserAction.ADDCONTACTS);
                    // Reads the logged-in user's ID stored under the key "mid", defaulting to an
                    // empty string.
                    parms.put("userid", SPUtil.get(activity, UserCode.LOGINUSERID, ""));
                    parms.put("fellowid", contactUserId);
                    break;
                default:
                    break;
            }
            OkHttpHelper.getInstance().post(activity, parms, new HUDCallBack<JSONObject>(activity, method, msg) {

                @Override
                public void onFailure(Call call, IOException e) {

                }
                @Override
                public void onError(Response response, int code, Exception e) {

                }
                @Override
                public void onSuccess(Response response, JSONObject result, int method) {
                    try {
                        switch (method) {
                            case 1:
                                // A reply without a "data" key makes getString throw, which jumps
                                // to the catch below; a "data" value that BasicTool.isNotEmpty
                                // rejects shows nothing.
                                if(method==1&& BasicTool.isNotEmpty(result.getString("data"))){
                                   T.showShort(activity,"添加好友成功!");
                                }
                                break;
                            default:
                                break;
                        } } catch (JSONException e) {
                        // Falls back to showing the reply's "value" field as the toast; if that
                        // key is missing too, only a stack trace is printed.
                        try {
                            T.showShort(activity,result.getString("value"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    @Override
    public int getChattingBackgroundResId() {
        return 0;
    }

    @Override
    public int getDefaultHeadImageResId() {
       return R.mipmap.baitouxiang;
    }
    /**
     * True only for a peer-to-peer chat with the fixed ID also checked in getCustomTitleView;
     * every other conversation keeps its input bar.
     */
    @Override
    public boolean needHideChattingReplyBar(YWConversation conversation) {
        if(conversation.getConversationType()== YWConversationType.P2P){
            YWP2PConversationBody conversationBody = (YWP2PConversationBody)conversation.getConversationBody();
            String imId=conversationBody.getContact().getUserId();
            //指定的账号隐藏输入框,写死了
            if(imId!=null&&imId.equals("3732dd93c32fe10b5caccd1b44e3c1ce")){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

}
