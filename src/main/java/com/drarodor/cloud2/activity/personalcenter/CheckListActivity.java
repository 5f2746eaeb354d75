/*
 * Shows the user's inpatient information in a WebView with JavaScript enabled. The page address is
 * the inpatientUrl preference, or its built-in default, with the stored ID card appended. A plain
 * WebViewClient keeps link navigation inside the view.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.WebViewUtils;

public class CheckListActivity extends BaseActivity {

	private WebView webView;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_list);

		titleView = (TextView) findViewById(R.id.tv_titlebar);
		backButton = (Button) findViewById(R.id.iv_backtitle);
		setTitle("住院信息");

		webView = (WebView) findViewById(R.id.checklist_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		WebViewUtils.configure(webView);
		webView.setWebViewClient(new WebViewClient());
		// The ID card is concatenated as-is onto the end of the URL, which serves as its query
		// value.
		webView.loadUrl(PrefsHelper.getString("inpatientUrl", "https://203.0.113.10:17246/Fyqd/Index?sfzh=")
				+ PrefsHelper.getString(PrefsHelper.idCard, ""));

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
