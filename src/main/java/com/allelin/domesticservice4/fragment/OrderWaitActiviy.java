/*
 * Shows the signed-in operator's orders whose status id is "2" in a paged list, fetched from the
 * server on worker threads and handed back through a Handler. request counts the held orders
 * placed before or after timePoint to choose the next page range, calls Server.getRunningOrders on
 * a new thread, and posts the response as ORDERDOING (older orders) or ORDERWAITDONE (newer ones).
 * The handler appends the rows to the static orders list, rebuilds adapterOrders through filter
 * and sortOrders, and switches among the not-logged-in, data and empty layouts. Reaching the end
 * while idle loads the next page, and the refresh image loads newer orders.
 */
package com.allelin.domesticservice4.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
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

import com.allelin.domesticservice4.DisplayOrderDetailActivity;
import com.allelin.domesticservice4.FindOrderActivity;
import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetRunningOrders;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.UploadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OrderWaitActiviy extends Activity {
	/**
	 * Request code for the detail screen; onActivityResult matches it before applying the returned
	 * status.
	 */
	public static final int DETAIL = 0;
	/**
	 * Static, so the list is shared by every instance of this screen and outlives the activity
	 * until onDestroy empties it; the handler only ever appends to it.
	 */
	public static List<Order> orders = new ArrayList<Order>();// 总订单
	/**
	 * Replaced by filter on each change with the status "2" subset in the current sort order;
	 * MyAdapter reads it directly for counts, rows and clicks.
	 */
	public static List<Order> adapterOrders = new ArrayList<Order>();// 用来适配listView的订单
	private MyAdapter mAdapter;
	private ListView listView;
	private ImageView fresh;
	private Button findNewBtn;
	private LinearLayout notLogin, hasData, noData;// 登录，有数据，无数据
	private Vender mVender;
	private LinearLayout moreLoadingLayout;// 底部的控件
	private ProgressBar progress, moreProgress;
	/**
	 * Saved when scrolling stops and reapplied by the handler after each load.
	 */
	private int scrollX = 0, scrollY = 0;// 标记位置
	/**
	 * Fixed when the activity is created; it splits orders into older ones, loaded by paging, and
	 * newer ones, loaded by refresh, by comparing each order's getTimePlace.
	 */
	private long timePoint = System.currentTimeMillis();// 标志时间点

	/**
	 * request overwrites both before every refresh call.
	 */
	private int freshStart = 1, freshEnd = 10;
	/**
	 * Inclusive, 1-based page range for older orders: with 10 older orders held, request sets
	 * start to 11 and end to 20.
	 */
	private int start = 1, end = 10;
	private int interval = 10;
	private String type = null;
	private String status = "2";
	/**
	 * Holds the view id of the chosen sort button; onResume sets it to id_btn_earliest while still
	 * -1, and sortOrders keeps the current order for any id it does not match.
	 */
	private int currentSortId = -1;// 记录当前排序的方式
	/**
	 * Set on the main thread in request and cleared in the handler, so the scroll listener, the
	 * refresh click and onResume skip new requests while one is pending.
	 */
	private boolean isRequesting = false;// 是否正在请求
	/**
	 * Set once a page comes back empty and the "no more" footer is added; it blocks paging until
	 * onResume removes that footer and clears it.
	 */
	private boolean noMore = false;// 没有更多了
	/**
	 * Recomputed on every scroll: true only while the last row is visible and no request is
	 * pending.
	 */
	private boolean needMore = true;// 是否需要更多
	/**
	 * True until the first response is handled; while true, request shows the full-screen progress
	 * bar, the handler hides it, and onResume starts the first load.
	 */
	private boolean first = true;// 是否第一次加载

	/**
	 * Message codes picked by request from its more flag: ORDERDOING for a page of older orders,
	 * ORDERWAITDONE for a refresh.
	 */
	public static final int ORDERDOING = 2, ORDERWAITDONE = 3;

	/**
	 * Runs on the main thread, so every view change and list append caused by a worker thread's
	 * response happens here, in order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ORDERDOING:// 加载更多
				if (first) {// 更新进度条等图标
					progress.setVisibility(View.GONE);
				}
				isRequesting = false;
				BitmapUtils.hideLayout(notLogin);
				// The footer may be null or not attached, as on the first load, so any exception
				// from the removal is discarded.
				try {
					listView.removeFooterView(moreLoadingLayout);// 先移除底部，然后根据情况添加加载更多界面，然后仍然需要添加“没有更多了”
				} catch (Exception e) {
				}

				GetRunningOrders moreResponse = (GetRunningOrders) msg.obj;
				if (moreResponse.isSuccess()) {// 成功则更新数据
					List<Order> list = moreResponse.getOrders();
					if (list != null && list.size() != 0) {// 数据不为空
						first = false;
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
						if (orders == null) {
							orders = new ArrayList<Order>();
						}
						// orders is appended to and never replaced, so paging and refresh results
						// accumulate; filter then decides which rows show and in what order.
						orders.addAll(list);
						adapterOrders = new ArrayList<Order>();
						for (Order order : orders) {
							adapterOrders.add(order);
						}
						// filter keeps status "2", sorts by currentSortId and notifies the
						// adapter; scrollTo then restores the position saved when scrolling last
						// stopped.
						filter();
						listView.scrollTo(scrollX, scrollY);
					} else {// 数据为空
						// Which layout shows depends on everything held, not on this page, so an
						// empty page after earlier data still shows the list.
						if (orders == null || orders.size() == 0) {// 没数据
							hasData.setVisibility(View.INVISIBLE);
							fresh.setVisibility(View.INVISIBLE);
							BitmapUtils.showLayout(noData, R.drawable.no_data);
						} else {// 有数据
							hasData.setVisibility(View.VISIBLE);
							fresh.setVisibility(View.VISIBLE);
							BitmapUtils.hideLayout(noData);
						}
						// 底部显示“没有更多了”
						if (!noMore) {
							noMore();
						}
						first = false;// 表示不是第一次了
						noMore = true;
					}
				} else {// 请求失败
					// On failure the server's reason is toasted and the layouts follow what is
					// held; noMore stays as it was, so reaching the end again retries the page.
					Toast.makeText(
							MyApplication.getInstance()
									.getApplicationContext(),
							moreResponse.getReason(), Toast.LENGTH_SHORT).show();
					if (orders == null || orders.size() == 0) {// 没数据
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.INVISIBLE);
						fresh.setVisibility(View.INVISIBLE);
					} else {// 有数据
						BitmapUtils.hideLayout(noData);
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
					}
					first = false;
				}
				break;
			case ORDERWAITDONE:// 刷新
				// The spin that request started on the refresh image stops whatever the outcome.
				fresh.clearAnimation();
				if (first) {
					progress.setVisibility(View.GONE);
				}
				isRequesting = false;
				BitmapUtils.hideLayout(notLogin);
				// 注意有可能有“没有更多了”，
				GetRunningOrders freshResponse = (GetRunningOrders) msg.obj;
				if (freshResponse.isSuccess()) {// 成功则更新数据
					List<Order> list = freshResponse.getOrders();
					if (list != null && list.size() != 0) {// 数据不为空
						// The count is the rows in this response before filtering, so it can
						// exceed the rows that appear in the list.
						Toast.makeText(
								MyApplication.getInstance()
										.getApplicationContext(),
								"获取到" + list.size() + "条订单",
								Toast.LENGTH_SHORT).show();
						first = false;
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
						if (orders == null) {
							orders = new ArrayList<Order>();
						}
						// Newer orders go after the older ones in orders; the sort in filter, not
						// arrival order, decides where they show.
						orders.addAll(list);
						adapterOrders = new ArrayList<Order>();
						for (Order order : orders) {
							adapterOrders.add(order);
						}
						filter();
						listView.scrollTo(scrollX, scrollY);

					} else {// 数据为空
						if (orders == null || orders.size() == 0) {// 没数据
							hasData.setVisibility(View.INVISIBLE);
							fresh.setVisibility(View.INVISIBLE);
							BitmapUtils.showLayout(noData, R.drawable.no_data);
							// Nothing newer ends the list only when nothing is held at all; else
							// older pages may remain.
							if (!noMore) {
								noMore();
							}
							noMore = true;
						} else {
							hasData.setVisibility(View.VISIBLE);
							fresh.setVisibility(View.VISIBLE);
							BitmapUtils.hideLayout(noData);
						}
						// Toast显示“没有新订单”
						first = false;// 表示不是第一次了
						// Shown in both empty cases, whether or not older orders are held.
						Toast.makeText(
								MyApplication.getInstance()
										.getApplicationContext(), "没有新订单",
								Toast.LENGTH_SHORT).show();
					}
				} else {// 请求失败
					// Same handling as a failed page: toast the reason, then choose the layout
					// from what is held.
					Toast.makeText(
							MyApplication.getInstance()
									.getApplicationContext(),
							freshResponse.getReason(), Toast.LENGTH_SHORT).show();
					if (orders == null || orders.size() == 0) {// 没数据
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.INVISIBLE);
						fresh.setVisibility(View.INVISIBLE);
					} else {// 有数据
						BitmapUtils.hideLayout(noData);
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
					}
					first = false;
				}
				break;
			// Shows a String payload as a toast, the shape sendMsg can post.
			case 1:
				String msgStr = (String) msg.obj;
				Toast.makeText(
						MyApplication.getInstance().getApplicationContext(),
						msgStr, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_wait_activiy);

		notLogin = (LinearLayout) findViewById(R.id.id_ll_notlogin);
		hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
		noData = (LinearLayout) findViewById(R.id.id_ll_noData);
		progress = (ProgressBar) findViewById(R.id.progress);
		fresh = (ImageView) findViewById(R.id.id_img_fresh);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("待服务任务");
		findNewBtn = (Button) findViewById(R.id.id_btn_find_new_order);
		listView = (ListView) findViewById(R.id.list);

		progress.setIndeterminate(false);
		findNewBtn.setVisibility(View.GONE);
		hasData.setVisibility(View.INVISIBLE);
		fresh.setVisibility(View.INVISIBLE);
		BitmapUtils.hideLayout(notLogin);
		BitmapUtils.hideLayout(noData);

		// 适配器
		if (orders != null) {
			// Starts as a plain copy of any orders kept in the static list; onResume's filter then
			// narrows and sorts it.
			adapterOrders = new ArrayList<Order>();
			for (Order order : orders) {
				adapterOrders.add(order);
			}
		}
		mAdapter = new MyAdapter(MyApplication.getInstance()
				.getApplicationContext());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips positions past adapterOrders, such as the footer row, which ListView
				// counts after the data rows.
				if (position >= 0 && position < adapterOrders.size()) {
					Intent intent = new Intent(MyApplication.getInstance()
							.getApplicationContext(),
							DisplayOrderDetailActivity.class);
					// Only the order id is sent; onActivityResult reads the orderId and statusId
					// extras that come back.
					intent.putExtra("order", adapterOrders.get(position).getId());
					startActivityForResult(intent, DETAIL);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 当不滚动时
					scrollX = listView.getScrollX();
					scrollY = listView.getScrollY();
					if (needMore && !isRequesting && !noMore) {// 需要更多
						lodinMore();// 加载更多
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5, 6 visible and 11 in total (10 rows plus a footer)
				// gives 11 >= 11, so needMore turns true once the last item, row or footer, is on
				// screen.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount
						&& !isRequesting) {
					needMore = true;
				} else {
					needMore = false;
				}
			}
		});
		mVender = MyApplication.getInstance().getOperator();
		if (mVender != null) {  
			// Runs only with an operator signed in.
			UploadUtils.DataUpLoad(this, mVender); // 数据上传
		}
	}

	/**
	 * Packs obj and what into a new Message and posts it to h.
	 */
	private void sendMsg(Handler h, Object obj, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		h.sendMessage(msg);
	}

	/**
	 * 动态加载更多
	 */
	private void lodinMore() {
		// Builds a footer with a spinner and loading text, starts a paging request, then attaches
		// the footer and moves the selection; the handler removes this footer when the response
		// arrives.
		ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout containerLl = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		containerLl.setOrientation(LinearLayout.HORIZONTAL);

		moreProgress = new ProgressBar(MyApplication.getInstance()
				.getApplicationContext());
		moreProgress.setPadding(0, 0, 15, 0);
		containerLl.addView(moreProgress, wrapParams);

		TextView tv = new TextView(MyApplication.getInstance()
				.getApplicationContext());
		tv.setText("正在加载...");
		tv.setTextSize(22);

		
		// The response is posted to the main thread, so the handler cannot run before this method
		// finishes attaching the footer.
		request(ORDERDOING, true);
		
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		containerLl.addView(tv, wrapParams);

		containerLl.setGravity(Gravity.CENTER);
		moreLoadingLayout = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		moreLoadingLayout.addView(containerLl, wrapParams);
		moreLoadingLayout.setGravity(Gravity.CENTER);

		// moreLoadingLayout now names this footer, so the handler's removeFooterView removes this
		// one.
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}

	@Override
	protected void onDestroy() {
		// Empties the static lists in place so a later instance starts with no orders.
		super.onDestroy();
		orders.removeAll(orders);
		adapterOrders.removeAll(adapterOrders);
	}

	/**
	 * 没有更多了
	 */
	private void noMore() {
		// Builds a "no more" footer like lodinMore's but without a spinner, and points
		// moreLoadingLayout at it so onResume can remove it later.
		ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout containerLl = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		containerLl.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(MyApplication.getInstance()
				.getApplicationContext());
		tv.setText("没有啦");
		tv.setTextSize(22);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(0, 15, 0, 10);
		containerLl.addView(tv, wrapParams);
		containerLl.setGravity(Gravity.CENTER);
		moreLoadingLayout = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		moreLoadingLayout.addView(containerLl, wrapParams);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(android.R.color.transparent);
		containerLl.setBackgroundResource(android.R.color.black);
		moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}

	private void filter() {
		// Rebuilds the list from scratch, so orders whose status changed, for example through the
		// detail result, drop out; getStatusId is called on every order and must not return null.
		adapterOrders = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.getStatusId().equals("2")) {
				adapterOrders.add(order);
			}
		}
		sortOrders(currentSortId);
	}

	/**
	 * 排序
	 * 
	 * @param id 排序方式对应的控件id
	 */
	private void sortOrders(int id) {
		Comparator<Order> comparator = null;
		switch (id) {
		case R.id.id_btn_earliest:
			// Sorts by order number as strings, descending, so "A2" comes before "A1", and as
			// strings "9" comes before "10".
			comparator = new Comparator<Order>() {
				@Override
				public int compare(Order lhs, Order rhs) {
					return (rhs.getOrderNum().compareTo(lhs.getOrderNum()));
				}
			};
			break;
		case R.id.id_btn_closet:
			// Sorts by distance ascending, so orders with distance 0 or less, shown as an invalid
			// location, come first.
			comparator = new Comparator<Order>() {
				@Override
				public int compare(Order lhs, Order rhs) {
					return (Long.valueOf(lhs.getDistance()).compareTo(rhs.getDistance()));
				}
			};
			break;
		default:
			break;
		}

		// Any other id, -1 included, keeps the filtered order, which follows the order rows were
		// appended to orders.
		if (comparator != null) {
			Collections.sort(adapterOrders, comparator);
		}
		// Needed on every path because adapterOrders was just replaced and MyAdapter reads it
		// live.
		mAdapter.notifyDataSetChanged();
		System.gc();
	}

	@Override
	public void onResume() {
		// Checks the operator on every resume: signed out shows the not-logged-in layout, signed
		// in either starts the first paging request or shows the list.
		super.onResume();
		mAdapter.notifyDataSetChanged();
		mVender = MyApplication.getInstance().getOperator();
		if (null == mVender) {
			BitmapUtils.hideLayout(noData);
			hasData.setVisibility(View.INVISIBLE);
			fresh.setVisibility(View.INVISIBLE);
			BitmapUtils.showLayout(notLogin, R.drawable.not_login);
		} else {
			if (first) {
				start = 1;
				end = 10;
				if (!isRequesting) {
					request(ORDERDOING, true);
				}
			} else {
				hasData.setVisibility(View.VISIBLE);
				fresh.setVisibility(View.VISIBLE);
				BitmapUtils.hideLayout(noData);
				BitmapUtils.hideLayout(notLogin);
			}
			
		}
		// Any "no more" footer is removed and noMore cleared on every resume, so paging is retried
		// each time the screen comes back.
		if (noMore) {
			try {
				listView.removeFooterView(moreLoadingLayout);// 移除
			} catch (Exception e) {
			}
		}
		noMore = false;
		if (currentSortId == -1) {
			currentSortId = R.id.id_btn_earliest;
		}
		filter();// 主要是用来去掉被取消和结单的订单
	}

	@Override
	public void onPause() {
		BitmapCache.getInstance().clearCache();
		super.onPause();
	}
	
	public void doClick(View view) {
		// Handles clicks bound by view id; with no operator signed in, every button, back
		// included, does nothing.
		mVender = MyApplication.getInstance().getOperator();
		if (mVender != null) {
			switch (view.getId()) {
			case R.id.id_iv_back:
				finish();
				break;
			case R.id.id_img_fresh:
				// The refresh image fetches the orders placed since timePoint (more = false), once
				// no request is in flight.
				if (!isRequesting) {
					request(ORDERDOING, false);
				}
				// Filters the current list at once; rows from the refresh are filtered again when
				// the handler receives them.
				filter();
				break;
			case R.id.id_btn_find_new_order:
				startActivity(new Intent(MyApplication.getInstance()
						.getApplicationContext(), FindOrderActivity.class));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取其后面的订单
	 * 
	 * @param state
	 * @param more
	 */
	private void request(final int state, final boolean more) {
		// Only the first load shows the full-screen progress bar; a refresh (more false) spins the
		// refresh image instead, which the handler stops.
		if (first) {
			progress.setVisibility(View.VISIBLE);
		}

		if (!more) {
			AnimationSet set = new AnimationSet(true);
			RotateAnimation rotate = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(Animation.RESTART);
			set.addAnimation(rotate);
			fresh.startAnimation(set);
		}

		// Set and counted here on the main thread, which alone changes orders, so a second trigger
		// sees the request in flight.
		isRequesting = true;
		// Example: with timePoint T and orders placed at T-5, T-1 and T+3, paging counts 2 and
		// asks for 3 to 12, while a refresh counts 1 and asks for 2 to 11.
		final int size = getSizeFromTime(orders, more);
		// Only the server call runs off the main thread; the response goes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetRunningOrders getRunningOrders = null;

				if (more) {
					start = size + 1;
					end = interval + start - 1;
					getRunningOrders = Server.getRunningOrders(state, mVender,
							start, end, timePoint, more); 
				} else {
					// A refresh asks for the page after the newer orders already loaded, as paging
					// does for the older ones, so a second refresh adds no order twice.
					freshStart = size + 1;
					freshEnd = interval + freshStart - 1;
					getRunningOrders = Server.getRunningOrders(state, mVender,
							freshStart, freshEnd, timePoint, more);
				}
				
				System.gc();
				Message msg = new Message();
				// The more flag, not state, decides which handler case receives the response.
				if (more) {
					msg.what = ORDERDOING;
				} else {
					msg.what = ORDERWAITDONE;
				}
				msg.obj = getRunningOrders;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 统计时间点之前(more为true)或之后的订单数量
	 * 
	 * @param orders
	 * @param more
	 * @return
	 */
	private int getSizeFromTime(List<Order> orders, boolean more) {
		// A null list counts 0, and an order placed exactly at timePoint is counted by neither
		// branch.
		int count = 0;
		if (null != orders) {
			for (Order order : orders) {
				boolean counted = false;
				if (more) {
					if (order.getTimePlace() < timePoint) {
						counted = true;
					}
				} else {
					if (order.getTimePlace() > timePoint) {
						counted = true;
					}
				}
				if (counted) {
					count++;
				}
			}
		}
		return count;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies the status returned by the detail screen to the first order with the same id,
		// then reruns onResume so filter drops orders no longer in status "2".
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DETAIL:
			if (resultCode == RESULT_OK) {
				String orderId = data.getStringExtra("orderId");
				String statusId = data.getStringExtra("statusId");
				if (orders != null) {
					for (Order order : orders) {
						// orderId must be present in a RESULT_OK result, since equals is called on
						// it.
						if (orderId.equals(order.getId())) {
							order.setStatusId(statusId);
							break;
						}
					}
				}
				onResume();
			}
			break;
		}

	}
	
	
	/**
	 * Reads adapterOrders at call time, so each time filter replaces that list the adapter must be
	 * notified, which sortOrders does.
	 */
	private class MyAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows.
			return (adapterOrders == null || adapterOrders.size() == 0) ? 0
					: adapterOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows carry no stable id.
			return position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			notifyDataSetChanged();
		}

		/**
		 * Caches a row's child views in its tag so recycled rows skip the lookups.
		 */
		private class ViewHolder {
			TextView type;
			TextView header;
			TextView dist;
			TextView id_tv_order_id;
			TextView username;
			ImageView iconType;
			ImageView iconHeader;
			ImageView iconEnter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and get their fixed icons from BitmapCache; recycled rows
			// reuse the tagged holder and only have their text rebound.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.order_summary_item, null);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.id_tv_order_summary_type);
				viewHolder.header = (TextView) convertView
						.findViewById(R.id.id_tv_order_summary_header);
				viewHolder.dist = (TextView) convertView
						.findViewById(R.id.id_tv_order_summary_distance);
				viewHolder.iconType = (ImageView) convertView.findViewById(R.id.icon_type);
				viewHolder.iconHeader = (ImageView) convertView
						.findViewById(R.id.icon_header);
				viewHolder.iconEnter = (ImageView) convertView.findViewById(R.id.id_iv_enter);
				viewHolder.id_tv_order_id = (TextView) convertView.findViewById(R.id.id_tv_order_id);

				// Icons are requested at fixed sizes, 50 by 50 for type and header and 100 by 100
				// for the enter arrow.
				viewHolder.iconType.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance().getBitmap(
								R.drawable.order_type, MyApplication
										.getInstance().getApplicationContext(),
								50, 50)));
				viewHolder.iconHeader
						.setBackgroundDrawable(new BitmapDrawable(BitmapCache
								.getInstance().getBitmap(R.drawable.header,
										MyApplication.getInstance()
												.getApplicationContext(), 50,
										50)));
				viewHolder.iconEnter.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter,
						MyApplication.getInstance().getApplicationContext(), 100, 100)));
				viewHolder.username = (TextView) convertView.findViewById(R.id.tv_user_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reads the same list getCount sized, so the position is within range.
			Order order = adapterOrders.get(position);
			viewHolder.type.setText(order.getTypeTotalDes() + "-" + order.getTypeDetailDes());
			viewHolder.header.setText("状态："+order.getStatusDes());
			long dist = order.getDistance();
			// Distance is in metres, divided as a decimal: 2560 shows "2.6公里", 1500 "1.5公里",
			// and 1000 or less stays in metres.
			if(dist > 0){
				viewHolder.dist.setText(dist/1000.0 > 1 ? MathUtil.round(
						dist/1000.0, 1)+"公里" : dist + "米");
			}else{
				viewHolder.dist.setText(  "位置无效");
			}
			
			viewHolder.id_tv_order_id.setText(order.getOrderNum());
			viewHolder.username.setText(order.getVendeeName());
			return convertView;
		}
	}
}
