/*
 * Collects a customer, a service category and a product for a new work order, shows the picks in a
 * summary, and uploads the order when the user confirms. Each pick comes from a picker activity
 * started for a result, and onActivityResult copies the returned extras into the string fields.
 * The confirm button runs check, then AddOrder, which uploads on a worker thread with a time from
 * getNetTime. mHandler receives the upload result on the UI thread, shows a toast and closes the
 * screen on success. With no logged-in operator, onResume hides the form and shows a not-logged-in
 * layout instead.
 */
package com.allelin.domesticservice4.addorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.addorder.search.SearchCustomerActivity;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.DataUrl;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Constant;
import com.allelin.domesticservice4.utils.NetworkUtils;
import com.allelin.domesticservice4.utils.Server;

import java.net.URL;
import java.net.URLConnection;

public class AddNewOrderActivity extends Activity {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; SEARCH and
	 * CUSTOMER share one branch because both pickers return the same four extras.
	 */
	private static final int CUSTOMER = 1;
	private static final int CATEGORY = 2;
	private static final int PRODUCT = 3;
	private static final int SEARCH = 4;

	private TextView tvCustomerName;
	private TextView tvCategoryName;
	private TextView idTvAddorderDes;
	private TextView tvCategoryproduct;
	private LinearLayout add_ll_hansdata;
	private LinearLayout id_ll_notlogin;

	/**
	 * Current picks, starting as empty strings so that check and the equals calls work before
	 * anything is picked; Productid is what gets uploaded, while product is only the displayed
	 * name.
	 */
	String id = "";
	String name = "";
	String phone = "";
	String address = "";
	String product = "";
	String category = "";
	String Productid = "";
	
	/**
	 * Logged-in operator, read once in onCreate; null hides the form in onResume and stops
	 * AddOrder from uploading.
	 */
	private Vender vender;

	/**
	 * Created on the UI thread, so it handles messages there; what 2 carries the upload response
	 * posted by AddOrder's worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				DataUrl res = (DataUrl) msg.obj;
				if (res.isSuccess()) {
					Toast.makeText(AddNewOrderActivity.this, "新建工单成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(AddNewOrderActivity.this, res.getReason(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	private void assignViews() {
		tvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
		tvCategoryName = (TextView) findViewById(R.id.tv_category_name);
		idTvAddorderDes = (TextView) findViewById(R.id.id_tv_addorder_des);
		tvCategoryproduct = (TextView) findViewById(R.id.tv_category_product);
		add_ll_hansdata = (LinearLayout) findViewById(R.id.add_ll_hansdata);
		id_ll_notlogin = (LinearLayout) findViewById(R.id.id_ll_notlogin);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_order);
		assignViews();
		vender = MyApplication.getInstance().getOperator();
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		case R.id.ll_customer:
			Intent intent = new Intent(this, CustomerActivity.class);
			startActivityForResult(intent, CUSTOMER);
			break;
		case R.id.ll_category:
			Intent intentcater = new Intent(this, CategoryActivity.class);
			startActivityForResult(intentcater, CATEGORY);
			break;
		case R.id.ll_product:
			// The product picker is given the current category as "Typename" and opens only after
			// a category has been chosen.
			Intent intentproduct = new Intent(this, ProductActivity.class);
			intentproduct.putExtra("Typename", category);
			if (category.equals("") || category == null) {
				Toast.makeText(this, "请先选择服务类型", Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(intentproduct, PRODUCT);
			}

			break;
		case R.id.btn_cacle_add:
			// 点击取消新建工单
			finish();
			break;
		case R.id.btn_sure_add:
			// check requires a name, a category and a product; id, phone and address are not
			// tested.
			if (check()) {
				// 点击确定新建工单
				AddOrder();
			} else {
				Toast.makeText(this, "输入的信息不完整", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_search_customer:
			// 点击搜索老人
			Intent intentSearch = new Intent(AddNewOrderActivity.this,
					SearchCustomerActivity.class);
			startActivityForResult(intentSearch, SEARCH);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (vender == null) {
			add_ll_hansdata.setVisibility(View.INVISIBLE);
			BitmapUtils.showLayout(id_ll_notlogin, R.drawable.not_login);
		}
	}

	// 添加工单
	private void AddOrder() {
		if (vender == null) {
			Toast.makeText(this, "您当前已经失去了登录身份，请返回重新登录", Toast.LENGTH_SHORT).show();
		}else{
			// The time lookup and the upload both use the network, so they run off the UI thread;
			// the response goes back through mHandler, because the toast and finish must run on
			// the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					long time = getNetTime();
					BaseResponse response = Server.UploadOrderMesage(id,
							category, Productid, vender,time);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as the user backing out of a picker, leaves the current
		// picks untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SEARCH:
			case CUSTOMER:
				id = data.getStringExtra("id");
				name = data.getStringExtra("name");
				phone = data.getStringExtra("phone");
				address = data.getStringExtra("address");

				tvCustomerName.setText(name);
				break;
			case CATEGORY:
				// A product belongs to one category, so a new category drops the product picked for
				// the old one.
				if (!category.equals(data.getStringExtra("Typename"))) {
					product = "";
					Productid = "";
					tvCategoryproduct.setText(product);
				}
				category = data.getStringExtra("Typename");
				tvCategoryName.setText(category);
				break;
			case PRODUCT:
				product = data.getStringExtra("Productname");
				Productid = data.getStringExtra("Produc_id");
				tvCategoryproduct.setText(product);
				break;
			}
			// The summary is rebuilt from all current fields after every accepted pick, so earlier
			// picks stay visible.
			idTvAddorderDes.setText("信息描述：" + "\n老人姓名：" + name + "\n老人电话："
					+ phone + "\n服务类型：" + category + "\n服务产品：" + product
					+ "\n老人地址:" + address);
		}
	}

	/**
	 * Returns true only when category, name and product are all non-empty, for example after one
	 * customer pick, one category pick and one product pick.
	 */
	private boolean check() {
		if (!category.equals("") && category != null && !name.equals("")
				&& name != null && !product.equals("") && product != null) {
			return true;
		}
		return false;

	}

	// 从网络上获取参考时间
	private long getNetTime() {
		// Zero means no time has been obtained yet, which is the signal for the fallback below.
		long time = 0;
		// The order time comes from the Date header of the response. With no network, if the
		// request throws or if that header is absent (getDate gives 0), it falls back to the
		// device clock.
		if (NetworkUtils.isAvailable(this)) {
			URL url;
			try {
				url = new URL(Constant.APP_SERVER_URL);
				URLConnection uc = url.openConnection();// 生成连接对象
				uc.connect(); // 发出连接
				time = uc.getDate();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (time == 0) {
			time = System.currentTimeMillis();
		}

		return time;
	}
}
