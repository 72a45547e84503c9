/*
 * Page viewer that loads the URL passed in the WEBVIEW_URL extra into a WebView created in code,
 * showing the page title and a loading bar. When CAN_SHARE is "YES" it shows a share button, whose
 * handler takes a screenshot and hands the saved file path to native code. Links open inside the
 * same WebView.
 */
package com.belrelix.app.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bjcontinent.app.R;

public class NativeWebView extends Activity {
	private static final String TAG = "NativeWebView";
	
	private TextView titleTextView;
	private WebView webView;
	private ProgressBar progressBar;
	
	private Button shareBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
	}

	private void init() {
		Log.i(TAG, "init...");
		
		titleTextView = (TextView) findViewById(R.id.titleName);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		// Created in code and added to the ll container rather than inflated from the layout;
		// onDestroy destroys it.
		webView = new WebView(this);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		ll.addView(webView);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 扩大比例的缩放
		webSettings.setUseWideViewPort(true);
		// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);
		// 设置缓存
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		Intent intent = getIntent();
		
		/** 分享按钮 **/
		String canShare = intent.getStringExtra("CAN_SHARE");
		Log.i(TAG, "canShare = " + canShare);
		// The caller must always supply CAN_SHARE; a missing extra leaves canShare null and this
		// call throws.
		if (canShare.equals("YES")) {
			shareBtn = (Button) findViewById(R.id.shareBtn);
			shareBtn.setVisibility(View.VISIBLE);
		}
		
		String webviewUrl = intent.getStringExtra("WEBVIEW_URL");
		
		webView.loadUrl(webviewUrl);
		
		// Returning false lets this WebView load every clicked link itself instead of handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTextView.setText(title);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and reappears when a later load reports less, for example
				// 30 after a link is followed.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					Log.i(TAG, "process: " + newProgress);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public void backBtnClicked(View view) {
		finish();
	}
	
	public void shareToNewsfeed(View view) {
		Log.i("NativeWebView", "current url: " + webView.getUrl());
		// Takes a screenshot of the current screen, saves it, and passes the file path to the
		// native overload before closing the screen.
		String filePath = ScreenShot.savePic(ScreenShot.takeScreenShot(this));
		Log.i(TAG, "share to newsfeed filePath: " + filePath);
		shareToNewsfeed(filePath);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		webView.destroy();
		System.exit(0);
	}
	
	protected native void copyLink(String filePath);
	
	protected native void sendToFriends(String filePath);
	
	protected native void shareToNewsfeed(String filePath);
}
