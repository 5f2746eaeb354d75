package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.multiregion.ExpertIntroductionActivity;
import com.drarodor.cloud2.common.CryptoUtil;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.utils.UrlParser;
import com.drarodor.cloud2.utils.WebViewUtils;
import com.drarodor.cloud2.view.WebViewBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Xy3EleCardActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Set once just before the first load; onPageFinished measures every page against it.
     */
    private long startTime;
    private String tempFileName = "temp.jpg";
    private String pageType;

    private WebViewBridge bridge;

    /**
     * Created on the main thread with the activity; JavaScript interface methods run on a WebView
     * background thread, so guahao posts its UI work through this handler.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.comment_webView);
        Intent intent = getIntent();
        String startUrl = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // The title bar is shown only when a title extra is present.
            setTitleVisible();
            setTitle(title);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        WebViewUtils.configure(webView);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setDatabaseEnabled(true);

        webSettings.setBlockNetworkImage(false);

        webSettings.setAllowContentAccess(true);

        // getDir creates the private "database" directory if needed; its path is where the WebView
        // keeps web databases.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setDatabasePath(dir);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP resources inside an HTTPS page are refused.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //添加客户端支持
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // 设置Web视图
        pageType = intent.getStringExtra("dictPage");
        startTime = System.currentTimeMillis();
        webView.loadUrl(buildUrl(startUrl));
        // The constructor also registers a goBack message handler that closes this screen.
        bridge = new BridgeWebViewClient(webView);
        bridge.enableLogging();
        webView.setWebViewClient(bridge);

        // Exposed to page scripts as androidJs; only methods marked @JavascriptInterface are
        // reachable from them.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void guahao(final String deptId, final String departName) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // Area type 3 opens the expert introduction flagged as coming from triage;
                        // other areas open the booking notice with fromWhere "2".
                        if (ServerConfig.isAreaType3()) {
                            intent.setClass(Xy3EleCardActivity.this, ExpertIntroductionActivity.class);
                            intent.putExtra("isFromIntelligentTriage", true);
                        } else {
                            intent.setClass(Xy3EleCardActivity.this, YuyueNoticeActivity.class);
                            intent.putExtra("fromWhere", "2");

                        }

                        // The department goes through preferences rather than intent extras and
                        // stays stored after this screen closes; buildEncodedParams reads it back
                        // as deptCode.
                        PrefsHelper.putString("deptid", deptId);
                        PrefsHelper.putString("departName", departName);
                        startActivity(intent);

                    }
                });
            }
        }, "androidJs");
    }

    /**
     * 构建加密后的url参数
     */
    private String buildEncodedParams() {

        // Every profile field defaults to "" so each JSON key is present even when nothing is
        // stored for it.
        String psnId = PrefsHelper.getString("psnId", "");
        String sysCode = PrefsHelper.getString("sysCode", "");
        String idcard = PrefsHelper.getString("idcard", "");
        String phoneNumber = PrefsHelper.getString("phoneNumber", "");
        String name = PrefsHelper.getString("name", "");
        String herenId = PrefsHelper.getString("herenId", "");
        String departCode = PrefsHelper.getString("deptid", "");

        // Relative path carried inside the encrypted payload; pageType "add", "feiyanQuestion" or
        // "diliveryAddress" replaces it, any other value keeps this default.
        String url = "/patient/getECardInfo.htm";//默认入口信息

        Intent intent = getIntent();
        if ("add".equals(pageType)) {//跳转到电子卡录入
            String patientId = intent.getStringExtra("patientId");
            String isRegisterFlag = intent.getStringExtra("isRegisterFlag");
            String relationship = intent.getStringExtra("relationship");
            String relevantPatientName = intent.getStringExtra("relevantPatientName");
            String relevantPatientPhone = intent.getStringExtra("relevantPatientPhone");
            String relevantPatientIdCard = intent.getStringExtra("relevantPatientIdCard");
            try {
                // Only relevantPatientName is URL-encoded; the other extras are appended to the
                // query as given.
                url = new StringBuilder("/patient/goInputEcard.htm?").append("patientId=")
                        .append(patientId).append("&isRegisterFlag=").append(isRegisterFlag).append("&relationship=")
                        .append(relationship).append("&relevantPatientName=").append(URLEncoder.encode(relevantPatientName, "UTF-8"))
                        .append("&relevantPatientPhone=").append(relevantPatientPhone).append("&relevantPatientIdCard=")
                        .append(relevantPatientIdCard).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtils.log("addurl=" + url);
        } else if ("feiyanQuestion".equals(pageType)) {//跳转到问诊页面
            // The timestamp makes each built path distinct.
            url = new StringBuilder("/revisitCenter/goConsultationNew.htm?").append("timestamp=")
                    .append(System.currentTimeMillis()).toString();
            LogUtils.log("addurl=" + url);
        } else if ("diliveryAddress".equals(pageType)) {//跳到我的物流地址
            String platOrderId = intent.getStringExtra("platOrderId");
            String hosId = intent.getStringExtra("hosId");
            url = new StringBuilder("/clinicSettlement/goExpressHome.htm?")
                    .append("platOrderId=").append(platOrderId).append("&timestamp=")
                    .append(System.currentTimeMillis())
                    .append("&hosId=")
                    .append(hosId).toString();
            LogUtils.log("addurl=" + url);
        }

        JSONObject json = new JSONObject();
        try {

            json.put("psnId", psnId);
            json.put("sysCode", sysCode);
            json.put("idCard", idcard);
            json.put("mobile", phoneNumber);
            json.put("name", name);
            json.put("herenId", herenId);
            json.put("deptCode", departCode);
            json.put("url", url);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonParams = json.toString();

        LogUtils.log("jsonParams=" + jsonParams);

        // If encryption throws, "" is returned and the start URL loads without a payload; if only
        // URL encoding throws, the unencoded cipher text is returned.
        String des = "";
        try {
            des = CryptoUtil.encrypt(jsonParams);
            // Encoded so reserved characters in the cipher text survive inside a query string.
            des = URLEncoder.encode(des, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return des;
    }

    /**
     * Returns "" when no url extra was passed. Otherwise, unless the server uses the record-id
     * scheme, the payload is appended with no separator, so the start URL must already end with
     * the query key and = that the value belongs to.
     */
    private String buildUrl(String startUrl) {
        if (TextUtils.isEmpty(startUrl)) {
            return "";
        }
        if (!ServerConfig.isRecordIdSystem()) {
            startUrl += buildEncodedParams();
        }
        LogUtils.log("phs_", "linkurl=" + startUrl);

        return startUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; only on the first page does it finish the activity,
        // and the key is still passed to super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 解析发热问卷的结果
     */
    private String parseQuestionParams(String url) {
        String result = "";
        UrlParser.ParsedUrl parsed = UrlParser.parse(url);
        if (parsed != null) {
            Map<String, String> params = parsed.queryParams;
            if (params != null && params.size() != 0 && params.containsKey("params")) {
                result = params.get("params");

                LogUtils.log("发热问卷的结果====" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        result = URLDecoder.decode(result, "utf-8");

                        LogUtils.log("发热问卷的结果====" + result);

                        result = CryptoUtil.decrypt(result);
                        LogUtils.log("发热问卷解密的结果====" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 解析发热问卷的recordId值
     */
    private String parseRecordId(String url) {
        UrlParser.ParsedUrl parsed = UrlParser.parse(url);
        if (parsed != null) {
            Map<String, String> params = parsed.queryParams;
            if (params != null && params.size() != 0 && params.containsKey("recordId")) {
                String result = params.get("recordId");

                LogUtils.log("发热问卷的结果====" + result);
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        }
        return "";
    }

    /**
     * Stored under one fixed key, so each saved result replaces the previous one.
     */
    private void saveQuestionResult(String result) {
        PrefsHelper.putString("XY3_FARA_QUESTION_ANSER", result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inner class so it can reach pageType, startTime and the parse helpers of the enclosing
     * activity.
     */
    class BridgeWebViewClient extends WebViewBridge {

        public BridgeWebViewClient(WebView webView) {
            // Default handler for bridge messages with no registered name; it answers every one
            // with a fixed text.
            super(webView, new WebViewBridge.MessageHandler() {

                @Override
                public void request(Object data, WebViewBridge.Responder responder) {
                    responder.send("Response for message from ObjC!");
                }
            });

            enableLogging();
            registerHandler("goBack", new WebViewBridge.MessageHandler() {
                @Override
                public void request(Object message, WebViewBridge.Responder responder) {
                    finish();
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("url===" + url);
            if (!TextUtils.isEmpty(url)) {
                if ("feiyanQuestion".equals(pageType)) {//发热问卷页面，用此来登记接收问卷的结果
                    if (url.contains("holoke://questionnaireSucc?result=0")) {//离开页面，用此来登记接收问卷的结果
                        // The record-id scheme reads recordId and the encrypted scheme decrypts
                        // params; with neither, nothing is saved and the screen still closes
                        // without a result code.
                        if (ServerConfig.isRecordIdSystem()) {
                            String result = parseRecordId(url);
                            if (!TextUtils.isEmpty(result)) {
                                saveQuestionResult(result);
                                setResult(100);
                            } else {
                                // A failed read only shows a toast; the screen still finishes
                                // without a result code.
                                Toast.makeText(Xy3EleCardActivity.this, "获取问卷结果失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (ServerConfig.isEncryptedParamsSystem()) {
                            String result = parseQuestionParams(url);
                            if (!TextUtils.isEmpty(result)) {
                                saveQuestionResult(result);
                                setResult(100);
                            } else {
                                Toast.makeText(Xy3EleCardActivity.this, "获取问卷结果失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        Xy3EleCardActivity.this.finish();
                        return true;
                    } else if (url.contains("holoke://questionnaireSucc?result=2")) {//不离开页面,用此来登记接收问卷的结果
                        String result = parseQuestionParams(url);
                        if (!TextUtils.isEmpty(result)) {
                            saveQuestionResult(result);
                            setResult(101);
                        } else {
                            Toast.makeText(Xy3EleCardActivity.this, "获取问卷结果失败", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                } else if ("diliveryAddress".equals(pageType)) {
                    if (url.contains("holoke://questionnaireSucc?result=0")) {
                        setResult(100);
                        Xy3EleCardActivity.this.finish();
                        return true;
                    }
                }

                // Checked for every pageType, including feiyanQuestion URLs that matched neither
                // case above.
                if (url.contains("holoke://questionnaireSucc?result=1")) {
                    Xy3EleCardActivity.this.finish();
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Measured from startTime set in onCreate, so later pages report time since the screen
            // opened; e.g. 2500 ms prints "2.5s".
            long endTime = System.currentTimeMillis();
            long elapsed = endTime - startTime;

            LogUtils.log("phs_", "用时=" + elapsed / (1000 * 1.0) + "s");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }
}
