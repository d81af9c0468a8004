/*
 * Robolectric tests for APIDqWebView in a window built like the host's: a RelativeLayout whose
 * first child is the page the module is given. Calls go through call(), which records each
 * callback as its result and delete flag. finish() fires the page-finished event on the module's
 * view, and moduleView() insists on exactly one module view. Together they check placement, reuse
 * of the one view, cookie reporting and closing.
 */
package com.dq.moduledqwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIDqWebViewTest {
    private RelativeLayout window;
    private APIDqWebView module;
    /**
     * Every context made by call() appends here as ret delete=flag, in order; tests clear it
     * before the call they check.
     */
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new RelativeLayout(activity);
        UZWebView page = new UZWebView(activity);
        window.addView(page);
        activity.setContentView(window);
        module = new APIDqWebView(page);
    }

    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), (ret, delete) -> callbacks.add(ret + " delete=" + delete));
    }

    private WebView moduleView() {
        // Requires exactly the page plus one module view, so a missing or duplicated view fails
        // here.
        assertEquals(2, window.getChildCount());
        return (WebView) window.getChildAt(1);
    }

    private void finish(String url) {
        WebView view = moduleView();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    private int top(WebView view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    @Test
    public void loadWebViewPlacesViewAndCallsBackWhenPageFinishes() throws Exception {
        module.jsmethod_loadWebView(call("{\"url\":\"http://a.example/\",\"top\":120}"));
        WebView view = moduleView();
        assertEquals(120, top(view));
        // top sets only the top margin, while the view spans the window's width.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals("http://a.example/", shadowOf(view).getLastLoadedUrl());

        finish("http://a.example/");
        // Once the page finishes there is one callback, with process 100 and delete=false.
        assertEquals(List.of("{\"process\":100} delete=false"), callbacks);
    }

    @Test
    public void laterLoadsAndTappedLinksStayInTheOneView() throws Exception {
        module.jsmethod_loadWebView(call("{\"url\":\"http://a.example/\",\"top\":120}"));
        WebView view = moduleView();
        List<String> later = new ArrayList<>();
        // This second load gets its own list, so the test can tell which context the finish event
        // answers.
        module.jsmethod_loadWebView(new UZModuleContext(new JSONObject("{\"url\":\"http://b.example/\",\"top\":300}"),
                (ret, delete) -> later.add(ret + " delete=" + delete)));
        assertSame(view, moduleView());
        // The second top of 300 is not applied: the existing view keeps 120 and only loads the new
        // URL.
        assertEquals(120, top(view));
        assertEquals("http://b.example/", shadowOf(view).getLastLoadedUrl());
        finish("http://b.example/");
        assertEquals(List.of("{\"process\":100} delete=false"), later);
        // The finish went to the later context only, and the first one received nothing more.
        assertTrue(callbacks.isEmpty());

        // Returning true stops the WebView's own handling, and the module loads the tapped link in
        // the same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://c.example/"));
        assertEquals("http://c.example/", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void getAllCookieReportsTheLastFinishedPagesCookies() throws Exception {
        module.jsmethod_loadWebView(call("{\"url\":\"http://a.example/\"}"));
        finish("http://a.example/");
        callbacks.clear();
        module.jsmethod_getAllCookie(call("{}"));
        // With no cookie stored, the result is an empty string with delete=false.
        assertEquals(List.of("{\"cookie\":\"\"} delete=false"), callbacks);

        CookieManager.getInstance().setCookie("http://a.example/", "k=1");
        CookieManager.getInstance().setCookie("http://b.example/", "x=9");
        // Cookies exist for two hosts, but after a page under a.example finishes only k=1 is
        // reported, now with delete=true.
        finish("http://a.example/page");
        callbacks.clear();
        module.jsmethod_getAllCookie(call("{}"));
        assertEquals(List.of("{\"cookie\":\"k=1\"} delete=true"), callbacks);
    }

    @Test
    public void closeWebViewRemovesAndDestroysTheViewButKeepsTheCookie() throws Exception {
        module.jsmethod_loadWebView(call("{\"url\":\"http://a.example/\",\"top\":10}"));
        WebView view = moduleView();
        CookieManager.getInstance().setCookie("http://a.example/", "k=1");
        finish("http://a.example/");

        module.jsmethod_closeWebView(call("{}"));
        assertEquals(1, window.getChildCount());
        assertTrue(shadowOf(view).wasDestroyCalled());

        module.jsmethod_loadWebView(call("{\"url\":\"http://b.example/\",\"top\":50}"));
        // A load after close creates a fresh view, placed with the new top of 50.
        assertNotSame(view, moduleView());
        assertEquals(50, top(moduleView()));
        callbacks.clear();
        module.jsmethod_getAllCookie(call("{}"));
        // The cookie read at the earlier finish is still reported after close, though the new page
        // has not finished.
        assertEquals(List.of("{\"cookie\":\"k=1\"} delete=true"), callbacks);
    }
}
