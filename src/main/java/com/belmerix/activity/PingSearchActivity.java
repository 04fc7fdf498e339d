/*
 * Shows a pull-to-refresh list of items matching a keyword and shop type passed in the launching
 * intent. onCreate runs LoadPage on a worker thread to fetch page 1, which reaches tabListHandler
 * and replaces the rows. A footer pull raises pageno and runs NextPageTask, which appends the next
 * page. A header pull resets to page 1 and runs LoadPage again. The arrays items and listSize are
 * shared by the loaders, GridAdapter and the row click listener, and are always swapped together
 * on the UI thread.
 */
package com.belmerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fnuo123.bean.PingConn;
import com.fnuo123.conn.FnuoConn;
import com.fnuo123.conn.HttpConn;
import com.fnuo123.model.DatabaseModel;
import com.fnuo123.model.PingItemModel;
import com.fnuo123.myview.PullToRefreshView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class PingSearchActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,  PullToRefreshView.OnFooterRefreshListener {
    private ImageButton back;
 
    /**
     * Container whose header pull reloads page 1 and whose footer pull fetches the next page.
     */
    PullToRefreshView mPullToRefreshView;
    /**
     * Rows currently shown; getView and the click listener index it by list position, so its
     * length must stay equal to listSize.
     */
    private PingItemModel []items;
   
    /**
     * Page sent with the next request: set to 1 on create and on header refresh, raised by each
     * footer pull, and lowered again when that page comes back empty.
     */
    private int pageno;
    private String keyword;
    private String shoptype;
    private ProgressDialog proDialog; 
    private DatabaseModel database;
    private ListView list;
    /**
     * Count that getCount reports; it starts at 0, so the list shows no rows until page 1 arrives.
     */
    private int listSize;
    private SharedPreferences share;
    /**
     * One adapter instance, attached again on every page-1 load and only notified after pages are
     * appended.
     */
    private GridAdapter adapter = new GridAdapter() ;	
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping);

		// 判断主题方法
		database = new DatabaseModel();
		// The theme index is read from private preferences under keys supplied by DatabaseModel,
		// defaulting to "1" when nothing is stored.
		share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE);
		String head = share.getString(database.returnTheme(), "1");
		TextView title = (TextView) findViewById(R.id.login_title);
		// Values 1 to 4 pick a header drawable; any other stored value leaves the layout's own
		// title background.
		if (head.equals("1")) {
			title.setBackgroundResource(R.drawable.head);
		} else if (head.equals("2")) {
			title.setBackgroundResource(R.drawable.head2);
		} else if (head.equals("3")) {
			title.setBackgroundResource(R.drawable.head3);
		} else if (head.equals("4")) {
			title.setBackgroundResource(R.drawable.head4);
		}
		pageno = 1;
		Intent intent = getIntent();
		// 接受上一个ACtivity传过来的bundle
		keyword = intent.getStringExtra("keyword");
		// shoptype is sent with every page request and is also passed on to the detail screen.
		shoptype = intent.getStringExtra("shoptype");
		String titleName = getIntent().getStringExtra("name");
		title.setText(titleName);
		findViewsById();

		// Cancelable progress dialog shown until the first load finishes in LoadPage.
		proDialog = ProgressDialog.show(PingSearchActivity.this, "正在加载数据",
				"连接中..请稍后....", true, true);
		// The network call runs off the main thread; LoadPage dismisses proDialog itself when it
		// finishes.
		new Thread(new LoadPage()).start();
		setListener();
	}
	private void findViewsById() {
		back = (ImageButton) findViewById(R.id.register_btn_back);
		 mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		 list = (ListView) findViewById(R.id.ping_mylist);
	}	  
	private void setListener() {
		back.setOnClickListener(backList);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		list.setOnItemClickListener(listList);
	}	
	   @Override
	    public void onFooterRefresh(PullToRefreshView view) {
	        // The one-second delay lets the footer animation show before it is closed and the next
	        // page is requested.
	        mPullToRefreshView.postDelayed(new Runnable() {
				@Override
	            public void run() {
                    mPullToRefreshView.onFooterRefreshComplete();
                    // The page number is raised before the task starts, because NextPageTask
                    // sends the current pageno. The task steps it back when that page fails.
                    pageno = pageno+1;
                    new NextPageTask().execute();
	            }	
	        }, 1000);
	    }	    
	   @Override
	    public void onHeaderRefresh(PullToRefreshView view) {
	        // Same one-second delay as the footer, here for the header before page 1 is fetched
	        // again.
	        mPullToRefreshView.postDelayed(new Runnable() {
				@Override
	            public void run() {
                    mPullToRefreshView.onHeaderRefreshComplete();                    
                    // Resetting to page 1 makes LoadPage hand its page to tabListHandler,
                    // which replaces items and re-attaches the adapter instead of appending.
                    pageno=1;
                    new Thread(new LoadPage()).start();
	            }	
	        }, 1000);
	    }
    public class GridAdapter extends BaseAdapter {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
      
        /**
         * Reports listSize rather than items.length; the two agree because every loader replaces
         * them together.
         */
        public int getCount() {
        	return listSize;
           
        }

        public Object getItem(int position) { return null; }

        public long getItemId(int position) { return 0; }

        /**
         * Inflates a fresh row on every call instead of reusing convertView, so each time a row is
         * bound it also starts a new image download.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.ping_list, null);
        	TextView title = (TextView) retval.findViewById(R.id.ping_titile);
        	TextView like = (TextView) retval.findViewById(R.id.ping_num_like);
        	TextView ping = (TextView) retval.findViewById(R.id.ping_num_ping);
        	TextView shoptype = (TextView) retval.findViewById(R.id.ping_comment);
        	TextView intro = (TextView) retval.findViewById(R.id.ping_intro);
        	TextView price = (TextView) retval.findViewById(R.id.ping_num_price);
        	ImageView image = (ImageView) retval.findViewById(R.id.ping_img_item);
           
        	title.setText(items[position].getTitle());
        	like.setText(items[position].getLike_num());
        	ping.setText(items[position].getComment_num());
        	
        	// A price is shown only when the promotion price is not "0", empty, or the text
        	// "null"; otherwise the layout's default text stays.
        	if (!items[position].getPromotion_price().equals("0") && !items[position].getPromotion_price().equals("") && !items[position].getPromotion_price().equals("null")) {
        		price.setText("￥"+items[position].getPromotion_price());
        	}
           
        	// Shop type "B" and "C" each get their own source label; any other type leaves the
        	// label as laid out.
        	if(items[position].getShop_type().equals("B")){
           		shoptype.setText("商品来自：天猫");
           	}else if( items[position].getShop_type().equals("C")){
           		shoptype.setText("商品来自：淘宝");
           	}
           	// The intro is shown only when it is non-null and not blank or the text "null".
           	if( items[position].getIntro() != null && !items[position].getIntro().trim().equals("null") && !items[position].getIntro().trim().equals("")){
           		intro.setText(items[position].getIntro());
           	}
           	// A missing image address, whether null, empty or "null", shows the error drawable;
           	// otherwise the picture loads asynchronously into this row's view.
           	if(items[position].getPic_url() == null || items[position].getPic_url().equals("") || items[position].getPic_url().equals("null")){
           		image.setBackgroundResource(R.drawable.error_items);
           	}else{
           		new DownLoadImage(image).execute(items[position].getPic_url());
           		System.out.println(items[position].getPic_url());
           	}
           	  
            return retval;
        }
    }; 
    
    /**
     * what == 1 means page 1 arrived in obj, so it replaces the rows and the adapter is attached.
     * Any other value shows the "nothing found" dialog, unless the user has left.
     */
    Handler tabListHandler = new Handler (){
    	// Runs on the main thread, because the handler is created with the activity on that
    	// thread, so it may touch the list and adapter directly.
    	public void handleMessage(Message tabMsg){
    		if (tabMsg.what==1){
    		    items = (PingItemModel[]) tabMsg.obj;
    		    listSize = items.length;
    		    list.setAdapter(adapter);
    		} else if (!isFinishing()) {
    			noDataDialog();
    		}
    	}
    };
  /**
   * The dialog's only button finishes the activity and returns to the previous screen. Since the
   * builder keeps its default cancelable setting, the back key just closes the dialog and leaves
   * the empty list open.
   */
  protected void noDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PingSearchActivity.this);
	    builder.setMessage("搜索不到商品！换个关键词试试吧！");
	    builder.setTitle("温馨提示");
	    builder.setNegativeButton("点击返回", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		PingSearchActivity.this.finish();
	    	}
	    });
	    builder.create().show();
	}
    /**
     * Posts the search to the server for the current pageno. It hands page 1 to tabListHandler,
     * merges later pages on the UI thread, and sends what 0 when the reply cannot be parsed into
     * items.
     */
    class LoadPage implements Runnable {
        @Override
        public void run() {
        	PingConn pingConn = new PingConn(); 	
    		FnuoConn conn = new FnuoConn();    		
    		List<NameValuePair> listData1 = new ArrayList<NameValuePair>();
    		//接口参数
    		BasicNameValuePair type = new BasicNameValuePair("type", "dianpingsearch");
    		BasicNameValuePair key = new BasicNameValuePair("keyword", keyword);
    		BasicNameValuePair shoptypes = new BasicNameValuePair("shoptype", shoptype);
    		BasicNameValuePair pageno_now = new BasicNameValuePair("pageno", pageno+"");
    		// The request is signed with the key that FnuoConn supplies, sent under the parameter
    		// name "key".
    		BasicNameValuePair sign = new BasicNameValuePair("key", conn.returnKey());
    		System.out.println(keyword+"---------1----------------------"+shoptype);
    		listData1.add(type);
    		listData1.add(key);
    		listData1.add(shoptypes);
    		listData1.add(pageno_now);
    		listData1.add(sign);
    		// The message is built up front but only sent when a reply arrived; a null reply sends
    		// nothing and only closes the progress dialog.
    		Message tabMsg = new Message();
    		String url = conn.returnURL();//Url地址,在封装在FnuoConn.java里面
    		HttpConn con = new HttpConn();
    		String data = con.dopost(url, listData1);
    		
    		System.out.println(data);
    		if(data!= null){
    			// Declared final so that the UI-thread Runnable below can read the parsed page.
    			final PingItemModel[] myItems = pingConn.getItems(data);
    			
	    		if(myItems!=null){
	    			// Only page 1 posts a message, since the adapter is attached once and later
	    			// pages just notify it, on the UI thread.
	    			if(pageno == 1){
		    			tabMsg.obj = myItems;
		    			tabMsg.what = 1;
		    			tabListHandler.sendMessage(tabMsg);
	    			}else{
	    				// The merge runs on the UI thread so the adapter never sees items and
	    				// listSize out of step while it draws.
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    				listSize = listSize+myItems.length;
	    				PingItemModel[] items1 = items;
	    				items = new PingItemModel[listSize];
	    				System.out.println("___________________________________"+listSize);
	    				// Same merge as in NextPageTask. items1.length equals the old listSize
	    				// because items and listSize are always replaced together, so j -
	    				// items1.length starts at 0 for the first new row.
	    				for (int j=0; j<listSize; j++){
	    					if (j<listSize-myItems.length){
	    						items[j] = items1[j];
	    					} else{
	    						items[j] = myItems[j-items1.length];
	    					}
	    					System.out.println(">>>>>>>>>>>>>>>>>>>>"+j);
	    				}
	    				adapter.notifyDataSetChanged();
	    					}
	    				});
	    			}
	    		} else{
	    			// what 0 makes tabListHandler show the no-results dialog.
	    			tabMsg.what = 0;
	    			tabListHandler.sendMessage(tabMsg);
	    		}
    		}	
    		// Reached on every path, including a null reply, so the spinner from onCreate always
    		// closes.
    		proDialog.dismiss();
        }          
    };
    
    /**
     * Copies the tapped row's fields into extras for the detail screen. shop_type comes from the
     * search's shoptype, not from the row's own getShop_type.
     */
    private AdapterView.OnItemClickListener listList = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(PingSearchActivity.this,DianpingXiangqingActivity.class);    		
		    Bundle item_data = new Bundle();
		    item_data.putString("num_iid",items[position].getNum_iid());
		    item_data.putString("shop_type",shoptype);
		    item_data.putString("title", items[position].getTitle());
		    item_data.putString("pic_url", items[position].getPic_url());
		    item_data.putString("promotion_price", items[position].getPromotion_price());
		    item_data.putString("like_num", items[position].getLike_num());
		    item_data.putString("comment_num", items[position].getComment_num());
			item_data.putString("intro", items[position].getIntro());
			item_data.putString("comment", items[position].getComment());
			 
			intent.putExtras(item_data);
			startActivity(intent);			
		}
	};
    private View.OnClickListener backList = new View.OnClickListener(){
		public void onClick(View v) {
			PingSearchActivity.this.finish();
		}		
	};
	/**
	 * Fetches one bitmap for one row's ImageView; a failed download is logged and leaves that
	 * image unchanged.
	 */
	public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView = null;
		public DownLoadImage(ImageView imageView) {
			this.imageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(String... arg0) {
			String url = arg0[0];
			Bitmap tmpBitmap = null;
			try {
				InputStream is = new URL(url).openStream();
				tmpBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("test", String.valueOf(e.getMessage()));
			}
				return tmpBitmap;
		}
		/**
		 * A null result, from a failed or undecodable download, leaves whatever the image view
		 * already shows.
		 */
		protected void onPostExecute(Bitmap result) {
			if (result != null)
				imageView.setImageBitmap(result);

		}
    }
	   /**
	    * Fetches the page held in pageno in the background and appends it to items in
	    * onPostExecute on the UI thread.
	    */
	   class NextPageTask extends AsyncTask<Object, Integer, PingItemModel[]>{
			@Override
			protected PingItemModel[] doInBackground(Object... params)
			{
				PingConn pingConn = new PingConn(); 	
	    		FnuoConn conn = new FnuoConn();    		
	    		List<NameValuePair> listData1 = new ArrayList<NameValuePair>();
	    		//接口参数
	    		BasicNameValuePair sign = new BasicNameValuePair("key", conn.returnKey());
	    		// This request sends type "dianping", while LoadPage sends "dianpingsearch"; the
	    		// other parameters are the same.
	    		BasicNameValuePair type = new BasicNameValuePair("type", "dianping");
	    		BasicNameValuePair key = new BasicNameValuePair("keyword", keyword);
	    		BasicNameValuePair shoptypes = new BasicNameValuePair("shoptype", shoptype);
	    		BasicNameValuePair pageno_now = new BasicNameValuePair("pageno", pageno+"");
	    		listData1.add(type);
	    		listData1.add(key);
	    		listData1.add(shoptypes);
	    		listData1.add(pageno_now);
	    		listData1.add(sign);
	    		String url = conn.returnURL();//Url地址,在封装在FnuoConn.java里面
	    		HttpConn con = new HttpConn();
	    		String data = con.dopost(url, listData1);	    		
	    		System.out.println(data);
	    		// A null reply and an unparseable reply both return null, which onPostExecute
	    		// treats as no more pages.
	    		if(data!= null){
	    			return pingConn.getItems(data);
	    		} return null;				
			}
			@Override
			protected void onPostExecute(PingItemModel[] myItems){
				// A parsed page is appended here, on the UI thread.
				if (myItems != null) {
	    				// Worked example: with 20 rows shown and 10 arriving, listSize becomes 30.
	    				// Then j from 0 to 19 copies items1[j], and j from 20 to 29 takes
	    				// myItems[j-20].
	    				listSize = listSize+myItems.length;
	    				PingItemModel[] items1 = items;
	    				items = new PingItemModel[listSize];
	    				System.out.println("___________________________________"+listSize);
	    				for (int j=0; j<listSize; j++){
	    					if (j<listSize-myItems.length){
	    						items[j] = items1[j];
	    					} else{
	    						// offset by the old size; items1 may be null when nothing was loaded yet
	    						items[j] = myItems[j-(listSize-myItems.length)];
	    					}
	    					System.out.println(">>>>>>>>>>>>>>>>>>>>"+j);
	    				}
					// The adapter is already attached from page 1, so a notify is enough to show
					// the appended rows.
					adapter.notifyDataSetChanged();
				}else {
					// Shown both when the server returns nothing and when the page is empty. The
					// page number steps back, so the next pull asks for the same page again.
					pageno = pageno-1;
					Toast.makeText(PingSearchActivity.this, "没有更多了哦亲~", Toast.LENGTH_SHORT).show();
				}
			}
	}
}
