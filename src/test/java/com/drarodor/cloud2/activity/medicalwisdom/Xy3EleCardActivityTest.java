/*
 * Tests for the web-page screen that shows the electronic card and related pages. `open` launches
 * it with the address from ServerConfig, a dictPage and key/value extras. `params` reads the last
 * URL the WebView loaded, strips that address, then URL-decodes and decrypts the rest into JSON.
 * `pageNavigates` asks the screen's WebViewClient whether it takes over a link, and `callPage`
 * calls into an object the screen registered as a JavaScript interface; these are the two ways a
 * page talks back to the screen. Outcomes are checked through PrefsHelper, the activity's result
 * code and whether it is finishing.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.multiregion.ExpertIntroductionActivity;
import com.drarodor.cloud2.common.CryptoUtil;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Xy3EleCardActivityTest extends AppTestBase {
    /**
     * Read once when the class loads; every launch passes it as the "url" extra, and params
     * expects each loaded URL to start with it.
     */
    private static final String URL = ServerConfig.getEleCardIdentityUrl();

    private static Xy3EleCardActivity open(String dictPage, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Xy3EleCardActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("dictPage", dictPage);
        // Extras are read as key, value pairs, so their count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(Xy3EleCardActivity.class, intent);
    }

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.comment_webView);
    }

    /** The JSON that the loaded URL carries after the given address, decrypted. */
    private static JSONObject params(Activity screen) throws Exception {
        String loaded = shadowOf(web(screen)).getLastLoadedUrl();
        assertTrue(loaded.startsWith(URL));
        // Undoes encryptedAnswer step by step in reverse: URL-decode first, then decrypt.
        return new JSONObject(CryptoUtil.decrypt(URLDecoder.decode(loaded.substring(URL.length()), "UTF-8")));
    }

    private static boolean pageNavigates(Activity screen, String url) {
        WebView webView = web(screen);
        // True means the client handled the URL itself and the WebView does not load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static void callPage(Activity screen, String name, String method, Object... args) throws Exception {
        // Fetches the object under the name the screen registered it with and invokes each public
        // method of that name by reflection, so the test needs no compile-time access to the
        // bridge classes. idle then lets any posted work run.
        Object target = shadowOf(web(screen)).getJavascriptInterface(name);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(target, args);
            }
        }
        idle();
    }

    private static String encryptedAnswer(String answer) throws Exception {
        // Encodes an answer the way the page sends it: encrypted, then URL-encoded so it survives
        // inside a query string.
        return URLEncoder.encode(CryptoUtil.encrypt(answer), "UTF-8");
    }

    @Test
    public void theCardPageShowsItsTitleAndCarriesTheUsersEncryptedParams() throws Exception {
        PrefsHelper.putString("deptid", "0101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Xy3EleCardActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("title", "电子诊疗卡");
        Xy3EleCardActivity screen = launch(Xy3EleCardActivity.class, intent);

        // A title extra makes the title bar visible with that text; open(null) below passes no
        // title, and the bar is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_layout).getVisibility());
        assertEquals("电子诊疗卡", text(screen, R.id.tv_titlebar));
        // The params carry the signed-in user's data from the fixture's preferences, the deptid
        // set above as deptCode, and the card-info path as url.
        JSONObject params = params(screen);
        assertEquals("P0001", params.getString("psnId"));
        assertEquals("1001010", params.getString("sysCode"));
        assertEquals("110101199003071234", params.getString("idCard"));
        assertEquals("13800000001", params.getString("mobile"));
        assertEquals("张三", params.getString("name"));
        assertEquals("0101", params.getString("deptCode"));
        assertEquals("/patient/getECardInfo.htm", params.getString("url"));
        // The WebView must refuse plain HTTP content inside an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(screen).getSettings().getMixedContentMode());

        assertEquals(View.GONE, open(null).findViewById(R.id.title_layout).getVisibility());
    }

    @Test
    public void thePagePathFollowsDictPageAndTheRecordIdSystemSendsNoParams() throws Exception {
        String add = params(open("add", "patientId", "PA0002", "isRegisterFlag", "1", "relationship", "4",
                "relevantPatientName", "李 四", "relevantPatientPhone", "13900000002",
                "relevantPatientIdCard", "110101201001011234")).getString("url");
        // For "add", each extra is appended as a query parameter in the order given and
        // form-encoded, so the space in "李 四" becomes a plus.
        assertEquals("/patient/goInputEcard.htm?patientId=PA0002&isRegisterFlag=1&relationship=4"
                + "&relevantPatientName=%E6%9D%8E+%E5%9B%9B&relevantPatientPhone=13900000002"
                + "&relevantPatientIdCard=110101201001011234", add);

        String question = params(open("feiyanQuestion")).getString("url");
        // Paths with a timestamp are matched by pattern because the value changes on every run.
        assertTrue(question.matches("/revisitCenter/goConsultationNew\\.htm\\?timestamp=\\d+"));

        String address = params(open("diliveryAddress", "platOrderId", "O77", "hosId", "1001")).getString("url");
        assertTrue(address.matches("/clinicSettlement/goExpressHome\\.htm\\?platOrderId=O77&timestamp=\\d+&hosId=1001"));

        PrefsHelper.putString(PrefsHelper.sysCode, "1001024");
        // With sysCode 1001024 the screen loads the bare address with nothing appended.
        assertEquals(URL, shadowOf(web(open("feiyanQuestion"))).getLastLoadedUrl());
    }

    @Test
    public void questionnaireResultsOnTheEncryptedParamsSystem() throws Exception {
        Xy3EleCardActivity stays = open("feiyanQuestion");
        // Here the answer comes back encrypted in params. Result 2 stores the decrypted JSON and
        // sets result 101 but keeps the page open; the same result without params only shows a
        // toast. Result 0 stores the answer, sets 100 and finishes. Result 1 cancels and finishes
        // without needing params.
        assertTrue(pageNavigates(stays, "holoke://questionnaireSucc?result=2&params=" + encryptedAnswer("{\"fever\":\"0\"}")));
        assertEquals("{\"fever\":\"0\"}", PrefsHelper.getString("XY3_FARA_QUESTION_ANSER", null));
        assertEquals(101, shadowOf(stays).getResultCode());
        assertFalse(stays.isFinishing());
        assertTrue(pageNavigates(stays, "holoke://questionnaireSucc?result=2"));
        assertEquals("获取问卷结果失败", ShadowToast.getTextOfLatestToast());
        assertFalse(stays.isFinishing());

        Xy3EleCardActivity leaves = open("feiyanQuestion");
        assertTrue(pageNavigates(leaves, "holoke://questionnaireSucc?result=0&params=" + encryptedAnswer("{\"fever\":\"1\"}")));
        assertEquals("{\"fever\":\"1\"}", PrefsHelper.getString("XY3_FARA_QUESTION_ANSER", null));
        assertEquals(100, shadowOf(leaves).getResultCode());
        assertTrue(leaves.isFinishing());

        Xy3EleCardActivity quits = open("feiyanQuestion");
        assertTrue(pageNavigates(quits, "holoke://questionnaireSucc?result=1"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(quits).getResultCode());
        assertTrue(quits.isFinishing());
    }

    @Test
    public void questionnaireResultsOnTheRecordIdSystem() {
        PrefsHelper.putString(PrefsHelper.sysCode, "1001024");
        Xy3EleCardActivity screen = open("feiyanQuestion");
        // On this system the answer is the plain recordId, stored as it is; without one the toast
        // shows and the result stays cancelled.
        assertTrue(pageNavigates(screen, "holoke://questionnaireSucc?result=0&recordId=R9"));
        assertEquals("R9", PrefsHelper.getString("XY3_FARA_QUESTION_ANSER", null));
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        Xy3EleCardActivity missing = open("feiyanQuestion");
        assertTrue(pageNavigates(missing, "holoke://questionnaireSucc?result=0"));
        assertEquals("获取问卷结果失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
    }

    @Test
    public void theAddressPageReturns100AndOtherLinksLoadInThePage() {
        Xy3EleCardActivity screen = open("diliveryAddress", "platOrderId", "O77", "hosId", "1001");
        // An ordinary https link returns false, so the WebView loads it itself. On the address
        // page, a result-0 questionnaire link sets 100 and finishes without any params.
        assertFalse(pageNavigates(screen, "https://wechat-one.example/wechat/next.htm"));
        assertFalse(screen.isFinishing());
        assertTrue(pageNavigates(screen, "holoke://questionnaireSucc?result=0"));
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guahaoStoresTheDepartmentAndOpensTheNoticeOrOnAreasTheExpertPage() throws Exception {
        Xy3EleCardActivity screen = open(null);
        // guahao stores the department id and name, then opens YuyueNoticeActivity with fromWhere
        // "2". Once PrefsHelper.type is "3" it instead opens ExpertIntroductionActivity, flagged
        // as coming from intelligent triage.
        callPage(screen, "androidJs", "guahao", "0203", "心内科");
        assertEquals("0203", PrefsHelper.getString("deptid", null));
        assertEquals("心内科", PrefsHelper.getString("departName", null));
        Intent notice = nextStarted(screen);
        assertEquals(YuyueNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("2", notice.getStringExtra("fromWhere"));

        PrefsHelper.putString(PrefsHelper.type, "3");
        callPage(screen, "androidJs", "guahao", "0204", "神经内科");
        Intent expert = nextStarted(screen);
        assertEquals(ExpertIntroductionActivity.class.getName(), expert.getComponent().getClassName());
        assertTrue(expert.getBooleanExtra("isFromIntelligentTriage", false));
    }

    @Test
    public void theBridgeAnswersThePageAndItsGoBackClosesThePage() throws Exception {
        Xy3EleCardActivity screen = open(null);
        // A message with a callbackId is answered by evaluating script that passes that id and a
        // fixed text to window.onBridgeResponse; the && makes the call only when the page defines
        // that function. A goBack handlerName finishes the activity.
        callPage(screen, "WebViewBridge", "send", "{\"handlerName\":\"hello\",\"data\":{},\"callbackId\":\"c1\"}");
        assertEquals("window.onBridgeResponse && window.onBridgeResponse(\"c1\", \"Response for message from ObjC!\")",
                shadowOf(web(screen)).getLastEvaluatedJavascript());
        assertFalse(screen.isFinishing());

        callPage(screen, "WebViewBridge", "send", "{\"handlerName\":\"goBack\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anSslErrorCancelsAndBackWalksThePageHistoryBeforeClosing() {
        Xy3EleCardActivity screen = open(null);
        WebView webView = web(screen);
        final boolean[] cancelled = {false};
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The handler overrides only cancel, so the flag proves the client cancelled; the error
        // itself is null here.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // Back first steps back through the page history while there is any, and finishes only
        // once the WebView cannot go back.
        shadowOf(webView).setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}
