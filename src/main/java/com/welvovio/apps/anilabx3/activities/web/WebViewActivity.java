package com.welvovio.apps.anilabx3.activities.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.connectx.Request;

import java.util.HashMap;

import defpackage.ApiUrls;
import defpackage.BaseActivity;

/**
 * A page the user has to see in a browser, such as a site's captcha, shown in a WebView: extra "uri"
 * with the page, extra "headers" with the headers to send. A sign-in page that sends the browser back to
 * ShikimoriApi.REDIRECT_URI (or VK's to ApiUrls.VK_REDIRECT_URI) ends it: the code (VK's access token) goes back
 * to the caller as the result's extra EXTRA_AUTH_CODE.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_HEADERS = "headers";
    public static final String EXTRA_AUTH_CODE = "com.sampledev.apps.anilabx3.TRACKING_SERVICE_AUTH_CODE_MESSAGE";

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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shikimori = url.startsWith(ShikimoriApi.REDIRECT_URI);
                if (!shikimori && !url.startsWith(ApiUrls.VK_REDIRECT_URI)) {
                    return false;
                }
                // VK gives its token after '#'
                String code = shikimori ? Uri.parse(url).getQueryParameter("code")
                        : Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_AUTH_CODE, code));
                finish();
                return true;
            }
        });
        HashMap<String, String> headers = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_HEADERS);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URI), headers == null ? new HashMap<>() : headers);
    }
}
