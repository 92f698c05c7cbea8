/*
 * Sets up WebViews for pages and wraps an HTML fragment in a full page sized to the device width.
 */
package com.dravodex.bang.utils;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Common WebView set-up, and the page that wraps an HTML fragment so that it fits the screen.
 */
public class WebViewInitTool {

    public static void init(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // A wide viewport together with overview mode lays the page out at its viewport width and
        // zooms it out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    public static String getHtmlData(String bodyHTML) {
        // The viewport is pinned to the device width with no user zoom, images are capped at the
        // page width, and long words are wrapped. bodyHTML goes in as given, with no escaping.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100% !important;height:auto;}body{word-wrap:break-word;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }
}
