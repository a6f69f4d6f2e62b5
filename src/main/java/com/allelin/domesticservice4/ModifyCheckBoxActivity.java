/*
 * Lets the user tick and untick skills from the application's type-name map, then returns the
 * chosen keys to the caller. onCreate copies the incoming "skills" array into the skills list. A
 * background thread turns the map into one single-entry map per key and posts it to mHandler,
 * which swaps it into all and refreshes the adapter. Each row tap toggles its key in skills and
 * redraws the list. The sure button sends skills back as a string array with RESULT_OK.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModifyCheckBoxActivity extends Activity {
	/**
	 * Keys currently selected; rows test against it through isChecked.
	 */
	private List<String> skills = new ArrayList<String>();

	/**
	 * Rows for the list, each a map holding exactly one key-to-name pair; the handler replaces the
	 * whole list when the loader thread finishes.
	 */
	private List<Map<String, String>> all = new ArrayList<Map<String, String>>();

	private ListView listView;
	private MyAdapter mAdapter;

	/**
	 * Created on the main thread with the activity, so messages run on the UI thread: what 1 shows
	 * msg.obj as a toast, and what 2 installs a new row list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					String s = (String) msg.obj;
					Toast.makeText(ModifyCheckBoxActivity.this, s,
							Toast.LENGTH_SHORT).show();
					break;
				}
				case 2: {
					all = (List<Map<String, String>>) msg.obj;
					// The loader can finish before onCreate builds the adapter; the list is then
					// only stored, and the adapter reads it once it is attached.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The caller must pass the current selection as the "skills" string array extra.
		String[] ski = getIntent().getStringArrayExtra("skills");
		skills = new ArrayList<String>();
		for (int i = 0; i < ski.length; i++) {
			skills.add(ski[i]);
		}
		new Thread(new Runnable() {
			public void run() {
				MyApplication application = (MyApplication) getApplication();
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Map<String, String> map = application.getTypeNameMap();
				int i = 0;
				// i stays 0, so each row is inserted at the front and the list ends up in the
				// reverse of the key set's iteration order.
				Set<String> set = map.keySet();
				for (String k : set) {
					Map<String, String> m = new HashMap<String, String>();
					m.put(k, map.get(k));
					list.add(i, m);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		}).start();
		super.onCreate(savedInstanceState);
		try {
			// If inflating the layout throws, a toast is queued and the activity finishes before
			// any view lookups.
			setContentView(R.layout.activity_modify_checkbox);
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.obj = "主人，我内存太小，无法加载页面";
			msg.what = 1;
			msg.sendToTarget();
			finish();
			return;
		}
		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
		listView = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BitmapCache.getInstance().clearCache();
	}

	public void doClick(View v) {
		switch (v.getId()) {
			case R.id.id_iv_back: {
				finish();
				break;
			}

			case R.id.id_btn_sure: {
				Intent data = new Intent();
				// With nothing selected, the result intent carries no "skills" extra at all rather
				// than an empty array.
				if (skills != null && skills.size() > 0) {
					String[] ski = new String[skills.size()];
					int i = 0;
					for (String s : skills) {
						ski[i] = s;
						i++;
					}
					data.putExtra("skills", ski);
				}
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	/**
	 * Linear search of skills; a null key always counts as unchecked.
	 */
	private boolean isChecked(String key) {
		if (key != null) {
			boolean flag = false;
			for (String s : skills) {
				if (key.equals(s)) {
					flag = true;
					break;
				}
			}
			return flag;
		}
		return false;
	}

	private class MyAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private Context mContext;
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context) {
			mContext = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return all == null ? 0 : all.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			notifyDataSetChanged();
		}

		/**
		 * A new row view is inflated on every call instead of reusing convertView. The row's
		 * single key picks the selected or unselected icon and text colour.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = all.get(position);
			final String key = map.keySet().iterator().next();
			String skill = map.get(key);
			View view = layoutInflater.inflate(R.layout.image_and_tv, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView tv = (TextView) view.findViewById(R.id.tv);

			Bitmap bmp;

			if (isChecked(key)) {
				bmp = BitmapCache.getInstance().getBitmap(R.drawable.selected, ModifyCheckBoxActivity.this, 200, 200);
				tv.setTextColor(getResources().getColor(
						R.color.popup_selected_text));

			} else {
				bmp = BitmapCache.getInstance().getBitmap(R.drawable.not_selected, ModifyCheckBoxActivity.this, 200, 200);
				tv.setTextColor(getResources().getColor(
						R.color.popup_not_selected_text));
			}

			image.setBackgroundDrawable(new BitmapDrawable(bmp));
			tv.setText(skill);
			tv.setBackgroundResource(R.drawable.transparent_button_click);
			tv.setPadding(20, 10, 0, 10);
			tv.setOnClickListener(new View.OnClickListener() {

				// Toggles the key and redraws every row. add runs only when the key is absent, so
				// skills never gains a duplicate.
				public void onClick(View v) {
					if (isChecked(key)) {
						skills.remove(key);
					} else {
						skills.add(key);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}

	}
}
