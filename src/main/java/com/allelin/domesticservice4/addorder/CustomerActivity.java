package com.allelin.domesticservice4.addorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allelin.domesticservice4.ArrayListView.PullListView;
import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.addorder.bean.Customer;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;

/**
 * Shows the logged-in operator's customers in a pull-to-refresh list that is paged through
 * CustomerUtil, and returns the tapped customer to the caller. initView connects refresh and
 * load-more to CustomerUtil.getCustomers and starts the first refresh. A tap returns the
 * customer's id, name, phone and address as extras with RESULT_OK, using the keys that
 * AddNewOrderActivity reads.
 */
public class CustomerActivity extends AddBaseActivity {
	private PullListView plvData;
	private CustomerAdapter adapter;
	private Vender vender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		TextView tvTitleName = (TextView) findViewById(R.id.title_name);
		tvTitleName.setText("老人信息");
		// initView starts the first load, which passes this field to CustomerUtil, so it is
		// assigned first.
		vender = MyApplication.getInstance().getOperator();
		initView();
		plvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are one ahead of adapter indices in this list, so position 1 is
				// the first customer.
				Customer item = adapter.getItem(position - 1);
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

	private void initView() {
		plvData = (PullListView) findViewById(R.id.lv_customer);
		plvData.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Passing true clears the adapter and requests from offset 0; false requests the
				// next page after the rows already shown.
				CustomerUtil.getCustomers(vender, true, adapter, plvData);
			}
		});
		plvData.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				CustomerUtil.getCustomers(vender, false, adapter, plvData);
			}
		});
		// Created before performRefresh because both listeners hand this field to CustomerUtil.
		adapter = new CustomerAdapter(this, R.layout.customer_item);
		plvData.setAdapter(adapter);
		plvData.performRefresh();
	}

	// 为自定义的布局写一个Adapter
	class CustomerAdapter extends ArrayAdapter<Customer> {
		private int resourceId;

		public CustomerAdapter(Context context, int resource) {
			super(context, resource);
			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Customer customer = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(resourceId, null);
				viewHolder.Custome_name = (TextView) convertView
						.findViewById(R.id.tv_custome_name);
				viewHolder.Custome_phone = (TextView) convertView
						.findViewById(R.id.tv_custome_phone);
				viewHolder.Custome_addres = (TextView) convertView
						.findViewById(R.id.tv_custome_addres);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each field is shown with a label prefix; the raw values are returned to the caller
			// on a tap.
			viewHolder.Custome_name.setText("姓名：" + customer.getName());
			viewHolder.Custome_phone.setText("手机号：" + customer.getPhone());
			viewHolder.Custome_addres.setText("地址：" + customer.getAddress());
			return convertView;
		}

		private class ViewHolder {
			TextView Custome_name;
			TextView Custome_phone;
			TextView Custome_addres;
		}
	}

}
