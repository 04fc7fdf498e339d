/*
 * Lists the comments for one item, named by the "num_iid" and "shoptype" extras, with pull-down
 * refresh and pull-up paging. LoadComments fetches the first page, and each refresh, on a plain
 * thread and posts the result to commentListHandler. The handler replaces the list and installs a
 * fresh CommentListAdapter. NextPageTask fetches later pages and appends them to the same
 * commentModels list the adapter reads. The shared count field is the page number sent with every
 * request. Logged-in users can open SubmitCommentActivity, and a comment returned from it goes to
 * the top of the list; showDate turns each comment's seconds timestamp into relative text.
 */
package com.belmerix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fnuo123.bean.ItemConn;
import com.fnuo123.conn.FnuoConn;
import com.fnuo123.conn.HttpConn;
import com.fnuo123.model.CommentModel;
import com.fnuo123.model.DatabaseModel;
import com.fnuo123.myview.PullToRefreshView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentListAtivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	/**
	 * The adapter reads the outer commentModels field on every call, so it sees the list even
	 * after that field is replaced.
	 */
	CommentListAdapter cl = new CommentListAdapter();
	/**
	 * The 1-based page number. A refresh resets it to 1, a pull-up raises it before fetching, and
	 * a pull-up that finds an empty page lowers it again.
	 */
	private int count = 1;
	private ImageButton comment_list_back, comment_to_coemment;
	private String num_iid, shoptype;
	private ArrayList<CommentModel> commentModels = new ArrayList<CommentModel>();
	private ListView comment_list;
	private DatabaseModel database = new DatabaseModel();
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_comment_list);

		/*************************** 主题颜色 *************************/
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		String head = share.getString(database.returnTheme(), "1");
		TextView title2 = (TextView) findViewById(R.id.comment_list_title);

		if (head.equals("1")) {
			title2.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title2.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title2.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title2.setBackgroundResource(R.drawable.head4);
		}

		/*************************** 接收传入数据 *******************/
		Intent intent = getIntent();
		// Precondition: the activity is started with extras that hold num_iid and shoptype, since
		// getExtras returns null otherwise.
		Bundle data = intent.getExtras();
		this.num_iid = data.getString("num_iid");
		this.shoptype = data.getString("shoptype");

		findViewsById();

		// 评论列表
		new Thread(new LoadComments()).start();

		comment_list_back.setOnClickListener(backList);
		comment_to_coemment.setOnClickListener(toComment);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void findViewsById() {
		comment_list_back = (ImageButton) findViewById(R.id.comment_list_btn_back);
		comment_to_coemment = (ImageButton) findViewById(R.id.comment_to_coemment);
		comment_list = (ListView) findViewById(R.id.comment_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
	}

	/** 返回操作 */
	private View.OnClickListener backList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = getIntent();
			// The back button and the back key both return result code 100 with the launching
			// intent.
			CommentListAtivity.this.setResult(100, intent);
			CommentListAtivity.this.finish();
		}
	};

	/** 跳转到评论页面 */
	private View.OnClickListener toComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A missing or empty stored username or password counts as logged out.
			String username = share.getString(database.returnUsername(), "");
			String password = share.getString(database.returnPwd(), "");
			if (username.equals("") || password.equals("")) {
				showLogin();
			} else {
				Intent intent = new Intent(CommentListAtivity.this,
						SubmitCommentActivity.class);
				Bundle item_data = new Bundle();
				item_data.putString("num_iid", num_iid);
				// The extra key is spelled "shopytype" and its value is always "0", not this
				// activity's shoptype field.
				item_data.putString("shopytype", "0");
				intent.putExtras(item_data);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		}
	};

	/** 物理返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			CommentListAtivity.this.setResult(100, intent);
			CommentListAtivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 上拉加载更多 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the one-second delay the footer animation ends, and count is raised on the
				// UI thread before the task starts, so doInBackground reads the new page number.
				mPullToRefreshView.onFooterRefreshComplete();
				count++;
				new NextPageTask().execute();
			}
		}, 1000);
	}

	/** 下拉刷新 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				// Goes back to page one; the handler replaces the whole list, so pages appended
				// earlier are dropped.
				count = 1;
				new Thread(new LoadComments()).start();
			}
		}, 1000);
	}

	class NextPageTask extends AsyncTask<Object, Integer, ArrayList<CommentModel>> {
		@Override
		protected ArrayList<CommentModel> doInBackground(Object... params) {
			ItemConn itemConn = new ItemConn();
			FnuoConn getCommentURL = new FnuoConn();

			List<NameValuePair> list = new ArrayList<NameValuePair>();

			BasicNameValuePair type = new BasicNameValuePair("type", "17");
			BasicNameValuePair id = new BasicNameValuePair("id", num_iid);
			BasicNameValuePair shoptype2 = new BasicNameValuePair("shoptype",
					shoptype);

			// Unlike LoadComments, this request sends no key and uses type "17".
			list.add(new BasicNameValuePair("pageno", count + ""));
			list.add(type);
			list.add(id);
			list.add(shoptype2);

			String getUrl = getCommentURL.returnURL();
			HttpConn http = new HttpConn();
			String data = http.dopost(getUrl, list);

			if (data != null) {
				ArrayList<CommentModel> comments = itemConn.getComment(data);
				if (comments.size() > 0) {
					return comments;
				}
			}

			// Null stands both for no response and for an empty page; onPostExecute treats both as
			// the end of the list.
			return null;
		}

		/** 新一页在UI线程中追加 */
		protected void onPostExecute(ArrayList<CommentModel> comments) {
			if (comments != null) {
				for (int i = 0; i < comments.size(); i++) {
					commentModels.add(comments.get(i));
				}
				cl.notifyDataSetChanged();
			} else {
				// Undoes the increment so the next pull asks for the same page again. For example,
				// a failed request for page 3 sets count back to 2, and the next pull requests
				// page 3 again.
				count--;
				Toast.makeText(CommentListAtivity.this, "没有更多了哦亲~",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadComments implements Runnable {

		@Override
		public void run() {
			ItemConn itemConn = new ItemConn();
			FnuoConn getCommentURL = new FnuoConn();

			List<NameValuePair> list = new ArrayList<NameValuePair>();

			// This first-page request also sends the key from FnuoConn and uses type "dplist".
			list.add(new BasicNameValuePair("key", getCommentURL.returnKey()));
			BasicNameValuePair type = new BasicNameValuePair("type", "dplist");
			BasicNameValuePair id = new BasicNameValuePair("id", num_iid);
			BasicNameValuePair shoptype2 = new BasicNameValuePair("shoptype",
					shoptype);

			list.add(new BasicNameValuePair("pageno", count + ""));
			list.add(type);
			list.add(id);
			list.add(shoptype2);

			String getUrl = getCommentURL.returnURL();
			HttpConn http = new HttpConn();
			String data = http.dopost(getUrl, list);

			System.out
					.println("comment_data-------------------------->" + data);
			ArrayList<CommentModel> commentModels = itemConn.getComment(data);

			System.out.println("pinglunjiemian ----------------- >"
					+ commentModels);
			Message commentsMsg = new Message();
			commentsMsg.obj = commentModels;
			// commentListHandler is created while the activity is built on the main thread, so
			// handleMessage runs there and may touch views.
			commentListHandler.sendMessage(commentsMsg);
		}
	}

	/**************** 评论列表加载完成后显示到listView中 *************************/
	private Handler commentListHandler = new Handler() {
		public void handleMessage(android.os.Message comment) {
			ArrayList<CommentModel> commentModels = (ArrayList<CommentModel>) comment.obj;
			// A non-empty result replaces the list and installs a new adapter. An empty result
			// keeps the current rows and shows placeholder text instead.
			if (commentModels.size() != 0) {
				CommentListAtivity.this.commentModels = commentModels;
				cl = new CommentListAdapter();
				comment_list.setAdapter(cl);
			} else {
				TextView nocomment = (TextView) findViewById(R.id.comment_null);
				nocomment.setText("亲！还木有人对这个宝贝评论哦~赶紧抢个沙发吧~~~");
			}
		}
	};

	public class CommentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. Each row also starts
			// its own avatar download.
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comment_items, null);

			TextView nickname = (TextView) retval
					.findViewById(R.id.comment_user_nick);
			ImageView user_image = (ImageView) retval
					.findViewById(R.id.comment_img_user);
			TextView context = (TextView) retval
					.findViewById(R.id.comment_context);
			TextView date = (TextView) retval.findViewById(R.id.submit_time);

			nickname.setText(commentModels.get(position).getUser_nick());
			new DownLoadImage(user_image).execute(commentModels.get(position)
					.getUser_pic());
			context.setText(commentModels.get(position).getContext());
			date.setText(showDate(commentModels.get(position).getDate()));

			return retval;
		}

	}

	public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;

		public DownLoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used. Any failure leaves the bitmap null, so onPostExecute
			// clears the image.
			String url = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			imageView.setImageBitmap(result);
		}
	}

	/*************************** 启动SubmitCommentActivity返回到该Activity之后 调用的方法 *************************/
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only handles a return from SubmitCommentActivity (request 1) with result code 100; the
		// extras context, date, user_nick and user_head fill the new model.
		if (requestCode == 1 && resultCode == 100) {
			Bundle data = intent.getExtras();
			System.out.println(data);
			CommentModel cm = new CommentModel();
			cm.setContext(data.getString("context"));
			cm.setDate(data.getString("date"));
			cm.setUser_nick(data.getString("user_nick"));
			cm.setUser_pic(data.getString("user_head"));

			// Inserting at index 0 puts the new comment first, and setting the adapter again
			// redraws the list.
			commentModels.add(0, cm);
			System.out.println("commentModels-------------->" + commentModels);
			comment_list.setAdapter(cl);
		}

	}

	/** 将秒级时间戳转换为相对时间描述 */
	public String showDate(String d) {
		SimpleDateFormat time1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time2 = new SimpleDateFormat("MM-dd");
		SimpleDateFormat time3 = new SimpleDateFormat("HH:mm");
		// d must be whole seconds since the epoch; a non-numeric string makes parseLong throw
		// NumberFormatException.
		long mytime = Long.parseLong(d);

		Date date1 = new Date(System.currentTimeMillis());
		Date date2 = new Date(mytime * 1000);
		System.out.println("----" + date2);
		System.out.println("评论时间-------" + mytime);

		String a = "";
		// 相差的自然日数（按本地日期），跨月、跨年的昨天、前天也按天显示
		long days = (date1.getTime() - date1.getTimezoneOffset() * 60000L) / 86400000L
				- (date2.getTime() - date2.getTimezoneOffset() * 60000L) / 86400000L;

		// Checks run in this order: a different year and over two days gives the full date;
		// otherwise a different month and over two days gives the month count; otherwise over two
		// days gives MM-dd, 2 gives 前天 and 1 gives 昨天; 0 goes to the hour and minute checks, and a
		// negative value gives 刚刚. The days value counts local calendar days, so a comment at
		// 23:00 read at 01:00 the next day counts as 1.
		if (date1.getYear() - date2.getYear() > 0 && days > 2) {
			a = time1.format(date2);
		} else {
			if (date1.getMonth() - date2.getMonth() > 0 && days > 2) {
				// For example, now March 10 and a comment from January 5 of the same year gives a
				// month difference of 2, so the text is "2月前".
				a = (date1.getMonth() - date2.getMonth()) + "月前";
			}

			else {
				if (days > 2) {
					a = time2.format(date2);
				} else if (days == 2) {
					a = "前天";
				} else if (days == 1) {
					a = "昨天";
				} else if (days == 0) {
					// Subtracts the hour fields, not the elapsed time. At 14:30, a comment from
					// 11:50 gives 3 and shows "3小时前". A same-hour gap of more than one minute
					// shows minutes, and anything less shows 刚刚.
					if (date1.getHours() - date2.getHours() > 19) {
						a = time3.format(date2);
					} else if (date1.getHours() - date2.getHours() > 0) {
						a = (date1.getHours() - date2.getHours()) + "小时前";
					} else if (date1.getMinutes() - date2.getMinutes() > 1) {
						a = (date1.getMinutes() - date2.getMinutes()) + "分钟前";
					} else {
						a = "刚刚";
					}
				} else {
					a = "刚刚";
				}
			}

		}
		return a;

	}

	/******************* 登录访问 ***********************/
	private void showLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("亲，您还未登陆，是否登录？");
		builder.setTitle("提示");

		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(CommentListAtivity.this,
						LoginDailoActivity.class);
				// The login screen is started without requesting a result, so returning from it
				// does not reopen the comment form.
				startActivity(intent);
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.create().show();

	}

}
