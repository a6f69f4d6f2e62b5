/*
 * Lets the user pick one service product under the parent type passed in the "Typename" extra, and
 * returns its name and id to the caller as the activity result. Each pull-to-refresh or load-more
 * runs getProducts, which fetches every business type on a background thread and posts the
 * response to mHandler. The handler turns the types into Product objects, keeps those under the
 * parent, and hands them to getData. getData appends the next page of up to ten.
 */
package com.allelin.domesticservice4.addorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.ArrayListView.PullListView;
import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.addorder.bean.Product;
import com.allelin.domesticservice4.bean.BusinessType;
import com.allelin.domesticservice4.serverbean.GetBusinessTypes;
import com.allelin.domesticservice4.utils.Server;

import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends AddBaseActivity {
	private PullListView plvData;
	private ProductAdapter adapter;
	private static boolean Refresh;
	/**
	 * Read from the launching intent; filterByParent keeps only products whose parent name equals
	 * it.
	 */
	private static String parentname;
	private static List<Product> endProducts; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		((TextView)findViewById(R.id.title_name)).setText("服务产品");
		 parentname= this.getIntent().getStringExtra("Typename");
		initView();
		plvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is the list position minus one, so the row at position 1 maps
				// to the adapter's first product.
				Product product = adapter.getItem(position-1);
				Intent data =new Intent();
				data.putExtra("Productname", product.getProductName());
				data.putExtra("Produc_id", product.getId());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	/**
	 * Returns a new list, in the original order, holding only the products whose parent name
	 * equals parentname.
	 */
	private static List<Product> filterByParent(List<Product> products){
		List<Product> endProduct = new ArrayList<Product>();
		 for (Product product : products) {
			
			if (product.getParentName().equals(parentname)) {
				endProduct.add(product);
			}
			
		}
		return endProduct; 
	}
	/**
	 * Stores the mode, adapter and list in fields because mHandler reads them back when the
	 * response arrives.
	 */
	public void getProducts(boolean refresh, final ProductAdapter adapter,
			final PullListView plv) {
		this.Refresh = refresh;
		this.adapter = adapter;
		this.plvData = plv;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetBusinessTypes response = Server.getBusinessTypes();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		});

		thread.start();
	}
	
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * the adapter and list may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				GetBusinessTypes response = (GetBusinessTypes) msg.obj;
				if (!response.isSuccess()) {
					Toast.makeText(ProductActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
					// Both states are ended because the failed request may have come from either
					// gesture.
					plvData.refreshComplete();
					plvData.getMoreComplete();
					return;
				}
				List<BusinessType> businessTypes = response.getBusinessTypes();
				List<Product> products = new ArrayList<Product>();
				
                for(BusinessType b : businessTypes){
                	Product product=new  Product();
                	product.setProductName(b.getName());
                	product.setId(b.getId());
                	product.setParentName(b.getParentName());
                	products.add(product);
                }
				endProducts =	filterByParent(products);
				getData(Refresh, adapter, plvData,endProducts);
			}
		}
	};

	/**
	 * Appends from the adapter's current count. With 23 matching products, a refresh adds items 0
	 * to 9 and the first load-more adds 10 to 19. The next adds 20 to 22, where reaching the last
	 * index calls setNoMore and returns early.
	 */
	public void getData(boolean refresh, ProductAdapter adapter,
			PullListView plv,List<Product> endProducts) {
		if (refresh) {
			// Clearing first makes the paging below start again from index zero.
			adapter.clear();
		}
		if (endProducts.size() == 0 || endProducts == null) {
			Toast.makeText(this, "暂时没有更多数据", Toast.LENGTH_SHORT).show();
			plv.refreshComplete();
			plv.setNoMore();
		} else {
			int currentCount = adapter.getCount();
			// load at most 10 more items per page
			for (int i = currentCount; i < currentCount + 10; i++) {
				adapter.add(endProducts.get(i));
				plv.refreshComplete();
				if (i >= endProducts.size() - 1) {

					plv.setNoMore();
					return;
				}
			}
			adapter.notifyDataSetChanged();
			plv.getMoreComplete();
		}
	}
	private void initView() {
		plvData = (PullListView) findViewById(R.id.lv_product);
		plvData.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getProducts(true, adapter, plvData);
			}
		});

		plvData.setOnGetMoreListener(new PullListView.OnGetMoreListener() {

			@Override
			public void onGetMore() {

				getProducts(false, adapter, plvData);
			}
		});
		// The adapter is attached before performRefresh, since both listeners pass this field into
		// getProducts.
		adapter = new ProductAdapter(this, R.layout.category_item);
		plvData.setAdapter(adapter);
		plvData.performRefresh();
}
	class ProductAdapter extends ArrayAdapter<Product> {
		private int resourceId;

		public ProductAdapter(Context context, int resource) {
			super(context, resource);
			this.resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Product product = getItem(position);
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is given, and its TextView is cached in
			// the tag so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(resourceId, null);
				viewHolder.Productname = (TextView) convertView
						.findViewById(R.id.tv_category_type);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.Productname.setText(product.getProductName());
			return convertView;
		}

		private class ViewHolder {
			TextView Productname;
		}
	}
}
