/*
 * Hosts one embedded web page for script callers through three methods that share the webView,
 * cookie and loadContext fields. loadWebView builds the view on first use, adds it to the current
 * window if it is not already shown, and loads the requested url. Each time a page finishes
 * loading, the client stores that page's cookies and sends process 100 to the most recent load
 * caller. getAllCookie returns the stored string, and closeWebView tears the view down so that the
 * next load builds a fresh one.
 */
package com.dq.moduledqwebview;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class APIDqWebView extends UZModule {
    private WebView webView;
    private String cookie;
    private UZModuleContext loadContext;

    public APIDqWebView(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_loadWebView(final UZModuleContext context) {
        // Kept in a field so that page-finished reports go to the latest caller, not to the caller
        // that first created the view.
        loadContext = context;
        // Setup runs only on the first call or after closeWebView has set the field to null.
        if (webView == null) {
            webView = new WebView(context());
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setTextZoom(100);
            webView.getSettings().setDefaultTextEncodingName(StandardCharsets.UTF_8.toString());
            // Runs on every onPageFinished, including pages reached through links, so the latest
            // loadWebView's context can receive several success calls.
            webView.setWebViewClient(new MyWebViewClient(() -> {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("process", 100);
                    loadContext.success(jsonObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不进行缓存数据
        }
        // The view is attached only while it has no parent, so top, fixedOn and fixed from later
        // calls are ignored while it stays shown.
        if (webView.getParent() == null) {
            int top = context.optInt("top");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = top;
            String fixedOn = context.optString("fixedOn");
            // If fixed is absent it defaults to true, and a missing top gives a margin of 0.
            boolean fixed = context.optBoolean("fixed", true);
            insertViewToCurWindow(webView, layoutParams, fixedOn, fixed);
        }
        System.out.println("url=" + context.optString("url"));
        webView.loadUrl(context.optString("url"));
    }

    public interface WebViewLoadListener {
        void loadFinish();
    }

    public void jsmethod_getAllCookie(UZModuleContext context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // cookie stays null until a page has finished loading, and a null or empty cookie is
            // sent as an empty string with a false flag.
            if (TextUtils.isEmpty(cookie)) {
                jsonObject.put("cookie", "");
                context.success(jsonObject, false);
            } else {
                jsonObject.put("cookie", cookie);
                context.success(jsonObject, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void jsmethod_closeWebView(final UZModuleContext context) {
        if (webView != null) {
            // Blanking the page and clearing history come before removal and destroy. cookie is
            // not cleared, so getAllCookie still returns the last value.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            removeViewFromCurWindow(webView);
            webView.destroy();
            webView = null;
        }
    }


    private class MyWebViewClient extends WebViewClient {
        private WebViewLoadListener viewLoadListener;

        public MyWebViewClient(WebViewLoadListener viewLoadListener) {
            this.viewLoadListener = viewLoadListener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this same view, and returning true keeps the system from
            // handling the navigation itself.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Overwrites the shared cookie with the finished page's cookies, which may be null
            // when that page has none.
            cookie = cookieManager.getCookie(url);
            viewLoadListener.loadFinish();
            super.onPageFinished(view, url);
        }
    }
}
