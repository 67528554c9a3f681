/*
 * Runs a hidden WebView with JavaScript turned on. It loads a page and sends every request whose
 * URL contains interceptString through OkHttp, so that a text substitution can be applied to the
 * body. It also collects the links that page scripts report back through a JavaScript bridge.
 * createWebView must be called first, since it sets the configuration fields and builds mWebView;
 * loadUrl then starts the page, and destroyWebView tears it down and drops the reference.
 * MyWebViewClient and MyJavaScriptInterface share the outer instance's fields: the client resets
 * and increments requestsMaked, while the bridge counts down expectedResults and, when it reaches
 * zero, emits the accumulated responseLinks on the given Subject.
 */
package com.welvovio.apps.anilabx3.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.connectx.Request;

import io.reactivex.subjects.Subject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WebViewLoader {
    private String interceptString;
    private String interceptBodyReplace;
    private String interceptBodyReplaceTo;
    private WebView mWebView;

    int maxRequestsBetweenParseIterations = 10;
    int expectedResults;
    /**
     * Stays at -1 until the first intercepted request. handleRequestViaOkHttp then sets it to 0,
     * and each request the WebView makes after that adds one.
     */
    int requestsMaked = -1;

    /**
     * Filled by getLink. The same list object is the one emitted, so links keep accumulating for
     * the life of this loader.
     */
    ArrayList<String> responseLinks = new ArrayList<>();

    /**
     * Supplied by the caller and notified when the count of expected getLink calls reaches zero.
     */
    Subject<ArrayList<String>> mObservable;

    public void createWebView(String interceptString, String interceptBodyReplace, String interceptBodyReplaceTo,
                              int expectedResults, int maxRequestsBetweenParseIterations,
                              Subject<ArrayList<String>> mObservable) {
        this.mObservable = mObservable;
        this.interceptString = interceptString;
        this.interceptBodyReplace = interceptBodyReplace;
        this.interceptBodyReplaceTo = interceptBodyReplaceTo;
        this.expectedResults = expectedResults;
        this.maxRequestsBetweenParseIterations = maxRequestsBetweenParseIterations;

            mWebView = new WebView(AniLabXApplication.getContext());
            MyWebViewClient myWebViewClient = new MyWebViewClient();

            // Page scripts reach the bridge as the global object Android, for example
            // Android.getLink(url).
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "Android");

            mWebView.setWebViewClient(myWebViewClient);

            WebSettings webSettings = mWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webSettings.setAllowFileAccess(true);

            webSettings.setSaveFormData(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                webSettings.setAllowUniversalAccessFromFileURLs(true);

            webSettings.setUserAgentString(Request.USER_AGENT_CHROME);

            // Each setting is looked up by name through reflection. If one lookup or call throws,
            // the catch ends the whole block, so every setting after it in this list is skipped
            // while those before it stay applied.
            try {
                WebSettings.class.getMethod("setDomStorageEnabled", boolean.class).invoke(webSettings, true);

                WebSettings.class.getMethod("setDatabaseEnabled", boolean.class).invoke(webSettings, true);

                String databasePath = "/data/data/" + AniLabXApplication.getInstance().getPackageName() + "/databases/";
                WebSettings.class.getMethod("setDatabasePath", String.class).invoke(webSettings, databasePath);

                // 8 * 1024 * 1024 is 8,388,608 bytes; invoke widens the boxed int to the long
                // parameter.
                WebSettings.class.getMethod("setAppCacheMaxSize", long.class).
                        invoke(webSettings, 8 * 1024 * 1024);

                String appCachePath = "/data/data/" + AniLabXApplication.getInstance().getPackageName() + "/cache/";

                WebSettings.class.getMethod("setAppCachePath", String.class).invoke(webSettings, appCachePath);

                WebSettings.class.getMethod("setAppCacheEnabled", boolean.class).invoke(webSettings, true);
            } catch (NoSuchMethodException e) {
                Log.e("WebViewActivity", "NoSuchMethodException", e);
            } catch (InvocationTargetException e) {
                Log.e("NoSuchMethodException", "InvocationTargetException", e);
            } catch (IllegalAccessException e) {
                Log.e("NoSuchMethodException", "IllegalAccessException", e);
            }


    }

    public void loadUrl(String url, HashMap<String, String> headersHashMap) {
        mWebView.loadUrl(url, headersHashMap);
    }

    /**
     * Clearing, blanking and pausing come before destroy(), because the WebView cannot be used
     * once destroyed. A new createWebView call is needed before loading again.
     */
    public void destroyWebView() {
        mWebView.clearHistory();

        // Passing true also clears the disk cache, not only the RAM cache.
        mWebView.clearCache(true);

        // Loading a blank page ensures that the WebView isn't doing anything when it is destroyed.
        mWebView.loadUrl("about:blank");

        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();

        mWebView.pauseTimers();
        mWebView.destroy();

        // Null out the reference so that it isn't re-used.
        mWebView = null;

        Log.d("WebView", "destroyWebView: success");
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (requestsMaked != -1)
                requestsMaked++;

            if (url.contains(interceptString))
                return handleRequestViaOkHttp(url);
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            if (requestsMaked != -1)
                requestsMaked++;

            if (request.getUrl().toString().contains(interceptString))
                return handleRequestViaOkHttp(request.getUrl().toString());
            return super.shouldInterceptRequest(view, request);
        }

        @NonNull
        private WebResourceResponse handleRequestViaOkHttp(@NonNull String url) {
            requestsMaked = 0;
            try {
                OkHttpClient client = AniLabXApi.getOkhttpBuilderInstance().build();

                okhttp3.Request okHttpRequest = new okhttp3.Request.Builder()
                        .url(url)
                        .build();

                Response okHttpResponse = client.newCall(okHttpRequest).execute();

                if (okHttpResponse.code() == 200) {
                    // string() reads the body to the end. The body is therefore rebuilt from the
                    // replaced text and put back into the response before the content type and
                    // stream are read again below.
                    String oldContent = okHttpResponse.body().string();

                    String newContent = oldContent.replace(interceptBodyReplace, interceptBodyReplaceTo);

                    ResponseBody body = ResponseBody.create(okHttpResponse.body().contentType(), newContent);

                    okHttpResponse = okHttpResponse.newBuilder().body(body).build();
                } else if (okHttpResponse.code() == 403) {
                    okHttpResponse.close();
                    return null;
                }

                // The WebView takes the MIME type and the charset apart; OkHttp has already undone
                // a compression that it asked for.
                MediaType contentType = okHttpResponse.body().contentType();
                // A header of "text/html; charset=UTF-8" gives MIME type "text/html" and encoding
                // "UTF-8"; with no Content-Type the WebView gets "text/plain" and "utf-8". The
                // WebView reads the stream itself.
                return new WebResourceResponse(
                        contentType == null ? "text/plain" : contentType.type() + "/" + contentType.subtype(),
                        contentType == null || contentType.charset() == null ? "utf-8" : contentType.charset().name(),
                        okHttpResponse.body().byteStream()
                );
            } catch (Exception e) {
                Log.e("WebView", "handleRequestViaOkHttp: " + url, e);
                return null;
            }
        }
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void getLink(String link) {
            Log.d("WebView", "getLink: " + link);
            if (link != null && !link.isEmpty() && !link.equals("undefined"))
                responseLinks.add(link);

            expectedResults--;
            if (expectedResults == 0)
                mObservable.onNext(responseLinks);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return true;
        }
    }
}
