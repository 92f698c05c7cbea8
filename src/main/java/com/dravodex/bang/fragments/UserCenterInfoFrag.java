/*
 * Loads one user's introduction from the server and shows it as HTML in a WebView, or shows a
 * placeholder when it is empty. The two-argument constructor keeps the context and user id and
 * also stores the id in the arguments. When the system re-creates the fragment through the
 * no-argument constructor, setContent restores both. initView posts "getMyDatas". On success the
 * "Introduction" text goes through BasicTool.Encode2Html5 and then to showWebView, which sets up
 * and loads the WebView. Load progress travels from the WebChromeClient through a Handler to the
 * progress bar, which hides at 100.
 */
package com.dravodex.bang.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dravodex.bang.R;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.OkHttpHelper;
import com.dravodex.bang.utils.WebViewInitTool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:个人中心信息
 */

public class UserCenterInfoFrag extends BaseFrag {

    private View view;
    private WebView webView;
    private ProgressBar bar;
    private String url;
    private Context context;
    private String userId;
    /**
     * Placeholder shown in place of the WebView when the user has no introduction.
     */
    private LinearLayout lyShowNone;

    public UserCenterInfoFrag(Context context, String userId) {
        super();
        this.context = context;
        this.userId = userId;
        Bundle args = new Bundle();
        // Copies the id into the arguments, which the system keeps across re-creation while plain
        // fields are lost.
        args.putString("userId", userId);
        setArguments(args);
    }


    /**
     * Leaves context null, which is the signal setContent uses to restore context and userId from
     * the activity and arguments.
     */
    public UserCenterInfoFrag() {
    }

    @Override
    public View setContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the system through the no-argument constructor: the activity and the
        // arguments give what the other constructor set.
        if (context == null) {
            context = getActivity();
            userId = getArguments().getString("userId");
        }
        view = inflater.inflate(R.layout.frag_user_center_info, container, false);
        return view;
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initView() {
        webView= (WebView) view.findViewById(R.id.show_info_web);
        bar= (ProgressBar) view.findViewById(R.id.bar);
        lyShowNone= (LinearLayout) view.findViewById(R.id.ly_none_show);
        // Tag -1 reaches HUDCallBack along with the loading message; onSuccess here ignores the
        // returned flag.
        httpPost(-1,getString(R.string.loading));
    }
    /**
     * Shows the bar first, then sets up the WebView and loads the given HTML. The bar stays
     * visible until the Handler sees progress 100.
     */
    private void showWebView(String html) {
        bar.setVisibility(View.VISIBLE);//显示加载进度条

        WebViewInitTool.init((Activity) context,webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setSupportZoom(false);// 不支持缩放
        settings.setBuiltInZoomControls(false);//不显示缩放工具
        settings.setUseWideViewPort(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//单列布局
        settings.setLoadWithOverviewMode(true);

        // Loads the wrapped HTML string directly with no base URL, so the page is not fetched from
        // any address.
        webView.loadDataWithBaseURL(null, WebViewInitTool.getHtmlData(html),"text/html","utf-8",null);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps links tapped inside the introduction in this WebView, and returning true
                // tells the WebView the navigation is already handled.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Sends the 0–100 progress value in arg1 through the Handler, which updates the
                // bar.
                Message message = new Message();
                message.arg1=newProgress;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int progress =msg.arg1;
            // At 100 the bar is hidden but still set to 100; a later value below 100 does not show
            // it again, and only showWebView does.
            if(progress==100){
                bar.setVisibility(View.GONE);
            }
            bar.setProgress(progress);
        }
    };

    @Override
    public void setListen() {

    }

    @Override
    public void httpPost(int tag, String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey",BasicTool.getApikey());
            parms.put("action","getMyDatas");
            parms.put("userid",userId);
            OkHttpHelper.getInstance().post(context, parms, new HUDCallBack<JSONObject>(context,tag,msg) {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        JSONObject user = jsonObject.getJSONObject("User");
                        // If "User" or "Introduction" is missing, getJSONObject or getString
                        // throws and the catch below leaves all views as they are.
                        String introduction = user.getString("Introduction");
                        introduction = BasicTool.Encode2Html5(introduction);
                        // An empty result after encoding shows the placeholder and hides both the
                        // WebView and the bar.
                        if(BasicTool.isNotEmpty(introduction)){
                            webView.setVisibility(View.VISIBLE);
                            showWebView(introduction);
                        }else {
                            lyShowNone.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            bar.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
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
}
