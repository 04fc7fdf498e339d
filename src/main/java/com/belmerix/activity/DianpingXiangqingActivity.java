/*
 * Shows one item picked from the review list. The title bar takes its background from the saved
 * theme, the texts come straight from the launching intent's extras, and the picture is fetched on
 * a background thread. onCreate reads num_iid and shop_type before wiring the listeners, because
 * the comments button passes those two values on to CommentListAtivity. DownLoadImage writes to
 * the pic field, so findViewsById must run before the download starts.
 */
package com.belmerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fnuo123.model.DatabaseModel;

import java.io.InputStream;
import java.net.URL;

/**
 * 描述：点评详情
 * 功能：显示列表传来的商品信息，可进入该商品的评论列表
 */
public class DianpingXiangqingActivity extends Activity {
	private DatabaseModel database = new DatabaseModel();
	private SharedPreferences share;
	private ImageButton back;
	private Button comments;
	private ImageView pic;
	/**
	 * These are kept from the intent so the comments listener can forward them; each is null if
	 * the extras lack it.
	 */
	private String num_iid, shop_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_xiangqing);

		/*************************** 主题颜色 *************************/
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		// The theme defaults to "1", and a value outside 1 to 4 leaves the title's layout
		// background unchanged.
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.xiangqing_title);
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}

		/*************************** 接收列表传入的数据 *******************/
		Bundle data = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with them.
		num_iid = data.getString("num_iid");
		shop_type = data.getString("shop_type");
		findViewsById();
		setListener();

		((TextView) findViewById(R.id.xiangqing_name)).setText(data.getString("title"));
		String price = data.getString("promotion_price");
		// The price label is filled only for a real value: null, "0", empty and the text "null"
		// all leave the layout's default in place, while for example "19.9" shows as ￥19.9.
		if (price != null && !price.equals("0") && !price.equals("") && !price.equals("null")) {
			((TextView) findViewById(R.id.xiangqing_price)).setText("￥" + price);
		}
		((TextView) findViewById(R.id.xiangqing_like)).setText("喜欢 " + data.getString("like_num"));
		((TextView) findViewById(R.id.xiangqing_comment_num)).setText("评论 " + data.getString("comment_num"));
		((TextView) findViewById(R.id.xiangqing_intro)).setText(data.getString("intro"));
		((TextView) findViewById(R.id.xiangqing_comment)).setText(data.getString("comment"));
		String pic_url = data.getString("pic_url");
		// The same three empty forms skip the download and show the error picture as the
		// background instead.
		if (pic_url != null && !pic_url.equals("") && !pic_url.equals("null")) {
			new DownLoadImage().execute(pic_url);
		} else {
			pic.setBackgroundResource(R.drawable.error_items);
		}
	}

	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.xiangqing_btn_back);
		comments = (Button) findViewById(R.id.xiangqing_comments);
		pic = (ImageView) findViewById(R.id.xiangqing_pic);
	}

	private void setListener() {
		back.setOnClickListener(backList);
		comments.setOnClickListener(commentsList);
	}

	/** 返回 */
	private View.OnClickListener backList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DianpingXiangqingActivity.this.finish();
		}
	};

	/** 进入该商品的评论列表 */
	private View.OnClickListener commentsList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DianpingXiangqingActivity.this, CommentListAtivity.class);
			intent.putExtra("num_iid", num_iid);
			// The shop type is passed on under the key shoptype.
			intent.putExtra("shoptype", shop_type);
			startActivity(intent);
		}
	};

	/** 在子线程中下载商品图片，失败时保持原样 */
	class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			// Any failure, such as a bad address, a network error or undecodable data, ends as
			// null, which onPostExecute ignores, so the image view keeps what it already showed.
			try {
				InputStream in = new URL(urls[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				pic.setImageBitmap(result);
			}
		}
	}
}
