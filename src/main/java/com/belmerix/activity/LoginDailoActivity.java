/*
 * Login dialog. The button checks that both fields are non-empty, then a plain Thread posts
 * type=login with the key, username and password to the service address. The raw reply comes back
 * to the main thread through loginHandler as the Message's obj. A reply without an error member
 * counts as success: the credentials are saved in shared preferences, where SubmitCommentActivity
 * reads them, and the dialog closes. Otherwise a toast shows the server's error text, a connection
 * message for non-JSON, or an HTTP message when the reply is null.
 */
package com.belmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fnuo123.conn.FnuoConn;
import com.fnuo123.conn.HttpConn;
import com.fnuo123.model.DatabaseModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登录对话框
 * 功能：登录成功后保存用户名和密码并关闭，失败时显示接口给出的原因
 */
@SuppressLint("HandlerLeak")
public class LoginDailoActivity extends Activity {
	private SharedPreferences share;
	private DatabaseModel database = new DatabaseModel();
	private EditText login_username, login_password;
	private Button login_btn;
	/**
	 * These are copied from the fields at click time, and both the Login thread and the handler
	 * read them.
	 */
	private String username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_dailo);
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		findViewsById();
		setListener();
	}

	private void findViewsById() {
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		login_btn = (Button) findViewById(R.id.login_btn);
	}

	private void setListener() {
		login_btn.setOnClickListener(loginList);
	}

	private View.OnClickListener loginList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			username = login_username.getText().toString();
			password = login_password.getText().toString();
			// Only exactly empty input is refused; spaces count as text.
			if (username.equals("") || password.equals("")) {
				Toast.makeText(LoginDailoActivity.this, getText(R.string.login_null), Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Login()).start();
			}
		}
	};

	// 登录的线程
	class Login implements Runnable {
		public void run() {
			FnuoConn conn = new FnuoConn();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "login"));
			params.add(new BasicNameValuePair("key", conn.returnKey()));
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			Message loginMsg = new Message();
			// dopost blocks this thread and returns null on any failure, which the handler reports
			// as an HTTP error.
			loginMsg.obj = new HttpConn().dopost(conn.returnURL(), params);
			loginHandler.sendMessage(loginMsg);
		}
	}

	// 根据登录结果保存并关闭，或提示原因
	Handler loginHandler = new Handler() {
		public void handleMessage(Message loginMsg) {
			String data = (String) loginMsg.obj;
			// This starts as the HTTP error text, which stays when data is null.
			CharSequence reason = getText(R.string.errorHttp);
			if (data != null) {
				try {
					JSONObject json = new JSONObject(data);
					if (!json.has("error")) {
						share.edit().putString(database.returnUsername(), username)
								.putString(database.returnPwd(), password).commit();
						LoginDailoActivity.this.finish();
						return;
					}
					reason = json.getString("error");
				} catch (JSONException e) {
					reason = getText(R.string.errorConn);
				}
			}
			Toast.makeText(LoginDailoActivity.this, reason, Toast.LENGTH_SHORT).show();
		}
	};
}
