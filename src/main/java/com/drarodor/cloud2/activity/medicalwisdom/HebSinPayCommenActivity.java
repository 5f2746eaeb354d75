/*
 * Shows the web page named by the intent's "url" extra in a WebView, keeping every link inside it.
 * The page can close the activity through the bridge's goBack handler, and navigating to a URL
 * containing the "sucessDo" extra also closes it. The back key steps through the WebView history
 * and finishes once none is left.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.utils.WebViewUtils;
import com.drarodor.cloud2.view.WebViewBridge;

public class HebSinPayCommenActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	private WebViewBridge commentClient;
	
	/**
	 * Replaced in onCreate by the "sucessDo" extra; a URL is treated as the success page when it
	 * contains this text as a substring.
	 */
	private String successPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);		
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.comment_webView);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		successPath = intent.getStringExtra("sucessDo");
		WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		WebViewUtils.configure(webView);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAppCacheMaxSize(1024*1024*5);//设置缓冲大小，我设的是5M
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBlockNetworkImage(false);
		String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//支付页不加载混合内容（HTTPS 页面中的 HTTP 资源）
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar follows loading progress and is hidden once a page reports 100.
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}		
			}

			@Override
			public void onCloseWindow(WebView window) {
				LogUtils.log("phs_", "onCloseWindow");
				super.onCloseWindow(window);				
			}
			
			
		});
		webView.loadUrl(url);
		commentClient = new CommentWebViewClient(webView);
		commentClient.enableLogging();
		
		webView.setWebViewClient(commentClient);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	class CommentWebViewClient extends WebViewBridge{

		/**
		 * The default handler answers untargeted bridge messages with a fixed string; goBack lets
		 * the page close the activity.
		 */
		public CommentWebViewClient(WebView webView) {
			super(webView, new MessageHandler() {
				@Override
				public void request(Object data, Responder responder) {
					responder.send("Response for message from ObjC!");
				}
			});

			enableLogging();
			registerHandler("goBack", new MessageHandler() {

				@Override
				public void request(Object data, Responder responder) {
					finish();
				}
			});
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.log("phs_", "shouldOverrideUrlLoading = " + url);
			// URLs that also contain MerchantUrl are loaded rather than treated as success;
			// everything else is loaded in this WebView and true is returned so it stays in-app.
			if (url.contains(successPath) && !url.contains("MerchantUrl")) {
				finish();
				return true;
			} else {
				view.loadUrl(url);
				return true;
			}
		}
	}

}
