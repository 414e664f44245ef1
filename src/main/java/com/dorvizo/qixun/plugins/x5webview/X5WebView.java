/*
 * WebView on the X5 engine with JavaScript, script-opened windows and DOM storage switched on in
 * the constructor, so every page it loads gets these settings. The nested clients are for callers
 * to install: one loads every link inside this view, the other adds nothing to the base Chrome
 * client.
 */
package com.dorvizo.qixun.plugins.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 基于腾讯 X5 内核的 WebView, 打开 JS 与页面存储, 供 JsBridge 的页面使用.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // Settings are applied in the constructor, before any page loads, so the first page
        // already runs scripts and storage.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * 页面内的链接在本 WebView 中打开.
     */
    public static class PageLoadClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every requested URL in this same view and returns true to say the request is
            // handled, so no other app is asked to open it.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 页面的标题、进度、弹窗与全屏视频回调, 由使用者覆写.
     */
    public static class ChromeClient extends WebChromeClient {
    }
}
