/*
 * Shows a paged list of venders that can be filtered by type and sorted by star level. request()
 * works out the next row range from how many venders are held and fetches it on a worker thread.
 * It posts the response as message 2 to mHandler, which appends the new venders to the static list
 * and calls filter(). filter() narrows the list by type and calls sort(), which orders it and
 * refreshes the adapter. The scroll listener asks for the next page when the list stops at its
 * last row, and shows a loading footer while it waits. The lists, the scroll position and the tab
 * labels are static, so a new instance starts with the rows an earlier one fetched, and its first
 * request asks for the range after them.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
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
import com.allelin.domesticservice4.serverbean.GetVender;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.NetPicLoader;
import com.allelin.domesticservice4.utils.NetPicLoader.ImageCallback;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.view.SortVenderRankingListPopupWindow;
import com.allelin.domesticservice4.view.TypePopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VenderRankingListActivity extends Activity {
	/**
	 * First visible row, saved when scrolling stops and restored in onResume.
	 */
	private static int position = 0;
	/**
	 * 1-based inclusive range of the page being requested, recomputed in request() from the held
	 * count.
	 */
	private static int start = 1;
	private static int end = 10;
	private LinearLayout hasData;
	private LinearLayout noData;
	private ListView listView;
	private Vender mVender;
	private View mView;
	/**
	 * Every vender fetched so far, grown one page at a time; adapterVenders is the filtered and
	 * sorted copy that the adapter reads.
	 */
	public static List<Vender> venders = new ArrayList<Vender>();
	public static List<Vender> adapterVenders = new ArrayList<Vender>();
	private MyAdapter mAdapter;
	private static String typeTabDes = null;
	private TypePopupWindow popupType;
	private SortVenderRankingListPopupWindow popupSort;
	private TextView typeTab;
	private TextView sortTab;
	private static String sortTabDes = null;
	/**
	 * Page size; with 20 venders held, the next request asks for 21 to 30.
	 */
	private int interval = 10;
	/**
	 * Skill id chosen in the type popup; null keeps every vender.
	 */
	private String type = null;
	/**
	 * Id of the sort button last pressed; -1 matches no comparator, so rows stay in fetched order.
	 */
	private int currentSortId = -1;
	private boolean isRequesting = false;
	private boolean noMore = false;
	private boolean needMore = true;
	private ProgressBar moreProgress;
	private LinearLayout moreLoadingLayout;
	/**
	 * Stays true until the first response is handled; it decides whether the full-screen progress
	 * is shown and whether onResume fetches.
	 */
	private boolean first = true;
	private ProgressBar progress;

	/**
	 * Message 1 shows the string in obj as a toast; message 2 carries the GetVender built by
	 * request() and updates the list and panels.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String error = (String) msg.obj;
				Toast.makeText(VenderRankingListActivity.this, error, Toast.LENGTH_SHORT).show();
				break;

			case 2:
				if (first) {
					progress.setVisibility(View.GONE);
				}
				isRequesting = false;
				try {
					// Takes off the footer (loading or "no more"); when none was added yet the
					// call is caught and ignored.
					listView.removeFooterView(moreLoadingLayout);
				} catch (Exception e) {

				}
				GetVender response = (GetVender) msg.obj;
				// On a failed response the rows already held stay shown, and the empty panel
				// appears only when nothing is held.
				if (!response.isSuccess()) {
					Toast.makeText(VenderRankingListActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
					if (venders == null || venders.size() == 0) {
						noData.setVisibility(View.VISIBLE);
						hasData.setVisibility(View.INVISIBLE);
					} else {
						noData.setVisibility(View.INVISIBLE);
						hasData.setVisibility(View.VISIBLE);
					}
					first = false;
					break;
				}
				List<Vender> newVenders = response.getVenders();
				// An empty page means the end was reached; the noMore check adds the "no more"
				// footer only once, and the flag then stops the scroll listener from asking again.
				if (newVenders == null || newVenders.size() == 0) {
					if (venders == null || venders.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						noData.setVisibility(View.VISIBLE);
					} else {
						hasData.setVisibility(View.VISIBLE);
						noData.setVisibility(View.INVISIBLE);
						Toast.makeText(VenderRankingListActivity.this, "没有更多", Toast.LENGTH_SHORT).show();
					}
					if (!noMore) {
						noMore();
					}
					first = false;
					noMore = true;
					break;
				}
				first = false;
				hasData.setVisibility(View.VISIBLE);
				noData.setVisibility(View.INVISIBLE);
				if (venders == null) {
					venders = new ArrayList<Vender>();
				}
				venders.addAll(newVenders);
				adapterVenders = new ArrayList<Vender>();
				for (Vender v : venders) {
					adapterVenders.add(v);
				}
				filter();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds a centred text footer and stores it in moreLoadingLayout, so the same
	 * removeFooterView calls used for the loading footer also take this one off.
	 */
	private void noMore() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout ll = new LinearLayout(VenderRankingListActivity.this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(VenderRankingListActivity.this);
		tv.setText("没有啦");
		tv.setTextSize(22);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(0, 15, 0, 10);
		ll.addView(tv, params);
		ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		moreLoadingLayout = new LinearLayout(VenderRankingListActivity.this);
		moreLoadingLayout.addView(ll, params);
		moreLoadingLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setBackgroundResource(android.R.color.transparent);
		ll.setBackgroundResource(android.R.color.transparent);
		moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}

	private void request() {
		if (first) {
			progress.setVisibility(View.VISIBLE);
		}

		// Set before the thread starts, so scroll stops and resumes meanwhile do not ask again.
		isRequesting = true;
		new Thread(new Runnable() {
			public void run() {
				int size = 0;
				try {
					// venders may be null here (the handler checks for it); the size then stays 0,
					// so the request starts at row 1.
					size = venders.size();
				} catch (Exception e) {

				}
				// With 10 venders held and interval 10, start is 11 and end is 20.
				start = size + 1;
				end = start + interval - 1;

				// A blocking call made off the main thread; the views are touched only after the
				// message reaches mHandler.
				GetVender response = Server.getVenderRankingList(start, end);

				System.gc();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent().getIntExtra("number", 0);

		setContentView(R.layout.activity_vender_ranking_list);
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		hasData = (LinearLayout) findViewById(R.id.id_ll_hasdata);
		noData = (LinearLayout) findViewById(R.id.id_ll_notdata);
		progress = (ProgressBar) findViewById(R.id.progress);

		listView = (ListView) findViewById(R.id.list);
		typeTab = (TextView) findViewById(R.id.id_tv_type);
		sortTab = (TextView) findViewById(R.id.id_tv_sort);

		hasData.setVisibility(View.INVISIBLE);
		noData.setVisibility(View.INVISIBLE);

		// Copies the held venders so that rows fetched by an earlier instance appear before any
		// response arrives.
		if (venders != null) {
			adapterVenders = new ArrayList<Vender>();
			for (Vender v : venders) {
				adapterVenders.add(v);
			}
		}
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Saved so that onResume can scroll back to this row.
					position = listView.getFirstVisiblePosition();

					// Row i is child i - position; rows outside the first four shown that have a view are recycled
					for (int i = 0; i < adapterVenders.size(); i++) {
						if (i >= position && i <= position + 3 || listView.getChildAt(i - position) == null) {
							continue;
						}
						ImageView iv = (ImageView) listView.getChildAt(i - position).findViewById(R.id.id_iv_order_summary_header);
						BitmapUtils.recycle(iv);
					}
					// Fetches the next page only when the last row was reached, no request is in
					// flight and the end has not been seen; the loading footer is then appended
					// below the rows.
					if (needMore && !isRequesting && !noMore) {
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						LinearLayout ll = new LinearLayout(VenderRankingListActivity.this);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						moreProgress = new ProgressBar(VenderRankingListActivity.this);
						moreProgress.setPadding(0, 0, 15, 0);
						ll.addView(moreProgress, params);

						TextView tv = new TextView(VenderRankingListActivity.this);
						tv.setText("正在加载...");
						tv.setTextSize(22);
						request();
						tv.setGravity(Gravity.CENTER_VERTICAL);
						ll.addView(tv, params);

						ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

						moreLoadingLayout = new LinearLayout(VenderRankingListActivity.this);
						moreLoadingLayout.addView(ll, params);
						moreLoadingLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						listView.addFooterView(moreLoadingLayout);
						listView.setSelection(listView.getBottom());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last visible item reaches the total, which includes footers; with
				// 10 items, first at 6 and 4 visible, 6 + 4 = 10 sets needMore.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !isRequesting) {
					needMore = true;
				} else {
					needMore = false;
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		{
			// Labels come from the static descriptions, so a choice made earlier still shows after
			// the activity is recreated.
			if (typeTabDes != null) {
				typeTab.setText(typeTabDes);
			} else {
				typeTab.setText("全部类型");
			}
			if (sortTabDes != null) {
				sortTab.setText(sortTabDes);
			} else {
				sortTab.setText("排序");
			}

			// The first page is fetched only while first is set, and not again while it is on its
			// way. Later resumes just show what is held.
			if (first) {
				if (!isRequesting) {
					request();
				}
			} else {
				hasData.setVisibility(View.VISIBLE);
				noData.setVisibility(View.INVISIBLE);
			}
			// Clearing the end-of-list state here lets a later scroll to the bottom ask the server
			// again; the "no more" footer is taken off first.
			if (noMore) {
				try {
					listView.removeFooterView(moreLoadingLayout);
				} catch (Exception e) {

				}
			}
			noMore = false;
			// Reapplies the current type and sort before scrolling to the saved row.
			filter();
			listView.setSelection(position);
		}
	}

	private InvokeInterface typeListener = new InvokeInterface() {

		@Override
		public void invoke(Object object) {
			// Ignores anything that is not an Order; the order's type id becomes the filter and
			// its description the tab label.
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

	private OnClickListener sortListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the level button sets the "星级" label and closes the popup; any other id is
			// still stored, but sort() has no comparator for it.
			sortTabDes = "排序";
			switch (v.getId()) {
			case R.id.id_btn_level:
				sortTabDes = "星级";
				popupSort.dismiss();
				break;

			default:
				break;
			}
			currentSortId = v.getId();
			sort(currentSortId);
			sortTab.setText(sortTabDes);
		}
	};

	/**
	 * Always rebuilds from the full venders list, so changing the type never loses rows hidden by
	 * an earlier filter; it always ends in sort() and so in an adapter refresh.
	 */
	private void filter() {
		VenderRankingListActivity.adapterVenders = new ArrayList<Vender>();
		for (Vender v : venders) {
			if (type == null || v.hasSkill(type)) {
				VenderRankingListActivity.adapterVenders.add(v);
			}
		}
		sort(currentSortId);
	}

	private void sort(int sortType) {
		Comparator<Vender> comparator = null;
		switch (sortType) {
		case R.id.id_btn_level:
			comparator = new Comparator<Vender>() {
				@Override
				public int compare(Vender v0, Vender v1) {
					// Higher level first: for levels 3 and 5, compare gives 5 - 3 = 2, so the
					// level-3 vender goes after.
					return v1.getLevel() - v0.getLevel();
				}
			};
			break;

		default:
			break;
		}
		// Without a comparator the filtered list keeps fetched order, but the adapter is still
		// notified.
		if (comparator != null) {
			Collections.sort(VenderRankingListActivity.adapterVenders, comparator);
		}
		mAdapter.notifyDataSetChanged();
		System.gc();
	}

	/**
	 * Each tap on a tab builds a new popup that gets the current selection, placed 285 pixels
	 * below the top of the main layout.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;

		case R.id.id_ll_type:
			popupType = new TypePopupWindow(this, typeListener, type, R.style.TypeAnim);
			popupType.showAtLocation((View) findViewById(R.id.id_ll_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 285);
			break;

		case R.id.id_ll_sort:
			popupSort = new SortVenderRankingListPopupWindow(this, sortListener, currentSortId);
			popupSort.showAtLocation((View) findViewById(R.id.id_ll_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 285);
			break;

		default:
			break;
		}
	}

	/**
	 * The current operator is kept on the application object, so it is shared by every activity
	 * that reads it.
	 */
	public Vender getCurrentOperator() {
		MyApplication mApplication = (MyApplication) getApplication();
		return mApplication.getOperator();
	}

	public void setCurrentOperator(Vender operator) {
		MyApplication mApplication = (MyApplication) getApplication();
		mApplication.setOperator(operator);
	}

	/**
	 * Reads the static adapterVenders on each call, so new data reaches it only by replacing that
	 * list and calling notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter implements OnItemClickListener {
		private Context mContext;
		private LayoutInflater layoutInflater;
		private int selected = -1;

		private class ViewHolder {
			TextView name;
			TextView phone;
			ImageView pentagram1;
			ImageView pentagram2;
			ImageView pentagram3;
			ImageView pentagram4;
			ImageView pentagram5;
			TextView estimate;
			ImageView portrait;
		}

		public MyAdapter(Context context) {
			mContext = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null or empty list yields zero rows.
			if (adapterVenders == null || adapterVenders.size() == 0) {
				return 0;
			} else {
				return adapterVenders.size();
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selected = position;
			notifyDataSetChanged();
			System.gc();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row inflates the item layout once and keeps its views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.xml.vender_ranking_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.id_tv_name);
				holder.phone = (TextView) convertView.findViewById(R.id.id_tv_phone);
				holder.pentagram1 = (ImageView) convertView.findViewById(R.id.id_iv_level_1);
				holder.pentagram2 = (ImageView) convertView.findViewById(R.id.id_iv_level_2);
				holder.pentagram3 = (ImageView) convertView.findViewById(R.id.id_iv_level_3);
				holder.pentagram4 = (ImageView) convertView.findViewById(R.id.id_iv_level_4);
				holder.pentagram5 = (ImageView) convertView.findViewById(R.id.id_iv_level_5);
				holder.estimate = (TextView) convertView.findViewById(R.id.id_tv_estimate);
				holder.portrait = (ImageView) convertView.findViewById(R.id.id_iv_order_summary_header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Vender vender = adapterVenders.get(position);

			// A reused row still holds the previous vender's bitmaps, so they are released before
			// new ones are set. The portrait view is tagged with the url it now waits for.
			BitmapUtils.recycle(holder.portrait);
			holder.portrait.setTag(vender.getPortrait());
			BitmapUtils.recycle(holder.pentagram1);
			BitmapUtils.recycle(holder.pentagram2);
			BitmapUtils.recycle(holder.pentagram3);
			BitmapUtils.recycle(holder.pentagram4);
			BitmapUtils.recycle(holder.pentagram5);

			// A non-empty portrait url is loaded through NetPicLoader; otherwise a 200 by 200
			// default person image is taken from BitmapCache.
			if (vender != null && vender.getPortrait() != null && vender.getPortrait().length() > 0) {
				final ImageView iv = holder.portrait;
				// The bitmap returned now is shown at once. The callback sets a later-delivered
				// one on the same view while it still shows this vender.
				Bitmap bt = NetPicLoader.loadBitmap(vender.getPortrait(), new ImageCallback() {
					@Override
					public void imageLoaded(final Bitmap bitmap, String url) {
						// The url check drops a late bitmap once the row has been reused for
						// another vender, whose url is now the tag.
						if (bitmap != null && url.equals(iv.getTag())) {
							iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}
				});
				holder.portrait.setBackgroundDrawable(new BitmapDrawable(bt));
			} else {
				holder.portrait.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(
						R.drawable.default_person, MyApplication.getInstance().getApplicationContext(), 200, 200)));
			}

			holder.name.setText(vender.getName());
			// The phone number is underlined because tapping it places a call.
			holder.phone.setPaintFlags(holder.phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			holder.phone.setText(vender.getPhone() + "");

			// Element 0 of the returned array goes to the first star view, and so on up to element
			// 4 for the fifth.
			Bitmap[] maps = vender.getLevelMaps(VenderRankingListActivity.this, true);
			holder.pentagram5.setBackgroundDrawable(new BitmapDrawable(maps[4]));
			holder.pentagram4.setBackgroundDrawable(new BitmapDrawable(maps[3]));
			holder.pentagram3.setBackgroundDrawable(new BitmapDrawable(maps[2]));
			holder.pentagram2.setBackgroundDrawable(new BitmapDrawable(maps[1]));
			holder.pentagram1.setBackgroundDrawable(new BitmapDrawable(maps[0]));

			holder.estimate.setText("");
			// Taken from the text as shown, so the call dials exactly what the row displays;
			// ACTION_CALL dials without asking the user first.
			final String number = holder.phone.getText().toString();
			holder.phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
