package com.allelin.domesticservice4.addorder.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.addorder.AddBaseActivity;
import com.allelin.domesticservice4.addorder.bean.Customer;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetCustomerInfos;
import com.allelin.domesticservice4.utils.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the operator's customers whose name or phone contains the typed text and returns the
 * tapped one with the extras CustomerActivity returns. The protocol has no search message, so the
 * whole customer list is fetched page by page and filtered here.
 */
public class SearchCustomerActivity extends AddBaseActivity {
	private EditText etSearch;
	private CustomerAdapter adapter;
	private Vender vender;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(SearchCustomerActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				List<Customer> found = (List<Customer>) msg.obj;
				adapter.clear();
				adapter.addAll(found);
				if (found.size() == 0) {
					Toast.makeText(SearchCustomerActivity.this, "没有找到相关老人",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_customer);
		((TextView) findViewById(R.id.title_name)).setText("搜索老人");
		vender = MyApplication.getInstance().getOperator();
		etSearch = (EditText) findViewById(R.id.et_search_customer);
		ListView lvResult = (ListView) findViewById(R.id.lv_search_customer);
		adapter = new CustomerAdapter(this);
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Customer item = adapter.getItem(position);
				Intent data = new Intent();
				data.putExtra("id", item.getId());
				data.putExtra("name", item.getName());
				data.putExtra("phone", item.getPhone());
				data.putExtra("address", item.getAddress());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void doClick(View view) {
		if (view.getId() == R.id.btn_search_customer) {
			search(etSearch.getText().toString().trim());
		} else {
			super.doClick(view);
		}
	}

	private void search(final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Customer> found = new ArrayList<Customer>();
				int start = 0;
				while (true) {
					GetCustomerInfos response = Server.getCustomerInfos(vender,
							start, start + 10);
					if (!response.isSuccess()) {
						mHandler.obtainMessage(1, response.getReason()).sendToTarget();
						return;
					}
					List<Customer> customers = response.getCustomers();
					if (customers == null || customers.size() == 0) {
						break;
					}
					for (Customer c : customers) {
						if (c.getName().contains(key) || c.getPhone().contains(key)) {
							found.add(c);
						}
					}
					// size 是老人总数
					start += customers.size();
					if (start >= customers.get(0).getSize()) {
						break;
					}
				}
				mHandler.obtainMessage(2, found).sendToTarget();
			}
		}).start();
	}

	class CustomerAdapter extends ArrayAdapter<Customer> {

		public CustomerAdapter(Context context) {
			super(context, R.layout.customer_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.customer_item,
						null);
			}
			Customer customer = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_custome_name))
					.setText("姓名：" + customer.getName());
			((TextView) convertView.findViewById(R.id.tv_custome_phone))
					.setText("手机号：" + customer.getPhone());
			((TextView) convertView.findViewById(R.id.tv_custome_addres))
					.setText("地址：" + customer.getAddress());
			return convertView;
		}
	}
}
