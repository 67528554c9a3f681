package com.welvovio.apps.anilabx3.activities.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvovio.connectx.Request;

import java.util.HashMap;

import defpackage.BaseActivity;

/**
 * A page the user has to see in a browser, such as a site's captcha, shown in a WebView: extra "uri"
 * with the page, extra "headers" with the headers to send.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_HEADERS = "headers";

    /** Opens the page so the user can pass the site's check; with clearCookies, the site's old cookies go first. */
    public static void startRecaptchaIfNeed(Context context, String url, HashMap<String, String> headers, boolean clearCookies) {
        if (clearCookies) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
        }
        context.startActivity(new Intent(context, WebViewActivity.class)
                .putExtra(EXTRA_URI, url)
                .putExtra(EXTRA_HEADERS, headers)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(Request.USER_AGENT_CHROME);
        webView.setWebViewClient(new WebViewClient());
        HashMap<String, String> headers = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_HEADERS);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URI), headers == null ? new HashMap<>() : headers);
    }
}
