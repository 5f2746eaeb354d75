package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.drarodor.cloud2.AppTestBase;
import com.drarodor.cloud2.R;

import org.junit.Test;

public class CheckListActivityTest extends AppTestBase {

    @Test
    public void showsTheInpatientPageWithJavaScriptAndGoesBack() {
        CheckListActivity activity = launch(CheckListActivity.class);
        assertEquals("住院信息", text(activity, R.id.tv_titlebar));
        WebView webView = activity.findViewById(R.id.checklist_webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Robolectric's WebView loads nothing: only the URL it was given is read.
        assertEquals("http://203.0.113.10:17246/Fyqd/Index?sfzh=", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.iv_backtitle).performClick();
        assertTrue(activity.isFinishing());
    }
}
