/*
 * Tests for HebSinPayActivity, a WebView screen whose loaded payment page depends on the PAY_TYPE
 * extra. open launches it with a fixed order, hospital, person and card, and helpers reach the
 * WebView and its registered WebViewClient through Robolectric shadows. The tests call the
 * client's shouldOverrideUrlLoading and onPageFinished directly. They also invoke the JavaScript
 * interfaces registered as java_obj and WebViewBridge, then check which URLs load, when the screen
 * finishes, and what dialog or title bar appears.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HebSinPayActivityTest extends AppTestBase {

    private static HebSinPayActivity open(String payType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HebSinPayActivity.class);
        intent.putExtra("PAY_TYPE", payType);
        intent.putExtra("orderId", "O77");
        intent.putExtra("hosId", "1001");
        intent.putExtra("psnId", "P0001");
        intent.putExtra("idCard", "110101199003071234");
        intent.putExtra("sinCardNumber", "S123");
        intent.putExtra("payUrl", "https://bank.example/pay?o=O77");
        return launch(HebSinPayActivity.class, intent);
    }

    private static WebView webView(HebSinPayActivity screen) {
        return screen.findViewById(R.id.comment_webView);
    }

    private static WebViewClient client(HebSinPayActivity screen) {
        return shadowOf(webView(screen)).getWebViewClient();
    }

    /**
     * Each of the four typed payments loads host root plus its own path plus one shared order
     * query. That query is built from the sysCode pref and the extras in fixed parameter order.
     * The title follows the type, and mixed content is never allowed.
     */
    @Test
    public void eachPayTypeLoadsItsPayPageWithTheOrder() {
        PrefsHelper.putString("sysCode", "1001010");
        String order = "sysCode=1001010&psnId=P0001&hosId=1001&idCard=110101199003071234&orderId=O77&medicalCardNum=S123";
        String[][] types = {
                {"Register_sin_pay", "mdcInsurPay.do?", "社保卡支付"},
                {"Register_credit_pay", "creditPay.do?tradeType=1&", "信贷支付"},
                {"clinic_r_sin_pay", "mdcInsurClicPay.do?", "社保卡支付"},
                {"clinic_credit_pay", "creditPay.do?tradeType=2&", "信贷支付"}};
        for (String[] type : types) {
            HebSinPayActivity screen = open(type[0]);
            assertEquals(ServerConfig.getHostRoot() + type[1] + order, shadowOf(webView(screen)).getLastLoadedUrl());
            assertEquals(type[2], text(screen, R.id.tv_titlebar));
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(screen).getSettings().getMixedContentMode());
        }
        // In tests the host root points at the local machine, so the pages built above are served
        // locally.
        assertTrue(ServerConfig.getHostRoot().startsWith("http://127.0.0.1:"));
        // The bank card type skips the host root and loads the payUrl extra unchanged.
        assertEquals("https://bank.example/pay?o=O77", shadowOf(webView(open("BANK_CARD_PAY_TYPE"))).getLastLoadedUrl());
    }

    /**
     * Success detection depends on the type. For credit, creditPaySuc.do is loaded in place when
     * MerchantUrl is present and closes the screen when it is absent. The insurance type ignores
     * creditPaySuc.do and closes on mdcInsurPaySuc.do, while the bank type does not close on
     * creditPaySuc.do.
     */
    @Test
    public void theSuccessPathClosesAndOtherLinksLoadInPlace() {
        HebSinPayActivity screen = open("Register_credit_pay");
        WebView web = webView(screen);

        assertTrue(client(screen).shouldOverrideUrlLoading(web, "https://pay.example/creditPaySuc.do?MerchantUrl=x"));
        assertEquals("https://pay.example/creditPaySuc.do?MerchantUrl=x", shadowOf(web).getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        client(screen).shouldOverrideUrlLoading(web, "https://pay.example/creditPaySuc.do?r=0");
        assertTrue(screen.isFinishing());

        HebSinPayActivity sin = open("clinic_r_sin_pay");
        client(sin).shouldOverrideUrlLoading(webView(sin), "https://pay.example/creditPaySuc.do");
        assertFalse(sin.isFinishing());
        client(sin).shouldOverrideUrlLoading(webView(sin), "https://pay.example/mdcInsurPaySuc.do");
        assertTrue(sin.isFinishing());

        HebSinPayActivity bank = open("BANK_CARD_PAY_TYPE");
        client(bank).shouldOverrideUrlLoading(webView(bank), "https://bank.example/creditPaySuc.do");
        assertFalse(bank.isFinishing());
    }

    @Test
    public void thePagesExceptionMessageShowsInADialogThatCloses() throws Exception {
        HebSinPayActivity screen = open("Register_sin_pay");
        WebView web = webView(screen);
        // Finishing a page makes the client load JavaScript that hands the page content to
        // java_obj.showErrorInfo.
        client(screen).onPageFinished(web, "https://pay.example/mdcInsurPay.do");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.java_obj.showErrorInfo("));

        HebSinPayActivity.JsBridge page = (HebSinPayActivity.JsBridge) shadowOf(web).getJavascriptInterface("java_obj");
        // The page calls in on the WebView's bridge thread, not the UI thread.
        Thread bridgeThread = new Thread(() -> page.showErrorInfo(
                "<head><p>&lt;_exceptionMessage&gt;卡内余额不足&lt;/_exceptionMessage&gt;</p></head>"));
        // Joining before idle guarantees the bridge call has posted its UI work, so idle can run
        // it.
        bridgeThread.start();
        bridgeThread.join();
        idle();
        // Only the text between the escaped _exceptionMessage tags is shown. The back view is
        // hidden, the title bar stays visible, and the positive button finishes the screen.
        assertEquals("卡内余额不足", latestDialogMessage());
        assertEquals(View.GONE, screen.findViewById(R.id.back_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_top_title).getVisibility());
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    /**
     * Plain message text keeps the title bar. A messageOut field, either inside a pre block or as
     * bare JSON, is shown in a dialog already before idle, and after idle the title bar is gone.
     */
    @Test
    public void aMessageOutShowsAndCreditOrInsuranceTextHidesTheTitleBar() {
        HebSinPayActivity screen = open("Register_credit_pay");
        HebSinPayActivity.JsBridge page = (HebSinPayActivity.JsBridge) shadowOf(webView(screen)).getJavascriptInterface("java_obj");

        page.showErrorInfo("<head><p>请选择支付方式</p></head>");
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_top_title).getVisibility());

        page.showErrorInfo("<head><head></head><body><pre>{\"code\":\"1\",\"messageOut\":\"授信未通过\"}</pre></body></head>");
        assertEquals("授信未通过", latestDialogMessage());
        page.showErrorInfo("{\"messageOut\":\"信贷额度不足\"}");
        assertEquals("信贷额度不足", latestDialogMessage());
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_top_title).getVisibility());
    }

    /**
     * onCreateWindow returns true and adds one WebView to fl_web_activity, handing it back through
     * the transport. The popup loads links in place. The first back press removes it without
     * finishing, and the second finishes the screen.
     */
    @Test
    public void aPopupWindowOpensInTheContainerAndBackClosesIt() {
        HebSinPayActivity screen = open("Register_sin_pay");
        WebView web = webView(screen);
        ViewGroup container = screen.findViewById(R.id.fl_web_activity);
        int views = container.getChildCount();

        // The message's obj is the transport that onCreateWindow fills with the new WebView.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        assertEquals(views + 1, container.getChildCount());
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://pay.example/mdcInsurPaySuc.do");
        assertEquals("https://pay.example/mdcInsurPaySuc.do", shadowOf(popup).getLastLoadedUrl());

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(views, container.getChildCount());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    /**
     * On WebViewBridge, getDeviceId is answered by evaluating JavaScript containing the deviceId
     * pref, and goBack finishes the screen.
     */
    @Test
    public void theBridgeAnswersTheDeviceIdAndGoBackCloses() {
        PrefsHelper.putString("deviceId", "dev-42");
        HebSinPayActivity screen = open("clinic_credit_pay");
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface("WebViewBridge");

        send(bridge, "{\"handlerName\":\"getDeviceId\",\"callbackId\":\"c1\"}");
        assertTrue(shadowOf(webView(screen)).getLastEvaluatedJavascript().contains("dev-42"));
        assertFalse(screen.isFinishing());
        send(bridge, "{\"handlerName\":\"goBack\",\"callbackId\":\"c2\"}");
        assertTrue(screen.isFinishing());
    }

    /**
     * The bridge's class is not named here, so send is found by reflection. setAccessible allows a
     * public method of a non-public class to be invoked, and reflective failures become
     * AssertionError so callers need no throws clause. The final idle runs whatever the handler
     * posted.
     */
    static void send(Object bridge, String message) {
        try {
            java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class);
            send.setAccessible(true);
            send.invoke(bridge, message);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
