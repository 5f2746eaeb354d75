package com.drarodor.cloud2.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every page of the app needs.
 */
public class WebViewUtils {

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }
}
