/*
 * Shows a pull-to-refresh list of review items for one category. The items are fetched page by
 * page by posting type, cid, shoptype, pageno and key to a remote endpoint. onCreate reads the
 * theme setting and intent extras, then runs LoadPage on a plain thread for page 1; its result
 * reaches the UI thread through tabListHandler, which stores the array and binds GridAdapter.
 * Pulling the footer runs NextPageTask to append the next page, and pulling the header reloads
 * page 1. The fields items, listSize and pageno are shared by the adapter, the row click listener
 * and both loaders, and tapping a row opens a detail screen with that row's fields.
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

/**
 * Silences the lint warning raised for the non-static anonymous Handler declared below.
 */
@SuppressLint("HandlerLeak")
public class DianpingActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{
	
	private DatabaseModel database; //全局变量
    private SharedPreferences share; //保存模型
    /**
     * cid and shoptype come from the launching intent and go unchanged into every page request.
     */
    private String cid;
    /**
     * The row count the adapter reports; it is set together with items and grown on each append,
     * so it has to stay equal to items.length.
     */
    private int listSize;
    private String shoptype;
    private ProgressDialog proDialog; //进度条
    
    private GridAdapter adapter = new GridAdapter();//适配器
    PullToRefreshView mPullToRefreshView;
    
    /**
     * Stays null until the first page arrives; the list gets the adapter only after this is
     * filled.
     */
    private PingItemModel[] items; //数据
    /**
     * The page the next request asks for; 1 means a fresh load that replaces the rows.
     */
    private int pageno;
    
    
    private ImageButton back; //返回按钮
    private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping);
        
        database = new DatabaseModel();
        // Both the preferences file name and the theme key come from DatabaseModel, so the same
        // setting is read wherever that model is used.
        share = getSharedPreferences(database.returnTag(), Activity.MODE_PRIVATE); //读取保存的设置
        //加载标题
        String head = share.getString(database.returnTheme(), "1"); //获取数据
		//设置顶部背景图片
        TextView title = (TextView) findViewById(R.id.login_title);
		// Stored values "1" to "4" pick a header background, and a missing value falls back to
		// "1"; any other stored value leaves the layout's own background.
		if(head.equals("1")){
			title.setBackgroundResource(R.drawable.head);
		}else if(head.equals("2")){
			title.setBackgroundResource(R.drawable.head2);
		}else if(head.equals("3")){
			title.setBackgroundResource(R.drawable.head3);
		}else if(head.equals("4")){
			title.setBackgroundResource(R.drawable.head4);
		}
        
        pageno=1;
		//获取上个列表的传参
        Intent intent = getIntent(); 
        cid = intent.getStringExtra("cid");
        shoptype = intent.getStringExtra("shoptype");
        String titleName = getIntent().getStringExtra("name");
        
        title.setText(titleName+".评");
		//组件绑定
		findViewsById();
		//进度条
        proDialog = ProgressDialog.show(this, "正在加载数据", "连接中..请稍后....", true, true);
        //获取数据
		new Thread(new LoadPage()).start();
        //监听
        setListener();
		
	}
	//绑定列表或无数据提示
	Handler tabListHandler = new Handler(){
        // Only what == 1 binds the list. Any other value shows the no-data dialog (unless the user
        // has left), and this thread sends that only when a response parses to null.
        public void handleMessage(Message tabMsg){
            switch(tabMsg.what){
		    case 1:
		    	//绑定之前要先绑数据
		    	items=(PingItemModel[]) tabMsg.obj;
		    	// listSize is taken from the new array before binding, so getCount matches the
		    	// rows on the first draw.
		    	listSize=items.length;
		        // Setting the adapter again on a header refresh makes the list redraw from the
		        // replaced array.
		        list.setAdapter(adapter);
		    	break;
		    	default:
		    		if(!isFinishing()){
		    			noDataDialog(); //调用弹出对话框
		    		}
            }         
        };      
    };
    
    /**
     * The dialog's only button finishes the activity, so an empty category closes this screen.
     */
    protected void noDataDialog() {
    	//提示框
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	  builder.setMessage("该栏目还没有数据！");
    	  builder.setTitle("温馨提示");
    	  builder.setNegativeButton("点击返回", new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) {
    		   finish();
    	   }
    	  });
    	  builder.create().show();   
	}
    
    /**
     * Must run before setListener, which attaches listeners to these fields.
     */
    private void findViewsById() {
		back = (ImageButton) findViewById(R.id.register_btn_back);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		list = (ListView) findViewById(R.id.ping_mylist);
	}
    private void setListener() {
		back.setOnClickListener(backList);
		//下拉刷新
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		//点击列表事件
		list.setOnItemClickListener(listList);
	}

	@Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // After a one-second delay the footer indicator is hidden first, and the fetch then runs
        // in NextPageTask off the UI thread.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                // The page number advances before the task starts, because the task reads pageno
                // when it builds its request. When that page fails or comes back empty, the task
                // steps it back, so the next pull asks for the same page again.
                pageno++;
                new NextPageTask().execute();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();
                // Resetting to 1 sends LoadPage down its page-1 path, which replaces the rows
                // through the handler instead of appending.
                pageno=1;
				//获取数据
				new Thread(new LoadPage()).start();
            }
        }, 1000);
    }
    
    class LoadPage implements Runnable{
		public void run() {
			PingConn pingConn = new PingConn();
			
	        FnuoConn urls = new FnuoConn();
			List<NameValuePair> paramsAll = new ArrayList<NameValuePair>();// 数据表单
			BasicNameValuePair type = new BasicNameValuePair("type", "dianping");
			BasicNameValuePair c_id = new BasicNameValuePair("cid", cid);
			BasicNameValuePair shop_type = new BasicNameValuePair("shoptype", shoptype);
			// pageno is read when the runnable runs, not when it was created.
			BasicNameValuePair p = new BasicNameValuePair("pageno", pageno+"");
			BasicNameValuePair keys = new BasicNameValuePair("key", urls.returnKey()); //关键字
			
			System.out.println(cid+"---------1----------------------"+shoptype);
			
			paramsAll.add(type);
			paramsAll.add(c_id);
			paramsAll.add(shop_type);
			paramsAll.add(p);
			paramsAll.add(keys);
			
			// The same Message is sent either with what = 1 and the parsed array or with what = 0
			// and no object.
			Message tabMsg = new Message();
			
			String url = urls.returnURL(); //获取接口地址
			HttpConn postData = new HttpConn();
	        String results = postData.dopost(url,paramsAll);
	        System.out.println(results);
	        // A null response sends no message, so the list and dialog stay as they are and only
	        // the progress dialog closes.
	        if(results != null){
	        	final PingItemModel[] newItems = pingConn.getItems(results);
				//tab框判断处理
	        	if(newItems!=null){
	        		// From page 2 on, rows are appended on the UI thread and the adapter is only
	        		// notified. Page 1 is handed to the handler, which replaces the rows and binds
	        		// the adapter on the UI thread.
	        		if(pageno!=1){
	        			runOnUiThread(new Runnable() {
	        				public void run() {
	        			listSize=listSize+newItems.length;
						// The merge runs inside runOnUiThread, so the adapter never reads items
						// and listSize between the two updates.
						PingItemModel[] oldItems=items;
						items = new PingItemModel[listSize];
						System.out.println("___________________________________"+listSize);
						for (int i=0;i<listSize;i++)
						{
							if(i<listSize-newItems.length){
								items[i]=oldItems[i];
							}else{
								items[i]=newItems[i-(listSize-newItems.length)];
							}
							System.out.println(">>>>>>>>>>>>>>>>>>>>"+i);
						}
						adapter.notifyDataSetChanged();
	        				}
	        			});
	        		}else{
			    		tabMsg.obj=newItems;
			    		tabMsg.what=1;
			    		tabListHandler.sendMessage(tabMsg); //页面消息通道发送数据
	        		}
	        	}else{
					//数据获取返回空
	        		tabMsg.what=0;
	        		tabListHandler.sendMessage(tabMsg); //页面消息通道发送数据
	        	}
	        	
	        }
	        // Reached on every path through run, including a null response.
	        proDialog.dismiss(); //进度条关
		}
	}
	//返回
	private View.OnClickListener backList = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	//列表
	private AdapterView.OnItemClickListener listList = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//页面跳转***********************************
			Intent intent = new Intent(DianpingActivity.this, DianpingXiangqingActivity.class); //跳转
			Bundle item_data = new Bundle();
			
			// The clicked position indexes items directly, the same index getView used to draw
			// that row.
			item_data.putString("num_iid", items[position].getNum_iid());
			item_data.putString("shop_type", shoptype);
			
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
	
	//列表填充
	public class GridAdapter extends BaseAdapter {
		
		private View.OnClickListener mOnButtonClicked =  new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
			}
		};


		/**
		 * Returns listSize rather than items.length, which is why every loader updates the two
		 * together.
		 */
		public int getCount() {
			return listSize;
		}
		/**
		 * getItem and getItemId return fixed values; the click listener reads rows from items by
		 * position instead.
		 */
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}

		
		/**
		 * A fresh row view is inflated on every call, and convertView is not reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.ping_list, null);
			//获取控件
			TextView title = (TextView) retval.findViewById(R.id.ping_titile);
			TextView like = (TextView) retval.findViewById(R.id.ping_num_like);
			TextView ping = (TextView) retval.findViewById(R.id.ping_num_ping);
			TextView shoptype = (TextView) retval.findViewById(R.id.ping_comment);
			TextView intro = (TextView) retval.findViewById(R.id.ping_intro);
			TextView price = (TextView) retval.findViewById(R.id.ping_num_price);
			
			//加载图片显示
			ImageView image = (ImageView) retval.findViewById(R.id.ping_img_item);
			//赋值
			title.setText(items[position].getTitle());
			like.setText(items[position].getLike_num());
			ping.setText(items[position].getComment_num());
			// The price is shown only when it is not "0", empty or the text "null"; otherwise the
			// layout's own text stays.
			if(!items[position].getPromotion_price().equals("0") && 
					!items[position].getPromotion_price().equals("") && 
					!items[position].getPromotion_price().equals("null")){
				price.setText("￥"+items[position].getPromotion_price());
			}
			// Shop type "B" or "C" picks the source label; any other value leaves the field as
			// laid out.
			if(items[position].getShop_type().equals("B")){
				shoptype.setText("商品来自：天猫");
				
			}else if(items[position].getShop_type().equals("C")){
				shoptype.setText("商品来自：淘宝");
			}
			// The intro is shown only when it is non-null and neither empty nor the text "null"
			// after trimming.
			if(items[position].getIntro()!=null && 
					!items[position].getIntro().trim().equals("null") && 
					!items[position].getIntro().trim().equals("")){
				intro.setText(items[position].getIntro());
			}
			if(items[position].getPic_url()!=null && 
					!items[position].getPic_url().equals("") &&
					!items[position].getPic_url().equals("null")){
				// Each drawn row starts its own download task bound to that row's ImageView.
				DownLoadImage dl = new DownLoadImage(image);
		        dl.execute(items[position].getPic_url()); 
		        System.out.println(items[position].getPic_url());
			}else{
				// A missing image URL shows the error drawable as the background instead of
				// starting a download.
				image.setBackgroundResource(R.drawable.error_items);
			}
			
			return retval;
		}
	}
	
	/**
	 * Fetches one URL's bitmap on a background thread and sets it on the view given to the
	 * constructor.
	 */
	public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
	    ImageView imageView = null;

	    public DownLoadImage(ImageView imageView) {
	    this.imageView = imageView;
	    }

	    @Override
	    protected Bitmap doInBackground(String... urls) {
	    String url = urls[0];
	    Bitmap tmpBitmap = null;
	    // Any failure in opening or decoding is logged and yields null, so onPostExecute leaves
	    // the image unchanged.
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

	    @Override
	    protected void onPostExecute(Bitmap result) {
	    if (result != null) {
	    imageView.setImageBitmap(result);
	    }
	    }
	    }
	
	/**
	 * Requests the page that pageno names in doInBackground, then merges the result in
	 * onPostExecute on the UI thread.
	 */
	class NextPageTask extends AsyncTask<Object, Integer, PingItemModel[]>{

		protected PingItemModel[] doInBackground(Object... arg0) {
			PingConn pingConn = new PingConn();
			
	        FnuoConn urls = new FnuoConn();
			List<NameValuePair> paramsAll = new ArrayList<NameValuePair>();// 数据表单
			BasicNameValuePair keys = new BasicNameValuePair("key", urls.returnKey()); //关键字
			BasicNameValuePair type = new BasicNameValuePair("type", "dianping");
			BasicNameValuePair c_id = new BasicNameValuePair("cid", cid);
			BasicNameValuePair shop_type = new BasicNameValuePair("shoptype", shoptype);
			// By now onFooterRefresh has already incremented pageno, so this asks for the page
			// after the last one shown.
			BasicNameValuePair p = new BasicNameValuePair("pageno", pageno+"");
			
			paramsAll.add(type);
			paramsAll.add(c_id);
			paramsAll.add(shop_type);
			paramsAll.add(p);
			paramsAll.add(keys);
			
			String url = urls.returnURL(); //获取接口地址
			HttpConn postData = new HttpConn();
	        String results = postData.dopost(url,paramsAll);
	        System.out.println(results);
	        if(results != null){
	        	return pingConn.getItems(results);
	        }else{
	        	return null;
	        }
		}
		
		@Override
		protected void onPostExecute(PingItemModel[] newItems) {
			// A parsed page is appended here, on the UI thread. Null covers both no response and
			// a response that parsed to nothing, and both show the no-more toast.
			if(newItems!=null){
	        		// The new page is appended after the held rows. With 20 held and 10 new,
	        		// listSize becomes 30: indexes 0–19 are copied from the old array, and 20–29
	        		// take newItems[i - 20].
	        		listSize=listSize+newItems.length;
					PingItemModel[] oldItems=items;
					items = new PingItemModel[listSize];
					System.out.println("___________________________________"+listSize);
					for (int i=0;i<listSize;i++)
					{
						if(i<listSize-newItems.length){
							items[i]=oldItems[i];
						}else{
							items[i]=newItems[i-(listSize-newItems.length)];
						}
						System.out.println(">>>>>>>>>>>>>>>>>>>>"+i);
					}
				// The notification makes the list call getCount again and draw the rows of the
				// larger array.
				adapter.notifyDataSetChanged();
			}else{
				pageno--;
				Toast.makeText(DianpingActivity.this, "没有更多了哦亲~", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
