/*
 * Shows a web page inside the app. onCreate reads a theme value, a URL and a title from private
 * shared preferences, colours the title bar to match the theme, and loads the URL.
 * WebBrowserClient keeps every followed link inside the WebView and shows a progress dialog while
 * each page loads. After each load it runs script that passes the serialized document to
 * HtmlContentHolder. The on-screen back button steps back through the page history, while the
 * device Back key asks before closing the activity.
 */
package com.belmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fnuo123.model.DatabaseModel;
import com.fnuo123.myview.ProgressWebView;

/**
 * 描述:内置浏览器页面
 */
public class Web2Activity extends Activity {
	/**
	 * Only its names are used here: the preference file name and the keys for the theme, the URL
	 * and the title.
	 */
	private DatabaseModel database = new DatabaseModel();
	private ImageButton back;
	private WebBrowserClient webBrowserClient;
	private ProgressWebView webView;
	private SharedPreferences share;
	private String Url;
	private String Timu;
	private TextView title;
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web2view);
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// A missing theme counts as "1"; any value other than "1" to "4" leaves the title bar with
		// the layout's own background.
		String head = share.getString(database.returnTheme(), "1");
		title = (TextView) findViewById(R.id.webview_title);
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
		}else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
		}else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
		}
		// When either value is absent, the empty default is what web() receives and what the title
		// shows.
		Url = share.getString(database.returnURL(), "");
		Timu = share.getString(database.returnTimu(), "");
		// findViewsById must run before setListener, which attaches the listener to the back
		// button it finds; web() needs Url, read just above.
		findViewsById();
		setListener();
		web(Url);
		title.setText(Timu);
	 }
	  
	 /**
	  * The new client's constructor turns on JavaScript and registers the bridge before loadUrl
	  * runs, so the first page already passes through onPageStarted and onPageFinished.
	  */
	 public void web(String url){
		webView = (ProgressWebView) findViewById(R.id.webview_web_browser);
		webBrowserClient = new WebBrowserClient(webView);
		webView.setWebViewClient(webBrowserClient);
		webView.requestFocus();
		webView.loadUrl(url);
	 }
	 
	 /**
	 * 判断页面是否加载完成
	 */
	 private class WebBrowserClient extends WebViewClient {
		 /**
		  * Dialog of the page now loading; null until the first onPageStarted.
		  */
		 private ProgressDialog proDialog;
		 private WebView view = null;
		/**
		 * One holder per client, the object that page script reaches as window.HtmlContentHolder.
		 */
		private final HtmlContentHolder htmlContentHolder = new HtmlContentHolder();
		  @SuppressLint("SetJavaScriptEnabled")
		WebBrowserClient(WebView view) {
			 this.view = view;
			 this.view.getSettings().setJavaScriptEnabled(true);
			 // 仅在 API 17 及以上注册（此后只暴露带注解的方法）
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				 view.addJavascriptInterface(htmlContentHolder, "HtmlContentHolder");
			 }
	      }
		 @Override
	     public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 // This dialog is indeterminate and cancelable. Each page start first closes the
			 // dialog of the one before it, so onPageFinished dismisses the only one left.
			 if (proDialog != null) {
				 proDialog.dismiss();
			 }
			 proDialog = ProgressDialog.show(Web2Activity.this, "请稍后", "努力加载中...", true, true);
			 super.onPageStarted(view, url, favicon);
	     }
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	 // Each followed link is loaded again in this same view, so it passes through
	    	 // onPageStarted and gets its own progress dialog; the URL is also printed to standard
	    	 // output.
	    	 view.loadUrl(url);
	    	 System.out.println("++++++++++++++++++");
	 		 System.out.println(">>>>"+url);

	         return true; //to let the link be opened by the webView
	     }
		 
		 @Override
	    public void onPageFinished(WebView view, String url) {
			 // After each load, script serializes the whole document to an XML string and hands it
			 // to setHtmlContent through the bridge registered in the constructor.
			 view.loadUrl("javascript:window.HtmlContentHolder.setHtmlContent(new XMLSerializer().serializeToString(document));"); 
	         proDialog.dismiss();
	     }
	}
	 /**
	  * Receiver of the serialized page; each call replaces htmlContent, so it holds only the
	  * latest document.
	  */
	 private class HtmlContentHolder {
		    String htmlContent;

		    @JavascriptInterface
		    public void setHtmlContent(String htmlContent) {
		    	this.htmlContent = htmlContent;
		    }
	 }
	/**
	 * 描述：给控件lode绑定ID
	 * 返回：空
	 */
	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.webview_btn_back);
		webView = (ProgressWebView) findViewById(R.id.webview_web_browser);
		webBrowserClient = new WebBrowserClient(webView);
	}

	/**
	 * 描述：给按钮注册单击事件，等待用户触发
	 */
	private void setListener() {
		back.setOnClickListener(backList);
	}

	/**
	 * 引用事件，返回按钮：网页可后退时后退
	 */
	private android.view.View.OnClickListener backList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no history, as on the first page, the button does nothing; it never closes the
			// activity.
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}
	};
	
//===========按手机返回键，弹出提示，询问退出
	protected void dialog() {
		// Confirm finishes the activity; cancel only closes the dialog and leaves the page as it
		// was.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage(this.getText(R.string.out_sys));
		builder.setTitle(this.getText(R.string.point_out));  
		builder.setPositiveButton(this.getText(R.string.confirm),new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Web2Activity.this.finish();  
			}  
        });  
        builder.setNegativeButton(this.getText(R.string.cancel),new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        builder.create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the exit dialog and returns true, so the superclass never sees the
		// press and Back never steps back through the page history; only the on-screen button does
		// that. Other keys go to the superclass.
		boolean isTrue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
		}else{
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
}
