/*
 * Lets the user choose a service city, either from a list fetched from the server or from a
 * location fix, and saves the city's id, name and URL root to the "config" preferences. onResume
 * fetches the list on a worker thread and posts it to mHandler as what 3; that case fills the
 * adapter and then starts location, whose listener offers a dialog when the located city matches a
 * listed one. Choosing a city other than the saved one blanks the stored login and the cached
 * application data. It then starts prepareData's two threads and login(), each of which ends in
 * start(), and the third of those calls decides where to navigate. mHandler carries every worker
 * result back to the UI thread, and cities is shared by the adapter, the click handler and the
 * location listener.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.serverbean.GetServerCity;
import com.allelin.domesticservice4.serverbean.ServerCity;
import com.allelin.domesticservice4.serverbean.VenderLogin;
import com.allelin.domesticservice4.service.LocationService;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.Constant;
import com.allelin.domesticservice4.utils.Server;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SetCityActivity extends Activity {
	
	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * Null until the first onResume, then replaced on every resume and filled only on the UI
	 * thread by handler case 3. A click position, an adapter row and a listener match therefore
	 * all refer to the same list.
	 */
	private List<ServerCity> cities = null;
	/**
	 * Name of the city saved when the screen was created. It decides whether a choice resets the
	 * login, and which row gets the selected icon.
	 */
	private String current;
	private TextView tv_set_location;
	private LocationService locationService;
	private Intent data;
	/**
	 * Taken from the "start_main" extra. When it is false, start() never opens another screen,
	 * even after a complete reload.
	 */
	private boolean startMain = false;
	/**
	 * Set by the prepareData thread when business types come back non-null. Together with
	 * flagStatuses it is what start() checks once startCount reaches three.
	 */
	private boolean flagTypes = false;
	private boolean flagStatuses = false;
	/**
	 * One city change makes three start() calls: one from each prepareData thread and one from the
	 * login path.
	 */
	private int startCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_city);
		
		// The listener is registered here; location starts once the city list has arrived (handler
		// case 3), so that the fix can be matched against it.
		locationService = ((MyApplication) getApplication()).locationService;
		locationService.registerListener(mListener);// 给locationClient注册监听事件
		// A "from" of 0, or no extra at all, selects the default option, and 1 selects
		// getOption(). Any other value leaves the service's option as it was.
		int type = getIntent().getIntExtra("from", 0);// 设置定位参数
		if (type == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
		
		startMain = getIntent().getBooleanExtra("start_main", false);
		
		TextView tv = (TextView) findViewById(R.id.id_tv_city);
		tv.setText("选择城市");
		
		tv_set_location = (TextView) findViewById(R.id.tv_set_Location);
		
		data = getIntent();
		listView = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		// Read once here and not refreshed on resume.
		current = getSharedPreferences("config", MODE_PRIVATE).getString("city_name", "");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences preferences = SetCityActivity.this
						.getSharedPreferences("config", MODE_PRIVATE);
				String cityName = "";
				try {
					SharedPreferences.Editor editor = preferences.edit();
					// Rows are looked up in cities by position, because the adapter's getItem
					// returns null.
					editor.putString("city_id", cities.get(position).getId());	//设置城市
					editor.putString("city_name", cities.get(position).getName());
					URL url = null;
					try {
						// If the URL does not parse, url stays null and the method returns before
						// commit(). The edits are then dropped, and neither the city nor the login
						// changes.
						url = new URL(cities.get(position).getUrl());
					} catch (Exception e) {
					}
					if (url == null) {
						return;
					}
					editor.putString("city_url", url.getProtocol() + "://" + url.getAuthority());
					editor.commit();
					cityName = cities.get(position).getName();
				} catch (Exception e) {
					// No city was saved, so the login is kept and the screen stays open.
					return;
				}
				
				// Picking the city that is already saved just closes the screen with the login
				// untouched.
				if(!cityName.equals(current)){
					preferences = SetCityActivity.this
							.getSharedPreferences("config", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("login_phone", "");
					editor.putString("login_password", "");
					editor.commit();
					// These are cleared before prepareData reads the types and statuses back
					// through the getters. A null from either getter marks that part as failed.
					MyApplication.getInstance().setOperator(null);
					MyApplication.getInstance().setBusinessStatuses(null);
					MyApplication.getInstance().setBusinessTypes(null);
					
					prepareData();
					// The credentials were blanked just above, so login() always takes its
					// empty-phone branch here. It calls start() directly and hasUser stays false,
					// which sends start_main users to LoginActivity.
					login();
				}
				
				// Runs at once while the prepareData threads keep going, so start() may still open
				// the next screen after this one has finished.
				SetCityActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * Set when the login call returns, true only if the server knows the saved login. start() uses
	 * it to choose MainActivity or LoginActivity.
	 */
	private boolean hasUser = false;
	/**
	 * With an empty phone or password, no request is made and start() is called at once. Otherwise
	 * a worker thread asks the server and posts the result as what 2, and handler case 2 then
	 * calls start().
	 */
	private void login() {
		SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
		final String phone = prefs.getString("login_phone", "");
		final String password = prefs.getString("login_password", "");
		if (phone == null || phone.length() <= 0 || password == null
				|| password.length() <= 0) {
			start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					VenderLogin venderLogin = Server.getVender(
							SetCityActivity.this, phone, password);
					// Written on the worker thread before the message is posted, so start() reads
					// it when the handler calls it.
					hasUser = venderLogin.isSuccess() && venderLogin.getVender() != null;
					Message msg = new Message();
					msg.what = 2;
					msg.obj = venderLogin;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Only the third and later calls act, and only when both the type and status flags are set. On
	 * success it navigates if start_main was passed; otherwise it shows a network warning.
	 * Synchronized, since the two prepareData threads and the UI thread call it.
	 */
	public synchronized void start(){
		startCount++;
		// For example, the types thread brings the count to 1, the statuses thread to 2 and the
		// login path to 3. Whatever the arrival order, only the call that reaches three proceeds.
		if(startCount >= 3){
			if (flagTypes && flagStatuses) {
				if(startMain){
					Intent intent;
					if(hasUser){
						intent = new Intent(SetCityActivity.this, MainActivity.class);
					} else {
						intent = new Intent(SetCityActivity.this, LoginActivity.class);
					}
					startActivity(intent);
					SetCityActivity.this.finish();
				}
				
			} else {
				// The warning goes through mHandler because this call may come from a prepareData
				// worker thread rather than the UI thread.
				Message msg = new Message();
				msg.obj = "请检查网络";
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Runs on the UI thread. Case 0 shows a text toast, case 2 applies a login result and case 3
	 * applies the city list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String txt = (String) msg.obj;
				Toast.makeText(SetCityActivity.this, txt, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:	//登录的handler
				MyApplication app = (MyApplication) getApplication();
				VenderLogin loginBean = (VenderLogin) msg.obj;
				if (loginBean.isSuccess()) {
					if (loginBean.getVender() != null) {
						SharedPreferences preferences = SetCityActivity.this
								.getSharedPreferences("config", MODE_PRIVATE);
						String password = preferences.getString("login_password", "");
						// The password saved in preferences is put on the returned vender before
						// it is cached as the operator.
						loginBean.getVender().setPwd(password);
						app.setOperator(loginBean.getVender());
					} else {
						Toast.makeText(SetCityActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SetCityActivity.this, loginBean.getReason(),
							Toast.LENGTH_SHORT).show();
				}
				// Counts toward start() whether the login succeeded or not.
				start();
				break;
			case 3:	//获取城市列表的Handler
				app = (MyApplication) getApplication();
				GetServerCity getServerCity = (GetServerCity) msg.obj;
				if (getServerCity.isSuccess()) {
					if (getServerCity.getCities() != null && getServerCity.getCities().size() > 0) {
						// Replaces the rows, so two fetches from quick resumes still leave one
						// copy of each city.
						cities.clear();
						cities.addAll(getServerCity.getCities());
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(SetCityActivity.this, "请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SetCityActivity.this,
							getServerCity.getReason(), Toast.LENGTH_SHORT)
							.show();
				}
				// Location starts whether or not the list arrived. A fix with an empty list
				// matches no city and opens no dialog.
				locationService.start();// 启动定位SDK
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh list is made on every resume, and the adapter is told, so the list shows no
		// rows until the refetch arrives.
		cities=new ArrayList<ServerCity>();
		mAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			
			public void run() {
				GetServerCity getServerCity = Server.getServerCity(Constant.PORTAL_URL);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = getServerCity;
				mHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Two independent threads check business types and statuses. Each one sets its flag or posts a
	 * warning, then calls start() either way, so both always add to startCount.
	 */
	private void prepareData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyApplication app = MyApplication.getInstance();
				String[][] types = app.getBusinessTypes();
				if (types == null) {
					Message msg = new Message();
					msg.obj = "服务器响应失败";
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					flagTypes = true;
				}
				start();
			}
		}).start();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyApplication app = MyApplication.getInstance();
				String[] statuses = app.getBusinessStatuses();
				if (statuses == null) {
					Message msg = new Message();
					msg.obj = "服务器响应失败";
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					flagStatuses = true;
				}
				start();
			}
		}).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// getView fetches its icons again through BitmapCache when the list is next drawn.
		BitmapCache cache = BitmapCache.getInstance();
		cache.clearCache();
	}
	
	@Override
	protected void onDestroy() {
		// The listener is removed before the service is stopped, so no fix reaches this finishing
		// screen.
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		
		super.onDestroy();
		listView = null;
		mAdapter = null;
	}
	
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
			finish();
			break;
		}
	}
	
	private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		private Context mContext;
		private LayoutInflater layoutInflater;
		private int selected = -1;
		
		public MyAdapter(Context context) {
			mContext = context;
			layoutInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			// Returns 0 before the first onResume has created the list.
			return cities == null ? 0 : cities.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selected = position;
			this.notifyDataSetChanged();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated without a parent, then reused through the ViewHolder stored in the tag.
				convertView = layoutInflater.inflate(R.xml.image_and_tv, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ServerCity c = cities.get(position);
			Bitmap bmp;
			// The icon is chosen by an exact name match with the city that was saved when the
			// screen opened.
			if (c.getName().equals(current)) {
				bmp = BitmapCache.getInstance().getBitmap(R.drawable.selected, 50, 50);
			} else {
				bmp = BitmapCache.getInstance().getBitmap(R.drawable.not_selected, 50, 50);
			}
			viewHolder.image.setBackgroundDrawable(new BitmapDrawable(bmp));
			viewHolder.tv.setText(c.getName());
			viewHolder.tv.setBackgroundResource(R.drawable.transparent_button_click);
			viewHolder.tv.setPadding(20, 10, 0, 10);
			return convertView;
		}
		
		private class ViewHolder {
			ImageView image;
			TextView tv;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
     * 定位监听，得到新位置时显示当前城市，并提示是否设置为该城市
     */
    private BDLocationListener mListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location != null && location.getLocType() != BDLocation.TypeServerError
					&& location.getCity() != null) {
				// City names are matched on their first two characters, so "北京市" becomes "北京";
				// a shorter name is taken whole. A fix without a city counts as a failed one.
				String locatedCity=location.getCity().substring(0, Math.min(2, location.getCity().length()));
				tv_set_location.setText("当前城市："+locatedCity);
				
				// Every listed city whose name equals the two-character located name opens its own
				// dialog.
				for (final ServerCity city : cities) {
					if (city.getName().equals(locatedCity)) {
						city.setName(city.getName());
						city.setId(city.getId());
						city.setUrl(city.getUrl());
						new AlertDialog.Builder(SetCityActivity.this)
						.setTitle("选择城市")
						.setMessage("检测到您当前城市为"+ locatedCity+"，是否设置？")
						.setPositiveButton("接受", new DialogInterface.OnClickListener(){
							
							@Override
							public void onClick(
									DialogInterface dialog,int which) {
								SharedPreferences preferences = SetCityActivity.this
										.getSharedPreferences("config", MODE_PRIVATE);
								String cityName = "";
								try {
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("city_id", city.getId());	//设置城市
									editor.putString("city_name", city.getName());
									URL url = null;
									try {
										url = new URL(city.getUrl());
									} catch (Exception e) {
									}
									// Same rule as a list click: an unparsable URL saves nothing
									// and leaves the screen open.
									if (url == null) {
										return;
									}
									editor.putString("city_url", url.getProtocol() + "://" + url.getAuthority());
									editor.commit();
									cityName = city.getName();
								} catch (Exception e) {
								}
								// Same path as choosing a different city from the list: the login
								// is reset, the data is reloaded and start() decides navigation.
								if(!cityName.equals(current)){
									preferences = SetCityActivity.this
											.getSharedPreferences("config", MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("login_phone", "");
									editor.putString("login_password", "");
									editor.commit();
									MyApplication.getInstance().setOperator(null);
									MyApplication.getInstance().setBusinessStatuses(null);
									MyApplication.getInstance().setBusinessTypes(null);
									
									prepareData();
									login();
								}
								SetCityActivity.this.finish();
								}
							
						
						}).setNegativeButton("取消", null)
						.show();
					}
				}
			}else{
				Toast.makeText(SetCityActivity.this, "定位失败", Toast.LENGTH_SHORT)
				.show();
			}

		}
	};
	
}
