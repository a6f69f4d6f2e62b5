/*
 * Shows a paged list of Assistant items fetched with Server.getAssistant. Older pages load when a
 * scroll stops at the end of the list or when the more button is pressed, and newer ones load when
 * the refresh image is tapped. request works out the next index range from how many held items lie
 * on the chosen side of timePoint, runs the fetch on a background thread and posts the result to
 * mHandler as message 2 (older) or 3 (newer). The handler appends the items to the static
 * assistants list, switches between the has-data and no-data layouts and swaps list footers.
 * isRequesting keeps a second request from starting until the first answer is handled.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.allelin.domesticservice4.bean.Assistant;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetAssistant;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.NetPicLoader;
import com.allelin.domesticservice4.utils.NetPicLoader.ImageCallback;
import com.allelin.domesticservice4.utils.Server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssistantActivity extends Activity {

	/**
	 * The adapter reads the static assistants list directly, so notifyDataSetChanged after each
	 * append is what redraws the rows.
	 */
	private MyAdapter mAdapter;
	private ListView listView;
	/**
	 * After the first answer at most one of hasData and noData is shown; onCreate hides both until
	 * then.
	 */
	private LinearLayout hasData;
	private LinearLayout noData;
	private ProgressBar progress;
	private ProgressBar moreProgress;
	/**
	 * Holds whichever footer was built last, the loading spinner or the end-of-list text, so
	 * removeFooterView removes only that one.
	 */
	private LinearLayout moreLoadingLayout;
	private ImageView fresh;

	/**
	 * Formats each item's millisecond time in getView.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.CHINA);

	/**
	 * Set once per activity instance and sent with every request; getSizeFromTime splits held
	 * items into older and newer around it.
	 */
	private long timePoint = System.currentTimeMillis();
	/**
	 * 1-based inclusive range for newer items, written on the worker thread just before the call.
	 */
	private int freshStart = 1;
	private int freshEnd = 10;
	/**
	 * 1-based inclusive range for older items, written the same way.
	 */
	private int start = 1;
	private int end = 10;
	/**
	 * Page size: end = start + interval - 1, so start 11 gives end 20.
	 */
	private int interval = 10;
	/**
	 * Guards against overlapping requests; request sets it, and cases 2 and 3 of the handler clear
	 * it.
	 */
	private boolean isRequesting = false;
	/**
	 * True once the end-of-list footer is shown; the scroll listener then stops loading until
	 * onResume clears it.
	 */
	private boolean noMore = false;
	/**
	 * Set by onScroll when the last row is on screen, read when scrolling goes idle.
	 */
	private boolean needMore = true;
	/**
	 * Static, so the saved first visible row survives a new instance and is restored in onResume.
	 */
	private static int position = 0;
	private static List<Assistant> assistants = new ArrayList<Assistant>();
	/**
	 * True until the first answer arrives; it decides whether the centre progress bar is hidden
	 * and whether a failure shows the no-data layout.
	 */
	private boolean first = true;

	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the activity and
	 * all list and view changes happen there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetAssistant result = null;
			List<Assistant> temp = null;
			switch (msg.what) {
			// A String in obj is only shown as a toast.
			case 1:
				String error = (String) msg.obj;
				Toast.makeText(AssistantActivity.this, error, Toast.LENGTH_SHORT)
						.show();
				break;
			// Answer to request(true). The initial spinner goes, isRequesting clears and the
			// loading footer is removed before any other footer can be added.
			case 2:
				if (first) {
					progress.setVisibility(View.GONE);
				}
				isRequesting = false;
				listView.removeFooterView(moreLoadingLayout);
				result = (GetAssistant) msg.obj;
				if (!result.isSuccess()) {
					Toast.makeText(AssistantActivity.this, result.getReason(), Toast.LENGTH_SHORT)
							.show();
					// A failed first load shows the no-data layout only when nothing is held; any
					// later failure keeps the list visible.
					if (first) {
						if (assistants == null || assistants.size() == 0) {
							BitmapUtils.showLayout(noData, R.drawable.no_data);
							hasData.setVisibility(View.INVISIBLE);
						}
					} else {
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					first = false;
					return;
				}
				first = false;
				temp = result.getAssistants();
				// An empty page of older items means the list has ended, so the end-of-list footer
				// is added and scroll loads stop until onResume.
				if (temp == null || temp.size() == 0) {
					if (assistants == null || assistants.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						BitmapUtils.showLayout(noData, R.drawable.no_data);
					} else {
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					// only once.
					if (!noMore) {
						noMore();
					}
					first = false;
					noMore = true;
					Toast.makeText(AssistantActivity.this, "\u6ca1\u6709\u65b0\u7684\u4fdd\u6d01\u77e5\u8bc6", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (temp.size() == 0) {
					Toast.makeText(AssistantActivity.this, "\u6ca1\u6709\u66f4\u591a\u4fdd\u6d01\u77e5\u8bc6", Toast.LENGTH_SHORT)
							.show();
				} else
					Toast.makeText(AssistantActivity.this,
							"\u83b7\u53d6\u5230" + temp.size() + "\u6761\u65b0\u4fdd\u6d01\u77e5\u8bc6", Toast.LENGTH_SHORT).show();
				// Appends the page. With 10 items held and 10 arriving, and all 20 older than
				// timePoint, the next more request asks for 21 to 30.
				first = false;
				hasData.setVisibility(View.VISIBLE);
				BitmapUtils.hideLayout(noData);
				if (assistants == null) {
					assistants = new ArrayList<Assistant>();
				}
				assistants.addAll(temp);
				mAdapter.notifyDataSetChanged();
				break;
			// Answer to request(false). Stopping the animation ends the spin that request started
			// on the refresh image.
			case 3:
				fresh.clearAnimation();
				if (first) {
					progress.setVisibility(View.GONE);
				}
				isRequesting = false;
				result = (GetAssistant) msg.obj;
				if (!result.isSuccess()) {
					Toast.makeText(AssistantActivity.this, result.getReason(), Toast.LENGTH_SHORT)
							.show();
					// Unlike case 2, a failure here shows the no-data layout whenever it is the
					// first answer, whether or not items are held.
					if (first) {
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						hasData.setVisibility(View.INVISIBLE);
					} else {
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					first = false;
					return;
				}
				first = false;
				temp = result.getAssistants();
				if (temp == null || temp.size() == 0) {
					if (assistants == null || assistants.size() == 0) {
						hasData.setVisibility(View.INVISIBLE);
						BitmapUtils.showLayout(noData, R.drawable.no_data);
						// Nothing newer ends the list only when nothing is held at all; else older
						// pages may remain. The footer is added only once.
						if (!noMore) {
							noMore();
						}
						noMore = true;
					} else {
						hasData.setVisibility(View.VISIBLE);
						BitmapUtils.hideLayout(noData);
					}
					first = false;
					Toast.makeText(AssistantActivity.this, "\u6ca1\u6709\u65b0\u7684\u4fdd\u6d01\u77e5\u8bc6", Toast.LENGTH_SHORT)
							.show();
					return;
				}

        else {
					Toast.makeText(AssistantActivity.this,
							"\u83b7\u53d6\u5230" + temp.size() + "\u6761\u65b0\u4fdd\u6d01\u77e5\u8bc6", Toast.LENGTH_SHORT).show();
				}
				// Newer items go to the end of assistants as well. getSizeFromTime counts items by
				// time rather than by position, so later ranges are still computed correctly.
				first = false;
				hasData.setVisibility(View.VISIBLE);
				BitmapUtils.hideLayout(noData);
				if (assistants == null) {
					assistants = new ArrayList<Assistant>();
				}
				assistants.addAll(temp);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only wires views and listeners. The first request is made in onResume, where first is still
	 * true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assistant);
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		listView = (ListView) findViewById(R.id.list);
		 hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
		 noData = (LinearLayout) findViewById(R.id.id_ll_noData);

		progress = (ProgressBar) findViewById(R.id.progress);
		fresh = (ImageView) findViewById(R.id.id_img_fresh);

		progress.setIndeterminate(false);

		// Both layouts stay hidden until the first answer picks one.
		hasData.setVisibility(View.INVISIBLE);
		BitmapUtils.hideLayout(noData);

		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Footer rows report positions at or past the end of assistants, so clicks on
				// the loading or "no more" footer are ignored.
				if (position < 0 || position >= assistants.size())
					return;
				// The clicked item's fields are passed as extras for the detail screen.
				Intent intent = new Intent(AssistantActivity.this, DisplayAssistantActivity.class);
				intent.putExtra("title", assistants.get(position).getTittle());
				intent.putExtra("author", assistants.get(position).getAuthorPhone());
				intent.putExtra("time", assistants.get(position).getTime());
				intent.putExtra("content", assistants.get(position).getContent());
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops: it saves the position and, if onScroll saw the
				// end, adds a loading footer and asks for older items.
				if (scrollState == SCROLL_STATE_IDLE) {
					position = listView.getFirstVisiblePosition();
					if (needMore && !isRequesting && !noMore) {
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout loading = new LinearLayout(
								AssistantActivity.this);
						loading.setOrientation(LinearLayout.HORIZONTAL);
						moreProgress = new ProgressBar(AssistantActivity.this);
						moreProgress.setPadding(0, 0, 15, 0);
						loading.addView(moreProgress, lp);
						TextView textView = new TextView(AssistantActivity.this);
						textView.setText("\u6b63\u5728\u52a0\u8f7d...");
						textView.setTextSize(22);
						// The request starts before the footer is attached. The answer is handled
						// on this same thread after this callback returns, so its removeFooterView
						// always runs after the addFooterView below.
						request(true);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						loading.addView(textView, lp);
						loading.setGravity(Gravity.CENTER);
						moreLoadingLayout = new LinearLayout(
								AssistantActivity.this);
						moreLoadingLayout.addView(loading, lp);
						moreLoadingLayout.setGravity(Gravity.CENTER);
						listView.addFooterView(moreLoadingLayout);
						listView.setSelection(listView.getBottom());
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Footers count in totalItemCount. For example, first 5 plus 6 visible reaches 11
				// total, so needMore becomes true.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && !isRequesting) {
					needMore = true;
				} else {
					needMore = false;
				}
			}
		});
	}

	/**
	 * Removes the end-of-list footer and clears noMore so scrolling can load again, then issues
	 * the first load if none has arrived.
	 */
	protected void onResume() {
		super.onResume();
		if (noMore) {
			listView.removeFooterView(moreLoadingLayout);
			noMore = false;
		}
		if (first && !isRequesting) {
			request(true);
		}
		mAdapter.notifyDataSetChanged();
		// Restores the static position saved when scrolling last stopped.
		listView.setSelection(position);
	}
	
	protected void onPause() {
		// Empties the shared bitmap cache whenever the screen leaves the foreground.
		BitmapCache.getInstance().clearCache();
		super.onPause();
	}

	/**
	 * Builds a text-only footer with no spinner; each call adds another, so the callers check
	 * noMore first.
	 */
	private void noMore() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout loading = new LinearLayout(this);
		loading.setOrientation(LinearLayout.HORIZONTAL);
		TextView textView = new TextView(this);
		textView.setText("\u6ca1\u6709\u5566");
		textView.setTextSize(22);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(0, 15, 0, 10);
		loading.addView(textView, lp);
		loading.setGravity(Gravity.CENTER);
		moreLoadingLayout = new LinearLayout(this);
		moreLoadingLayout.addView(loading, lp);
		moreLoadingLayout.setGravity(Gravity.CENTER);
		
		// set transparent
		textView.setBackgroundResource(android.R.color.transparent);
		loading.setBackgroundResource(android.R.color.transparent);
		moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
		
		listView.addFooterView(moreLoadingLayout);
		listView.setSelection(listView.getBottom());
	}

	/**
	 * more=true fetches older items and answers with message 2; false fetches newer items, spins
	 * the refresh image and answers with message 3.
	 */
	private void request(final boolean more) {
		if (first) {
			progress.setVisibility(View.VISIBLE);
		}
		if (!more) {
			// Spins about its own centre once every 500 ms, restarting without end until case 3
			// calls clearAnimation.
			AnimationSet am = new AnimationSet(true);
			RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setRepeatMode(Animation.RESTART);
			am.addAnimation(rotateAnimation);
			fresh.startAnimation(am);
		}
		// The handler resets this in cases 2 and 3. While it is true the scroll listener, the
		// buttons and onResume neither add a footer nor request.
		isRequesting = true;
		// range starts after the items already loaded on this side of timePoint, counted here
		// since the handler appends to assistants on this thread
		final int size = getSizeFromTime(assistants, more);
		// The network call runs off the main thread. With nothing held, size 0 gives the range 1
		// to 10.
		new Thread(new Runnable() {

			public void run() {
				GetAssistant result;
				if (more) {
					start = size + 1;
					end = interval + start - 1;
					result = Server.getAssistant(start, end, timePoint, more);
				} else {
					freshStart = size + 1;
					freshEnd = interval + freshStart - 1;
					result = Server.getAssistant(freshStart, freshEnd,
							timePoint, more);
				}

				System.gc();
				// what selects the handler case; obj carries the server result, which the handler
				// reads without a null check.
				Message msg = new Message();
				if (more) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// counts items older (more) or newer (fresh) than timePoint
	private int getSizeFromTime(List<Assistant> assistants, boolean more) {
		// Items whose time equals timePoint count on neither side. With times 5, 10 and 15 and
		// timePoint 10, both the older count and the newer count are 1.
		int size = 0;
		if (assistants != null) {
			boolean flag = false;
			for (Assistant assistant : assistants) {
				flag = false;
				if (more) {
					if (assistant.getTime() < timePoint) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					if (assistant.getTime() > timePoint) {
						flag = true;
					} else {
						flag = false;
					}
				}

				if (flag) {
					size++;
				}
			}
		}
		return size;
	}

	/**
	 * Dispatches clicks by view id.
	 */
	public void doClick(View v) {
		MyApplication application = null;
		Vender user = null;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		case R.id.id_btn_say:

			// A null operator means no one is logged in, so the login screen opens instead of the
			// add screen.
			application = (MyApplication) getApplication();
			user = application.getOperator();
			if (user == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, AddAssistantActivity.class);
				startActivity(intent);
			}

			break;
		// Both the refresh and the more buttons are ignored while a request is in flight.
		case R.id.id_img_fresh:
			if (!isRequesting) {
				request(false);
			}
			break;
		case R.id.id_btn_more:
			if (!isRequesting) {
				request(true);
			}
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter implements OnItemClickListener {
		
		private LayoutInflater layoutInflater;
		private int selected = -1;
		private Context mContext;

		public MyAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Yields 0 when the list is null; otherwise the count of held items.
			return assistants == null || assistants.size() == 0 ? 0
					: assistants.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selected = position;
			notifyDataSetChanged();
			System.gc(); 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once per inflated row and kept in a ViewHolder tag for reuse.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.assistant_item, null);
				holder.tittle = (TextView)convertView.findViewById(R.id.id_tv_assistant_tittle);
				holder.time = (TextView)convertView.findViewById(R.id.id_tv_assistant_time);
				holder.content = (TextView)convertView.findViewById(R.id.id_tv_assistant_content);
				holder.portrait = (ImageView)convertView.findViewById(R.id.id_iv_order_summary_header);
				holder.iconHeader = (ImageView) convertView.findViewById(R.id.id_iv_order_summary_header);
				// New rows start with the default portrait scaled to 100 by 100.
				holder.iconHeader.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance().getBitmap(R.drawable.default_person, MyApplication.getInstance().getApplicationContext(), 100, 100)));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Assistant assistant = assistants.get(position);
			// convertView may be a reused row still showing another item's portrait. It is passed
			// to BitmapUtils.recycle before a new one is set, and tagged with the url it now waits for.
			BitmapUtils.recycle(holder.portrait);
			holder.portrait.setTag(assistant.getAuthorPortrait());
			
			// A missing or empty portrait URL gets the default image scaled to 200 by 200.
			if(assistant == null || assistant.getAuthorPortrait() == null || assistant.getAuthorPortrait().length() <= 0) {
				holder.portrait.setBackgroundDrawable(
						new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.default_person, MyApplication.getInstance()
								.getApplicationContext(), 200, 200)));
			} else {
				final ImageView iv = holder.portrait;
				// The bitmap returned here is set at once. The callback sets the image again only
				// if it delivers a non-null bitmap and the row still shows this item. iv is final
				// so the callback can capture it.
				Bitmap bitmap = NetPicLoader.loadBitmap(assistant.getAuthorPortrait(), new ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						if(imageBitmap != null && imageUrl.equals(iv.getTag())) {
							iv.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
						}
					}
				});
				holder.portrait.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			
			
			holder.tittle.setText(assistant.getTittle());
			holder.time.setText(sdf.format(new Date(assistant.getTime())));
			String content = assistant.getContent();
			// Previews at most 10 characters, so 25 characters of content show as 10 characters
			// followed by "...".
			holder.content.setText(content.length() > 10 ? content.substring(0, 10) + "..." : content);
			
			return convertView;
		}
		
		/**
		 * Holds the views of one row; portrait and iconHeader are looked up with the same id.
		 */
		private class ViewHolder {
			private TextView tittle;
			private TextView time;
			private TextView content;
			private ImageView portrait;
			ImageView iconHeader;
		}
	}

}
