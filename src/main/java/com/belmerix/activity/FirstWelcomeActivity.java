/*
 * Welcome screen for the first launch. Its single button stores false under the first-launch key
 * in the shared preferences file, opens MainTabActivity and finishes itself.
 */
package com.belmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fnuo123.model.DatabaseModel;

/**
 * 描述：第一次启动的欢迎界面
 * 功能：点击按钮后记下“已不是首次启动”，进入首页
 */
public class FirstWelcomeActivity extends Activity {
	private SharedPreferences share;
	private DatabaseModel database = new DatabaseModel();
	private Button first_welcome_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_welcome);
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		findViewsById();
		setListener();
	}

	private void findViewsById() {
		first_welcome_btn = (Button) findViewById(R.id.first_welcome_btn);
	}

	private void setListener() {
		first_welcome_btn.setOnClickListener(startList);
	}

	/** 进入首页，下次启动不再显示本页 */
	private View.OnClickListener startList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// commit writes the flag synchronously, so it is saved before the next screen starts.
			share.edit().putBoolean(database.returnFirst(), false).commit();
			startActivity(new Intent(FirstWelcomeActivity.this, MainTabActivity.class));
			// Finishing removes this screen from the back stack, so Back from the home screen does
			// not return here.
			FirstWelcomeActivity.this.finish();
		}
	};
}
