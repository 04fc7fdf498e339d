/*
 * Shows the web page named by the launching intent's "url" extra inside a ProgressWebView2, and
 * puts the "title" extra in a header bar whose background follows the saved theme. onCreate sets
 * the theme, finds the views and wires the buttons, then web() installs a WebBrowserClient and
 * loads the URL. The client keeps every link inside this view and shows a progress dialog while
 * each page loads. After each load it runs script that passes the serialized document to a
 * JavaScript bridge. Back presses step through the view's history before the activity closes.
 */
package com.belmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fnuo123.model.DatabaseModel;
import com.fnuo123.myview.ProgressWebView2;

public class AdvertActivity extends Activity {
	private ProgressWebView2 webView;
	private ImageButton back, webViewExit;
	private WebBrowserClient webBrowserClient;
	private SharedPreferences share;
	private DatabaseModel database = new DatabaseModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		/***************************主题颜色********************/
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// A missing preference falls back to "1", the first header drawable; any value other than
		// "1" to "4" keeps the layout's own background.
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.webview_title);
		
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
		
		
		// Must run before setListener, which dereferences the buttons found here.
		findViewsById();
		setListener();

		String url = getIntent().getStringExtra("url");
		String titletxt = getIntent().getStringExtra("title");

		title.setText(titletxt);
		web(url);
	}

	public void web(String url) {
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);

		// This client is the one installed on the view; it replaces the client that findViewsById
		// stored in the same field.
		webBrowserClient = new WebBrowserClient(webView);
		webView.setWebViewClient(webBrowserClient);
		webView.requestFocus();
		webView.loadUrl(url);
	}

	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.webview_btn_back);
		webViewExit = (ImageButton) findViewById(R.id.webview_botton_exit);
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);
		webBrowserClient = new WebBrowserClient(webView);

	}

	private void setListener() {
		back.setOnClickListener(backList);
		webViewExit.setOnClickListener(exitList);
	}

	private View.OnClickListener backList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Steps back through in-page history first, so the activity closes only once no
			// earlier page remains.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				AdvertActivity.this.finish();
			}
		}
	};

	private View.OnClickListener exitList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AdvertActivity.this.finish();
		}
	};

	private class HtmlContentHolder {
		String htmlContent;

		@JavascriptInterface
		public void setHtmlContent(String htmlContent) {
			this.htmlContent = htmlContent;
		}
	}

	private class WebBrowserClient extends WebViewClient {

		private WebView view = null;
		private final HtmlContentHolder htmlContentHolder = new HtmlContentHolder();
		private ProgressDialog proDialog;

		@SuppressLint("SetJavaScriptEnabled")
		WebBrowserClient(WebView view) {
			this.view = view;
			// JavaScript has to be on for the javascript: URL in onPageFinished and for the bridge
			// exposed as window.HtmlContentHolder.
			this.view.getSettings().setJavaScriptEnabled(true);
			view.addJavascriptInterface(htmlContentHolder,
					"HtmlContentHolder");

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Dismissing the previous dialog first keeps redirects and quick navigations from
			// stacking dialogs; the two trailing true arguments make the new one indeterminate and
			// cancelable.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			proDialog = ProgressDialog.show(AdvertActivity.this, "请稍后",
					"努力加载中...", true, true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps links inside this view rather than
			// handing them to another app.
			view.loadUrl(url);
			System.out.println("++++++++++++++++++");
			System.out.println(">>>>" + url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Serializes the whole loaded DOM with XMLSerializer and passes the string to the
			// bridge's setHtmlContent.
			view.loadUrl("javascript:window.HtmlContentHolder.setHtmlContent(new XMLSerializer().serializeToString(document));");

			proDialog.dismiss();
		}
		

    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				AdvertActivity.this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
