/*
 * Checks that the inpatient screen loads a JavaScript-enabled WebView with the page for the
 * patient whose id card is in preferences, and that its back button finishes the screen. The page
 * helper opens the last loaded URL and returns its body, so the assertions check content rather
 * than the URL.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.prefs.PrefsHelper;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CheckListActivityTest extends AppTestBase {

    /** The page that the screen's WebView was given, fetched from the stand-in as the WebView would. */
    private static String page(CheckListActivity activity) throws Exception {
        WebView webView = activity.findViewById(R.id.checklist_webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void showsTheSignedInPatientsOwnInpatientPageAndGoesBack() throws Exception {
        CheckListActivity activity = launch(CheckListActivity.class);
        assertEquals("住院信息", text(activity, R.id.tv_titlebar));
        String page = page(activity);
        assertTrue(page.contains("张三的住院信息") && page.contains("ZY1001") && page.contains("合计</td><td>2548.50"));
        activity.findViewById(R.id.iv_backtitle).performClick();
        assertTrue(activity.isFinishing());

        // Changing the id card preference changes whose page is loaded, so the URL is built from
        // it at launch.
        PrefsHelper.putString(PrefsHelper.idCard, "110101198505051234");
        page = page(launch(CheckListActivity.class));
        assertTrue(page.contains("李四的住院信息") && page.contains("在院") && page.contains("合计</td><td>5500.00"));
        assertFalse(page.contains("张三"));

        // Without the setting, the page is the hospital's own, over HTTPS.
        PrefsHelper.putString("inpatientUrl", null);
        WebView web = launch(CheckListActivity.class).findViewById(R.id.checklist_webView);
        assertEquals("https://203.0.113.10:17246/Fyqd/Index?sfzh=110101198505051234", shadowOf(web).getLastLoadedUrl());
    }
}
