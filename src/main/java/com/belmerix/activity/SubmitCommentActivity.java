/*
 * Comment form for one item. It reads the item id and shop type from the launching intent. On
 * submit, a plain Thread posts type=addcomment with the key, those two values, the saved username
 * and password, and the typed text. The reply returns to the main thread through submitHandler. A
 * JSON reply without error is taken as the new comment, and its fields go back to the caller
 * before the activity finishes. Every other outcome leaves the form open with a toast.
 */
package com.belmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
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
 * 描述：发表评论
 * 功能：以保存的用户名和密码发表评论，成功后把新评论以结果码100带回评论列表
 */
@SuppressLint("HandlerLeak")
public class SubmitCommentActivity extends Activity {
	private SharedPreferences share;
	private DatabaseModel database = new DatabaseModel();
	private ImageButton submit_btn_back;
	private EditText submit_context;
	private Button submit_btn;
	/**
	 * context holds the comment text, copied at click time and sent by the SubmitComment thread.
	 */
	private String num_iid, shoptype, context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_comment);

		/*************************** 主题颜色 *************************/
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// The same theme rule applies as on the other screens: the default is "1", and an unknown
		// value keeps the layout background.
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.submit_title);
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}

		Bundle data = getIntent().getExtras();
		num_iid = data.getString("num_iid");
		shoptype = data.getString("shopytype");
		findViewsById();
		submit_btn_back.setOnClickListener(backList);
		submit_btn.setOnClickListener(submitList);
	}

	private void findViewsById() {
		submit_btn_back = (ImageButton) findViewById(R.id.submit_btn_back);
		submit_context = (EditText) findViewById(R.id.submit_context);
		submit_btn = (Button) findViewById(R.id.submit_btn);
	}

	private View.OnClickListener backList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SubmitCommentActivity.this.finish();
		}
	};

	private View.OnClickListener submitList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			context = submit_context.getText().toString();
			// Only an exactly empty comment is refused here.
			if (context.equals("")) {
				Toast.makeText(SubmitCommentActivity.this, getText(R.string.submit_null), Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new SubmitComment()).start();
			}
		}
	};

	// 发表评论的线程
	class SubmitComment implements Runnable {
		public void run() {
			FnuoConn conn = new FnuoConn();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "addcomment"));
			params.add(new BasicNameValuePair("key", conn.returnKey()));
			params.add(new BasicNameValuePair("id", num_iid));
			params.add(new BasicNameValuePair("shoptype", shoptype));
			// Both values fall back to empty strings when no login has been saved under these
			// keys.
			params.add(new BasicNameValuePair("username", share.getString(database.returnUsername(), "")));
			params.add(new BasicNameValuePair("password", share.getString(database.returnPwd(), "")));
			params.add(new BasicNameValuePair("context", context));
			Message submitMsg = new Message();
			// dopost blocks on this thread and yields null on any failure.
			submitMsg.obj = new HttpConn().dopost(conn.returnURL(), params);
			submitHandler.sendMessage(submitMsg);
		}
	}

	// 成功时带回新评论，否则提示原因
	Handler submitHandler = new Handler() {
		public void handleMessage(Message submitMsg) {
			String data = (String) submitMsg.obj;
			if (data == null) {
				Toast.makeText(SubmitCommentActivity.this, getText(R.string.errorHttp), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				// Any error member, whatever its value, counts as failure, and its text is shown.
				if (json.has("error")) {
					Toast.makeText(SubmitCommentActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// getString throws if one of these four members is missing. That lands in the
					// catch and shows the connection error instead of returning a partial result.
					intent.putExtra("context", json.getString("context"));
					intent.putExtra("date", json.getString("date"));
					intent.putExtra("user_nick", json.getString("user_nick"));
					// The reply's user_pic is handed back under the name user_head.
					intent.putExtra("user_head", json.getString("user_pic"));
					// Result code 100 tells the comment list that a new comment came back; leaving
					// with Back gives the default canceled result instead.
					setResult(100, intent);
					SubmitCommentActivity.this.finish();
				}
			} catch (JSONException e) {
				Toast.makeText(SubmitCommentActivity.this, getText(R.string.errorConn), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
