package com.drarodor.cloud2.view;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarodor.cloud2.common.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The JavaScript bridge of the app's web pages. A page sends a message with
 * window.WebViewBridge.send('{"handlerName": "goBack", "data": ..., "callbackId": "c1"}'); the
 * handler registered under that name (else the default handler) gets it on the main thread, and
 * what it sends back reaches the page's window.onBridgeResponse(callbackId, data). Messages come
 * through the JavaScript interface, so a subclass's own URL handling does not cut them off.
 */
public class WebViewBridge extends WebViewClient {
    private static final String TAG = "WebViewBridge";

    public interface MessageHandler {
        void request(Object data, Responder responder);
    }

    public interface Responder {
        void send(Object data);
    }

    private final WebView webView;
    private final MessageHandler defaultHandler;
    private final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean logging;

    public WebViewBridge(WebView webView, MessageHandler defaultHandler) {
        this.webView = webView;
        this.defaultHandler = defaultHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this.new PageInterface(), "WebViewBridge");
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String name, MessageHandler handler) {
        handlers.put(name, handler);
    }

    private void dispatch(String message) {
        if (logging) {
            LogUtils.log(TAG, "received " + message);
        }
        final JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            LogUtils.e(TAG, "not a bridge message: " + message);
            return;
        }
        MessageHandler handler = handlers.get(json.optString("handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.request(json.opt("data"), new Responder() {
                @Override
                public void send(Object data) {
                    respond(json.optString("callbackId"), data);
                }
            });
        }
    }

    private void respond(String callbackId, Object data) {
        if (callbackId.isEmpty()) {
            return;
        }
        String script = "window.onBridgeResponse && window.onBridgeResponse("
                + JSONObject.quote(callbackId) + ", " + JSONObject.quote(String.valueOf(data)) + ")";
        if (logging) {
            LogUtils.log(TAG, "respond " + script);
        }
        webView.evaluateJavascript(script, null);
    }

    class PageInterface {
        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }
}
