/*
 * Displays a stored URL in an in-app WebView under a title bar styled by the saved theme. onCreate
 * reads the theme, URL and title from private shared preferences, binds the views, attaches the
 * back button listener and loads the page. WebBrowserClient turns on JavaScript, keeps navigation
 * in the view, shows a cancelable progress dialog per page and, after each load, sends the
 * serialized document to HtmlContentHolder through a JavaScript bridge. The device Back key asks
 * for confirmation before the activity closes.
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
import com.fnuo123.myview.ProgressWebView2;

/**
 * 描述:内置浏览器页面
 */
public class WebActivity extends Activity {
	/**
	 * The preference file name and the keys for theme, URL and title all come from this object.
	 */
	private DatabaseModel database = new DatabaseModel();
	private ImageButton back;
	private WebBrowserClient webBrowserClient;
	private ProgressWebView2 webView;
	private SharedPreferences share;
	private String Url;//页面url
	private String Timu;//页面标题
	private TextView title;//页面标题
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		//根据用户选择的风格确定页面风格
		String head = share.getString(database.returnTheme(), "1");
		title = (TextView) findViewById(R.id.webview_title);
		// "1" is also the default used when no theme is stored; a value outside "1" to "4" keeps
		// the background set by the layout.
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
		}else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
		}else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
		}
		// Both values default to an empty string, which is then passed to web() and shown as the
		// title.
		Url = share.getString(database.returnURL(), "");
		Timu = share.getString(database.returnTimu(), "");
		// The order matters: setListener uses the back button bound here, and web() needs Url from
		// above.
		findViewsById();//调用通用函数
		setListener();//调用通用函数
		web(Url);//调用通用函数
		title.setText(Timu);
	 }
	  /**
	   * 加载url
	   */ 
	 public void web(String url){
		// Installing the client before loadUrl makes the first page go through onPageStarted and
		// onPageFinished, and its constructor enables JavaScript and the bridge first.
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);
		webBrowserClient = new WebBrowserClient(webView);
		webView.setWebViewClient(webBrowserClient);
		webView.requestFocus();
		webView.loadUrl(url);
	 }
	 
	 /**
	  * 将网页改动后的整个内容提取出来(目前没用上)
	  */
	 private class HtmlContentHolder {
		    /**
		     * Set only by page script; each finished page replaces the previous document string.
		     */
		    String htmlContent;

		    @JavascriptInterface
		    public void setHtmlContent(String htmlContent) {
		    	this.htmlContent = htmlContent;
		    }
	 }
	 /**
	 * 判断页面是否加载完成
	 */
	 private class WebBrowserClient extends WebViewClient {
		 /**
		  * Null until the first page starts; afterwards it refers to the dialog of the latest
		  * load.
		  */
		 private ProgressDialog proDialog;
		 private WebView view = null;
		/**
		 * The page sees this instance as window.HtmlContentHolder once the constructor registers
		 * it.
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
		 /**
		  * 加载时出现的弹出框
		  */
		 @Override
	     public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 // The arguments true, true make the dialog indeterminate and cancelable. A later page
			 // start first closes the dialog of the one before it.
			 if (proDialog != null) {
				 proDialog.dismiss();
			 }
			 proDialog = ProgressDialog.show(WebActivity.this, "请稍后", "努力加载中...", true, true);
			 super.onPageStarted(view, url, favicon);
	     }
		 /**
		  * 重新加载新的url
		  */
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	 // Returning true after loading the URL here keeps each link in this WebView, and the
	    	 // new load triggers onPageStarted and a fresh dialog; the URL is also printed to
	    	 // standard output.
	    	 view.loadUrl(url);
	    	 System.out.println("++++++++++++++++++");
	 		 System.out.println(">>>>"+url);

	         return true; //to let the link be opened by the webView
	     }
		 @Override
	    public void onPageFinished(WebView view, String url) {
			 // The script serializes the current document as XML text and passes it to
			 // setHtmlContent on the holder registered for this view.
			 view.loadUrl("javascript:window.HtmlContentHolder.setHtmlContent(new XMLSerializer().serializeToString(document));"); 
	         // Closes the dialog opened by onPageStarted for this load.
	         proDialog.dismiss();
	     }
	}

	/**
	 * 描述：给控件lode绑定ID
	 * 返回：空
	 */
	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.webview_btn_back);
		// Binds the back button and the web view that the listener and web() rely on.
		webView = (ProgressWebView2) findViewById(R.id.webview_web_browser);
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
			// Steps back only when the WebView has history; on the first page a tap has no effect.
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}
	};
	
//===========按手机返回键，弹出提示，询问退出
	protected void dialog() {
		// The positive button finishes the activity; the negative one only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage(this.getText(R.string.out_sys));
		builder.setTitle(this.getText(R.string.point_out));  
		builder.setPositiveButton(this.getText(R.string.confirm),new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				WebActivity.this.finish();  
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
		// Back opens the confirmation dialog and returns true, so the superclass does not handle
		// it; every other key is passed to super.onKeyDown and its result returned.
		boolean isTrue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
		}else{
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
}
