/*
 * Tests HebSinPayCommenActivity, a WebView screen that loads the url extra with mixed content
 * never allowed and finishes when navigation reaches the path named in sucessDo. Other links load
 * in place, and the success path with MerchantUrl in its query does not close the screen. A goBack
 * message sent through WebViewBridge with HebSinPayActivityTest.send also closes it.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HebSinPayCommenActivityTest extends AppTestBase {

    private static HebSinPayCommenActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HebSinPayCommenActivity.class);
        intent.putExtra("url", "https://pay.example/sign.do?orderId=O77");
        intent.putExtra("sucessDo", "signSuc.do");
        return launch(HebSinPayCommenActivity.class, intent);
    }

    /**
     * shouldOverrideUrlLoading returning true means the client loads the URL itself, which is why
     * it shows up as the last loaded URL.
     */
    @Test
    public void loadsTheUrlAndClosesOnlyOnTheSuccessPath() {
        HebSinPayCommenActivity screen = open();
        WebView web = screen.findViewById(R.id.comment_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("https://pay.example/sign.do?orderId=O77", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://pay.example/sign2.do"));
        assertEquals("https://pay.example/sign2.do", shadowOf(web).getLastLoadedUrl());
        // Carrying MerchantUrl, the success path does not finish, matching the credit rule in
        // HebSinPayActivity.
        client.shouldOverrideUrlLoading(web, "https://pay.example/signSuc.do?MerchantUrl=y");
        assertFalse(screen.isFinishing());
        client.shouldOverrideUrlLoading(web, "https://pay.example/signSuc.do");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePagesGoBackCloses() {
        HebSinPayCommenActivity screen = open();
        WebView web = screen.findViewById(R.id.comment_webView);
        // A goBack message without a callbackId is enough to close the screen.
        HebSinPayActivityTest.send(shadowOf(web).getJavascriptInterface("WebViewBridge"), "{\"handlerName\":\"goBack\"}");
        assertTrue(screen.isFinishing());
    }
}
