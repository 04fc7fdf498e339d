/*
 * Runs the splash screen. It starts a frame animation and checks the OS level, then on a
 * background thread posts two requests to the server: an update check carrying the app version,
 * and a "toptype" request. CheckUpdate parses both replies and reports a result code to
 * updateHandler. When both replies parse without an error marker, it first passes the top type
 * model to topHandler, which stores its flag and pid in shared preferences. updateHandler stores
 * whether an update exists, and two seconds later Loading opens the first-run screen or the main
 * tabs. Error codes show a dialog whose button finishes the activity.
 */
package com.belmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fnuo123.bean.GetTopBean;
import com.fnuo123.bean.UpdateBean;
import com.fnuo123.conn.FnuoConn;
import com.fnuo123.conn.HttpConn;
import com.fnuo123.model.DatabaseModel;
import com.fnuo123.model.GetTopPidModel;
import com.fnuo123.model.UpdateModel;
import com.fnuo123.myview.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 描述：闪屏
 * 功能：1、联网检查更新并获取toptype的pid，判断网络是否正常连通
 * 2、根据是否首次启动，重定向到第一次欢迎界面或者首页
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	private SharedPreferences share;
	private DatabaseModel database = new DatabaseModel();
	private LoadingView main_imageview;
	private TextView welcome_loading;
	/**
	 * Set in initialization and read in redirection, so onCreate must call them in that order.
	 */
	private int sysVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// Views must be bound first, because initialization hands frames to main_imageview and
		// starts its animation.
		findViewsById();
		initialization();
		redirection();
	}

	/**
	 * 给控件绑定ID
	 */
	private void findViewsById() {
		main_imageview = (LoadingView) findViewById(R.id.main_imageview);
		welcome_loading = (TextView) findViewById(R.id.welcome_loading);
	}

	/**
	 * 开始加载动画
	 */
	private void initialization() {
		// Build.VERSION.SDK is a string, so it is parsed into an integer for the comparison in
		// redirection.
		sysVersion = Integer.parseInt(Build.VERSION.SDK);

		// The frame ids are set before startAnim is called on a new thread.
		initLoadingImages();
		new Thread() {
			@Override
			public void run() {
				main_imageview.startAnim();
			}
		}.start();

	}

	/**
	 * 系统版本符合要求时开启线程联网检查更新，否则提示版本过低
	 */
	private void redirection() {
		// FROYO is API level 8; below it no request is made and only the version dialog appears.
		if (sysVersion >= Build.VERSION_CODES.FROYO) {
			welcome_loading.setText(this.getText(R.string.chackWeb));

			// The network requests run off the main thread; results come back only through the two
			// handlers.
			new Thread(new CheckUpdate()).start();// 开启线程
		} else {
			errorVersion();
		}

	}

	/**
	 * 获取当前应用的版本名
	 * 
	 * @return 版本名，获取失败时为null
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			// Flag 0 asks for no extra package data; only versionName is used.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// A null result is sent as the version parameter value in CheckUpdate.
			return null;
		}
	}

	/**
     * 初始化加载界面的图片
     */
    private void initLoadingImages() {
    	// Six frames, in display order, for the loading animation.
    	int[] imageIds = new int[6];
    	imageIds[0] = R.drawable.loader_frame_1;
    	imageIds[1] = R.drawable.loader_frame_2;
    	imageIds[2] = R.drawable.loader_frame_3;
    	imageIds[3] = R.drawable.loader_frame_4;
    	imageIds[4] = R.drawable.loader_frame_5;
    	imageIds[5] = R.drawable.loader_frame_6;
    	
    	main_imageview.setImageIds(imageIds);
    }
	// ===========系统版本过低，弹出提示后退出程序
	protected void errorVersion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.errorVersion));
		builder.setTitle(this.getText(R.string.point_out));
		builder.setNegativeButton(this.getText(R.string.confirm),new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WelcomeActivity.this.finish();
					}
				});
		builder.create().show();
	}

	// ===========联网请求失败，弹出提示后退出程序
	protected void errorHttp() {
		// Shown for code 404: a reply that is null or empty, or one that neither bean could turn
		// into a model.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.errorHttp));
		builder.setTitle(this.getText(R.string.point_out));
		builder.setNegativeButton(this.getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WelcomeActivity.this.finish();
					}
				});
		builder.create().show();
	}

	// =========建立联网失败说明或者没有WIFI链接
	protected void errorConn() {
		// Shown for codes 900 and 901, the error markers returned by either parsed reply.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.errorConn));
		builder.setTitle(this.getText(R.string.sorry));
		builder.setNegativeButton(this.getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WelcomeActivity.this.finish();
					}
				});
		builder.create().show();
	}

	// ===========任何未知错误
	protected void error() {
		// CheckUpdate only sends 900, 901, 404, 0 or 1, so this is for any other code.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getText(R.string.error_txt));
		builder.setTitle(this.getText(R.string.error));
		builder.setNegativeButton(this.getText(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WelcomeActivity.this.finish();
					}
				});
		builder.create().show();
	}

	class Loading implements Runnable {
		public void run() {
			// Loading runs two seconds after the result; if the splash is already closing, no next
			// screen is started.
			if (isFinishing()) {
				return;
			}
			// A missing first-run flag counts as true, so a fresh install goes to
			// FirstWelcomeActivity; this class never writes the flag.
			if (share.getBoolean(database.returnFirst(), true)) {
				startActivity(new Intent(getApplication(),
						FirstWelcomeActivity.class));
				WelcomeActivity.this.finish();
			} else {
				startActivity(new Intent(getApplication(),
						MainTabActivity.class));
				WelcomeActivity.this.finish();
			}
		}
	}

	// 检查更新并获取toptype的线程
	class CheckUpdate implements Runnable {
		public void run() {
			FnuoConn conn = new FnuoConn();
			// 参数集合
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The same key parameter is added to both requests.
			NameValuePair keyParam = new BasicNameValuePair("key", conn.returnKey());
			NameValuePair typeParam = new BasicNameValuePair("type", "update");
			NameValuePair versionParam = new BasicNameValuePair("version", getVersion());
			params.add(keyParam);
			params.add(typeParam);
			params.add(versionParam);
			// 链接请求
			HttpConn http = new HttpConn();
			String updateData = http.dopost(conn.returnURL(), params); // 链接请求并接收返回信息
			Message updateMsg = new Message();

			List<NameValuePair> topParams = new ArrayList<NameValuePair>();
			NameValuePair topTypeParam = new BasicNameValuePair("type", "toptype");
			topParams.add(topTypeParam);
			topParams.add(keyParam);
			// The second request is sent even when the first returned nothing; both run one after
			// the other on this thread.
			String toptypeData = http.dopost(conn.returnURL(), topParams);
			Message topMsg = new Message();
			// Both replies must be non-null and non-empty; otherwise the code is 404 and no top
			// type is stored.
			if (updateData != null && !updateData.equals("") && toptypeData != null && !toptypeData.equals("")) {
				System.out.println(toptypeData);
				UpdateBean bean = new UpdateBean();
				UpdateModel model = bean.update(updateData);
				
				GetTopBean topbean = new GetTopBean();
				GetTopPidModel topModel = topbean.getPid(toptypeData);
				if (model != null && topModel != null) {
					// errorToJson on either model is checked before errorJson. For example, update
					// "noUpdate" with top type "errorJson" gives 901, and topHandler gets nothing.
					if (model.getPoint_out().equals("errorToJson") || topModel.getPoint_out().equals("errorToJson")) { // 网络错误
						updateMsg.what = 900;
					} else if (model.getPoint_out().equals("errorJson") || topModel.getPoint_out().equals("errorJson")) {
						updateMsg.what = 901;
					} else {
						// Any point_out other than "noUpdate" and the two error markers means an
						// update exists, code 1.
						if (model.getPoint_out().equals("noUpdate")) {
							updateMsg.what = 0;
							//提取toptype的pid并存入数据库
							topMsg.obj = topModel;
							// Sent before updateMsg to the same main-thread queue, so the flag and
							// pid are stored before updateHandler acts on the result.
							topHandler.sendMessage(topMsg);
						}else{
							updateMsg.what = 1;
							//提取toptype的pid并存入数据库
							topMsg.obj = topModel;
							topHandler.sendMessage(topMsg);
						}
					}
				} else {
					updateMsg.what = 404;
				}
			} else {
				updateMsg.what = 404;
			}
			// Exactly one result message is sent on every run, whatever the branch.
			updateHandler.sendMessage(updateMsg);
		}
	}
	@SuppressLint("HandlerLeak")
	Handler topHandler = new Handler() {
		public void handleMessage(Message topMsg) {
			GetTopPidModel model = (GetTopPidModel)topMsg.obj;
			// Two separate edits, each written synchronously by commit, one under the top type key
			// and one under the pid key.
			share.edit().putString(database.returnTopType(), model.getFlag()).commit();
			share.edit().putString(database.returnTopPid(), model.getPid()).commit();
			System.out.println("type["+database.returnTopType()+"]:"+model.getFlag()+"-----pid["+database.returnTopPid()+"]:"+model.getPid());
		}
	};
	
	// 根据检查更新线程的运行结果进行相应的判断处理
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {

		public void handleMessage(Message updateMsg) {
			// Once Back has closed the splash, no dialog and no next screen follow.
			if (isFinishing()) {
				return;
			}
			// Bound to the main thread, so both delayed tasks below run there.
			Handler handle = new Handler();
			switch (updateMsg.what) {
			case 900:
				errorConn();
				break;
			case 901:
				errorConn();
				break;
			case 404:
				errorHttp();
				break;
			case 0:
				// Code 0 stores false under the update key; code 1 below stores true.
				share.edit().putBoolean(database.returnUpdate(), false).commit();
				// If the result arrives at time t, the text changes at t + 1000 ms and Loading
				// runs at t + 2000 ms.
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						welcome_loading.setText(WelcomeActivity.this.getText(R.string.doing));
					}
				}, 1000);
				handle.postDelayed(new Loading(), 2000);
				break;
			case 1:
				share.edit().putBoolean(database.returnUpdate(), true).commit();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						welcome_loading.setText(WelcomeActivity.this.getText(R.string.doing));
					}
				}, 1000);
				handle.postDelayed(new Loading(), 2000);
				break;
			default:
				error();
				break;
			}
		}
	};
}
