/*
 * Drives the sign-in screen, with a phone-and-password path and QQ, WeChat and Weibo paths that
 * all end in the same stored session and a login to the YWAPI IM kit. Every server call goes
 * through httpPost, which builds a request for an integer tag; the reply comes back into a switch
 * on that same tag, so each path is a chain of tags: ISPHONE then PHONELOGIN, or ISHAVExx, then
 * ADDxx if needed, then LOGINxx. The social paths first fill the usid and model fields from the
 * sharing SDK's profile callback, and later tags read those fields, so they must be set before the
 * chain starts. A reply counts as success when it has no "code" field, and as failure or not-found
 * when "code" is "0".
 */
package com.dravodex.bang.activity.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivityTran;
import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.base.UserCode;
import com.dravodex.bang.common.cusview.EditTextWithDel;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.utils.T;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener only for the register and forgot-password links; the login
 * button has its own anonymous listener, and the social icons and cancel are reached through the
 * public methods that take a View.
 */
public class LoginActivity extends BaseActivityTran implements View.OnClickListener {
    private EditTextWithDel edtAccount, edtPassword;
    private TextView tvLogin, tvRegister, tvForgotPsw;
    private ImageView ivQQLogin, ivWeixinLogin, ivWeiboLogin;
    /**
     * Platform user ids filled in the profile callbacks of QQLogin, WeiXinLogin and WeiBoLogin and
     * read later by httpPost for the lookup and login tags of the same platform.
     */
    private String usidQQ, usidWeChat, usidWeiBo;

    /**
     * Request tags, passed to httpPost and handed back as tagg in onSuccess. All thirteen values
     * differ (1 to 9, then 0x10 = 16 and 0x11 = 17), which the switch statements need so that each
     * reply reaches its own case.
     */
    private final int LOGINQQ = 1, LOGINWEIXIN = 2, LOGINWEIBO = 3, PHONELOGIN = 0x10;
    private final int ISHAVEQQ = 4, ISHAVEWECHAT = 5, ISHAVEWEIBO = 6, ISPHONE = 0x11;
    private final int ADDQQ = 7, ADDWECHAT = 8, ADDWEIBO = 9;


    /**
     * Account data handed over by the register screen; it stays null when no "loginJson" extra
     * arrives or the extra fails to parse.
     */
    private JSONObject toJson;

    @Override
    public void setContent() {


        setContentView(R.layout.activity_login);

        // An empty or missing extra skips parsing, and malformed JSON is only logged, so the
        // screen still opens with empty fields.
        String loginJson = getIntent().getStringExtra("loginJson");
        if (BasicTool.isNotEmpty(loginJson)) {
            try {
                toJson = new JSONObject(loginJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        edtAccount = (EditTextWithDel) findViewById(R.id.edt_user_account);
        edtPassword = (EditTextWithDel) findViewById(R.id.edt_user_password);
        tvLogin = (TextView) findViewById(R.id.tv_user_login);
        tvRegister = (TextView) findViewById(R.id.tv_login_register);
        tvForgotPsw = (TextView) findViewById(R.id.tv_login_forgot_password);
        ivQQLogin = (ImageView) findViewById(R.id.iv_qq_login);
        ivWeixinLogin = (ImageView) findViewById(R.id.iv_weixin_login);
        ivWeiboLogin = (ImageView) findViewById(R.id.iv_weibo_login);

        // 注册账号传过来的账号和密码，这里自动填入
        try {
            // getString throws on the first missing key, so a payload with "Phone" but no
            // "Password" fills only the account field, and one without "Phone" fills neither.
            if (toJson != null) {
                edtAccount.setText(toJson.getString("Phone"));
                edtPassword.setText(toJson.getString("Password"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListen() {
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until both fields are non-empty; the chain starts with a user
                // lookup (ISPHONE), and only its reply leads to the real login.
                if (isCanLogin()) {
                    httpPost(ISPHONE, "");
                }

            }
        });
        tvRegister.setOnClickListener(this);
        tvForgotPsw.setOnClickListener(this);
    }

    /**
     * Checks the account before the password, so when both are empty only the phone-number prompt
     * is shown and false is returned.
     */
    private boolean isCanLogin() {
        if (!BasicTool.isNotEmpty(edtAccount.getText().toString())) {
            T.showShort(this, "请输入您的手机号");
            return false;
        } else if (!BasicTool.isNotEmpty(edtPassword.getText().toString())) {
            T.showShort(this, "请输入您的密码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the request body for the given tag and posts it; msg is passed to HUDCallBack with
     * the tag. The reply may call httpPost again with the next tag of the chain, so one user
     * action can lead to two or three posts in turn.
     */
    @Override
    public void httpPost(int tag, String msg) {
        // For a tag not listed below, parms stays null and is still passed to the post.
        JSONObject parms = null;
        try {
            switch (tag) {
                case LOGINQQ:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "login");
                    parms.put("logintype", "qq");
                    parms.put("username", usidQQ);
                    break;
                case LOGINWEIXIN:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "login");
                    parms.put("logintype", "wechat");
                    parms.put("username", usidWeChat);
                    break;
                case LOGINWEIBO:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "login");
                    parms.put("logintype", "weibo");
                    parms.put("username", usidWeiBo);
                    break;
                case ISHAVEQQ:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getuser");
                    // The lookup is a "where" text built around the stored id; with usidQQ = 12345
                    // it becomes QQ_Openid='12345'.
                    parms.put("where", "QQ_Openid='" + usidQQ + "'");
                    break;
                case ISHAVEWECHAT:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getuser");
                    parms.put("where", "WebChat='" + usidWeChat + "'");
                    break;
                case ISHAVEWEIBO:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getuser");
                    parms.put("where", "Weibo_Openid='" + usidWeiBo + "'");
                    break;
                case ADDQQ:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "adduser2");
                    // The ADD tags send the whole profile object collected by the matching login
                    // method as a JSON string, so that method must have run before this tag is
                    // used.
                    parms.put("model", modelQQ.toString());
                    break;
                case ADDWECHAT:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "adduser2");
                    parms.put("model", modelWeChat.toString());
                    break;
                case ADDWEIBO:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "adduser2");
                    parms.put("model", modelWeiBo.toString());
                    break;
                case PHONELOGIN:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "login");
                    // The + "" turns the Editable text into a String for the JSON body; the typed
                    // values are read when the request is built, not when the user pressed login.
                    parms.put("password", edtPassword.getText() + "");
                    parms.put("username", edtAccount.getText() + "");
                    break;
                case ISPHONE:
                    parms = new JSONObject();
                    parms.put("apikey", BasicTool.getApikey());
                    parms.put("action", "getuser");
                    parms.put("username", edtAccount.getText() + "");
                    break;
                default:
                    break;
            }
            // The failure and error callbacks are empty, so on a network or HTTP error the chain
            // stops with no message from this class.
            OkHttpHelper.getInstance().post(LoginActivity.this, parms, new HUDCallBack<JSONObject>(LoginActivity.this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                // Each case reads "code" with getString, which throws when the key is absent; the
                // catch block is therefore the success path, while "code" equal to "0" is the
                // failure or not-found path.
                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int tagg) {
                    String value;
                    String msg;
                    switch (tagg) {
                        case ISPHONE:
                            try {
                                // A "code" of "0" here means no such phone user; nothing further
                                // is sent in that case, and only a reply without "code" goes on to
                                // PHONELOGIN.
                                if ("0".equals(jsonObject.getString("code"))) {

                                }
                            } catch (JSONException e) {
                                // 没有 code 字段表示用户存在，则登录
                                httpPost(PHONELOGIN, LoginActivity.this.getString(R.string.load));
                            }
                            break;
                        // Same check as below for the QQ, WeChat and Weibo login cases: "0" shows
                        // an error toast, and no "code" means the server accepted the login.
                        case PHONELOGIN:
                            try {
                                if ("0".equals(jsonObject.getString("code"))) {
                                    T.showShort(LoginActivity.this, "用户名或密码不正确,登录失败!");
                                }
                            } catch (JSONException e1) {
                                try {
                                    // "value" is used as the member id and as the IM user id, and
                                    // "msg" as the IM password; if either is missing the exception
                                    // is only logged and the screen stays open.
                                    value = jsonObject.getString("value");
                                    msg = jsonObject.getString("msg");
                                    // These preference keys carry the session for the rest of the
                                    // app: the login flag, the member id, and the IM credentials
                                    // that initYunW also receives.
                                    SPUtil.put(LoginActivity.this, "login", true);
                                    SPUtil.put(LoginActivity.this, "mid", value);
                                    SPUtil.put(LoginActivity.this, "alib_uid", value);
                                    SPUtil.put(LoginActivity.this, "alib_msg", msg);
                                    // The result is set before finish() so the calling screen
                                    // receives UserCode.LOGINRESULT; the IM login started by
                                    // initYunW runs on its own and may report after this activity
                                    // has finished.
                                    setResult(UserCode.LOGINRESULT);
                                    initYunW(value, msg);
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case ISHAVEQQ:
                            try {
                                // Not found by QQ openid: register the profile in modelQQ first.
                                // Found: log in straight away with usidQQ.
                                if ("0".equals(jsonObject.getString("code"))) {
                                    httpPost(ADDQQ, "");
                                }
                            } catch (JSONException e1) {
                                httpPost(LOGINQQ, LoginActivity.this.getString(R.string.load));
                            }
                            break;
                        case ADDQQ:
                            try {
                                // After adduser2, a reply without "code" leads to the QQ login; a
                                // "0" reply ends the chain with no message.
                                if ("0".equals(jsonObject.getString("code"))) {

                                }
                            } catch (JSONException e) {
                                httpPost(LOGINQQ, "");
                            }
                            break;
                        case LOGINQQ:
                            try {
                                // Same success handling as PHONELOGIN: store the session, set the
                                // result, start the IM login and close the screen.
                                if ("0".equals(jsonObject.getString("code"))) {
                                    T.showShort(LoginActivity.this, "登录失败");
                                }
                            } catch (JSONException e1) {
                                try {
                                    value = jsonObject.getString("value");
                                    msg = jsonObject.getString("msg");
                                    SPUtil.put(LoginActivity.this, "login", true);
                                    SPUtil.put(LoginActivity.this, "mid", value);
                                    SPUtil.put(LoginActivity.this, "alib_uid", value);
                                    SPUtil.put(LoginActivity.this, "alib_msg", msg);
                                    setResult(UserCode.LOGINRESULT);
                                    initYunW(value, msg);
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;


                        case ISHAVEWECHAT:
                            try {
                                if ("0".equals(jsonObject.getString("code"))) {
                                    //wechat没有则注册
                                    httpPost(ADDWECHAT, "");
                                }
                            } catch (JSONException e1) {
                                // 有则登录
                                httpPost(LOGINWEIXIN, LoginActivity.this.getString(R.string.load));
                            }
                            break;

                        // Mirrors ADDQQ: a reply without "code" continues with the WeChat login
                        // using usidWeChat.
                        case ADDWECHAT:
                            try {
                                if ("0".equals(jsonObject.getString("code"))) {

                                }
                            } catch (JSONException e) {
                                //添加后登录
                                httpPost(LOGINWEIXIN, "");
                            }
                            break;

                        case LOGINWEIXIN:
                            try {
                                // Same success handling as PHONELOGIN, reached after the WeChat
                                // lookup or registration.
                                if ("0".equals(jsonObject.getString("code"))) {
                                    T.showShort(LoginActivity.this, "登录失败");
                                }
                            } catch (JSONException e1) {
                                try {
                                    value = jsonObject.getString("value");
                                    msg = jsonObject.getString("msg");
                                    SPUtil.put(LoginActivity.this, "login", true);
                                    SPUtil.put(LoginActivity.this, "mid", value);
                                    SPUtil.put(LoginActivity.this, "alib_uid", value);
                                    SPUtil.put(LoginActivity.this, "alib_msg", msg);
                                    setResult(UserCode.LOGINRESULT);
                                    initYunW(value, msg);
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case ISHAVEWEIBO:
                            try {
                                if ("0".equals(jsonObject.getString("code"))) {
                                    //weibo没有则注册
                                    httpPost(ADDWEIBO, "");
                                }
                            } catch (JSONException e1) {
                                // 有则登录
                                httpPost(LOGINWEIBO, LoginActivity.this.getString(R.string.load));
                            }
                            break;

                        // Mirrors ADDQQ: a reply without "code" continues with the Weibo login
                        // using usidWeiBo.
                        case ADDWEIBO:
                            try {
                                if ("0".equals(jsonObject.getString("code"))) {

                                }
                            } catch (JSONException e) {
                                //添加后登录
                                httpPost(LOGINWEIBO, "");
                            }
                            break;

                        case LOGINWEIBO:
                            try {
                                // Same success handling as PHONELOGIN, reached after the Weibo
                                // lookup or registration.
                                if ("0".equals(jsonObject.getString("code"))) {
                                    T.showShort(LoginActivity.this, "登录失败");
                                }
                            } catch (JSONException e1) {
                                try {
                                    value = jsonObject.getString("value");
                                    msg = jsonObject.getString("msg");
                                    SPUtil.put(LoginActivity.this, "login", true);
                                    SPUtil.put(LoginActivity.this, "mid", value);
                                    SPUtil.put(LoginActivity.this, "alib_uid", value);
                                    SPUtil.put(LoginActivity.this, "alib_msg", msg);
                                    setResult(UserCode.LOGINRESULT);
                                    initYunW(value, msg);
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs into the YWAPI IM kit with the server-issued id and password. The kit lives on the
     * application singleton and is created only when absent, so the imid given on a later call
     * does not replace the one used to create it.
     */
    public void initYunW(String imid, String imPassword) {
        if (BaseMainApp.getInstance().mIMKit == null) {
            BaseMainApp.getInstance().mIMKit = YWAPI.getIMKitInstance(imid, "YOUR_APP_KEY");
        }
        // The login service comes from the kit kept on the application object, which was created
        // with the first imid that reached this method.
        final IYWLoginService loginService = BaseMainApp.getInstance().mIMKit.getLoginService();

        BaseMainApp.getInstance().mIMKit.setEnableNotification(true);

        // Keeps the total unread count in preferences as a string under "imCount", so other
        // screens can read it without holding the kit; a count of 3 is stored as "3".
        BaseMainApp.getInstance().mIMKit.getIMCore().getConversationService().addTotalUnreadChangeListener(new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                // 在这里可以获取总未读数
                int count = BaseMainApp.getInstance().mIMKit.getIMCore().getConversationService().getAllUnreadCount();
                SPUtil.put(LoginActivity.this, "imCount", count + "");
            }
        });

        // The result arrives through the callback below, not as a return value; aliLogin on the
        // application object records whether it succeeded.
        YWLoginParam loginParam = YWLoginParam.createLoginParam(imid, imPassword);
        loginService.login(loginParam, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                BaseMainApp.getInstance().aliLogin = true;
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                // kProgressHUD is inherited from the base activity and is dismissed only on this
                // error path.
                kProgressHUD.dismiss();
                BaseMainApp.getInstance().aliLogin = false;
            }
        });
    }

    /**
     * Cancel goes through back, so the "finishAll" rule there applies to it as well.
     */
    public void onCancel(View view){
        back(view);
    }

    /**
     * Profile bodies for the adduser2 requests, each created fresh at the start of its login
     * method and filled in the profile callback.
     */
    private JSONObject modelQQ,modelWeChat,modelWeiBo;
    /**
     * Checks for the QQ app first; when it is missing, only a toast is shown. Otherwise
     * authorisation is followed by a profile request, and that callback starts the ISHAVEQQ chain.
     */
    public void QQLogin(View view) {
        if (!isQQClientAvailable(this)) {
            T.showShort(LoginActivity.this,"您还没有安装QQ客户端哦~");
        }else{
            modelQQ = new JSONObject();
            mShareAPI = UMShareAPI.get(this);
            mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // The profile is requested only after authorisation completes; the outer data
                    // map is not used, and the ids come from this inner callback.
                    mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                        @Override
                        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                            try {
                                // The + "" makes a missing key the text "null" instead of a null
                                // value, so usidQQ and the model fields are never Java null.
                                usidQQ = data.get("openid") + "";
                                modelQQ.put("UserName",data.get("screen_name") + "");
                                modelQQ.put("QQ_Openid",data.get("openid") + "");
                                modelQQ.put("Photo",data.get("profile_image_url") + "");
                                httpPost(ISHAVEQQ,"");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                            T.showShort(LoginActivity.this,"请安装QQ客户端");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform, int action) {

                        }
                    });
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    T.showShort(LoginActivity.this,"请安装QQ客户端");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {

                }
            });
        }

    }
    /**
     * Same two-step authorisation and profile flow as QQLogin, with no check for an installed
     * client; errors and cancellation send no request.
     */
    public void WeiXinLogin(View view) {
        modelWeChat = new JSONObject();
        mShareAPI = UMShareAPI.get(this);
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        try {
                            // WeChat is matched on "unionid", stored both as usidWeChat and as the
                            // "WebChat" field of the profile sent by ADDWECHAT.
                            usidWeChat = data.get("unionid") + "";
                            modelWeChat.put("UserName",data.get("screen_name") + "");
                            modelWeChat.put("WebChat",data.get("unionid") + "");
                            modelWeChat.put("Photo",data.get("profile_image_url")+"");
                            httpPost(ISHAVEWECHAT,"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {

                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }

    /**
     * Same two-step flow as WeiXinLogin, for Weibo; errors and cancellation send no request.
     */
    public void WeiBoLogin(View view) {
        modelWeiBo = new JSONObject();
        mShareAPI = UMShareAPI.get(this);
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                mShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        try {
                            // Weibo is matched on "uid", stored both as usidWeiBo and as the
                            // "Weibo_Openid" field of the profile sent by ADDWEIBO.
                            usidWeiBo = data.get("uid") + "";
                            modelWeiBo.put("UserName",data.get("screen_name") + "");
                            modelWeiBo.put("Weibo_Openid",data.get("uid") + "");
                            modelWeiBo.put("Photo",data.get("profile_image_url")+"");
                            httpPost(ISHAVEWEIBO,"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {

                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }


    /**
     * Set by each social login method before authorisation starts; the nested callbacks read it to
     * request the profile.
     */
    private UMShareAPI mShareAPI;

    /**
     * Forwards activity results to the sharing SDK, which delivers authorisation results to the
     * UMAuthListener callbacks in the three social login methods through this call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both links open their screen and finish this one, so returning from it does not come back to
     * this login screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tvRegister.getId()) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == tvForgotPsw.getId()) {
            Intent intent = new Intent(this, FindPassWordActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * When opened with the extra type "finishAll", leaving this screen exits the app instead of
     * returning to the previous one.
     */
    @Override
    public void back(View view) {
        if ("finishAll".equals(getIntent().getStringExtra("type"))) {
            exitApp();
        } else {
            super.back(view);
        }

    }

    /**
     * Same "finishAll" rule as back, applied to the system back key.
     */
    @Override
    public void onBackPressed() {
        if ("finishAll".equals(getIntent().getStringExtra("type"))) {
            exitApp();
        } else {
            super.onBackPressed();
        }

    }
}
