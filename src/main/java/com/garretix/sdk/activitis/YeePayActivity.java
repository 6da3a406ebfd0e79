/*
 * Shows the URL from the "uri" extra in a full-screen WebView with JavaScript on. However the page
 * is left, the caller gets the common result code with no data.
 */
package com.garretix.sdk.activitis;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garretix.sdk.common.Contants;

/**
 * 易宝支付收银台页面，用户离开后由UserPayActivity查询订单
 */
public class YeePayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A bare WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// 无论怎样离开页面，都返回通用结果码，不带数据
		setResult(Contants.COMMON_SESULT_CODE);
		webView.loadUrl(getIntent().getStringExtra("uri"));
	}
}
