/*
 * Home screen with two tabs, the review list and the built-in browser, each hosting its own
 * activity through the TabHost. On every creation it first overwrites the stored browser address
 * and title with the string resources.
 */
package com.belmerix.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fnuo123.model.DatabaseModel;

/**
 * 描述：首页，各个顶层页面的选项卡：点评、内置浏览器
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity {
	private DatabaseModel database = new DatabaseModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WebActivity从这两个键读取页面地址和标题，须在添加选项卡之前存好
		getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE).edit()
				.putString(database.returnURL(), getString(R.string.web_url))
				.putString(database.returnTimu(), getString(R.string.web_title)).commit();

		TabHost tabHost = getTabHost();
		// The first tab added, ping, is the one shown when the screen opens.
		tabHost.addTab(tabHost.newTabSpec("ping").setIndicator(getText(R.string.tab_ping))
				.setContent(new Intent(this, PingActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("web").setIndicator(getText(R.string.tab_web))
				.setContent(new Intent(this, WebActivity.class)));
	}
}
