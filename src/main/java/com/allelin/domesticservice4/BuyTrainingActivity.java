/*
 * Shows a paged list of trainings that the current vender can join with points, and handles buying
 * one. request() fetches the next page on a worker thread, sizing it from the shared static list,
 * and posts message 2 to mHandler, which appends the page, switches between the empty and list
 * layouts, and swaps the footer. The scroll listener calls request() again when scrolling stops at
 * the bottom. A buy button starts a thread that posts message 3, whose handler deducts the price
 * and marks the row. onPause empties the list, so onResume reloads from the first page.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.allelin.domesticservice4.bean.Training;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.GetTraining;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.NetPicTask;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.Util;
import com.allelin.domesticservice4.view.AddPointsPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class BuyTrainingActivity extends Activity {
	private ListView listView;
	/**
	 * Static, so it outlives the activity instance; request() reads its size to choose the next
	 * page, and onPause replaces it with an empty list.
	 */
	public static List<Training> trainings = new ArrayList<Training>();
	private Vender mVender;
	private MyAdapter mAdapter;
	private int selectPos;
	private ProgressBar progress;
	/**
	 * First visible row, saved when scrolling stops and restored by onResume after it starts a
	 * reload.
	 */
	private static int position = 0;
	/**
	 * Server indexes are 1-based and inclusive; request() recomputes both from the list size, e.g.
	 * 10 rows held gives 11 to 20.
	 */
	private static int start = 1;
	private static int end = 10;// 记录加载的起始和终点下标
	private int interval = 10;// 每次加载条数
	private LinearLayout noData;// 没有项目的布局
	private LinearLayout hasData;// 有项目的布局
	private boolean isRequesting = false;// 是否在请求数据
	private ProgressBar moreProgress;
	private LinearLayout moreLoadingLayout;
	private boolean noMore = false;// true时表明内容已经没有啦
	/**
	 * Set by onScroll while the last row is visible and no request runs; read when scrolling
	 * stops.
	 */
	private boolean needMore = true;
	/**
	 * While true, request() shows the central progress bar, and a failed load shows the no-data
	 * layout instead of the list.
	 */
	private boolean first = true;// 记录是不是刚刚进入界面，也就是是否是第一次加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_training);
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		listView = (ListView) findViewById(R.id.list);
		hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
		noData = (LinearLayout) findViewById(R.id.id_ll_noData);
		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setIndeterminate(false);
		// Both layouts stay hidden until the first page reply decides which one to show.
		hasData.setVisibility(View.INVISIBLE);
		BitmapUtils.hideLayout(noData);
		MyApplication application = (MyApplication) getApplication();
		// The vender is sent with every request, and its points decide which rows can be bought.
		mVender = application.getOperator();
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {// 停止的时候
					position = BuyTrainingActivity.this.listView
							.getFirstVisiblePosition();
					// Loads only when the last row is visible, nothing is in flight, and the
					// server has not yet returned an empty page.
					if (needMore && !isRequesting && !noMore) {
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout layout = new LinearLayout(
								BuyTrainingActivity.this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						moreProgress = new ProgressBar(BuyTrainingActivity.this);
						moreProgress.setPadding(0, 0, 15, 0);
						layout.addView(moreProgress, params);
						TextView tv = new TextView(BuyTrainingActivity.this);
						tv.setText("正在加载...");
						tv.setTextSize(22);
						// request() sets isRequesting before its thread starts, so a second stop
						// before the reply does not load again.
						request();
						tv.setGravity(Gravity.CENTER_VERTICAL);
						layout.addView(tv, params);
						layout.setGravity(Gravity.CENTER);

						moreLoadingLayout = new LinearLayout(
								BuyTrainingActivity.this);
						moreLoadingLayout.addView(layout, params);
						moreLoadingLayout.setGravity(Gravity.CENTER);
						// The spinner footer stays until the case 2 reply removes it.
						listView.addFooterView(moreLoadingLayout);// 刷新到最后
						listView.setSelection(listView.getBottom());// 把滚动条移动到最后
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5, 10 visible, 15 total gives 15 >= 15, so needMore is
				// true; the footer counts toward totalItemCount.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& !isRequesting) {
					needMore = true;
				} else {
					needMore = false;
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removes the end-of-list footer so a fresh load can add footers again; errors from the
		// removal are ignored.
		if (noMore) {
			try {
				listView.removeFooterView(moreLoadingLayout);
			} catch (Exception e) {
			}
			noMore = false;
		}
		// onPause emptied the list, so each return to the screen reloads from the first page.
		request();
		listView.setSelection(position);

	}

	private class MyAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private int selected = -1;// 被选择的那一项

		private LayoutInflater layoutInflater;
		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Also returns 0 for a null list.
			if (trainings != null && trainings.size() != 0) {
				return trainings.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows are read directly from trainings in getView, so no item or id is supplied here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selected = position;
			notifyDataSetChanged();
			System.gc();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			// Views are inflated and looked up only for a new row; reused rows get them back from
			// the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.training_item,
						null);
				vh.map = (ImageView) convertView
						.findViewById(R.id.id_iv_training_item_map);
				vh.name = (TextView) convertView
						.findViewById(R.id.id_tv_training_item_name);
				vh.des = (TextView) convertView
						.findViewById(R.id.id_tv_training_item_des);
				vh.points = (TextView) convertView
						.findViewById(R.id.id_tv_training_item_points);
				vh.operation = (Button) convertView
						.findViewById(R.id.id_btn_training_item_operation);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Training training = trainings.get(position);
			// A reused row's earlier download is cancelled and its picture dropped, so neither
			// shows on this item.
			if (vh.task != null) {
				vh.task.cancel(true);
			}
			BitmapUtils.recycle(vh.map);
			if (training != null && training.getMap() != null) {
				NetPicTask task = new NetPicTask(vh.map, 10);
				task.execute(training.getMap());
				vh.task = task;
			}
			vh.name.setText(training.getName());
			vh.des.setText(training.getDes());
			vh.points.setText(String.valueOf(training.getPoints()) + "积分");
			// Bought rows keep a disabled button and get no new click listener.
			if (training.isBought()) {
				vh.operation.setEnabled(false);// 设置为不可点击
				vh.operation.setText("已参加");
			} else {
				// Example: a vender with 30 points and a 50-point training gets a disabled button
				// showing insufficient points.
				if (mVender.getPoints() < training.getPoints()) {
					vh.operation.setEnabled(false);
					vh.operation.setText("积分不足");
				} else {
					vh.operation.setEnabled(true);
					vh.operation.setText("参加");
				}
				vh.operation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPos = position;
						// The price is checked again at tap time, because mVender's points may
						// have dropped after an earlier buy.
						int points = trainings.get(selectPos).getPoints();
						if (mVender.getPoints() < points) {
							Toast.makeText(BuyTrainingActivity.this, "积分不足",
									Toast.LENGTH_SHORT).show();
						} else {
							// The vender is reloaded from Util before buying, so case 3 deducts
							// from the stored value. The reply carries this row and its price,
							// since another tap or onPause may change the list meanwhile.
							mVender = Util.getVender(BuyTrainingActivity.this);
							progress.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The network call runs off the main thread; its result
									// returns only through mHandler.
									BaseResponse response = Server
											.buyTraining(mVender, training.getId());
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
	 * Created on the main thread, so every UI change requested by the worker threads happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 1弹出提示信息，2加载列表返回，3参加培训返回
			case 1:
				String s = (String) msg.obj;
				Toast.makeText(BuyTrainingActivity.this, s, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				if(first){
					progress.setVisibility(View.GONE);
				}
				// Cleared before anything else, so later scrolls can load again even after a
				// failed reply.
				isRequesting = false;
				try {
					listView.removeFooterView(moreLoadingLayout);
				} catch (Exception e) {
				}
				GetTraining response = (GetTraining) msg.obj;
				if (!response.isSuccess()) {
					// 不成功
					Toast.makeText(BuyTrainingActivity.this,
							response.getReason(), Toast.LENGTH_SHORT).show();
					// On failure, the first load shows the no-data layout, while later pages keep
					// the list already shown.
					if (first) {
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.INVISIBLE);
					} else {
						BitmapUtils.hideLayout(noData);
						hasData.setVisibility(View.VISIBLE);
					}
					first = false;
					return;
				} else {
					first = false;
				}
				List<Training> temp = response.getTrainings();
				// An empty page ends paging: noMore() adds the end footer once, and the flag
				// blocks further scroll loads until onResume resets it.
				if (temp == null || temp.size() <= 0) {
					if (trainings == null || trainings.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						BitmapUtils.showLayout(noData, R.drawable.no_data);
					} else {
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					if (!noMore) {
						noMore();
					}
					noMore = true;
					return;
				}
				hasData.setVisibility(View.VISIBLE);
				BitmapUtils.hideLayout(noData);
				if (trainings == null) {
					trainings = new ArrayList<Training>();
				}
				// Pages are appended, so rows accumulate in the order the server returns them.
				trainings.addAll(temp);
				mAdapter.notifyDataSetChanged();
				System.gc();
				break;
			case 3:
				progress.setVisibility(View.GONE);
				BaseResponse res = (BaseResponse) msg.obj;
				if (!res.isSuccess()) {
					Toast.makeText(BuyTrainingActivity.this, res.getReason(),
							Toast.LENGTH_SHORT).show();
				} else {
					// 成功. arg1 is the row bought and arg2 its price; the row is missing
					// while the list emptied by onPause has not been reloaded.
					mVender.setPoints(mVender.getPoints() - msg.arg2);
					Util.setVender(BuyTrainingActivity.this, mVender);
					if (msg.arg1 < trainings.size()) {
						trainings.get(msg.arg1).setBought(true);
					}
					mAdapter.notifyDataSetChanged();
					System.gc();
					AddPointsPopupWindow popup = new AddPointsPopupWindow(
							BuyTrainingActivity.this, "积分     -" + msg.arg2,
							R.color.red);
					// A screen left with the back key before the reply has no window to show it in.
					if (!isFinishing()) {
						popup.showAtLocation((View) findViewById(R.id.id_ll_main),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					}
				}
				break;
			}
		};
	};

	/**
	 * Builds a transparent footer reading "no more" and stores it in moreLoadingLayout, so
	 * onResume can remove it later.
	 */
	private void noMore() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(this);
		tv.setText("没有啦");
		tv.setTextSize(22);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(0, 15, 0, 10);
		layout.addView(tv, params);
		layout.setGravity(Gravity.CENTER);

		moreLoadingLayout = new LinearLayout(this);
		moreLoadingLayout.addView(layout, params);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(android.R.color.transparent);
		layout.setBackgroundResource(android.R.color.transparent);
		moreLoadingLayout
				.setBackgroundResource(android.R.color.transparent);
		listView.addFooterView(moreLoadingLayout);// 刷新到最后
		listView.setSelection(listView.getBottom());// 把滚动条移动到最后
	}

	/**
	 * Marks a request in flight, then fetches the page that follows the rows already held.
	 */
	private void request() {
		if(first){
			progress.setVisibility(View.VISIBLE);
		}
		isRequesting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The size stays 0 if reading the list throws.
				int size = 0;
				try {
					size = trainings.size();
				} catch (Exception e) {
				}
				// Example: 20 rows held gives start 21 and, with interval 10, end 30.
				start = size + 1;
				end = interval + start - 1;
				GetTraining response = Server.getTraining(mVender, start, end);
				System.gc();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Click handler that finishes the screen when the view id is the back icon.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.id_iv_back:
			System.gc();
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		// A new empty list and reset indexes make the next onResume request start again at 1.
		trainings = new ArrayList<Training>();
		mAdapter.notifyDataSetChanged();
		start = 1;
		end = 10;
		super.onPause();
	}
}
