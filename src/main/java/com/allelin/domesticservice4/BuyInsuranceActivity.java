/*
 * Shows a paged list of insurances that the current operator can buy with points, fetching pages
 * on worker threads and appending them as the user scrolls to the end. request() asks
 * Server.getInsurance for the range after the rows already held and posts the reply to mHandler as
 * message 2, while a row's buy button posts its purchase reply as message 3. The adapter reads the
 * static insurances list directly, the handler appends to it, and onPause replaces it with an
 * empty one. The flags isRequesting, needMore and noMore, set by the handler and the scroll
 * listener, stop scrolling from starting a page while one is pending and stop paging once an empty
 * page arrives.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Insurance;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.GetInsurance;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.NetPicTask;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.Util;
import com.allelin.domesticservice4.view.AddPointsPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 购买保险
 * 
 * */
public class BuyInsuranceActivity extends Activity {
	
	/**用来盛放所有保险的集合**/
	public static List<Insurance> insurances = new ArrayList<Insurance>();
	
	/**开始标记 从第几条开始查询**/
	private static int start = 1;
	/**结束标记 由开始标记向后推算10条**/
	private static int end = 10;
	/**底下的加载控件**/
	private LinearLayout moreLoadingLayout;
	/**每页显示的数据的条数**/
	private int interval = 10;
	/**加载更多的时候显示的控件**/
	private ProgressBar moreProgress;
	/**是否还在请求数据过程中**/
	private boolean isRequesting = false;
	/**是否没有更多的数据了**/
	private boolean noMore = false;
	/**是否滚动到了底部需要加载更多**/
	private boolean needMore = true;
	
	/**
	 * Shown through BitmapUtils in place of the list when nothing could be loaded.
	 */
	private LinearLayout noData;
	/**
	 * Holds the list; kept invisible until a first reply decides between it and noData.
	 */
	private LinearLayout hasData;
	/**加载的时候显示的转动的小圈**/
	private ProgressBar progress;
	
	/**是否第一次请求保险数据**/
	private boolean first = true;
	
	/**用来记录当前操作员的信息**/
	private Vender mVender;
	
	/**
	 * Created on the main thread, so replies posted from worker threads are handled there and may
	 * touch views and the shared list. what 1 carries an error string, what 2 a GetInsurance page
	 * and what 3 a BaseResponse of a purchase.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String error = (String) msg.obj;
				Toast.makeText(BuyInsuranceActivity.this, error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Only the first load shows the centre spinner; later pages show the loading
				// footer, which is taken off just below.
				if(first){
					progress.setVisibility(View.GONE);
				}
				isRequesting = false;
				// Any exception from removing the footer is ignored, as on the first load no
				// footer was added.
				try{
					listView.removeFooterView(moreLoadingLayout);
				}catch(Exception e){}
				GetInsurance response = (GetInsurance) msg.obj;
				if(response.isSuccess()){
					first = false;
					List<Insurance> insurances = response.getInsurances();
					// A non-empty page is appended, so 10 rows held plus a page of rows 11 to 20
					// gives 20, and the next request starts at 21.
					if(insurances != null && insurances.size() > 0){
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
						if(BuyInsuranceActivity.insurances == null){
							BuyInsuranceActivity.insurances = new ArrayList<Insurance>();
						}
						BuyInsuranceActivity.insurances.addAll(insurances);
						mAdapter.notifyDataSetChanged();
						System.gc();
					}else{
						// An empty page with rows already held means the end was reached, so the
						// list stays visible.
						if(BuyInsuranceActivity.insurances == null || BuyInsuranceActivity.insurances.size() == 0){
							hasData.setVisibility(View.INVISIBLE);
							BitmapUtils.showLayout(noData, R.drawable.no_data);
						}else{
							hasData.setVisibility(View.VISIBLE);
							BitmapUtils.hideLayout(noData);
						}
						/*加载更多的时候，如果没有更多数据了，就在界面下端显示已经没有了*/
						if(!noMore){
							noMore();
						}
						// Set after the footer is added so later empty pages do not add a second
						// one; onResume clears it again.
						noMore = true;
					}
				}else{
					Toast.makeText(BuyInsuranceActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
					// A failed first load leaves nothing to show, so noData replaces the list; a
					// failed later page keeps the rows already shown.
					if(first){
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.INVISIBLE);
					}else{
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					first = false;
				}
				break;
			case 3:
				progress.setVisibility(View.GONE);
				BaseResponse res = (BaseResponse) msg.obj;
				if(res.isSuccess()){
					//保存用户到本地,更新user数据
					Util.setVender(BuyInsuranceActivity.this, mVender);
					// arg1 is the row bought and arg2 its price; the row is missing while the list
					// emptied by onPause has not been reloaded.
					if(msg.arg1 < insurances.size()){
						insurances.get(msg.arg1).setBought(true);
					}
					mAdapter.notifyDataSetChanged();
					System.gc();
					// The popup text shows the points spent, taken from arg2.
					AddPointsPopupWindow popup = new AddPointsPopupWindow(BuyInsuranceActivity.this, "积分     -"+msg.arg2, R.color.red);
					if(popup == null){
						Log.e("","popus");
					}
					if(findViewById(R.id.id_ll_main) == null){
						Log.e("","findViewById(R.id.id_ll_main)");
					}
					// A screen left with the back key before the reply has no window to show it in.
					if(!isFinishing()){
						popup.showAtLocation((View) findViewById(R.id.id_ll_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					}
					// Lowers the in-memory balance that getView compares with each row's price
					// when rows are next drawn.
					mVender.setPoints(mVender.getPoints() - msg.arg2);
				}else{
					Toast.makeText(BuyInsuranceActivity.this, res.getReason(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
		
	};
	
	/**当前选中的条目**/
	private int selectPos ;
	
	/** 显示保险的集合的控件 **/
	private ListView listView;
	/**
	 * First visible row, saved when scrolling stops and restored by onResume; static, so it
	 * outlives this activity instance.
	 */
	private static int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_insurance);
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		listView = (ListView) findViewById(R.id.list);
		hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
		noData = (LinearLayout) findViewById(R.id.id_ll_noData);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setIndeterminate(false);
		hasData.setVisibility(View.INVISIBLE);
		BitmapUtils.hideLayout(noData);
		MyApplication application = (MyApplication) getApplication();
		mVender = application.getOperator();
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		/********** 设置界面滚动状态监听器 **********/
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			/** 界面滚动状态改变 **/
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More is loaded only when scrolling stops with the last row visible, no request
				// pending and no empty page seen yet.
				if(scrollState == SCROLL_STATE_IDLE){
					position = listView.getFirstVisiblePosition();
					if(!needMore || isRequesting ||noMore){
						return;
					}
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					LinearLayout layout = new LinearLayout(BuyInsuranceActivity.this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					/* progress */
					moreProgress = new ProgressBar(BuyInsuranceActivity.this);
					moreProgress.setPadding(0, 0, 15, 0);
					layout.addView(moreProgress, params);

					/* 加载提示的文本 */
					TextView moreTv = new TextView(BuyInsuranceActivity.this);
					moreTv.setText("正在加载...");
					moreTv.setTextSize(22);
					// request() only starts a thread, and its reply is handled on this same main
					// thread after this method returns, so the footer added below is already in
					// place when case 2 removes it.
					request();
					moreTv.setGravity(Gravity.CENTER_VERTICAL);
					layout.addView(moreTv, params);

					layout.setGravity(Gravity.CENTER);

					moreLoadingLayout = new LinearLayout(BuyInsuranceActivity.this);
					moreLoadingLayout.addView(layout, params);
					moreLoadingLayout.setGravity(Gravity.CENTER);
					/* ListView添加底部提示View */
					listView.addFooterView(moreLoadingLayout);
					listView.setSelection(listView.getBottom());
				}
			}

			@Override
			/**
			 * 界面正在滚动
			 * firstVisibleItem:第一个可见item是ListView当前数据集中的位置
			 * visibleItemCount:ListView手机上可见多少个元素
			 * totalItemCount : 数据集中共有多少个
			 */
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example 10 items, 5 visible from item 5: 5 + 5 >= 10, so needMore is true
				// unless a request is pending.
				if(firstVisibleItem + visibleItemCount >= totalItemCount){
					if(!isRequesting){
						needMore = true;
					}else{
						needMore = false;
					}
				}else{
					needMore = false;
				}
			}
		});
	}
	
	/*** ListView绑定的适配器 ***/
	private MyAdapter mAdapter; 
	/**
	 * Builds a transparent footer reading that there is no more and stores it in
	 * moreLoadingLayout, so the removal in onResume takes this footer off.
	 */
	private void noMore(){
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(BuyInsuranceActivity.this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		/* 加载提示的文本 */
		TextView moreTv = new TextView(BuyInsuranceActivity.this);
		moreTv.setText("没有啦");
		moreTv.setTextSize(22);
		moreTv.setGravity(Gravity.CENTER_VERTICAL);
		moreTv.setPadding(0, 15, 0, 10);
		layout.addView(moreTv, params);

		layout.setGravity(Gravity.CENTER);

		moreLoadingLayout = new LinearLayout(BuyInsuranceActivity.this);
		moreLoadingLayout.addView(layout, params);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		moreTv.setBackgroundResource(android.R.color.transparent);
		layout.setBackgroundResource(android.R.color.transparent);
		moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}
	/**
	 * Marks a request pending and fetches the next page on a new thread; the range is worked out
	 * there from the rows already held, not from start and end.
	 */
	private void request(){
		if(first)
			progress.setVisibility(View.VISIBLE);
		isRequesting = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int size = 0;
				// If reading the list throws, size stays 0 and the request starts at row 1.
				try{
					size = insurances.size();
				}catch(Exception e){
				}
				// With 20 rows held, start is 21 and end is 30, one page of interval rows.
				start = size + 1;
				end = start + interval - 1;
				// Blocking network call, which is why it runs off the main thread.
				GetInsurance response = Server.getInsurance(mVender, start, end);
				System.gc();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The no-more footer is removed and the flag cleared, so paging can resume over the
		// freshly reloaded list.
		if(noMore){
			try{
				listView.removeFooterView(moreLoadingLayout);
			}catch(Exception e){}
			noMore = false;
		}
		// Only the first load, again after each pause, is requested automatically. Later pages
		// come from scrolling.
		if(first)
		request();
		// Scrolls back to the row saved when scrolling last stopped.
		listView.setSelection(position);
	}
	
	@Override
	protected void onPause() {
		// Drops the shared static list and resets the range, so the next load, which onResume
		// requests as a first one, starts from row 1.
		insurances = new ArrayList<Insurance>();
		mAdapter.notifyDataSetChanged();
		first = true;
		start = 1;
		end = 10;
		super.onPause();
	};
	
	/**
	 * Click handler for views wired by id; only the back button is handled, closing the screen.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.id_iv_back:
			System.gc();
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Draws each insurance row with its picture, price and buy button; getItem and getItemId
	 * return no real data, as rows are looked up by position in the static list.
	 */
	private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		
		public MyAdapter(Context context) {
			mContext = context;
			layoutInflater = LayoutInflater.from(mContext);
		}
		
		private Context mContext;
		
		private LayoutInflater layoutInflater;

		@Override
		public int getCount() {
			// Zero when the list is null or empty, so the list shows no rows.
			return insurances != null && insurances.size() != 0 ? insurances.size() : 0;
		}
		

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Row position of the last item click, or -1 before any.
		 */
		private int selected = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selected = position;
			notifyDataSetChanged();
			System.gc();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

					// A new row view is inflated only when none is offered for reuse; its child
					// views are cached in a ViewHolder stored as the view's tag.
					if (convertView == null) {
						holder = new ViewHolder();

						convertView = layoutInflater.inflate(
								R.xml.insurance_item, null);

						holder.map = (ImageView) convertView
								.findViewById(R.id.id_iv_insurance_item_map);
						holder.name = (TextView) convertView
								.findViewById(R.id.id_tv_insurance_item_name);
						holder.des = (TextView) convertView
								.findViewById(R.id.id_tv_insurance_item_des);
						holder.points = (TextView) convertView
								.findViewById(R.id.id_tv_insurance_item_points);
						holder.operation = (Button) convertView.findViewById(R.id.id_btn_insurance_item_operation);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					final Insurance insurance = insurances.get(position);
					// A reused row's earlier download is cancelled and its picture dropped, so
					// neither shows on this item. The image is fetched only when the item has a
					// map address.
					if(holder.task != null){
						holder.task.cancel(true);
					}
					BitmapUtils.recycle(holder.map);
					if(insurance != null && insurance.getMap() != null){
						NetPicTask task = new NetPicTask(holder.map, 10) ;
						task.execute(insurance.getMap());
						holder.task = task;
					}
					holder.name.setText(insurance.getName());
					holder.des.setText(insurance.getDes());
					holder.points.setText(String.valueOf(insurance.getPoints()) + "积分");
					// A bought row is disabled, a row costing more than the operator's balance is
					// disabled, and any other row is enabled for buying.
					if(insurance.isBought()){
						holder.operation.setEnabled(false);
						holder.operation.setText("已购");
					}else{
						if(mVender.getPoints() < insurance.getPoints()){
							holder.operation.setEnabled(false);
							holder.operation.setText("积分不足");
						}else{
							holder.operation.setEnabled(true);
							holder.operation.setText("购买");
							
						}
						// The listener captures this row's position and insurance, so a click acts
						// on the row the button was last drawn for.
						holder.operation.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								selectPos = position;
								//获取所选保险需要的积分
								int points = insurances.get(position).getPoints();
								//是否够积分？
								if(mVender.getPoints() < points){
									Toast.makeText(BuyInsuranceActivity.this, "积分不足", Toast.LENGTH_SHORT).show();
								}else{
									// The operator is reloaded from local storage before the
									// purchase; case 3 saves this same object after a success.
									mVender = Util.getVender(BuyInsuranceActivity.this);
									progress.setVisibility(View.VISIBLE);
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											BaseResponse response = Server.buyInsurance(mVender, insurance.getId());
											System.gc();
											Message msg = new Message();
											msg.what = 3;
											msg.arg1 = position;
											msg.arg2 = points;
											msg.obj = response;
											mHandler.sendMessage(msg);
										}
									}).start();
								}
							}
						});
					}
			
			return convertView;
		}
		
		
		/**
		 * Per-row view cache; task is the row's pending picture download, kept so a reused row can
		 * cancel it.
		 */
		private class ViewHolder {
			NetPicTask task;
			ImageView map;
			TextView name;
			TextView des;
			TextView points;
			Button operation;
		}
		
	}
	
	
	/**
	 * Adds nothing to the default teardown; list state is reset in onPause instead.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
