/*
 * Shows the logged-in operator's running orders as a scrollable list that holds only orders whose
 * status id is "3". The list is sorted by order number or by distance. Loading runs on a worker
 * thread that calls Server.getRunningOrders, and the result goes back to the main thread through
 * mHandler. Paging asks for older orders around timePoint, and a refresh asks for newer ones. Both
 * merge into the static orders list, after which filter rebuilds adapterOrders for MyAdapter. The
 * flags first, isRequesting and noMore gate when requests start and which placeholder layout (not
 * logged in, no data, list) is visible.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.List;

public class OrderActivity extends Activity {

	private MyAdapter mAdapter;
	/**
	 * Every order loaded so far, unfiltered. It is static, so it outlives a single activity
	 * instance until onDestroy empties it, and onCreate seeds the display from it.
	 */
	public static List<Order> orders = new ArrayList<Order>();
	private ListView listView;
	/**
	 * Scroll offset saved when scrolling stops, reapplied by scrollTo after each load so the view
	 * stays where the user left it.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * The filtered, sorted rows the adapter reads. filter replaces it with a new list rather than
	 * editing it, and the adapter reads this field on every call.
	 */
	public static List<Order> adapterOrders = new ArrayList<Order>();
	/**
	 * Split point for both kinds of request: paging counts orders placed before it, refresh counts
	 * those placed after. It is set once when the activity is built and not changed in the shown
	 * code.
	 */
	private long timePoint = System.currentTimeMillis();
	/**
	 * Row range of the last refresh request, rewritten on the worker thread from the count of
	 * newer orders.
	 */
	private int freshStart = 1;
	private int freshEnd = 10;
	/**
	 * Row range of the last paging request, rewritten on the worker thread from the count of older
	 * orders.
	 */
	private int start = 1;
	private int end = 10;
	/**
	 * Page size. Each request asks for this many rows, from start to start + interval - 1.
	 */
	private int interval = 10;
	/**
	 * Request code for the detail screen, matched again in onActivityResult.
	 */
	public static final int DETAIL = 0;
	public static final int ORDERDOING = 3;
	private Vender mVender;
	private ProgressBar moreProgress;
	private String type = null;
	private String status = null;
	private ProgressBar progress;
	private LinearLayout notLogin;
	private LinearLayout hasData;
	private LinearLayout noData;
	private Button findNewBtn;
	private View mView;
	private ImageView fresh;
	/**
	 * Id of the sort button in effect. It stays -1 until the first onResume picks
	 * R.id.id_btn_earliest.
	 */
	private int currentSortId = -1;
	/**
	 * True from request until its handler case runs, so scrolling and refresh clicks do not start
	 * a second request.
	 */
	private boolean isRequesting = false;
	/**
	 * Set once a paging or empty result has added the end footer. Further paging stops until
	 * onResume clears it.
	 */
	private boolean noMore = false;
	/**
	 * Recomputed on every scroll: true only while the last row, footer included, is visible.
	 */
	private boolean needMore = true;
	/**
	 * True until the first response of any kind arrives. While set, the big progress bar is shown
	 * and onResume starts an initial load.
	 */
	private boolean first = true;
	/**
	 * Whichever footer was created last, the loading one or the end one. Removal in onResume and
	 * in handler case 2 targets only this view.
	 */
	private LinearLayout moreLoadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		notLogin = (LinearLayout) findViewById(R.id.id_ll_notlogin);
		hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
		noData = (LinearLayout) findViewById(R.id.id_ll_noData);
		progress = (ProgressBar) findViewById(R.id.progress);
		fresh = (ImageView) findViewById(R.id.id_img_fresh);
		findNewBtn = (Button) findViewById(R.id.id_btn_find_new_order);
		listView = (ListView) findViewById(R.id.list);
		progress.setIndeterminate(false);
		findNewBtn.setVisibility(View.GONE);
		hasData.setVisibility(View.INVISIBLE);
		BitmapUtils.hideLayout(notLogin);
		BitmapUtils.hideLayout(noData);
		// Copies the orders kept from an earlier instance so the list can show them before any
		// response arrives.
		if (orders != null) {
			adapterOrders = new ArrayList<Order>();
			for (Order order : orders)
				adapterOrders.add(order);
		}
		mAdapter = new MyAdapter(MyApplication.getInstance()
				.getApplicationContext());
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A footer row's position equals adapterOrders.size(), so taps on the loading or
				// end footer stop here.
				if (position < 0 || position >= adapterOrders.size())
					return;
				Intent intent = new Intent(MyApplication.getInstance()
						.getApplicationContext(),
						DisplayOrderDetailActivity.class);
				intent.putExtra("order", adapterOrders.get(position).getId());
				startActivityForResult(intent, DETAIL);

			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading more starts only when the scroll settles with the last row in view, no
				// request pending and the end not yet reached.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					scrollX = listView.getScrollX();
					scrollY = listView.getScrollY();
					if (needMore && !isRequesting && !noMore)
						lodingMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5, 6 visible, 11 total gives 11 >= 11, so the bottom is
				// in view. The footer counts in totalItemCount.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount)
						&& !isRequesting) {
					needMore = true;
				} else {
					needMore = false;
				}
			}
		});
		// Runs only when an operator is logged in, passing the activity and that operator.
		mVender = MyApplication.getInstance().getOperator();
		if (mVender != null)
			UploadUtils.DataUpLoad(this, mVender);
	}

	/**
	 * Starts a paging request and appends a footer with a spinner and a loading message. It then
	 * jumps to the bottom so the footer is in view. Handler case 2 removes this footer.
	 */
	private void lodingMore() {
		ViewGroup.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		moreProgress = new ProgressBar(MyApplication.getInstance()
				.getApplicationContext());
		moreProgress.setPadding(0, 0, 15, 0);
		ll.addView(moreProgress, params);
		TextView text = new TextView(MyApplication.getInstance()
				.getApplicationContext());
		text.setText("正在加载...");
		text.setTextSize(22);
		request(ORDERDOING, true);
		text.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(text, params);
		ll.setGravity(Gravity.CENTER);
		moreLoadingLayout = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		moreLoadingLayout.addView(ll, params);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}

	/**
	 * Appends a footer with an end message and jumps to the bottom. Both handler cases call it
	 * only while noMore is false, so the footer is not added twice.
	 */
	private void noMore() {
		ViewGroup.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView text = new TextView(MyApplication.getInstance()
				.getApplicationContext());
		text.setText("没有啦");
		text.setTextSize(22);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setPadding(0, 15, 0, 10);
		ll.addView(text, params);
		ll.setGravity(Gravity.CENTER);
		moreLoadingLayout = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		moreLoadingLayout.addView(ll, params);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		text.setBackgroundResource(android.R.color.black);
		ll.setBackgroundResource(android.R.color.white);
		moreLoadingLayout.setBackgroundResource(android.R.color.white);
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}

	/**
	 * Sorts adapterOrders in place with the comparator picked by the button id, then redraws. An
	 * unmatched id, such as the initial -1, leaves the order unchanged but still redraws.
	 */
	private void sortOrders(final int id) {
		Comparator<Order> cmptr = null;
		switch (id) {
		case R.id.id_btn_earliest: {
			cmptr = new Comparator<Order>() {
				@Override
				public int compare(Order lhs, Order rhs) {
					// Arguments are reversed, so order numbers sort descending by string
					// comparison: "20" comes before "100" because '2' > '1'.
					return rhs.getOrderNum().compareTo(
							lhs.getOrderNum());
				}
			};
			break;
		}
		case R.id.id_btn_closet: {
			cmptr = new Comparator<Order>() {
				@Override
				public int compare(Order lhs, Order rhs) {
					// Ascending distance, so the nearest order comes first. Zero or negative
					// distances, shown as invalid, sort ahead of real ones.
					return Long.valueOf(lhs.getDistance()).compareTo(
							Long.valueOf(rhs.getDistance()));
				}
			};
			break;
		}

		}
		if (cmptr != null)
			Collections.sort(adapterOrders, cmptr);
		mAdapter.notifyDataSetChanged();
		System.gc();

	}

	/**
	 * Draws each row of adapterOrders. The position is also the item id.
	 */
	private class MyAdapter extends BaseAdapter implements OnItemClickListener {
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context) {

			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// A null or empty list both give zero rows.
			if (adapterOrders == null || adapterOrders.size() == 0)
				return 0;
			return adapterOrders.size();
		}

		@Override
		public Object getItem(int position) {

			return adapterOrders.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated and their child views looked up only when no recycled view is
			// offered. The holder stored as the tag is reused afterwards.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.order_summary_item, null);
				holder.type = (TextView) convertView
						.findViewById(R.id.id_tv_order_summary_type);
				holder.header = (TextView) convertView
						.findViewById(R.id.id_tv_order_summary_header);
				holder.dist = (TextView) convertView
						.findViewById(R.id.id_tv_order_summary_distance);
				holder.iconType = (ImageView) convertView
						.findViewById(R.id.icon_type);
				holder.iconHeader = (ImageView) convertView
						.findViewById(R.id.icon_header);
				holder.iconEnter = (ImageView) convertView
						.findViewById(R.id.id_iv_enter);
				holder.id_tv_order_id = (TextView) convertView
						.findViewById(R.id.id_tv_order_id);
				holder.username = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				// The three icons are the same for every row, so they are set once per inflated
				// view and not in the rebind below.
				holder.iconType
						.setBackgroundDrawable(new BitmapDrawable(
								BitmapCache.getInstance().getBitmap(
										R.drawable.order_type,
										MyApplication.getInstance()
												.getApplicationContext(), 50,
										50)));
				holder.iconHeader
						.setBackgroundDrawable(new BitmapDrawable(
								BitmapCache.getInstance().getBitmap(
										R.drawable.header,
										MyApplication.getInstance()
												.getApplicationContext(), 50,
										50)));
				holder.iconEnter
						.setBackgroundDrawable(new BitmapDrawable(
								BitmapCache.getInstance().getBitmap(
										R.drawable.enter,
										MyApplication.getInstance()
												.getApplicationContext(), 100,
										100)));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebinds text every time, since a recycled view still shows the previous order.
			Order order = adapterOrders.get(position);

			holder.type.setText(order.getTypeTotalDes() + "-"
					+ order.getTypeDetailDes());

			holder.header.setText("状态：" + order.getStatusDes());

			long d = order.getDistance();
			// Divided as a decimal, so above 1000 m one decimal place of kilometres shows: 1000
			// shows "1000米", 2999 shows "3.0公里". Zero or negative distance shows "位置无效".
			if (d > 0)
				holder.dist.setText(d / 1000.0 > 1 ? MathUtil.round(d / 1000.0, 1)
						+ "公里" : d + "米");
			else

				holder.dist.setText("位置无效");

			holder.id_tv_order_id.setText(order.getOrderNum());
			holder.username.setText(order.getVendeeName());
			return convertView;
		}

		private class ViewHolder {
			TextView type, header, dist;
			TextView id_tv_order_id;
			TextView username;
			ImageView iconType, iconHeader, iconEnter;
		}

	}

	/**
	 * Runs on each return to the screen. It shows the not-logged-in layout, or starts the first
	 * load, or just reveals the list. It then clears any footer from the previous session, lets
	 * paging run again and rebuilds the filtered list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		mVender = MyApplication.getInstance().getOperator();
		if (mVender == null) {
			BitmapUtils.hideLayout(noData);
			hasData.setVisibility(View.INVISIBLE);
			BitmapUtils.showLayout(notLogin, R.drawable.not_login);
		} else {
			// The first load uses the paging path (more true), so its result arrives as handler
			// case 2.
			if (first) {
				start = 1;
				end = 10;
				if (!isRequesting)
					request(ORDERDOING, true);
			} else {
				hasData.setVisibility(View.VISIBLE);
				fresh.setVisibility(View.VISIBLE);
				BitmapUtils.hideLayout(noData);
				BitmapUtils.hideLayout(notLogin);
			}
		}
		// Exceptions from removal are swallowed so a missing footer does not abort onResume.
		if (noMore)
			try {
				listView.removeFooterView(moreLoadingLayout);
			} catch (Exception ex) {
			}
		noMore = false;
		if (currentSortId == -1)
			currentSortId = R.id.id_btn_earliest;
		filter();
	}

	/**
	 * Click handler for the screen's buttons. Every button, back included, is ignored while no
	 * operator is logged in.
	 */
	public void doClick(View v) {
		mVender = MyApplication.getInstance().getOperator();
		if (mVender == null)
			return;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		case R.id.id_img_fresh:
			// Fetches the orders placed since timePoint, once no request is in flight.
			if (!isRequesting)
				request(ORDERDOING, false);
			// Runs before the response arrives, so it only re-applies the filter and sort to
			// orders already held.
			filter();
			break;
		case R.id.id_btn_find_new_order: {
			intent = new Intent(MyApplication.getInstance()
					.getApplicationContext(), FindOrderActivity.class);
			startActivity(intent);
			break;
		}
		default:

			break;
		}

	}

	/**
	 * Rebuilds adapterOrders from the full orders list, keeping status id "3" only, then sorts it
	 * with the current button. Orders whose status changed elsewhere drop out here.
	 */
	private void filter() {
		adapterOrders = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.getStatusId().equals("3"))
				adapterOrders.add(order);
		}
		sortOrders(currentSortId);
	}

	// 1: toast text, 2: result of loading more, 3: result of a refresh
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case runs on the main thread, the only place orders, adapterOrders and the
			// views are changed after a response.
			switch (msg.what) {
			case 1: {
				String toast = (String) msg.obj;
				Toast.makeText(MyApplication.getInstance()
						.getApplicationContext(), toast, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Result of a refresh (request with more false). It also stops the refresh icon's
			// spinning animation started in request.
			case 3: {
				// Hides the first-load progress bar only on the first response. Clearing
				// isRequesting lets the next refresh or page start.
				fresh.clearAnimation();
				if (first)
					progress.setVisibility(View.GONE);
				isRequesting = false;
				BitmapUtils.hideLayout(notLogin);
				GetRunningOrders response = (GetRunningOrders) msg.obj;
				// On failure the server's reason is toasted, and existing rows stay visible if any
				// are held. first is still cleared, so onResume will not retry automatically.
				if (!response.isSuccess()) {

					Toast.makeText(MyApplication.getInstance()
							.getApplicationContext(), response.getReason(),
							Toast.LENGTH_SHORT).show();
					if (orders == null || orders.size() == 0) {
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.INVISIBLE);
					} else {
						BitmapUtils.hideLayout(noData);
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
					}
					first = false;
					break;
				}
				List<Order> list = response.getOrders();
				if (list == null || list.size() == 0) {
					if (orders == null || orders.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						// Nothing newer ends the list only when nothing is held at all; else older
						// pages may remain.
						if (!noMore)
							noMore();
						noMore = true;
					} else {
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					first = false;
					Toast.makeText(MyApplication.getInstance().getApplicationContext(), "没有新订单", Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(MyApplication.getInstance().getApplicationContext(), "获取到" + list.size() + "条订单", Toast.LENGTH_SHORT).show();
				first = false;
				hasData.setVisibility(View.VISIBLE);
				fresh.setVisibility(View.VISIBLE);
				BitmapUtils.hideLayout(noData);
				if (orders == null) {
					orders = new ArrayList<Order>();
				}
				// New rows are appended without checking for duplicates, then filter replaces the
				// copied list with the status-3 subset sorted by the current button.
				orders.addAll(list);
				adapterOrders = new ArrayList<Order>();
				for (Order order : orders)
					adapterOrders.add(order);
				filter();
				// Restores the offset saved when scrolling last stopped, since the rebuild can
				// move the list.
				listView.scrollTo(scrollX, scrollY);
				break;
			}
			// Result of paging (request with more true). On success, appends to orders and
			// rebuilds the filtered list.
			case 2: {
				// Removes the loading footer first, whatever the outcome.
				if (first)
					progress.setVisibility(View.GONE);
				isRequesting = false;
				BitmapUtils.hideLayout(notLogin);
				try {
					listView.removeFooterView(moreLoadingLayout);
				} catch (Exception ex) {
				}
				GetRunningOrders response = (GetRunningOrders) msg.obj;
				if (!response.isSuccess()) {
					Toast.makeText(MyApplication.getInstance()
							.getApplicationContext(), response.getReason(),
							Toast.LENGTH_SHORT).show();
					if (orders == null || orders.size() == 0) {
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.INVISIBLE);
					} else {
						BitmapUtils.hideLayout(noData);
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
					}
					first = false;
					break;
				}
				List<Order> list = response.getOrders();
				// An empty page means no older orders remain: the end footer is added once and
				// noMore blocks further paging from the scroll listener.
				if (list == null || list.size() == 0) {
					if (orders == null || orders.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						BitmapUtils.showLayout(noData, R.drawable.no_data);
					} else {
						hasData.setVisibility(View.VISIBLE);
						fresh.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					if (!noMore)
						noMore();
					first = false;
					noMore = true;

					break;
				}
				first = false;
				hasData.setVisibility(View.VISIBLE);
				fresh.setVisibility(View.VISIBLE);
				BitmapUtils.hideLayout(noData);
				if (orders == null) {
					orders = new ArrayList<Order>();
				}
				orders.addAll(list);
				adapterOrders = new ArrayList<Order>();
				for (Order order : orders)
					adapterOrders.add(order);
				filter();
				listView.scrollTo(scrollX, scrollY);
				break;
			}
			default:
				break;
			}

		}
	};

	/**
	 * more true pages older orders into start..end; more false fetches newer ones into
	 * freshStart..freshEnd and spins the refresh icon. state is passed to the server unchanged.
	 */
	private void request(final int state, final boolean more) {
		// The full-screen progress bar shows only for the first load. Later loads rely on the
		// footer or the spinning refresh icon.
		if (first)
			progress.setVisibility(View.VISIBLE);
		if (!more) {
			AnimationSet animation = new AnimationSet(true);
			RotateAnimation mRotateAnimation = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setDuration(500);
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			animation.addAnimation(mRotateAnimation);
			fresh.startAnimation(animation);
		}

		// Set and counted here on the main thread, which alone changes orders, so a second trigger
		// sees the request in flight.
		isRequesting = true;
		// Counted before the thread starts, so the worker never reads orders while the main thread
		// changes it.
		final int size = getSizeFromTime(orders, more);
		Thread req = new Thread(new Runnable() {
			@Override
			public void run() {
				GetRunningOrders response = null;
				if (more) {
					// Example: 12 loaded orders older than timePoint give start 13 and end 22 with
					// interval 10.
					start = size + 1;
					end = interval + start - 1;
					response = Server.getRunningOrders(state, mVender, start, end,
							timePoint, more);
				} else {
					freshStart = size + 1;
					freshEnd = interval + freshStart - 1;
					response = Server.getRunningOrders(state, mVender, freshStart,
							freshEnd, timePoint, more);
				}
				System.gc();
				// Code 2 marks a paging result and 3 a refresh, matching the handler's cases.
				Message msg = new Message();
				if (more)
					msg.what = 2;
				else
					msg.what = 3;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		});
		req.start();
	}

	/**
	 * Counts loaded orders placed strictly before timePoint (more true) or strictly after it (more
	 * false). An order placed exactly at timePoint is counted by neither. A null list counts as 0.
	 */
	private int getSizeFromTime(List<Order> orders, boolean more) {

		// Example: with timePoint 1000, orders placed at 900, 1000 and 1100 give 1 for more true
		// (900) and 1 for more false (1100).
		if (orders == null)
			return 0;
		int size = 0;
		for (Order order : orders) {
			boolean counted;
			if (more) {
				if (order.getTimePlace() < timePoint)
					counted = true;
				else
					counted = false;
			} else {
				if (order.getTimePlace() > timePoint)
					counted = true;
				else
					counted = false;
			}

			if (counted)
				size += 1;
		}
		return size;
	}

	/**
	 * When the detail screen returns OK, copies the new status onto the matching loaded order by
	 * id. It then re-runs onResume so filter drops the order if its status is no longer "3".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DETAIL: {
				String orderId = data.getStringExtra("orderId");
				String statusId = data.getStringExtra("statusId");
				if (orders != null)
					for (Order order : orders) {
						// Only the first order with that id is updated.
						if (orderId.equals(order.getId())) {
							order.setStatusId(statusId);
							break;
						}
					}
				onResume();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Empties both shared static lists so the next instance starts with no orders.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists are emptied in place, not replaced, so any other holder of the same list
		// object sees them empty too.
		orders.removeAll(orders);
		adapterOrders.removeAll(adapterOrders);

	}

}
