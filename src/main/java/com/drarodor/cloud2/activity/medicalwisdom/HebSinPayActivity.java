/*
 * Shows a social-security-card or credit payment page in a WebView. The page URL is built from the
 * intent's pay type and order extras, or taken ready-made from the "payUrl" extra for bank-card
 * pay. After each page finishes, its HTML is sent back through the java_obj JavaScript interface
 * to JsBridge.showErrorInfo, which pulls out an exception message or a messageOut JSON and shows
 * an alert whose button finishes the activity. PayWebViewClient keeps navigation inside the
 * WebView and closes the activity once the success path is reached. Windows the page opens go into
 * a second WebView, and the back key closes that popup before walking the main history.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.Constants;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.WebViewUtils;
import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.WebViewBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 社保卡及信贷支付的网页界面
 */
public class HebSinPayActivity extends BaseActivity {

	private WebView webView;
	/**
	 * 支付地址
	 */
	private String payUrl;

	/**
	 * Path and leading query text appended to the server root, chosen in onCreate from the pay
	 * type; each value ends in ? or & so appendOrderParams can add parameters directly.
	 */
	private String payPathSuffix;

	// paygate中网页加载的次数
	private int paygateLoadCount;
	private ProgressBar progressBar;
	private final LoadingHelper loadingDialog = new LoadingHelper();
	private final ApiRequester requestHelper = new ApiRequester();

	/**
	 * Starts with the initial payUrl and grows by one entry on every navigation handled in
	 * PayWebViewClient.
	 */
	private ArrayList<String> urlHistory = new ArrayList<String>();

	private String payType;

	private String cardNumber;

	private String hosId;

	private String orderId;

	private String registerType;

	/**
	 * 支付成功的路径
	 */
	private String successPath;

	/**
	 * Tags the request sent by requestSinPay so responseCallback can tell its reply apart; only
	 * replies carrying this code (9) can raise the error dialog.
	 */
	private static int requestCode = 9;

	private String payTitle;

	/**
	 * Holds the popup WebView created in onCreateWindow; looked up in onCreate after the first
	 * loadUrl call.
	 */
	private FrameLayout popupContainer;
	private WebView popupWebView;
	private View backView;

	private WebViewBridge webViewClient;

	private View titleBar;

	/**
	 * Shared by the error alerts so that dismissing any of them closes the payment screen.
	 */
	private final View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private String extraText;
	/**
	 * 取消加载时中止请求
	 */
	LoadingHelper.LoadingCallback loadingCallback = new LoadingHelper.LoadingCallback() {
		@Override
		public void onCancel() {
			requestHelper.cancel();
			loadingDialog.dismiss();
		}

	};
	/**
	 * A reply whose code is "0" only dismisses the loading dialog; any other code for requestCode
	 * 9 also shows messageOut in a non-cancelable alert whose button does nothing beyond closing
	 * it.
	 */
	ResponseHandler.RequestCallback responseCallback = new ResponseHandler.RequestCallback() {
		@Override
		public void onResponse(String response, int requestCode) {
			final JSONObject responseJson = JsonUtils.parseObject(response);
			loadingDialog.dismiss();
			if (requestCode == HebSinPayActivity.requestCode && !"0".equals(JsonUtils.getString(responseJson, "code"))) {
				String messageOut = JsonUtils.getString(responseJson, "messageOut");
				new AlertDialogBuilder(HebSinPayActivity.this).builder().setCancelable(false).setMessage(messageOut)
						.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		}
	};

	/**
	 * Registered as java_obj on both the main and popup WebViews; onPageFinished injects a script
	 * that calls showErrorInfo with the whole document wrapped in head tags.
	 */
	final class JsBridge {

		@JavascriptInterface
		public void showErrorInfo(final String html) {
			// The page calls in on the WebView's bridge thread: views and dialogs go on the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorInfo(html);
					}
				});
				return;
			}
			if (!TextUtils.isEmpty(html)) {
				// innerHTML returns text content entity-escaped, so the tag pair is matched in its
				// &lt;…&gt; form.
				if (html.contains("&lt;_exceptionMessage&gt;") && html.contains("&lt;/_exceptionMessage&gt;")) {
					backView.setVisibility(View.GONE);
					// The message starts right after the opening marker; for
					// "…&lt;_exceptionMessage&gt;Err&lt;/_exceptionMessage&gt;" it is the
					// substring "Err".
					int start = html.indexOf("&lt;_exceptionMessage&gt;") + "&lt;_exceptionMessage&gt;".length();
					int end = html.indexOf("&lt;/_exceptionMessage&gt;");
					// Skips an empty message (end == start) and a closing marker that comes before
					// the opening one.
					if (end > start) {
						String exceptionMessage = html.substring(start, end);
						DialogUtils.showAlert(HebSinPayActivity.this, PrefsHelper.getString("app_name", "提示"),
								exceptionMessage, "确定", finishClickListener);
					}

				} else if (html.contains("messageOut")) {
					try {
						// The page's text comes inside the injected <head> wrapper: the JSON runs
						// from its first { to its last }.
						JSONObject json = new JSONObject(html.replaceAll("(?s)^[^{]*|[^}]*$", ""));
						String messageOut = JsonUtils.getString(json, "messageOut");
						DialogUtils.showAlert(HebSinPayActivity.this, PrefsHelper.getString("app_name", "提示"), messageOut, "确定",
								finishClickListener);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// This keyword check runs on its own after the error checks, so a page can both
				// raise an alert and hide the title bar.
				if(html.contains("信贷")||html.contains("社保")||html.contains("信用")){
					LogUtils.log("phs_", "showErrorInfo==" + Thread.currentThread().getId());
					if (webView != null) {
						// Posting with zero delay queues the title-bar change on the view's
						// message loop rather than running it in the middle of the current call.
						webView.postDelayed(new Runnable() {
							@Override
							public void run() {
								titleBar.setVisibility(View.GONE);
							}
						}, 0);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heb_sin_pay_activity);
		LogUtils.log("phs_", "onCreate==" + Thread.currentThread().getId());
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.comment_webView);
		Intent intent = getIntent();
		if (intent != null) {
			payType = intent.getStringExtra("PAY_TYPE");
			// Each pay type fixes the request path, the path that marks success, and the screen
			// title; the two credit types differ only in tradeType (1 or 2). An unknown type
			// leaves all three null.
			if ("Register_sin_pay".equals(payType)) {
				payPathSuffix = "mdcInsurPay.do?";
				successPath = "mdcInsurPaySuc.do";
				payTitle = "社保卡支付";
			} else if ("Register_credit_pay".equals(payType)) {
				payPathSuffix = "creditPay.do?tradeType=1&";
				successPath = "creditPaySuc.do";
				payTitle = "信贷支付";
			} else if ("clinic_r_sin_pay".equals(payType)) {
				payPathSuffix = "mdcInsurClicPay.do?";
				successPath = "mdcInsurPaySuc.do";
				payTitle = "社保卡支付";
			} else if ("clinic_credit_pay".equals(payType)){
				payPathSuffix = "creditPay.do?tradeType=2&";
				successPath = "creditPaySuc.do";
				payTitle = "信贷支付";
			}
		}
		// Bank-card pay takes its full URL from the intent; every other type appends payPathSuffix
		// to the server root, which gives text ending in "null" when the type was not matched.
		if ("BANK_CARD_PAY_TYPE".equals(payType)) {
			if (intent != null) {
				payUrl = intent.getStringExtra("payUrl");
			}
		} else {
			payUrl = ServerConfig.getHostRoot() + payPathSuffix;
			appendOrderParams();
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		WebViewUtils.configure(webView);
		webSettings.setAppCacheMaxSize(1024*1024*5);//设置缓冲大小，我设的是5M
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		// Pages reach JsBridge as window.java_obj; the injected script in onPageFinished depends
		// on this name.
		webView.addJavascriptInterface(new JsBridge(), "java_obj");//js调用android代码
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
				// Every progress step below 100 shows the bar and the cancellable loading dialog;
				// reaching 100 hides both.
				if (newProgress != 100) {
					progressBar.setVisibility(View.VISIBLE);
					loadingDialog.show(HebSinPayActivity.this, "支付请求中...", loadingCallback);
				} else {
					progressBar.setVisibility(View.GONE);
					loadingDialog.dismiss();
				}
				progressBar.setProgress(newProgress);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				LogUtils.log("phs_", "onCreateWindow");
				popupWebView = new WebView(HebSinPayActivity.this);
				WebSettings settings = popupWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(false);
				WebViewUtils.configure(popupWebView);
				popupWebView.addJavascriptInterface(new JsBridge(), "java_obj");
				popupWebView.setWebChromeClient(this);
				popupWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView newview, String url) {
						LogUtils.log("OverrideUrlLoading", "newview=" + url);
						// Every link in the popup stays inside the popup WebView instead of going
						// to an outside browser.
						popupWebView.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						LogUtils.log("onPageFinished", "newview=" + url);
						super.onPageFinished(view, url);
					}
				});
				popupContainer.addView(popupWebView);

				backView.setVisibility(View.GONE);
				((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
				resultMsg.sendToTarget();

				return true;
			}

			@Override
			public void onCloseWindow(WebView window) {
				LogUtils.log("phs_", "closewindow");
				super.onCloseWindow(window);
				if (popupWebView != null) {
					backView.setVisibility(View.GONE);

					popupContainer.removeView(popupWebView);
					popupWebView.destroy();
					popupWebView = null;
				}
			}
		});

		webViewClient = new PayWebViewClient(webView);
		webViewClient.enableLogging();

		webView.setWebViewClient(webViewClient);
		webView.loadUrl(payUrl);
		urlHistory.add(payUrl);
		popupContainer = (FrameLayout) findViewById(R.id.fl_web_activity);
		backView = findViewById(R.id.back_view);
		backView.setClickable(true);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar = findViewById(R.id.ll_top_title);
		setTitle(payTitle);
	}

	/**
	 * Reads the order extras into fields that requestSinPay reuses and adds them as query
	 * parameters; values are concatenated without URL-encoding, and a missing extra becomes the
	 * text "null".
	 */
	private void appendOrderParams() {
		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
			hosId = intent.getStringExtra("hosId");
			String psnId = intent.getStringExtra("psnId");
			String idCard = intent.getStringExtra("idCard");

			cardNumber = intent.getStringExtra("sinCardNumber");
			registerType = intent.getStringExtra("registerType");

			payUrl = payUrl + "sysCode=" + PrefsHelper.getString("sysCode", "") + "&psnId=" + psnId
					+ "&hosId=" + hosId + "&idCard=" + idCard + "&orderId=" + orderId + "&medicalCardNum=" + cardNumber;
			LogUtils.log("phs_", "linkUrl = " + payUrl);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWebView != null) {
			popupContainer.removeView(popupWebView);
			backView.setVisibility(View.GONE);
			popupWebView.destroy();
			popupWebView = null;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops with a no-network alert when offline; otherwise posts the order and
	 * social-security-card details under code "100734" with the stored token, behind a loading
	 * dialog that cancels the request when dismissed.
	 */
	private void requestSinPay() {
		if (!NetworkUtils.isNetworkAvailable(HebSinPayActivity.this)) {
			alertMyDialog(getString(R.string.no_network));
			return;
		}
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("sysCode", PrefsHelper.getString("sysCode", null));
			requestJson.put("hosId", hosId);
			requestJson.put("cardNumber", cardNumber);
			requestJson.put("cardTypeName", "社保卡");
			requestJson.put("orderId", orderId);
			requestJson.put("resType", registerType);
			requestJson.put("cardType", Constants.CardType.SIN_CARD.getValue());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadingDialog.show(HebSinPayActivity.this, "社保卡支付中...", loadingCallback);
		requestHelper.request("100734", requestJson.toString(), PrefsHelper.getString("token", null),
				responseCallback, requestCode);
	}

	/**
	 * Adds two named handlers that pages can call through the bridge, getDeviceId and goBack;
	 * messages with no handler name get the fixed reply from the default handler.
	 */
	class PayWebViewClient extends WebViewBridge {

		public PayWebViewClient(WebView webView) {
			super(webView, new MessageHandler() {
				@Override
				public void request(Object data, Responder responder) {
					responder.send("Response for message from ObjC!");
				}
			});
			enableLogging();
			registerHandler("getDeviceId", new MessageHandler() {
				@Override
				public void request(Object data, Responder responder) {
					LogUtils.log("ToPayWebActivity", "getDeviceId被调用");
					// Replies with a JSON object holding the stored device id, or an empty string
					// if none is saved.
					responder.send("{\"deviceId\": \"" + PrefsHelper.getString("deviceId", "") + "\"}");
				}
			});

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
			// Reaching the success path ends the activity unless the URL also carries MerchantUrl;
			// a null successPath (bank-card pay) never matches.
			if (successPath != null && url.contains(successPath) && !url.contains("MerchantUrl")) {
				finish();
				return true;
			} else {
				urlHistory.add(payUrl);
				// Loading the URL here and returning true keeps every page inside this WebView.
				view.loadUrl(url);
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.log("phs_", "onPageFinished==" + url);
			LogUtils.log("phs_", "onPageFinished==" + Thread.currentThread().getId());
			// 将页面内容交给 showErrorInfo 检查错误信息
			view.loadUrl("javascript:window.java_obj.showErrorInfo('<head>'"
					+ "+document.documentElement.innerHTML+'</head>');");
			if (url.contains("paygate/main")) {
				paygateLoadCount++;
			}
			super.onPageFinished(view, url);
		}
	};

	/**
	 * Fetches the page off the UI thread first; a body with a raw exception-message tag pair is
	 * shown as an alert instead of being loaded, and an empty message still shows an alert with
	 * empty text.
	 */
	private void loadUrlAsync(final String url) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				return loadContent(url);
			}

			protected void onPostExecute(Object result) {
				showResult((String) result);
			}

			protected void showResult(String html) {
				if (html != null && html.contains("<_exceptionMessage>") && html.contains("</_exceptionMessage>")) {
					String content = html.substring(
							html.indexOf("<_exceptionMessage>") + "<_exceptionMessage>".length(),
							html.indexOf("</_exceptionMessage>"));
					if (TextUtils.isEmpty(content)) {
						content = "";
					}
					DialogUtils.showAlert(HebSinPayActivity.this, PrefsHelper.getString("app_name", "提示"), content,
							"确定", finishClickListener);
				} else {
					webView.loadUrl(url);
				}
			}

			protected String loadContent(String... params) {

				return downloadText(url);
			}
		}.execute("");
	}

	/**
	 * Returns the body decoded as UTF-8, or null when the status is not 200 or any read fails; the
	 * body is copied in 1024-byte chunks until read returns -1.
	 */
	public static String downloadText(String url) {
		String result;
		InputStream inputStream = null;
		try {
			URL url_ = new URL(url.trim());

			HttpURLConnection urlConnection = (HttpURLConnection) url_.openConnection();
			int code = urlConnection.getResponseCode();

			if (HttpURLConnection.HTTP_OK != code) {
				return null;
			}
			inputStream = urlConnection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();

			// Read response into a buffered stream
			int readBytes = 0;
			byte[] sBuffer = new byte[1024];
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
				content.flush();
			}
			result = content.toString("utf-8");
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				LogUtils.log("inputStream.close() IOException " + e.toString());
			}
		}

		return result;
	}
}
