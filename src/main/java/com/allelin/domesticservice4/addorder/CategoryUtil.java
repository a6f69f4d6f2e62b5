package com.allelin.domesticservice4.addorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.allelin.domesticservice4.ArrayListView.PullListView;
import com.allelin.domesticservice4.addorder.bean.Category;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.BusinessType;
import com.allelin.domesticservice4.serverbean.GetBusinessTypes;
import com.allelin.domesticservice4.utils.Server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fetches business types on a worker thread and turns their distinct parent names into Category
 * rows on the UI thread. getCategories stores the refresh flag, adapter and list in static fields,
 * and mHandler reads them when the response arrives, so a newer call replaces the targets of one
 * still pending. A failed response stops both list indicators, an empty one marks the list as
 * finished, and any other response is deduplicated and passed to getData.
 */
public class CategoryUtil {
	/**
	 * Static state shared between getCategories and mHandler; it holds only the latest caller's
	 * adapter and list.
	 */
	private static boolean isRefresh;
	private static PullListView plv;
	private static CategoryActivity.CategoryAdapter adapter;

	private static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				List<Category> categories = new ArrayList<Category>();
				GetBusinessTypes response = (GetBusinessTypes) msg.obj;
				if (!response.isSuccess()) {
					Toast.makeText(
							MyApplication.getInstance().getApplicationContext(),
							response.getReason(), Toast.LENGTH_SHORT).show();
					plv.refreshComplete();
					plv.getMoreComplete();
					return;
				}
				List<BusinessType> businessTypes = response.getBusinessTypes();
				if (businessTypes == null || businessTypes.size() == 0) {
					Toast.makeText(
							MyApplication.getInstance().getApplicationContext(),
							"暂无更多数据", Toast.LENGTH_SHORT).show();
					plv.refreshComplete();
					plv.setNoMore();
					return;
				}
				List<String> parentNames = new ArrayList<String>();
				for (BusinessType b : businessTypes) {
					String parentName = b.getParentName();
					parentNames.add(parentName);
				}
				// The HashSet drops duplicate parent names, so types with parents A, A and B give
				// two categories; HashSet order is unspecified, so row order can differ from the
				// server's.
				HashSet<String> tempCategories = new HashSet<String>(
						parentNames);
				for (String temp : tempCategories) {
					Category category = new Category();
					category.setTypeName(temp);
					categories.add(category);
				}
				getData(isRefresh, adapter, plv, categories);
				break;
			}
		};
	};

	public static void getCategories(boolean isRefresh, CategoryActivity.CategoryAdapter adapter, PullListView plv) {
		CategoryUtil.isRefresh = isRefresh;
		CategoryUtil.adapter = adapter;
		CategoryUtil.plv = plv;
		Log.d("devtag", "当前的：" + isRefresh);
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetBusinessTypes response = Server.getBusinessTypes();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Every call receives the full set of categories, and only the entries at indices from the
	 * adapter's current count onward are appended. After a refresh the adapter is empty, so all of
	 * them are added; a load-more with 5 rows shown and 5 categories adds nothing and only
	 * completes the load.
	 */
	private static void getData(boolean isRefresh, CategoryActivity.CategoryAdapter adapter, PullListView plv, List<Category> endCategories) {
		if (endCategories.size() == 0 || endCategories == null) {
			Toast.makeText(
					MyApplication.getInstance().getApplicationContext(),
					"没有更多数据", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isRefresh) {
			adapter.clear();
		}
		int currentCount = adapter.getCount();
		for (int i = currentCount; i < endCategories.size(); i++) {
			adapter.add(endCategories.get(i));
			plv.refreshComplete();
			// Reaching the last category marks the list as having no more and returns before the
			// trailing notify and getMoreComplete.
			if (i == endCategories.size() - 1) {
				plv.setNoMore();
				return;
			}
		}
		adapter.notifyDataSetChanged();
		plv.getMoreComplete();
	}
}
