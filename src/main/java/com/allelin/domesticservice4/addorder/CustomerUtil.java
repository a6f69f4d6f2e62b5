package com.allelin.domesticservice4.addorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.allelin.domesticservice4.ArrayListView.PullListView;
import com.allelin.domesticservice4.addorder.bean.Customer;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetCustomerInfos;
import com.allelin.domesticservice4.utils.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads customers page by page on a worker thread and appends them to the adapter on the UI
 * thread. getCustomers stores the caller's adapter, list, operator and refresh flag in static
 * fields, then requests the range from the adapter's current count to that count plus 10. mHandler
 * checks the response: a failure stops both indicators, an empty result marks the list as
 * finished, and anything else goes to getData. getData then uses temp, a running offset, to map
 * adapter positions onto indices in the page it received.
 */
public class CustomerUtil {
	private static boolean isRefresh;
	private static PullListView plv;
	private static CustomerActivity.CustomerAdapter adapter;
	private static Vender vender;
	private static int max = 66;
	/**
	 * Static, so max is set from the first customer's getSize only on the first successful
	 * response in the process, not on each refresh.
	 */
	private static boolean first = true;
	private static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				List<Customer> customers = new ArrayList<Customer>();
				GetCustomerInfos response = (GetCustomerInfos) msg.obj;
				if (!response.isSuccess()) {
					Toast.makeText(
							MyApplication.getInstance().getApplicationContext(),
							response.getReason(), Toast.LENGTH_SHORT).show();
					plv.refreshComplete();
					plv.getMoreComplete();
					return;
				}
				customers = response.getCustomers();
				if (customers == null || customers.size() == 0) {
					Toast.makeText(
							MyApplication.getInstance().getApplicationContext(),
							"暂无更多数据", Toast.LENGTH_SHORT).show();
					plv.refreshComplete();
					plv.setNoMore();
					return;
				}
				System.out.println("在handler中获取服务器中customers的大小是:    "
						+ customers.size());
				if (first) {
					max = customers.get(0).getSize();
					first = false;
				}
				getData(isRefresh, adapter, plv, customers);
				break;
			}
		};
	};
	/**
	 * Reset to 0 on refresh and raised by 11 in getData whenever a page arrives while 11 or more
	 * rows are already shown.
	 */
	static int temp = 0;
	public static void getCustomers(Vender vender, boolean isRefresh, CustomerActivity.CustomerAdapter adapter, PullListView plv) {
		CustomerUtil.isRefresh = isRefresh;
		CustomerUtil.adapter = adapter;
		CustomerUtil.plv = plv;
		CustomerUtil.vender = vender;
		Log.d("devtag", "当前的：" + isRefresh);
		// The adapter is emptied and read here, on the UI thread, before the worker starts.
		if (isRefresh) {
			adapter.clear();
			temp = 0;
		}
		// A final copy captured by the worker; for example, with 11 rows shown the request covers
		// offsets 11 to 21.
		final int currentCount = adapter.getCount();
		new Thread(new Runnable() {
			@Override
			public void run() {
				 GetCustomerInfos response = Server.getCustomerInfos(vender, currentCount, currentCount+10);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	public static void getData(boolean isRefresh, CustomerActivity.CustomerAdapter adapter, PullListView plv,
			List<Customer> customers) {
		int currentCount = adapter.getCount();
		System.out.println("当前的currentCount是:    " + currentCount);
		System.out.println("在getData()中的的customers的大小是:    "+customers.size());
		// On the second page currentCount is 11, so temp becomes 11 and positions 11 to 21 read
		// customers 0 to 10.
		if(currentCount >= 11){
			temp = temp + 11;
		}
		
		// Adds up to 11 rows per response (currentCount to currentCount+10 inclusive), stopping at
		// the end of customers. The first page is read at index i. Later pages subtract temp;
		// for example, with 22 rows loaded, temp is 22 and indices 0 to 10 are read.
		for (int i = currentCount; i <= currentCount+10 && i < currentCount+customers.size(); i++) {
				if(i>=11){
				adapter.add(customers.get(i-temp));
				}else{
					adapter.add(customers.get(i));
				}
		}
		// Both indicators are stopped after every page, since the same method serves refresh and
		// load-more.
		adapter.notifyDataSetChanged();
		plv.refreshComplete();
		plv.getMoreComplete();
	
		System.out.println("在getData（）中的cout的值为" + currentCount);
		System.out.println("在getData（）中的temp的值为" + temp);
	}
}
