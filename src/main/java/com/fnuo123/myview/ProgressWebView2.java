/*
 * Subclass that adds nothing, so it behaves exactly like ProgressWebView under another tag name.
 */
package com.fnuo123.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 描述：与ProgressWebView相同的带进度条WebView，供另一组布局使用
 */
public class ProgressWebView2 extends ProgressWebView {
	public ProgressWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
