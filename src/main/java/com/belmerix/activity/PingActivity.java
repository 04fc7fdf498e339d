/*
 * Main screen that applies the saved title theme, cycles four ViewFlippers on two repeating
 * timers, and opens category, search, about, exit and update-check actions. The six category
 * buttons and the search box each start another activity with fixed or typed extras. Choosing the
 * update menu item shows upProDialog and runs CheckUpdate on a new thread. CheckUpdate posts to
 * the server and reduces the reply to a Message status code that it sends to updateHandler. On the
 * main thread, updateHandler closes the progress dialog and picks the dialog that matches the
 * code.
 */
package com.belmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fnuo123.bean.UpdateBean;
import com.fnuo123.conn.FnuoConn;
import com.fnuo123.conn.HttpConn;
import com.fnuo123.model.DatabaseModel;
import com.fnuo123.model.UpdateModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PingActivity extends Activity {

	/**
	 * Flippers 01 and 03 advance together on anim01, and flippers 02 and 04 advance together on
	 * anim02.
	 */
	private ViewFlipper ping_lanmu_01, ping_lanmu_02, ping_lanmu_03, ping_lanmu_04;
	private ImageButton ping_lanmu_01_btn, ping_lanmu_02_btn, ping_lanmu_03_btn, ping_lanmu_04_btn, ping_lanmu_05_btn, ping_lanmu_06_btn;
	private ImageView ping_search;
	private EditText ping_search_edt;
	/**
	 * Assigned in onOptionsItemSelected before the update thread starts, and dismissed by
	 * updateHandler when the result arrives.
	 */
	private ProgressDialog upProDialog;
	private DatabaseModel database;
	private Animation inAnim, outAnim;
	private CountDownTimer anim01, anim02;
	/**
	 * Opened once in init, from the preferences file that database.returnTag() names; it is read
	 * only for the theme key.
	 */
	private SharedPreferences share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ping);
		init();
	}

	private void init() {

		database = new DatabaseModel();
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// A missing theme key falls back to "1", the plain head drawable; any value other than "1"
		// to "4" leaves the layout's own title background unchanged.
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.ping_title);
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}

		ping_lanmu_01 = (ViewFlipper) findViewById(R.id.ping_lanmu_01);
		ping_lanmu_02 = (ViewFlipper) findViewById(R.id.ping_lanmu_02);
		ping_lanmu_03 = (ViewFlipper) findViewById(R.id.ping_lanmu_03);
		ping_lanmu_04 = (ViewFlipper) findViewById(R.id.ping_lanmu_04);
		ping_search = (ImageView) findViewById(R.id.ping_search);
		ping_search_edt = (EditText) findViewById(R.id.ping_search_edt);

		// This one in/out animation pair is shared by all four flippers, and each onFinish sets it
		// again before calling showNext.
		inAnim = AnimationUtils.loadAnimation(this, R.anim.in_alpha);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.out_alpha);

		// Re-armed from onFinish via start(), so flippers 01 and 03 advance together every 5
		// seconds until onDestroy cancels it.
		anim01 = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long arg0) {
			}

			@Override
			public void onFinish() {
				ping_lanmu_01.setInAnimation(inAnim);
				ping_lanmu_01.setOutAnimation(outAnim);
				ping_lanmu_01.showNext();

				ping_lanmu_03.setInAnimation(inAnim);
				ping_lanmu_03.setOutAnimation(outAnim);
				ping_lanmu_03.showNext();

				// Restarting from inside onFinish starts a new full 5000 ms countdown; onTick does
				// nothing, so the 1000 ms interval has no visible effect.
				start();
			}
		};
		anim01.start();

		// With a 7000 ms cycle, pair 02/04 flips at about 7 s and 14 s while pair 01/03 flips at
		// about 5 s, 10 s and 15 s, so the two pairs rarely change at the same moment.
		anim02 = new CountDownTimer(7000, 1000) {
			@Override
			public void onTick(long arg0) {
			}

			@Override
			public void onFinish() {
				ping_lanmu_02.setInAnimation(inAnim);
				ping_lanmu_02.setOutAnimation(outAnim);
				ping_lanmu_02.showNext();

				ping_lanmu_04.setInAnimation(inAnim);
				ping_lanmu_04.setOutAnimation(outAnim);
				ping_lanmu_04.showNext();

				start();
			}
		};
		anim02.start();

		ping_lanmu_01_btn = (ImageButton) findViewById(R.id.ping_lanmu_01_btn);
		ping_lanmu_02_btn = (ImageButton) findViewById(R.id.ping_lanmu_02_btn);
		ping_lanmu_03_btn = (ImageButton) findViewById(R.id.ping_lanmu_03_btn);
		ping_lanmu_04_btn = (ImageButton) findViewById(R.id.ping_lanmu_04_btn);
		ping_lanmu_05_btn = (ImageButton) findViewById(R.id.ping_lanmu_05_btn);
		ping_lanmu_06_btn = (ImageButton) findViewById(R.id.ping_lanmu_06_btn);

		// Each category button opens DianpingActivity with its own fixed cid and name and shoptype
		// "0"; the search icon uses a separate listener that takes its keyword from the edit box.
		ping_lanmu_01_btn.setOnClickListener(List_001);
		ping_lanmu_02_btn.setOnClickListener(List_002);
		ping_lanmu_03_btn.setOnClickListener(List_003);
		ping_lanmu_04_btn.setOnClickListener(List_004);
		ping_lanmu_05_btn.setOnClickListener(List_005);
		ping_lanmu_06_btn.setOnClickListener(List_006);
		ping_search.setOnClickListener(List_search);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers restart themselves in onFinish, so they are cancelled here; otherwise they
		// would keep flipping the views of a destroyed activity.
		anim01.cancel();
		anim02.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The Back key is consumed here and opens the exit confirmation, so Back
		// never closes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * Shared by the Back key and menu item 3: confirm dismisses the dialog and finishes the
	 * activity, while cancel only closes the dialog.
	 */
	protected void dialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.out_sys));
		builder.setTitle(getText(R.string.point_out));
		builder.setPositiveButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Reads this app's versionName from the package manager and returns null if the lookup throws;
	 * the callers put it into dialog text, where a null shows as "null", and send it as the update
	 * request's "version" value.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shown for status 404, which CheckUpdate sends when the server reply is null or empty or when
	 * parsing returns no model.
	 */
	protected void errorHttp() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorHttp));
		builder.setTitle(getText(R.string.point_out));
		builder.setNegativeButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Shown for statuses 900 and 901, the two JSON error results.
	 */
	protected void errorConn() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.errorConn));
		builder.setTitle(getText(R.string.sorry));
		builder.setNegativeButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * CheckUpdate only sends 0, 1, 404, 900 or 901, so this generic error dialog comes only from
	 * the handler's default branch.
	 */
	protected void error() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.error_txt));
		builder.setTitle(getText(R.string.error));
		builder.setNegativeButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Shown for status 0, when the server reports that no update is available.
	 */
	protected void upDialog2() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.update_no));
		builder.setTitle(getText(R.string.update_title));
		builder.setNegativeButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The message lists the current version, the new version, a heading and the update content,
	 * separated by br_1. "Update" opens upUrl with ACTION_VIEW and then finishes this activity;
	 * "later" only closes the dialog.
	 */
	protected void upDialog(final Uri upUrl, final String version, final String content) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		String dialog_Message = getText(R.string.now_version) + getVersion() + getText(R.string.br_1) + getText(R.string.new_version) + version + getText(R.string.br_1) + getText(R.string.up_message) + getText(R.string.br_1) + content;
		builder.setMessage(dialog_Message);
		builder.setTitle(getText(R.string.update_title));
		builder.setPositiveButton(getText(R.string.update_go), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, upUrl);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(getText(R.string.update_later), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 1, 1, getText(R.string.menu_update));
		menu.add(1, 2, 2, getText(R.string.menu_about));
		menu.add(1, 3, 3, getText(R.string.menu_out));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case 1:
			// The dialog is indeterminate and cancelable; if the user cancels it, the background
			// check still runs and updateHandler later calls dismiss on it.
			upProDialog = ProgressDialog.show(this, getText(R.string.dialog_updating), getText(R.string.dialog_connecting), true, true);
			// The network request runs on a new thread, so it never blocks the main thread; the
			// result comes back only through updateHandler.
			new Thread(new CheckUpdate()).start();
			flag = true;
			break;
		case 2:
			dialog2();
			flag = true;
			break;
		case 3:
			dialog();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	protected void dialog2() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.dialog_version) + getVersion() + getText(R.string.br_2) + getText(R.string.copyright));
		builder.setTitle(getText(R.string.menu_about));
		builder.setNegativeButton(getText(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private View.OnClickListener List_search = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty box shows a toast and starts nothing; any other text, including spaces
			// only, is passed on unchanged as "keyword".
			if (ping_search_edt.getText().toString().equals("")) {
				Toast.makeText(PingActivity.this, getText(R.string.home_search_null), Toast.LENGTH_SHORT).show();
			} else {
				Intent ping = new Intent();
				ping.setClass(PingActivity.this, PingSearchActivity.class);
				ping.putExtra("keyword", ping_search_edt.getText().toString());
				ping.putExtra("name", "点评搜索");
				ping.putExtra("shoptype", "0");
				startActivity(ping);
			}
		}
	};

	private View.OnClickListener List_001 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(PingActivity.this, DianpingActivity.class);
			ping.putExtra("cid", "108");
			ping.putExtra("name", "半身裙");
			ping.putExtra("shoptype", "0");
			startActivity(ping);
		}
	};

	private View.OnClickListener List_002 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(PingActivity.this, DianpingActivity.class);
			ping.putExtra("cid", "111");
			ping.putExtra("name", "打底裤");
			ping.putExtra("shoptype", "0");
			startActivity(ping);
		}
	};

	private View.OnClickListener List_003 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(PingActivity.this, DianpingActivity.class);
			ping.putExtra("cid", "132");
			ping.putExtra("name", "防晒护肤");
			ping.putExtra("shoptype", "0");
			startActivity(ping);
		}
	};

	private View.OnClickListener List_004 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(PingActivity.this, DianpingActivity.class);
			ping.putExtra("cid", "601");
			ping.putExtra("name", "数码");
			ping.putExtra("shoptype", "0");
			startActivity(ping);
		}
	};

	private View.OnClickListener List_005 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(PingActivity.this, DianpingActivity.class);
			ping.putExtra("cid", "50102");
			ping.putExtra("name", "休闲鞋");
			ping.putExtra("shoptype", "0");
			startActivity(ping);
		}
	};

	private View.OnClickListener List_006 = new View.OnClickListener() {
		public void onClick(View v) {
			Intent ping = new Intent();
			ping.setClass(PingActivity.this, DianpingActivity.class);
			ping.putExtra("cid", "134");
			ping.putExtra("name", "T恤");
			ping.putExtra("shoptype", "0");
			startActivity(ping);
		}
	};

	/**
	 * Posts three pairs to conn.returnURL(): the key, type "update" and this app's version. It
	 * maps the reply to a status code: null or empty data, or a null parsed model, gives 404;
	 * point_out "errorToJson" gives 900; "errorJson" gives 901; "noUpdate" gives 0; any other
	 * value gives 1, with the model in obj. For example, a reply whose point_out is "noUpdate"
	 * sends what=0, and the handler then shows upDialog2.
	 */
	class CheckUpdate implements Runnable {
		@Override
		public void run() {
			FnuoConn conn = new FnuoConn();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("key", conn.returnKey());
			NameValuePair pair1 = new BasicNameValuePair("type", "update");
			NameValuePair pair2 = new BasicNameValuePair("version", getVersion());
			list.add(pair);
			list.add(pair1);
			list.add(pair2);
			HttpConn http = new HttpConn();
			String data = http.dopost(conn.returnURL(), list);
			Message updateMsg = new Message();
			// An empty string is treated the same as a null reply, so UpdateBean is never asked to
			// parse empty data.
			if (data != null && !data.equals("")) {
				UpdateBean update = new UpdateBean();
				UpdateModel result = update.update(data);
				if (result != null) {
					if (result.getPoint_out().equals("errorToJson")) {
						updateMsg.what = 900;
					} else if (result.getPoint_out().equals("errorJson")) {
						updateMsg.what = 901;
					} else if (result.getPoint_out().equals("noUpdate")) {
						updateMsg.what = 0;
					} else {
						updateMsg.what = 1;
						updateMsg.obj = result;
					}
				} else {
					updateMsg.what = 404;
				}
			} else {
				updateMsg.what = 404;
			}
			// The message goes through updateHandler so that every dialog is created on the main
			// thread, never on this worker thread.
			updateHandler.sendMessage(updateMsg);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message updateMsg) {
			// A reply that comes after the user has left shows nothing.
			if (isFinishing()) {
				return;
			}
			// obj is set only for status 1, and only case 1 reads upObj, so the null obj of every
			// other status is never dereferenced.
			UpdateModel upObj = (UpdateModel) updateMsg.obj;
			switch (updateMsg.what) {
			case 0:
				upProDialog.dismiss();
				upDialog2();
				break;
			case 1:
				// The download address comes from the parsed model and is opened later by
				// upDialog's positive button.
				Uri upUrl = Uri.parse(upObj.getUrl());
				upProDialog.dismiss();
				upDialog(upUrl, upObj.getVersion(), upObj.getContent());
				break;
			case 404:
				upProDialog.dismiss();
				errorHttp();
				break;
			case 900:
				upProDialog.dismiss();
				errorConn();
				break;
			case 901:
				upProDialog.dismiss();
				errorConn();
				break;
			default:
				error();
				break;
			}
		}
	};
}
