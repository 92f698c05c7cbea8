/*
 * Shows another user's profile page, identified by the "userId" intent extra. It fills the header
 * (name, avatar, sex icon, tags, background), switches between four tab fragments, and lets the
 * viewer follow or unfollow, share the profile, or open an IM chat. Every server request goes
 * through httpPost with one of four int tags, and onSuccess branches on the flag using the same
 * constants. The follow state lives only in the tag of ivIsCollection ("1" or "0"); it is written
 * by ISCOLLECTION responses and re-queried after each add or cancel. initView uses views found in
 * initTitle, and setListen's performClick needs the manager set in initView, so these must run in
 * that order.
 */
package com.dravodex.bang.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivityTran;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.base.BaseApplication;
import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.bean.ShareModel;
import com.dravodex.bang.common.cusview.CircularImageView;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.dialog.ShareDialog;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.fragments.UserCenterInfoFrag;
import com.dravodex.bang.fragments.UserCenterLineFrag;
import com.dravodex.bang.fragments.UserCenterPhotosFrag;
import com.dravodex.bang.fragments.UserCenterPrivilegeFrag;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功  能: 别人的个人中心
 */
public class UserCenterActivity extends BaseActivityTran implements View.OnClickListener{

    private RadioButton rbLine,rbPrivilege,rbPhotos,rbInfo;
    private ImageView lyCenterBg,ivShare,ivIsCollection;//个人中心背景
    private CircularImageView cvIcon;//头像
    private TextView tvUserName,tvToIm;
    private FlowLayout userTags1;//标签
    private LinearLayout lyCenter;
    /**
     * The four request codes 1 to 4 pick the JSON body in httpPost and are compared again in
     * onSuccess, so they must stay distinct.
     */
    private int USERINFO=1;//个人信息
    private final int ADDCOLLECTION=2;//添加收藏
    private final int ISCOLLECTION=3;//是否已经收藏
    private final int CANCELCOLLECTION=4;//取消收藏
    /**
     * Replaced in setContent by the intent extra, which becomes null when the extra is absent; it
     * is the profile's id, not the viewer's.
     */
    private String userId="";
    private FragmentManager manager;
    /**
     * The fragment currently visible; showFrag hides it before adding or showing the next one,
     * then replaces it.
     */
    private Fragment cacheFrag;
    /**
     * Each tab fragment is created on the first click of its tab and reused after that, so its
     * state survives tab switches.
     */
    private UserCenterLineFrag lineListFrag;
    private UserCenterPrivilegeFrag priviCenterFrag;
    private UserCenterPhotosFrag photoCenterFrag;
    private UserCenterInfoFrag infoCenterFrag;
    /**
     * Filled by setUserInfoData; shareToMedia reads it as is, so a share started before the
     * profile response arrives uses a fresh ShareModel's values.
     */
    private ShareModel shareModel;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_user_center);
        userId=getIntent().getStringExtra("userId");
    }

    @Override
    public void initTitle() {
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivIsCollection = (ImageView) findViewById(R.id.iv_is_collection);
    }

    @Override
    public void initView() {
        // Must be set before setListen's performClick reaches showFrag, which uses manager.
        manager=getSupportFragmentManager();
        lyCenterBg= (ImageView) findViewById(R.id.ly_user_center_bg);
        lyCenter= (LinearLayout) findViewById(R.id.ly_user_center);
        cvIcon= (CircularImageView) findViewById(R.id.cv_user_icon);
        tvUserName= (TextView) findViewById(R.id.tv_user_name);
        userTags1= (FlowLayout) findViewById(R.id.ly_user_center_tags_1);
        tvToIm= (TextView) findViewById(R.id.tv_user_center_to_im);
        rbLine= (RadioButton) findViewById(R.id.rb_choose_line);
        rbPrivilege= (RadioButton) findViewById(R.id.rb_choose_pricilege);
        rbPhotos= (RadioButton) findViewById(R.id.rb_choose_photos);
        rbInfo= (RadioButton) findViewById(R.id.rb_choose_info);
        shareModel = new ShareModel();
        //判断是否是自己的详情
        String mid = ""+ SPUtil.get(this,"mid","");
        // mid is the viewer's own id from preferences, forced to a String by the "" + prefix. On
        // one's own profile the follow icon is hidden and no ISCOLLECTION query is sent.
        if (mid.equals(userId)){
            ivIsCollection.setVisibility(View.GONE);
        }else {
            ivIsCollection.setVisibility(View.VISIBLE);
            // The two requests are sent back to back and may answer in either order; each response
            // is handled independently by its flag.
            httpPost(ISCOLLECTION,"");
        }
        httpPost(USERINFO,"");
    }

    @Override
    public void setListen() {
        ivShare.setOnClickListener(this);
        ivIsCollection.setOnClickListener(this);
        rbLine.setOnClickListener(this);
        rbPrivilege.setOnClickListener(this);
        rbPhotos.setOnClickListener(this);
        rbInfo.setOnClickListener(this);
        tvToIm.setOnClickListener(this);
        /**
         * 是否是车主
         * isCar   0 (不是)   1(是)
         */
        try{
            // Only "1", compared ignoring case, opens the privilege tab; null, any other value, or
            // an exception opens the line tab. performClick goes through onClick, so the tab
            // underline and fragment are set up exactly as for a user tap.
            String isCar=getIntent().getStringExtra("isCar");
            //防止没传
            if ("1".equalsIgnoreCase(isCar)){//相等对象要放在前面
                rbPrivilege.performClick();
            }else {
                rbLine.performClick();
            }
        }catch (Exception e){
            rbLine.performClick();
        }
    }

    @Override
    public void httpPost(int tag, String msg) {
        try {
            JSONObject parms=null;
            // Each branch builds a body with apikey and action. The three collect actions share
            // relid (the profile id), userid (the viewer's mid) and type "1"; USERINFO sends only
            // the profile id.
            if (tag==USERINFO){
                parms=new JSONObject();
                parms.put("apikey",BasicTool.getApikey());
                parms.put("action","getMyDatas");
                parms.put("userid",userId);
            }else if (tag==ADDCOLLECTION){
                parms=new JSONObject();
                parms.put("apikey",BasicTool.getApikey());
                parms.put("action","addCollect");
                parms.put("relid",userId);
                parms.put("userid",SPUtil.get(this,"mid",""));
                parms.put("type","1");
            }else if (tag==ISCOLLECTION){
                parms=new JSONObject();
                parms.put("apikey",BasicTool.getApikey());
                parms.put("action","getisCollect");
                parms.put("relid",userId);
                parms.put("userid",SPUtil.get(this,"mid",""));
                parms.put("type","1");
            }else if (tag==CANCELCOLLECTION){
                parms=new JSONObject();
                parms.put("apikey",BasicTool.getApikey());
                parms.put("action","delCollect2");
                parms.put("relid",userId);
                parms.put("userid",SPUtil.get(this,"mid",""));
                parms.put("type","1");
            }
            // The tag and msg go into the HUDCallBack, and onSuccess dispatches on its flag
            // argument against the same constants.
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this,tag,msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    if (flag==USERINFO){
                        try {
                            setUserInfoData(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (flag==ADDCOLLECTION){
                        try {
                            // The success toast needs a non-empty "data"; getString throws
                            // JSONException when "data" is missing, which shows the failure toast
                            // instead.
                            if (BasicTool.isNotEmpty(jsonObject.getString("data"))){
                                T.showShort(UserCenterActivity.this,"收藏成功!");
                            }
                        } catch (JSONException e) {
                            T.showShort(UserCenterActivity.this,"收藏失败!");
                        }
                        // Whatever the outcome, the follow state is read back from the server
                        // rather than flipped locally, so the icon and tag match the server.
                        httpPost(ISCOLLECTION,"");
                    }else if (flag==ISCOLLECTION){
                        try {
                            // Only the exact string "is Collect" marks the user as collected. Any
                            // other data value, or a missing data field, resets them to not
                            // collected ("0").
                            if ("is Collect".equals(jsonObject.getString("data"))){
                                // onClick reads this tag to choose between add and cancel.
                                ivIsCollection.setTag("1");
                                ivIsCollection.setImageResource(R.mipmap.guanzhu);
                            }else {
                                ivIsCollection.setTag("0");
                                ivIsCollection.setImageResource(R.mipmap.weiguanzhu);
                            }
                        } catch (JSONException e) {
                            ivIsCollection.setTag("0");
                            ivIsCollection.setImageResource(R.mipmap.weiguanzhu);
                        }
                    }else if (flag==CANCELCOLLECTION){
                        try {
                            // Same pattern as the add branch: a non-empty "data" counts as
                            // success, and a missing key shows the failure toast.
                            if (BasicTool.isNotEmpty(jsonObject.getString("data"))){
                                T.showShort(UserCenterActivity.this,"取消收藏成功!");
                            }
                        } catch (JSONException e) {
                            T.showShort(UserCenterActivity.this,"取消收藏失败!");
                        }
                        httpPost(ISCOLLECTION,"");
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * flag 1 adds a new fragment into the show_list_frag container, and flag 2 shows one added
     * earlier. Example: tapping Line, then Photos, then Line gives add Line; hide Line, add
     * Photos; hide Photos, show Line.
     */
    private void showFrag(Fragment frag,int flag){
        FragmentTransaction ft=manager.beginTransaction();
        if (cacheFrag!=null){
            ft.hide(cacheFrag);
        }
        if (flag==1){
            ft.add(R.id.show_list_frag,frag);
        }else if (flag==2){
            ft.show(frag);
        }
        cacheFrag=frag;
        ft.commit();
    }

    private void setUserInfoData(JSONObject data) throws JSONException {
        // Each getJSONObject or getString throws when its key is missing. That stops the update
        // part-way, and onSuccess only prints the trace. For example, a missing "Sex" leaves the
        // name and avatar set but no tags or background.
        JSONObject user=data.getJSONObject("User");
        tvUserName.setText(user.getString("UserName"));
        String photoUrl=user.getString("Photo");
        BaseApplication.imageLoader.displayImage(BasicTool.getImageUrl(this,photoUrl),cvIcon,BaseApplication.overOptions);
        //分享链接
        String shareUrl = "http://www.share-site.example/information_"+user.getString("Id")+".html";
        shareModel.setTitle(user.getString("UserName"));
        shareModel.setMsg("出行助手");
        shareModel.setUrl(shareUrl);
        shareModel.setUrlImage(BasicTool.getImageUrl(this,photoUrl));
        String sex=user.getString("Sex");
        // A value that fails isNotEmpty gets the men icon. A non-empty value other than the two
        // handled strings leaves the name's drawables unchanged.
        if (BasicTool.isNotEmpty(sex)){
            if ("男".equals(sex)){
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.men),null);
            }else if ("女".equals(sex)){
                tvUserName.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.women),null);
            }
        }else {
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.men),null);
        }
        //添加标签
        showUserCenterTags(data.getJSONArray("TagList"),data.getJSONObject("User").getString("TypeID"));
        //设置中心背景
        setCenterBg(data.getString("ImgUrl"));
    }

    /**
     * loadImage fetches the bitmap without a target view, so the callback places it by hand; a
     * failed or cancelled load leaves the background as it was.
     */
    private void setCenterBg(String imgUrl) {
        BaseApplication.imageLoader.loadImage(BasicTool.getImageUrl(this, imgUrl), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                ViewGroup.LayoutParams layoutParams = lyCenterBg.getLayoutParams();
                // Stretches the background to the header's current height so the image covers it;
                // this relies on lyCenter having been laid out before the load completes.
                layoutParams.height=lyCenter.getHeight();
                lyCenterBg.setLayoutParams(layoutParams);
                lyCenterBg.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Builds the chip list with the user-type label at index 0, followed by every non-empty tag
     * string. Example: TypeID "1" and TagList ["a","","b"] give ["专业","a","b"].
     */
    private void showUserCenterTags(JSONArray array,String TypeID){
        try {
            // Clears earlier chips so a repeated call does not stack them.
            userTags1.removeAllViews();
            if (array!=null){
                List<String> list=new ArrayList<>();
                // The loop runs length + 1 times because index 0 is reserved for the type label,
                // and tag i - 1 is read at step i.
                for (int i=0;i<array.length()+1;i++){
                    if (i==0){
                        // Added even when returnType gives "" for an unknown type, so the first
                        // chip can be empty.
                        list.add(returnType(TypeID));
                    }else {
                        if (BasicTool.isNotEmpty(array.getString(i-1))){
                            list.add(array.getString(i-1));
                        }
                    }
                }
                userTags1.setVisibility(View.VISIBLE);
                for (int i=0;i<list.size();i++){
                    View tags=LayoutInflater.from(this).inflate(R.layout.tv_user_center_tags,userTags1,false);
                    TextView tvTag= (TextView) tags;
                    tvTag.setText(list.get(i));
                    // Only the first chip, the user-type label, gets the yellow background and the
                    // distinct text colour.
                    if (i==0){
                        tvTag.setBackgroundResource(R.drawable.index_search_tv_yellow);
                        tvTag.setTextColor(getResources().getColor(R.color.welcome_btn_bg));
                    }
                    userTags1.addView(tags);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String returnType(String typeSP){
        // Maps "0", "1" and "2", after trimming, to the three type labels; any other value yields
        // "".
        if ("0".equals(typeSP.trim())){
            return "游客";
        }else if ("1".equals(typeSP.trim())){
            return "专业";
        }else if ("2".equals(typeSP.trim())){
            return "达人";
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Each tab branch puts the underline drawable on its own button, clears the other three,
        // then adds the fragment on first visit or shows the cached one.
        if (v.getId()==rbLine.getId()){
            rbLine.setCompoundDrawablesWithIntrinsicBounds(null,null,null, getResources().getDrawable(R.mipmap.hengtiao));
            rbPhotos.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbPrivilege.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbInfo.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            if (lineListFrag==null){
                lineListFrag=new UserCenterLineFrag(this,userId);
                showFrag(lineListFrag,1);
            }else {
                showFrag(lineListFrag,2);
            }
        }else if (v.getId()==rbPrivilege.getId()){
            rbPrivilege.setCompoundDrawablesWithIntrinsicBounds(null,null,null, getResources().getDrawable(R.mipmap.hengtiao));
            rbPhotos.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbLine.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbInfo.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            if (priviCenterFrag==null){
                // Unlike the other three tabs, this fragment gets only the user id.
                priviCenterFrag=new UserCenterPrivilegeFrag(userId);
                showFrag(priviCenterFrag,1);
            }else {
                showFrag(priviCenterFrag,2);
            }
        }else if (v.getId()==rbPhotos.getId()){
            rbPhotos.setCompoundDrawablesWithIntrinsicBounds(null,null,null, getResources().getDrawable(R.mipmap.hengtiao));
            rbPrivilege.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbLine.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbInfo.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            if (photoCenterFrag==null){
                photoCenterFrag=new UserCenterPhotosFrag(this,userId);
                showFrag(photoCenterFrag,1);
            }else {
                showFrag(photoCenterFrag,2);
            }
        }else if (v.getId()==rbInfo.getId()){
            rbInfo.setCompoundDrawablesWithIntrinsicBounds(null,null,null, getResources().getDrawable(R.mipmap.hengtiao));
            rbPhotos.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbPrivilege.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            rbLine.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            if (infoCenterFrag==null){
                infoCenterFrag=new UserCenterInfoFrag(this,userId);
                showFrag(infoCenterFrag,1);
            }else {
                showFrag(infoCenterFrag,2);
            }
        }else if (v.getId()==ivShare.getId()){
            //是否登录
            boolean isLogin= (Boolean) SPUtil.get(this,"login",false);
            // The login flag comes from preferences. If the viewer is not logged in, LoginActivity
            // is started for a result with the LOGINRESULTUSER request code, and nothing else
            // happens here.
            if (!isLogin){
                T.showShort(this,"请先登录!");
                Intent intent=new Intent(this, LoginActivity.class);
                startActivityForResult(intent,UserCode.LOGINRESULTUSER);
            } else {
                //分享
                openShareDialog();
            }
        }else if (v.getId()==ivIsCollection.getId()){
            //是否登录
            boolean isLogin= (Boolean) SPUtil.get(this,"login",false);
            // The follow action uses the same login gate as share and chat.
            if (!isLogin){
                T.showShort(this,"请先登录!");
                Intent intent=new Intent(this, LoginActivity.class);
                startActivityForResult(intent,UserCode.LOGINRESULTUSER);
            }else{
                //是否收藏  1(是)  0(否)
                if ("1".equals(v.getTag())){
                    // A tag of "1" means followed, so this cancels. Any other tag, including none
                    // before the first ISCOLLECTION response, sends an add.
                    httpPost(CANCELCOLLECTION,"");
                }else {
                    httpPost(ADDCOLLECTION, "");
                }
            }
        }else if (v.getId()==tvToIm.getId()){//聊一下
            //是否登录
            boolean isLogin= (Boolean) SPUtil.get(this,"login",false);
            if (!isLogin){
                T.showShort(this,"请先登录!");
                Intent intent=new Intent(this, LoginActivity.class);
                startActivityForResult(intent,UserCode.LOGINRESULTUSER);
            } else {
                // The IM account id and password come from preferences and become "" when absent.
                String uid=""+ SPUtil.get(this,"alib_uid","");
                String password = ""+SPUtil.get(this,"alib_msg","");
                // If either the viewer's IM id or the profile id is empty, the tap does nothing
                // and shows no message.
                if (BasicTool.isNotEmpty(uid)){
                    if (BasicTool.isNotEmpty(userId)){
                        //自己不能与自己聊天
                        if (uid.equals(userId)){
                            T.showShort(this,"自己不能与自己聊天哦!");
                        }else {
                            //登录
                            if (!BaseMainApp.getInstance().aliLogin){
                                // Without an IM session, initYunW logs in and opens the chat on
                                // success; otherwise the chat opens at once with the existing
                                // mIMKit.
                                initYunW(uid,password);
                            }else {
                                Intent intent = BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(userId);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    //阿里云登录
    public void initYunW(final String userId, String password) {
        // Inside this method userId is the parameter (my IM id) and hides the field of the same
        // name (the profile's user). Each login attempt replaces the shared mIMKit.
        BaseMainApp.getInstance().mIMKit = YWAPI.getIMKitInstance(userId, "YOUR_APP_KEY");
        //开始登录
        IYWLoginService loginService = BaseMainApp.getInstance().mIMKit.getLoginService();
        // The login uses the viewer's IM id and the stored password.
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId,password);
        // The HUD is dismissed in both onSuccess and onError; onProgress leaves it up.
        showHUD(getString(R.string.load));
        loginService.login(loginParam, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                Toast.makeText(UserCenterActivity.this,"登录成功", Toast.LENGTH_SHORT).show();
                kProgressHUD.dismiss();
                //标记阿里云登录成功
                BaseMainApp.getInstance().aliLogin = true;
                // Qualified with UserCenterActivity.this, so the chat opens with the profile's
                // user, not the viewer.
                Intent intent = BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(UserCenterActivity.this.userId);
                UserCenterActivity.this.startActivity(intent);

            }

            @Override
            public void onProgress(int arg0) {

            }
            @Override
            public void onError(int errCode, String description) {
                Toast.makeText(UserCenterActivity.this,"登录失败", Toast.LENGTH_SHORT).show();
                //如果登录失败，可根据错误码和错误描述，到开发者中心对照排查错误原因
                kProgressHUD.dismiss();
                // Reset so the next chat tap tries the login again.
                BaseMainApp.getInstance().aliLogin = false;
            }
        });
    }

    private void openShareDialog(){
        ShareDialog dialog = new ShareDialog(this, new ShareDialog.onClickback() {
            @Override
            public void onShare(int id) {
                // Dialog ids 1 to 5 map to the five platforms; any other id is ignored.
                switch (id){
                    case 1:
                        //微信
                        shareToMedia(SHARE_MEDIA.WEIXIN);
                        break;
                    case 2:
                        //微信好友圈
                        shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 3:
                        //QQ
                        if(!isQQClientAvailable(UserCenterActivity.this)){
                            T.showShort(UserCenterActivity.this,"您还没有安装QQ客户端哦~");
                        }else{
                            shareToMedia(SHARE_MEDIA.QQ);
                        }
                        break;
                    case 4:
                        //QQ空间
                        shareToMedia(SHARE_MEDIA.QZONE);
                        break;
                    case 5:
                        //新浪微博
                        shareToMedia(SHARE_MEDIA.SINA);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void shareToMedia(SHARE_MEDIA media) {
        // Every platform gets the same title, link, text and image from shareModel, with results
        // reported to umShareListener.
        new ShareAction(this).setPlatform(media)
                .withTitle(shareModel.getTitle())
                .withTargetUrl(shareModel.getUrl())
                .withText(shareModel.getMsg()).withMedia(new UMImage(this,shareModel.getUrlImage()))
                .setCallback(umShareListener).share();
    }

    /**
     * Created with the activity, so it is set before any share runs. It shows a toast on success,
     * logs the message on error, and ignores cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

            Toast.makeText(UserCenterActivity.this,platform+" 分享成功啦",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
