/*
 * Shows the logged-in vendor's appointment orders in a list that loads ten at a time from the
 * server, refreshes on demand, and narrows or sorts them by type, status, distance or time.
 * request works out a page range from the orders already held and timePoint, fetches on a worker
 * thread, and posts the GetRunningOrders reply to mHandler, which appends it to the static orders
 * list. filter then copies the matching orders into adapterOrders, and sortOrders reorders that
 * copy and notifies MyAdapter, which draws rows from it. orders, adapterOrders, the filter choices
 * and the scroll position are static, so they outlive one activity instance, while onResume clears
 * orders and reloads from page one for a logged-in vendor. isRequesting, noMore and needMore gate
 * scroll-triggered paging.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.mouthpeice.InvokeInterface;
import com.allelin.domesticservice4.serverbean.GetRunningOrders;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.NetPicLoader;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.view.SortOrderPopupWindow;
import com.allelin.domesticservice4.view.StatusPopupWindow;
import com.allelin.domesticservice4.view.TypePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 预约列表页面：
 * 刷新获取新预约，滚动到底部加载更多预约
 * 提供了根据类别、状态、排序算法的条件筛选
 * 条目点击后，显示单独“预约详情页”
 * 条目显示距离
 * 
 */
public class BespeakActivity extends Activity {
	/**
	 * notLogin, hasData and noData are switched by visibility: notLogin while no vendor is logged
	 * in, otherwise hasData when orders holds anything and noData when it is empty.
	 */
	private LinearLayout notLogin, hasData, noData; 
	/**
	 * Refresh icon; request(false) spins it with an endless rotation and the refresh reply
	 * (message 3) clears it.
	 */
	private ImageView  fresh;
	// 当前操作员，当前页面
	private Vender mVender;
	private View mView;
	//页底加载更多的布局和进度条
	private LinearLayout moreLoadingLayout;
	/**
	 * Spinner in the loading footer, rebuilt each time a scroll-triggered page load starts.
	 */
	private ProgressBar moreProgress;
	// 每次进入页面时记录的时间点，按此时间点划分更多和刷新的预约
	private long timePoint = System.currentTimeMillis();
	// 这里按刷新的条数从第1条到10条
	private int freshStart = 1;
	private int freshEnd = 10;
	/**
	 * Page size: each request asks for an inclusive 1-based range of interval rows, so holding 20
	 * older orders gives rows 21 to 30.
	 */
	private int interval = 10;
	// 判断当前线程是否在更新,需要新数据需求,无新历史数据
    private boolean isRequesting = false, noMore = false, needMore = true;
    // 当前状态、类型、排序
    private static String status, type, typeTabDes, statusTabDes, sortTabDes; 
    /**
     * View id of the chosen sort button; -1 matches no case in sortOrders, so the list keeps the
     * order received. Static, so the choice survives a new activity instance.
     */
    private static int currentSortId = -1;
	// 类型、状态、排序的标签
    private TextView typeTab, statusTab, sortTab;
    // 是否第一次加载
    private boolean first = true;
    // 用来订单过滤、留出完整的预约列表
    public static List<Order> orders=new ArrayList<Order>(), adapterOrders=new ArrayList<Order>();;
    private ListView listView;
    /**
     * Full-page spinner, shown only for the first load after onResume.
     */
    private ProgressBar progress;
	private MyAdapter mAdapter;	// listView的适配器
	// 上次离开时listView第一条可见条目的索引，以及加载的起止条数
	private static int position = 0, start = 1, end = 10;
	/**
	 * Built as a field on the UI thread, so its messages run there; the worker in request posts
	 * what 2 for a paging reply and 3 for a refresh reply, each carrying a GetRunningOrders.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the String carried in obj as a short toast.
			case 1:
				String s = (String) msg.obj;
				Toast.makeText(BespeakActivity.this, s, Toast.LENGTH_SHORT).show();
				break;
			case 2:
			{
				if (first) {
					progress.setVisibility(View.GONE);
				}
				// Clearing the flag here, on the UI thread, lets the next scroll or refresh start
				// a request.
				isRequesting = false;
				notLogin.setVisibility(View.INVISIBLE);
				// Drops the loading footer added by the scroll listener; any exception from the
				// removal is ignored.
				try {
					listView.removeFooterView(moreLoadingLayout);
				} catch (Exception e) {

				}
				GetRunningOrders response = (GetRunningOrders) msg.obj;
				if (!response.isSuccess()) {
					// 访问后台不成功的情况下
					Toast.makeText(BespeakActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
					// On failure the list keeps whatever was loaded before, so the panels follow
					// whether orders is still empty.
					if (orders == null || orders.size() == 0) {
						noData.setVisibility(View.VISIBLE);
						hasData.setVisibility(View.INVISIBLE);
					} else {
						noData.setVisibility(View.INVISIBLE);
						hasData.setVisibility(View.VISIBLE);
					}
					first = false;
					// 保存预约个数
					saveAppointedCount();
					break;
				}
				// 获取后台的数据，并且添加到list上面
				List<Order> array = response.getOrders();
				// An empty page means nothing lies past the requested range; the end footer is
				// added once, and noMore then stops scroll paging until onResume clears it.
				if (array == null || array.size() == 0) {
					if (orders == null || orders.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						noData.setVisibility(View.VISIBLE);
					} else {
						hasData.setVisibility(View.VISIBLE);
						noData.setVisibility(View.INVISIBLE);
					}
					//没有更多数据的提示
					if(!noMore){
						noMore();
					}
					first = false;
					noMore = true;
					// 保存预约个数
					saveAppointedCount();
					break;
				}
				// 添加数据到集合，并且通知adapter有数据更新
				first = false;
				hasData.setVisibility(View.VISIBLE);
				noData.setVisibility(View.INVISIBLE);
				// 填充新的self orders
				if (orders == null) {
					orders = new ArrayList<Order>();
				}
				// New rows go after those already held, so the next getSizeFromTime count grows
				// and the following page starts after them.
				orders.addAll(array);
				// adapterOrders is refilled from orders, then filter rebuilds it under the current
				// type and status choices.
				adapterOrders = new ArrayList<Order>();
				for (Order order : orders) {
					adapterOrders.add(order);
				}
				filter();
				// 保存预约个数
				saveAppointedCount();
				break;
			}
			// Refresh reply: handled like a paging reply, with toasts for the count received, but
			// the loading footer is left in place and the refresh spin is stopped.
			case 3 : 
			{
				fresh.clearAnimation();
				if (first) {
					progress.setVisibility(View.GONE);
				}
				isRequesting = false;
				notLogin.setVisibility(View.INVISIBLE);
				GetRunningOrders response = (GetRunningOrders)msg.obj;
				if(!response.isSuccess()){
					// 访问后台不成功的情况下
					Toast.makeText(BespeakActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
					if (orders == null || orders.size() == 0) {
						noData.setVisibility(View.VISIBLE);
						hasData.setVisibility(View.INVISIBLE);
					} else {
						noData.setVisibility(View.INVISIBLE);
						hasData.setVisibility(View.VISIBLE);
					}
					first = false;
					// 保存预约个数
					saveAppointedCount();
					break;
				}
				List<Order> array = response.getOrders();
				if (array == null || array.size() == 0) {
					if (orders == null || orders.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						noData.setVisibility(View.VISIBLE);
					} else {
						hasData.setVisibility(View.VISIBLE);
						noData.setVisibility(View.INVISIBLE);
					}
					// An empty refresh also sets noMore, which stops scroll paging until the next
					// onResume.
					if(!noMore){
						noMore();
					}
					first = false;
					noMore = true;
					Toast.makeText(BespeakActivity.this, "没有新预约", Toast.LENGTH_SHORT).show();
					// 保存预约个数
					saveAppointedCount();
					break;
				}
				Toast.makeText(BespeakActivity.this, "获取到"+array.size()+"条新预约", Toast.LENGTH_SHORT).show();
				first = false;
				hasData.setVisibility(View.VISIBLE);
				noData.setVisibility(View.INVISIBLE);
				// 填充新的self orders
				if (orders == null) {
					orders = new ArrayList<Order>();
				}
				orders.addAll(array);
				adapterOrders = new ArrayList<Order>();
				for( Order order :orders ){
					adapterOrders.add(order);
				}
				filter();
				// 保存预约个数
				saveAppointedCount();
				break;
			}
			}
		}
	};
	//对类型进行选择的监听
	private InvokeInterface typeListener = new InvokeInterface() {
		// Type popup callback: only an Order argument is taken; its type id becomes the type
		// filter and its detail text labels the tab.
		public void invoke(Object object) {
			if (object == null || !(object instanceof Order)) {
				return;
			}
			Order order = (Order) object;
			type = order.getTypeId();
			popupType.dismiss();
			typeTabDes = order.getTypeDetailDes();
			typeTab.setText(typeTabDes);
			filter();
		}
	};
	private TypePopupWindow popupType;
	//对状态进行选择的监听
	private InvokeInterface statusListener = new InvokeInterface() {
		public void invoke(Object object) {
			if (object == null || !(object instanceof Order)) {
				return;
			}
			Order order = (Order) object;
			// The status id becomes the filter; filter treats "0" as all statuses.
			status = order.getStatusId();
			statusTabDes = order.getStatusDes();
			statusTab.setText(statusTabDes);
			popupStatus.dismiss();
			filter();
		}
	};
	private StatusPopupWindow popupStatus;
	//对客单进行排序的监听
	private View.OnClickListener sortListener =  new View.OnClickListener() {
		public void onClick(View v) {
			// Starts from the generic label, so an id other than the two sort buttons leaves the
			// tab reading 排序; that id is still stored and passed to sortOrders, where it matches
			// no comparator and leaves the order as is.
			sortTabDes = "排序";
			switch (v.getId()) {
			case R.id.id_btn_closet:
				sortTabDes = "离我最近";
				popupSort.dismiss();
				break;
			case R.id.id_btn_earliest:
				sortTabDes = "工作时间";
				popupSort.dismiss();
				break;
			}
			currentSortId = v.getId();
			sortOrders(currentSortId);
			sortTab.setText(sortTabDes);
		}
	};
	private SortOrderPopupWindow popupSort;
	// 没有更多的提示
	private void noMore() {
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(BespeakActivity.this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView bottomText = new TextView(BespeakActivity.this);
		bottomText.setText("没有啦");
		bottomText.setTextSize(22);
		bottomText.setGravity(Gravity.CENTER_VERTICAL);
		bottomText.setPadding(0, 15, 0, 10);
		linearLayout.addView(bottomText, params);
		linearLayout.setGravity(Gravity.CENTER);
		moreLoadingLayout = new LinearLayout(this);
		moreLoadingLayout.addView(linearLayout, params);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		bottomText.setBackgroundResource(android.R.color.transparent);
		linearLayout.setBackgroundResource(android.R.color.transparent);
		moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
		// 添加布局到底部显示没有更多
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}
	// 过滤
	private void filter() {
		adapterOrders = new ArrayList<Order>();
		for (Order order : orders) {
			if( ( status != null && !status.equals("0") && !order.getStatusId().equals(status)) ){
				continue;
			}
			if(  ( type != null && !order.getTypeId().equals(type) )){
				continue;
			}
			adapterOrders.add(order);
		}
		// 排序
		sortOrders(currentSortId);
	}
	// 排序
	private void sortOrders(int currentSortId) {
		Comparator<Order> comparator = null;

		switch (currentSortId) {
		case R.id.id_btn_closet:
			comparator = new Comparator<Order>() {
				@Override
				public int compare(Order lhs, Order rhs) {
					// 距离最近在排列
					return Long.valueOf(lhs.getDistance()).compareTo(
							Long.valueOf(rhs.getDistance()));
				}
			};
			break;
		case R.id.id_btn_earliest:
			comparator = new Comparator<Order>() {
				@Override
				public int compare(Order lhs, Order rhs) {
					// 时间最早在前
					return Long.valueOf(lhs.getTime()).compareTo(
							Long.valueOf(rhs.getTime()));
				}
			};
			break;
		}
        if(comparator!=null){
    		Collections.sort(adapterOrders, comparator);
        }
		mAdapter.notifyDataSetChanged();
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bespeak);
		// 背景图
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.id_ll_main);
		BitmapUtils.initBackground(linearLayout);
		notLogin = (LinearLayout) findViewById(R.id.id_ll_notlogin);
		hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
		noData = (LinearLayout) findViewById(R.id.id_ll_noData);
		fresh = (ImageView) findViewById(R.id.id_img_fresh);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setIndeterminate(false);
		fresh.setVisibility(View.GONE);
		fresh.setEnabled(false);
		hasData.setVisibility(View.INVISIBLE);
		noData.setVisibility(View.INVISIBLE);
		notLogin.setVisibility(View.INVISIBLE);
		
		listView = (ListView) findViewById(R.id.list);
		typeTab = (TextView) findViewById(R.id.id_tv_type);
		statusTab = (TextView) findViewById(R.id.id_tv_status);
		sortTab = (TextView) findViewById(R.id.id_tv_sort);
		// 初始化与绑定适配器
		if (orders != null) {
			adapterOrders = new ArrayList<Order>();
			for (Order order : orders) {
				adapterOrders.add(order);
			}
		}
		// MyAdapter reads the adapterOrders field on each call, so later reassignments of that
		// list show up on the next notifyDataSetChanged.
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		/*
		 * 点击条目进行跳转，跳到详情页面
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View select, int position, long id) {
				// A footer sits at the position just past the orders, so the bound check ignores
				// taps on it.
				if( position < 0 || position >= adapterOrders.size() ){
					return;
				}
				Intent intent = new Intent(BespeakActivity.this, DisplayOrderDetailActivity.class);
				intent.putExtra("order", adapterOrders.get(position).getId());
				// Request code 0 comes back through onActivityResult with the order's new status.
				startActivityForResult(intent, 0);
			}
		});
		/*
		 * 滚动到底部停止时，加载下一页
		 */
		listView.setOnScrollListener(new OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only when scrolling stops, onScroll has set needMore because the
				// last row is visible, no request runs, and the server has not run out.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					// Saved to the static field so onResume can scroll back to this row.
					position = listView.getFirstVisiblePosition();
					if(needMore && !isRequesting &&! noMore){
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						LinearLayout linearLayout = new LinearLayout(BespeakActivity.this);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						moreProgress = new ProgressBar(BespeakActivity.this);
						moreProgress.setPadding(0, 0, 15, 0);
						linearLayout.addView(moreProgress, params);
						TextView bottomText = new TextView(BespeakActivity.this);
						bottomText.setText("正在加载...");
						bottomText.setTextSize(22);
						// request sets isRequesting before the footer is added, so another idle
						// event during the load does not start a second page.
						request(true);
						bottomText.setGravity(Gravity.CENTER_VERTICAL);
						linearLayout.addView(bottomText, params);
						linearLayout.setGravity(Gravity.CENTER);
						moreLoadingLayout = new LinearLayout(BespeakActivity.this);
						moreLoadingLayout.addView(linearLayout, params);
						moreLoadingLayout.setGravity(Gravity.CENTER);
						// 添加布局到底部显示加载更多
						listView.addFooterView(moreLoadingLayout);
						listView.setSelection(listView.getBottom());
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// True once the last visible index reaches the item count, footers included;
				// needMore stays false while a request runs.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !isRequesting) {
					needMore = true;
				} else {
					needMore = false;
				}
			}
		});
		mVender = getCurrentOperator();
		// Logged out gets an empty list; logged in restores the static tab labels from a previous
		// instance.
		if (mVender == null) {
			// 未登录
			adapterOrders = new ArrayList<Order>();
		} else {
			// 已登录，恢复筛选标签的文字
			if(typeTabDes!=null){
				typeTab.setText(typeTabDes);
			}
			if(statusTabDes!=null){
				statusTab.setText(statusTabDes);
			}
			if(sortTabDes!=null){
				sortTab.setText(sortTabDes);
			}
		}
	}

	// 每次可见时重置加载状态并重新加载
	public void onResume() {
		super.onResume();
		// Each return to the page discards orders and starts over from page one with a new
		// timePoint, which getSizeFromTime and the server request use to split older from newer
		// orders.
		orders = new ArrayList<Order>();
		timePoint = System.currentTimeMillis();
		freshStart = 1;
		freshEnd = 10;
		start = 1;
		end = 10;
		first = true;
		mVender = getCurrentOperator();
		// 是否已登录
		if (mVender == null) {
			hasData.setVisibility(View.INVISIBLE);
			noData.setVisibility(View.INVISIBLE);
			notLogin.setVisibility(View.VISIBLE);
		} else {
			//第一次加载时显示进度条，
			if (first) {
				// first was set just above, so a logged-in vendor always gets a paging request
				// here.
				request(true);
			}else{
				hasData.setVisibility(View.VISIBLE);
				noData.setVisibility(View.INVISIBLE);
				notLogin.setVisibility(View.INVISIBLE);
			}
		}
		// Removes the end footer left from the last visit before noMore is cleared, so paging
		// works again.
		if(noMore){
			try {
				listView.removeFooterView(moreLoadingLayout);
			} catch (Exception e) {
			}
		}
		noMore = false;
		// orders is empty at this point, so filter empties the list until the reply arrives.
		filter();
		listView.setSelection(position);
	}

	//返回、刷新及筛选按钮的点击
	public void doClick(View view) {
		// Bound from the layout by view id. Each popup is created anew with the current choice and
		// anchored to the main layout 285 pixels below the top, and opens only for a logged-in
		// vendor.
		mVender = getCurrentOperator();
		switch (view.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		case R.id.id_img_fresh:
			// 没有请求在进行时才刷新
			if (!isRequesting) {
				request(false);
			}
			break;
		case R.id.id_ll_type:
			if (mVender == null) {
				return;
			}
            popupType = new TypePopupWindow(BespeakActivity.this, typeListener, type, R.style.TypeAnim); 
            popupType.showAtLocation((View) findViewById(R.id.id_ll_main),Gravity.TOP|Gravity.CENTER_HORIZONTAL , 0, 285);            
            break;
		case R.id.id_ll_status:
			if (mVender == null) {
				return;
			}
            popupStatus = new StatusPopupWindow(BespeakActivity.this, statusListener, status, R.style.TypeAnim); 
            popupStatus.showAtLocation((View) findViewById(R.id.id_ll_main),Gravity.TOP|Gravity.CENTER_HORIZONTAL , 0, 285); 
			break;
		case R.id.id_ll_sort:
			if (mVender == null) {
				return;
			}
            popupSort = new SortOrderPopupWindow(this, sortListener, currentSortId);
            popupSort.showAtLocation((View) findViewById(R.id.id_ll_main),Gravity.TOP|Gravity.CENTER_HORIZONTAL , 0, 285); 	
			break;
		}
	}
	// 发送请求更新预约数据
	private void request(final boolean more) {
		// 更新数据
		if(first){
			progress.setVisibility(View.VISIBLE);
		}
		if (!more) {
			// 开始动画
			AnimationSet animationSet = new AnimationSet(true);
			RotateAnimation rotate = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(Animation.RESTART);
			animationSet.addAnimation(rotate);
			fresh.startAnimation(animationSet);
		}
		// Set and counted here on the UI thread, which alone changes orders, so a second trigger
		// sees the request in flight.
		isRequesting = true;
		// 通过时间获得需要从哪一条记录开始获取
		final int size = getSizeFromTime(orders, more);
		new Thread(new Runnable() {
			public void run() {
				GetRunningOrders response = null;
				if (more) {
					// 历史数据获取
					start = ((size + 1));
					end = ((start + interval - 1));
					response = Server.getAppointedOrders(mVender,start, end, timePoint, more);
				} else {
					// 如果是刷新获取数据
					freshStart = (size + 1);
					freshEnd = (freshStart + interval - 1);
					response = Server.getAppointedOrders(mVender, freshStart, freshEnd, timePoint, more);
				}
				System.gc();
				// 通知主线程
				Message msg = new Message();
				if (more) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}
				msg.obj = response;
				// 把消息加入到队列
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	// 根据时间判断开始条数 更多的条件是当前预约中时间戳比time早的orders 刷新的条件是当前预约时间戳比time晚的orders
	private int getSizeFromTime(List<Order> orders, boolean more) {
		// Orders exactly at timePoint count as neither older nor newer. Example: timePoint 100 and
		// timePlace values 95, 99, 103 give 2 for more and 1 for refresh; a null list gives 0.
		int result = 0;
		if(orders==null){
			return result;
		}
		for (Order order : orders) {
			boolean done = false;
			if (more) {
				done =  (order.getTimePlace()) < timePoint ? true	: false;
			} else {
				done =  (order.getTimePlace()) > timePoint ? true : false;
			}
			if (done) {
				result++;
			}
		}
		return result;
	}
	// 获取当前的操作员
	public Vender getCurrentOperator() {
		// The cast throws ClassCastException unless the application object is a MyApplication.
		MyApplication app = (MyApplication) getApplication();
		return app.getOperator();
	}
	// 设置更新的操作员
	public void setCurrentOperator(Vender mVender) {
		MyApplication app = (MyApplication) getApplication();
		app.setOperator(mVender);
	}
	//子活动回调，根据状态码删除或更改某个预约状态
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	   
	    super.onActivityResult(requestCode, resultCode, data);  
	    
	    // Matches the returned orderId against orders and copies in the returned status; a status
	    // above 1 removes the order and lowers the vendor's count by one.
	    switch (requestCode) {// 根据请求码区分来自哪个Activity页面  
	    case 0:// 预约详情页  
	        if (resultCode == RESULT_OK) {  
	        	/**
	        	 * 子Activity关闭之前会设置该回调
	        	 */
	        	String orderId = data.getStringExtra("orderId");
	        	String orderStatusId = data.getStringExtra("statusId");
	        	if(orders == null){
	        		return;
	        	}
	        	for(Order order:orders){
	        		if(orderId.equals(order.getId())){
	        			order.setStatusId(orderStatusId);
	        			//状态大于1时，需要从这个列表删除这个预约
	        			try{
		        			// A non-numeric status throws NumberFormatException, which is
		        			// swallowed, so the order stays with its new status id.
		        			if(Integer.valueOf(orderStatusId)>1){
		        				orders.remove(order);
		        				// 预约数递减
		        				mVender.setBespeakCount(mVender.getBespeakCount()-1);
		        				saveAppointedCount();
		        			}        				
	        			}catch(Exception e){
	        			}
	        			// Leaving the loop right after remove avoids a
	        			// ConcurrentModificationException from the for-each iterator.
	        			break;
	        		}
	        	}
	        }  
	        break;  
	    default:  
	        break;  
	    }  
	}
	// 保存当前新预约个数
	private void saveAppointedCount(){
		// Stores orders.size(), or 0 when orders is null, under new_appointed_count in the private
		// config preferences; commit writes synchronously.
		SharedPreferences settings = getSharedPreferences("config", Context.MODE_PRIVATE);
		settings.getInt("new_appointed_count", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("new_appointed_count", orders == null ? 0: orders.size());
		editor.commit();
	}

	// 预约列表的ListView适配器
	private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Context mContext;
		private LayoutInflater layoutInflater;
		private int selected = -1; // 记录当前选的位置
		public MyAdapter(Context context) {
			this.mContext = context;
			this.layoutInflater = LayoutInflater.from(mContext);
		}
		public int getCount() {
			if( adapterOrders == null || adapterOrders.size() == 0){
				return 0;
			}
			return adapterOrders.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			selected = position;
			notifyDataSetChanged();
			System.gc();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A new row inflates the layout and loads its four fixed icons once through
			// BitmapCache; a recycled row reuses the holder kept in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.xml.order_summary_item, null);
				holder.portrait = (ImageView) convertView.findViewById(R.id.id_iv_order_summary_header);
				holder.type = (TextView) convertView.findViewById(R.id.id_tv_order_summary_type);
				holder.time = (TextView) convertView.findViewById(R.id.id_tv_order_summary_time);
				holder.header = (TextView) convertView.findViewById(R.id.id_tv_order_summary_header);
				holder.dist = (TextView) convertView.findViewById(R.id.id_tv_order_summary_distance);
				holder.iconType= (ImageView) convertView.findViewById(R.id.icon_type);
				holder.iconClock= (ImageView) convertView.findViewById(R.id.icon_clock);
				holder.iconHeader= (ImageView) convertView.findViewById(R.id.icon_header);
				holder.iconEnter= (ImageView) convertView.findViewById(R.id.id_iv_enter);
				holder.iconType.setBackgroundDrawable(new BitmapDrawable( BitmapCache.getInstance().getBitmap(R.drawable.order_type, MyApplication.getInstance().getApplicationContext(), 50, 50) ));
				holder.iconClock.setBackgroundDrawable(new BitmapDrawable( BitmapCache.getInstance().getBitmap(R.drawable.clock, MyApplication.getInstance().getApplicationContext(), 100, 100) ));
				holder.iconHeader.setBackgroundDrawable(new BitmapDrawable( BitmapCache.getInstance().getBitmap(R.drawable.header, MyApplication.getInstance().getApplicationContext(), 50, 50) ));
				holder.iconEnter.setBackgroundDrawable(new BitmapDrawable( BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 100, 100) ));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//let hold recycle image;
			BitmapUtils.recycle(holder.portrait);
			final Order order = adapterOrders.get(position);
			if(order != null && order.getVendeePortrait()!=null && order.getVendeePortrait().length()>0){
				final ImageView iv = holder.portrait;
				// The tag holds the URL being shown, so a late callback for an older URL fails the
				// tag check.
				iv.setTag(order.getVendeePortrait());
				NetPicLoader imageLoader = new NetPicLoader();  
				// loadBitmap returns at once. The callback sets the portrait again when the image
				// arrives, unless the row has been reused for another portrait meanwhile.
				Bitmap bitmap = imageLoader.loadBitmap(order.getVendeePortrait(), new NetPicLoader.ImageCallback() {  
			    		@Override  
			    		public void imageLoaded(Bitmap imageBitmap, String imageUrl) {  
			    			if(imageBitmap!=null && imageUrl.equals(iv.getTag())){
			    				iv.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
			    			}
			        	}  
			         });   
				// Whatever loadBitmap returned is set at once; the callback may replace it later.
				holder.portrait.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}else{
				// Clearing the tag makes any pending callback for this row's old URL fail its tag
				// check.
				holder.portrait.setTag(null);
				holder.portrait.setBackgroundDrawable(new BitmapDrawable( BitmapCache.getInstance().getBitmap(R.drawable.default_person, MyApplication.getInstance().getApplicationContext(), 200, 200) ));
			}
			holder.type.setText(order.getTypeTotalDes()+"-"+order.getTypeDetailDes());
			// The value is taken as epoch milliseconds; the space between date and time becomes a
			// newline, so the row shows yyyy-MM-dd above HH:mm:ss.
			Date time = new Date(Long.valueOf(order.getTime()));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			holder.time.setText(format.format(time).replace(" ", "\n"));
			holder.header.setText(order.getVendeeName());
			long dist = order.getDistance();
			// A zero or negative distance shows 位置无效; exactly 1000 still shows 1000米 because the
			// test is strictly greater than 1.
			if(dist > 0){
				// Divided as a decimal, so kilometres start above 1000 m: 2560 shows "2.6公里".
				String di = (dist/1000.0>1)?MathUtil.round(dist/1000.0, 1)+"公里":dist+"米";
				holder.dist.setText(di);
			}else{
				holder.dist.setText("位置无效");
			}
			return convertView;
		}
		// 用于提高列表效率，缓存条目中的控件
		private class ViewHolder {
			ImageView portrait;
			TextView dist;
			TextView type;
			TextView time;
			TextView header;
			ImageView iconType,iconHeader,iconClock, iconEnter;
		}
	}
    /**
     * Adds nothing to the default pause; a request already running still posts its reply to
     * mHandler.
     */
    public void onPause() {
    	super.onPause();
    }
}
