/*
 * Shows the privacy and terms page by loading a bundled HTML asset into a WebView during initView.
 * httpPost builds a getsinglepages request carrying only the api key, and its success handler
 * checks for code "0" without acting on it, so the displayed text comes only from the local file.
 */
package com.dravodex.bang.activity.user;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.BaseActivity;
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
 * 隐私条款
 */
public class PrivacyClauseActivity extends BaseActivity {
    @Override
    public void setContent() {
        setContentView(R.layout.activity_privacy_clause);
    }

    @Override
    public void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        TextView tvBack = (TextView) findViewById(R.id.tv_cancel);
        tvTitle.setText("隐私与条款");
        tvBack.setText("返回");
    }

    @Override
    public void initView() {
        // The page is set up here rather than in setListen or httpPost, so it is ready as soon as
        // the views are initialised.
        initWebView();
    }

    @Override
    public void setListen() {
    }

    @Override
    public void httpPost(int tag, String msg) {
        try {
            JSONObject parms = new JSONObject();
            parms.put("apikey", BasicTool.getApikey());
            parms.put("action", "getsinglepages");
            OkHttpHelper.getInstance().post(this, parms, new HUDCallBack<JSONObject>(this, tag, msg) {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onSuccess(Response response, JSONObject jsonObject, int flag) {
                    try {
                        if (jsonObject.getString("code").equals("0")) {

                        }
                    } catch (JSONException e) {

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
     * Applies the shared WebViewInitTool setup first and then overrides it: JavaScript on, zoom
     * and zoom controls off, and a single-column layout without a wide viewport, so text reflows
     * to the screen width and the page opens fitted to the view.
     */
    public void initWebView() {
        WebView wvClause = (WebView) findViewById(R.id.web_user_clause);
        WebViewInitTool.init(this, wvClause);
        WebSettings settings = wvClause.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        wvClause.loadUrl("file:///android_asset/about_str.html");
    }
}
