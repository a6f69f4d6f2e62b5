/*
 * Shows the logged-in operator's clients in a paged, sortable list. onResume checks for an
 * operator and starts the first request; request() fetches the next page on a background thread
 * and posts it as message 2 to mHandler, which appends it to clients, rebuilds adapterClients,
 * reapplies the current sort and refreshes MyAdapter. The scroll listener asks for further pages
 * once the list end is visible and no request is running. The flags first, isRequesting, noMore
 * and needMore decide when the progress bar and footers appear and when paging stops. Clicks
 * arrive through doClick, and a choice in the sort popup re-sorts the list.
 */
package com.allelin.domesticservice4.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import com.allelin.domesticservice4.DisplayClientOrderActivity;
import com.allelin.domesticservice4.LoginActivity;
import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.SetCityActivity;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Client;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetClients;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.NetPicLoader;
import com.allelin.domesticservice4.utils.NetPicLoader.ImageCallback;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.view.SortClientPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentClient extends BaseFragment {

	// 主线程的handler处理结果
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String info = (String) msg.obj;
				Toast.makeText(MyApplication.getInstance()
						.getApplicationContext(), info, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				// The full-screen progress bar is only shown for the first request, so only then
				// is it hidden here.
				if (first) {
					progress.setVisibility(View.GONE);
				}
				// Clearing isRequesting lets the scroll listener and onResume start the next
				// request.
				isRequesting = false;
				BitmapUtils.hidenoDataLayout(notLogin);
				// Drops the loading footer added by the scroll listener; when there is none, any
				// exception from the removal is ignored.
				try {
					listView.removeFooterView(moreLoadingLayout);
				} catch (Exception e) {

				}
				GetClients result = (GetClients) msg.obj;
				if (!result.isSuccess()) {
					Toast.makeText(
							MyApplication.getInstance().getApplicationContext(),
							result.getReason(), Toast.LENGTH_SHORT).show();
					// On a failed request the empty-data image is shown only if nothing was loaded
					// before, so rows already on screen stay visible.
					if (clients == null || clients.size() == 0) {
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.VISIBLE);
					} else {
						BitmapUtils.hidenoDataLayout(noData);
						hasData.setVisibility(View.VISIBLE);
					}
					first = false;
				} else {
					List<Client> newClients = result.getClients();
					// An empty page means the server has no more rows: the "no more" footer is
					// added once, guarded by noMore, and setting noMore stops further scroll
					// requests.
					if (newClients == null || newClients.size() == 0) {
						if (clients == null || clients.size() == 0) {
							hasData.setVisibility(View.INVISIBLE);
							BitmapUtils.showLayout(noData, R.drawable.no_data);
						} else {
							hasData.setVisibility(View.VISIBLE);
							BitmapUtils.hidenoDataLayout(noData);
						}
						if (!noMore) {
							noMore();
						}

						first = false;
						noMore = true;
					} else {
						first = false;
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hidenoDataLayout(noData);
						// New rows are appended to clients, then adapterClients is rebuilt as a
						// new copy of every loaded client, so sorting reorders the copy and not
						// clients. Example: after 10 rows, a second page of 10 leaves clients with
						// 20 rows and adapterClients a new list of those 20.
						if (clients == null)
							clients = new ArrayList<Client>();
						clients.addAll(newClients);
						adapterClients = new ArrayList<Client>();
						for (Client c : clients) {
							adapterClients.add(c);
						}
						// Reapplies the chosen order to the whole list, new rows included, and
						// notifies the adapter.
						sortOrders(currentSortId);
						listView.scrollTo(scrollX, scrollY);

					}
				}
				break;
			}
		}
	};

	/**
	 * Builds a footer with a centred "no more" text and appends it to the list, keeping it in
	 * moreLoadingLayout so onResume can remove it later.
	 */
	private void noMore() {
		@SuppressWarnings("deprecation")
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout loadingLayout = new LinearLayout(MyApplication
				.getInstance().getApplicationContext());
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(MyApplication.getInstance()
				.getApplicationContext());
		tv.setText("没有啦");
		tv.setTextSize(22);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(0, 15, 0, 10);
		loadingLayout.addView(tv, params);
		loadingLayout.setGravity(Gravity.CENTER);

		moreLoadingLayout = new LinearLayout(MyApplication.getInstance()
				.getApplicationContext());
		moreLoadingLayout.addView(loadingLayout, params);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(android.R.color.transparent);
		loadingLayout.setBackgroundResource(android.R.color.transparent);
		moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}

	/**
	 * Request code for the login screen; onActivityResult only passes the result on to the
	 * superclass.
	 */
	private static final int LOGIN = 0;

	private View mView;

	private Vender mVender;

	// 结果为空时显示的画面
	private LinearLayout noData;

	// 非空时显示的画面
	private LinearLayout hasData;

	// 没有授权登录
	private LinearLayout notLogin;

	private ListView listView;

	private MyAdapter mAdapter;

	private Button loginBtn;

	private SortClientPopupWindow popupSort;

	private TextView sortTab;

	private ProgressBar progress;

	/**
	 * Static, so loaded clients outlive this fragment instance; their count sets the start of the
	 * next page in request().
	 */
	public static List<Client> clients = new ArrayList<Client>();

	// 静态于adapter关联，dataSetChanged应该更新的
	public static List<Client> adapterClients = new ArrayList<Client>();

	private LinearLayout moreLoadingLayout;

	private ProgressBar moreProgress;

	private Button city;

	private int scrollX = 0;

	private int scrollY = 0;

	/**
	 * start and end form the 1-based inclusive row range sent to the server; request() recomputes
	 * them from clients.size() and interval, so 10 loaded rows give start 11 and end 20.
	 */
	private int start = 1;

	private int end = 10;

	private int interval = 10;

	// 当前排序按钮的id
	private int currentSortId = -1;

	/**
	 * Label of the chosen sort, kept so onActivityCreated can put it back on the tab when the view
	 * is rebuilt.
	 */
	private String sortTabDes = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the views that onResume and doClick need are found here; the rest are looked up in
		// onActivityCreated, which runs after this method.
		mView = inflater.inflate(R.layout.fragment_client, container, false);
		listView = (ListView) mView.findViewById(R.id.list);
		loginBtn = (Button) mView.findViewById(R.id.id_btn_login);
		city = (Button) mView.findViewById(R.id.id_btn_select_city);
		return mView;
	}

	/**
	 * Sorts adapterClients in place for the given button id: nearest first, or highest count
	 * first. Any other id, such as the initial -1, keeps the loaded order. The adapter is notified
	 * in every case.
	 */
	private void sortOrders(int id) {
		Comparator<Client> comparator = null;
		switch (id) {
		case R.id.id_btn_closet:

			comparator = new Comparator<Client>() {
				@Override
				public int compare(Client lhs, Client rhs) {
					// The distance difference becomes the result: 300 against 1200 gives -900, so
					// the 300 client comes first.
					return (int) (lhs.getDistance() - rhs.getDistance());
				}
			};
			break;
		case R.id.id_btn_most:
			comparator = new Comparator<Client>() {
				@Override
				public int compare(Client lhs, Client rhs) {
					// Swapped operands give descending order: counts 5 and 2 put the 5 first.
					return rhs.getCount() - lhs.getCount();
				}
			};
		default:
			break;
		}
		if (comparator != null)
			Collections.sort(adapterClients, comparator);
		mAdapter.notifyDataSetChanged();
		System.gc();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These panes come from the view built in onCreateView; onResume later decides which one
		// is shown.
		notLogin = (LinearLayout) mView.findViewById(R.id.id_ll_notlogin);
		hasData = (LinearLayout) mView.findViewById(R.id.id_ll_hasData);
		noData = (LinearLayout) mView.findViewById(R.id.id_ll_noData);
		progress = (ProgressBar) mView.findViewById(R.id.progress);
		progress.setIndeterminate(false);
		// 初始时界面的状态
		notLogin.setVisibility(View.INVISIBLE);
		BitmapUtils.hidenoDataLayout(noData);
		BitmapUtils.hidenoDataLayout(hasData);

		sortTab = (TextView) mView.findViewById(R.id.id_tv_sort);
		// The adapter reads the static adapterClients directly, so rows loaded by an earlier
		// instance appear at once.
		mAdapter = new MyAdapter(MyApplication.getInstance()
				.getApplicationContext());
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging fires only when scrolling stops. onScroll sets needMore while the last
				// item is visible, and a page is requested only if none is in flight and no empty
				// page has arrived.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					scrollX = listView.getScrollX();
					scrollY = listView.getScrollY();
					// The saved offsets are scrolled back to by the handler after the next page is
					// merged.
					if (needMore && !isRequesting
							&& noMore == false) {
						@SuppressWarnings("deprecation")
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout loadingLayout = new LinearLayout(
								MyApplication.getInstance()
										.getApplicationContext());
						loadingLayout
								.setOrientation(LinearLayout.HORIZONTAL);

						moreProgress = new ProgressBar(MyApplication
								.getInstance().getApplicationContext());
						moreProgress.setPadding(0, 0, 15, 0);
						loadingLayout.addView(moreProgress, params);
						TextView tv = new TextView(MyApplication.getInstance()
								.getApplicationContext());
						tv.setText("正在加载...");
						tv.setTextSize(22);
						// The result is handled on the main thread after this listener returns, so
						// the footer built below is always attached before the handler removes it.
						request();
						tv.setGravity(Gravity.CENTER_VERTICAL);
						loadingLayout.addView(tv, params);
						loadingLayout.setGravity(Gravity.CENTER);

						moreLoadingLayout = new LinearLayout(MyApplication
								.getInstance().getApplicationContext());
						moreLoadingLayout.addView(loadingLayout, params);
						moreLoadingLayout.setGravity(Gravity.CENTER);

						listView.addFooterView(moreLoadingLayout);
						listView.setSelection(listView.getBottom());

					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen: first 3 plus 8 visible reaches a total of
				// 11.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount)
						&& isRequesting == false) {
					needMore = true;
				} else
					needMore = false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is checked against adapterClients, so a tap on a footer row, which
				// lies past its end, is ignored.
				if (position >= 0 && position < adapterClients.size()) {
					Intent intent = new Intent(MyApplication.getInstance()
							.getApplicationContext(),
							DisplayClientOrderActivity.class);
					intent.putExtra("clientPhone",
							adapterClients.get(position).getPhone());
					intent.putExtra("clientName",
							adapterClients.get(position).getName());
					startActivity(intent);
				}
			}
		});
		if (sortTabDes != null) {
			sortTab.setText(sortTabDes);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// City name from the "config" preferences, empty if never set; it is read on every resume
		// so a city picked in SetCityActivity shows on return.
		String city_name = MyApplication.getInstance()
				.getSharedPreferences("config", Context.MODE_PRIVATE).getString("city_name", "");
		city.setText(city_name);
		mVender = MyApplication.getInstance().getOperator();
		// With no operator only the login prompt is visible, and no request is made.
		if (mVender == null) {
			loginBtn.setVisibility(View.VISIBLE);
			hasData.setVisibility(View.INVISIBLE);
			BitmapUtils.hidenoDataLayout(noData);
			BitmapUtils.showLayout(notLogin, R.drawable.not_login);
		} else {
			loginBtn.setVisibility(View.GONE);
			// Only the first load requests data, once while it is in flight. Later resumes show
			// the rows already loaded.
			if (first) {
				// request() recomputes the range from clients.size(), so this reset does not
				// choose the page fetched.
				start=1;
				end=10;
				if (first && !isRequesting) {
					request();
				}
			} else {
				hasData.setVisibility(View.VISIBLE);
				BitmapUtils.hidenoDataLayout(noData);
				BitmapUtils.hidenoDataLayout(notLogin);
			}
		}
		// A "no more" footer from the last visit is removed and noMore cleared, so reaching the
		// list end after a resume may fetch again.
		if (noMore) {
			try {
				listView.removeFooterView(moreLoadingLayout);
			} catch (Exception e) {

			}
		}
		noMore = false;
	}

	@Override
	public void onPause() {
		// Cached bitmaps are dropped each time the fragment pauses.
		BitmapCache.getInstance().clearCache();
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void doClick(View v) {
		// The operator is read again on every click, so a login finished since onResume is seen
		// here.
		mVender = MyApplication.getInstance().getOperator();
		switch (v.getId()) {
		case R.id.id_ll_sort:
			if (mVender != null) {
				// The popup receives the current sort id to mark it and sortListener for its
				// buttons, and is shown centred near the top of the client container, 285 pixels
				// down.
				popupSort = new SortClientPopupWindow(getActivity(),
						sortListener, currentSortId);
				popupSort.showAtLocation((View) mView.findViewById(R.id.id_ll_client),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 285);
			}
			break;
		case R.id.id_btn_login:
			if (mVender == null) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Started for a result with LOGIN; when this fragment resumes, onResume checks the
				// operator again and loads data.
				this.startActivityForResult(intent, LOGIN);
			}
			break;
		case R.id.id_btn_select_city:
			// Picking a city is open whether or not an operator is logged in.
			Intent intent = new Intent(getActivity(), SetCityActivity.class);
			startActivity(intent);
			break;
		}
		

	}

	/**
	 * Sets the tab label, closes the popup for the two known buttons, stores the id and re-sorts.
	 * Any other id still becomes currentSortId with the label "排序", and sortOrders then leaves the
	 * order unchanged.
	 */
	private OnClickListener sortListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			sortTabDes = "排序";
			switch (v.getId()) {
			case R.id.id_btn_closet:
				sortTabDes = "离我最近";
				popupSort.dismiss();
				break;
			case R.id.id_btn_most:
				sortTabDes = "合作最多";
				popupSort.dismiss();
				break;
			}
			currentSortId = v.getId();
			sortOrders(currentSortId);
			sortTab.setText(sortTabDes);

		}
	};

	/**
	 * Read and written only on the main thread: isRequesting blocks overlapping requests, noMore
	 * records an empty page, needMore tells whether the list end is visible.
	 */
	private boolean isRequesting = false;
	private boolean noMore = false;
	private boolean needMore = true;

	// 是否是第一次打开，如果已经打开，那么就不要加载进度条了
	private boolean first = true;

	// 向服务器发送请求
	private void request() {
		// The full-screen progress bar appears only for the first request; later pages use the
		// footer instead.
		if (first) {
			progress.setVisibility(View.VISIBLE);
		}
		isRequesting = true;
		// The network call runs off the main thread, and the result returns as message 2 because
		// views may only be changed on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// If reading the shared static list throws, size stays 0 and the request starts
				// again from row 1.
				int size = 0;
				try {
					size = clients.size();
				} catch (Exception e) {

				}
				// With 20 rows loaded and interval 10, this asks for rows 21 to 30.
				start = 1 + size;
				end = interval + start - 1;

				GetClients result = Server.getClients(mVender, start, end);
				System.gc();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fills list rows from adapterClients, inflating each row layout once and reusing it through
	 * the ViewHolder stored in its tag.
	 */
	private class MyAdapter extends BaseAdapter implements
			android.widget.AdapterView.OnItemClickListener {

		private LayoutInflater layoutInflater;

		private class ViewHolder {
			ImageView portrait;
			TextView name;
			TextView phone;
			TextView phone2;
			TextView quantity;
			TextView dist;
			ImageView iconHeader;

			ImageView iconPhone;
			ImageView iconShakeHands;
			ImageView iconEnter;
		}

		public MyAdapter(Context context) {
			super();
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// An empty list gives no rows.
			return (adapterClients == null || adapterClients.size() == 0) ? 0
					: adapterClients.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows expose no item or id; the fragment's click listener reads adapterClients by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			notifyDataSetChanged();
			System.gc();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated, its subviews are found once and its fixed icons are loaded
			// from BitmapCache at the given sizes; a reused row gets its holder back from the tag
			// and keeps those icons.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.xml.client_item, null);
				holder.portrait = (ImageView) convertView
						.findViewById(R.id.id_iv_client_portrait);
				holder.name = (TextView) convertView
						.findViewById(R.id.id_tv_client_name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.id_tv_client_phone);
				holder.phone2 = (TextView) convertView
						.findViewById(R.id.id_tv_client_phone2);
				holder.quantity = (TextView) convertView
						.findViewById(R.id.id_tv_client_quantity);
				holder.dist = (TextView) convertView
						.findViewById(R.id.id_tv_client_distance);

				holder.iconHeader = (ImageView) convertView
						.findViewById(R.id.icon_header);
				holder.iconPhone = (ImageView) convertView
						.findViewById(R.id.icon_phone);
				holder.iconShakeHands = (ImageView) convertView
						.findViewById(R.id.icon_shake_hands);
				holder.iconEnter = (ImageView) convertView
						.findViewById(R.id.id_iv_enter);
				// 为holder指定图片

				holder.iconHeader.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance()
								.getBitmap(
										R.drawable.header,
										MyApplication.getInstance()
												.getApplicationContext(), 50,
										50)));
				holder.iconPhone.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance()
								.getBitmap(
										R.drawable.phone,
										MyApplication.getInstance()
												.getApplicationContext(), 50,
										50)));
				holder.iconShakeHands
						.setBackgroundDrawable(new BitmapDrawable(
								BitmapCache.getInstance().getBitmap(
										R.drawable.shake_hands,
										MyApplication.getInstance()
												.getApplicationContext(), 100,
										100)));
				holder.iconEnter.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance()
								.getBitmap(
										R.drawable.enter,
										MyApplication.getInstance()
												.getApplicationContext(), 100,
										100)));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BitmapUtils.recycle(holder.portrait);
			final Client client = adapterClients.get(position);
			// With no portrait URL the tag is cleared, so a download still running for an earlier
			// client in this reused row no longer matches, and the default image is shown.
			if (client == null || client.getPortrait() == null
					|| client.getPortrait().length() <= 0) {
				holder.portrait.setTag(null);
				holder.portrait.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance()
								.getBitmap(
										R.drawable.default_person,
										MyApplication.getInstance()
												.getApplicationContext(), 200,
										200)));

			} else {
				final ImageView iv = holder.portrait;
				// The return value is shown at once. The callback sets the image again when it
				// delivers a non-null bitmap and the (possibly recycled) row, tagged with its
				// portrait URL, still shows this client.
				iv.setTag(client.getPortrait());
				Bitmap bitmap = NetPicLoader.loadBitmap(client.getPortrait(),
						new ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								if (bitmap != null && imageUrl.equals(iv.getTag())) {
									iv.setBackgroundDrawable(new BitmapDrawable(
											bitmap));
								}
							}
						});
				BitmapUtils.recycle(holder.portrait);
				holder.portrait.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			// Phone numbers are underlined because tapping one starts a call.
			holder.phone.setPaintFlags(holder.phone.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG); // 下划线
			holder.phone2.setPaintFlags(holder.phone2.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG); // 下划线

			holder.name.setText(client.getName());
			holder.phone.setText(client.getPhone());
			holder.phone2.setText(client.getPhone2());
			// The count is filled in only while an operator is logged in.
			if (mVender != null) {
				// 意味着已经登录，可以显示合作次数了
				holder.quantity.setText(String.valueOf(client.getCount()));
			}
			// Distance is in metres: above 1 km it shows in km via MathUtil.round to one decimal,
			// else in metres. Example: 2350 gives 2.35 rounded to one place plus "公里"; 1000 gives
			// 1.0, not above 1, so "1000米"; 0 or less shows as invalid.
			long d = client.getDistance();
			if (d > 0) {
				// 距离合法，对于无效距离，显示位置无效
				double dd = d / 1000.0;
				holder.dist.setText(dd > 1 ? MathUtil.round(dd,
						1) + "公里" : d + "米");
			} else {
				holder.dist.setText("位置无效");
			}
			// The number is taken from the text just set, so this row's listener calls this
			// client's phone with ACTION_CALL; phone2 gets its own listener below.
			final String number = holder.phone.getText().toString();
			holder.phone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + number));
					startActivity(intent);
				}
			});
			final String number2 = holder.phone2.getText().toString();
			holder.phone2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + number2));
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
}
