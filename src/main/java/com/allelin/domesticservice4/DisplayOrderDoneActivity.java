/*
 * Shows the details of a single order for the operator held by the application. onCreate binds the
 * views and sets their icons, hides the content, and starts a background thread that fetches the
 * order by the id from the intent. The result is posted as message 100 to mHandler on the main
 * thread. On success, mHandler stores the order and calls onResume, which fills every field from
 * it; onResume fills nothing while order is still null. onPause recycles the star and work-picture
 * images and clears the shared bitmap cache.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetOrderById;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.NetPicTask;
import com.allelin.domesticservice4.utils.Server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayOrderDoneActivity extends Activity{
	/**
	 * Operator taken from the application; it is sent with every order lookup to the server.
	 */
	private Vender mVender;
	private LinearLayout hasData,noData;
	private ProgressBar progress;
	/**
	 * Stays null until mHandler receives a successful response, so onResume can tell whether there
	 * is anything to display.
	 */
	private Order order;
	TextView type,vendee,time,timeEnd,address,note,period,status,estimate;
	Button phone,phone2;
	ImageView picStart,picFinish,pentagram1,pentagram2,pentagram3,pentagram4,pentagram5;
	LinearLayout layAccept,layStart,layFinish;
	Button accept,refuse,start,finish;
	/**
	 * Checked in onResume before the picture downloads start; while it is false, each onResume
	 * with an order starts two new downloads.
	 */
	private boolean isRequestingPic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_order_detail);

		BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));

		MyApplication app = (MyApplication) getApplication();
		mVender = app.getOperator();

		Intent i = getIntent();
		// A missing extra gives null here, and that null is passed on to the server call
		// unchanged.
		final String orderId = i.getStringExtra("order");// 要显示的订单ID
		
		// 获得布局中的hasData和noData层
		hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
		noData = (LinearLayout) findViewById(R.id.id_ll_noData);
		progress = (ProgressBar) findViewById(R.id.progress);
		type = (TextView)findViewById(R.id.id_tv_order_detail_type);
		vendee = (TextView)findViewById(R.id.id_tv_order_detail_vendee);
		phone = (Button)findViewById(R.id.id_tv_order_detail_vender_phone);
		phone2 = (Button)findViewById(R.id.id_tv_order_detail_vender_phone2);
		time =  (TextView)findViewById(R.id.id_tv_order_detail_time);
		timeEnd =  (TextView)findViewById(R.id.id_tv_order_detail_time_end);
		address =  (TextView)findViewById(R.id.id_tv_order_detail_address);
		note =  (TextView)findViewById(R.id.id_tv_order_detail_note);
		picStart = (ImageView)findViewById(R.id.id_iv_order_detail_work_pic_start);
		picFinish = (ImageView)findViewById(R.id.id_iv_order_detail_work_pic_finish);
		period =  (TextView)findViewById(R.id.id_tv_order_detail_period);
		status =  (TextView)findViewById(R.id.id_tv_order_detail_status);
		pentagram1 = (ImageView)findViewById(R.id.id_iv_order_detail_level_1);
		pentagram2 = (ImageView)findViewById(R.id.id_iv_order_detail_level_2);
		pentagram3 = (ImageView)findViewById(R.id.id_iv_order_detail_level_3);
		pentagram4 = (ImageView)findViewById(R.id.id_iv_order_detail_level_4);
		pentagram5 = (ImageView)findViewById(R.id.id_iv_order_detail_level_5);
		estimate =  (TextView)findViewById(R.id.id_tv_order_detail_estimate);
		
		ImageView iv_type = (ImageView)findViewById(R.id.id_iv_order_detail_type);
		ImageView iv_vendee = (ImageView)findViewById(R.id.id_iv_order_detail_vendee);
		ImageView iv_phone = (ImageView)findViewById(R.id.id_iv_order_detail_vender_phone);
		ImageView iv_time = (ImageView)findViewById(R.id.id_iv_order_detail_time);
		ImageView iv_address = (ImageView)findViewById(R.id.id_iv_order_detail_address);
		ImageView iv_note = (ImageView)findViewById(R.id.id_iv_order_detail_note);
		ImageView iv_workPic = (ImageView)findViewById(R.id.id_iv_order_detail_work_pic);
		ImageView iv_period = (ImageView)findViewById(R.id.id_iv_order_detail_period);
		ImageView iv_level = (ImageView)findViewById(R.id.id_iv_order_detail_level);
		ImageView iv_estimate = (ImageView)findViewById(R.id.id_iv_order_detail_estimate);
		ImageView iv_status = (ImageView)findViewById(R.id.id_iv_order_detail_status);
		// Each row icon comes through the shared BitmapCache at 100 by 100 and is wrapped as a
		// view background.
		iv_type.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.order_type,MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_vendee.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.header, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_phone.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.phone
			, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_time.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.clock, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_address.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.address, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_note.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.order_note, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_workPic.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.work_pic, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_period.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.alarm_clock, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_level.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.black_pentagram_solid, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_estimate.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.comment, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		iv_status.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance()
         .getBitmap(R.drawable.status, MyApplication.getInstance().getApplicationContext(), 100, 100)));
		
		layAccept = (LinearLayout)findViewById(R.id.id_ll_accept);
		layStart = (LinearLayout)findViewById(R.id.id_ll_start);
		layFinish = (LinearLayout)findViewById(R.id.id_ll_finish);
		accept = (Button)findViewById(R.id.id_btn_order_detail_accept);
		refuse = (Button)findViewById(R.id.id_btn_order_detail_refuse);
		start = (Button)findViewById(R.id.id_btn_order_detail_start);
		finish = (Button)findViewById(R.id.id_btn_order_detail_finish);
		
		// OR-ing in the underline flag keeps the button's existing paint flags.
		phone.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		phone2.setPaintFlags(phone2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// INVISIBLE keeps the content's layout space while the request runs, and noData is hidden
		// too, so only the progress bar shows.
		hasData.setVisibility(View.INVISIBLE);
		BitmapUtils.hideLayout(noData);
		
		progress.setVisibility(View.VISIBLE);
		// The network call runs off the main thread; its result reaches the views only through
		// sendMsg and mHandler, which runs on the main looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetOrderById response = Server.getOrderById(mVender, orderId);
				sendMsg(mHandler, 100,
						response);
			}
		}).start();
		
		// Default backgrounds for the two work-picture views, set before any order data has
		// arrived.
		picStart.setBackgroundResource(R.drawable.work_pic_start);
		picFinish.setBackgroundResource(R.drawable.work_pic_finish);			
	}

	// 释放资源
	@Override
	protected void onPause() {
		// The stars are redrawn from BitmapCache in onResume, so clearing the cache here means
		// they are loaded again on the next resume.
		BitmapUtils.recycle(picStart);
		BitmapUtils.recycle(picFinish);
		BitmapUtils.recycle(pentagram1);
		BitmapUtils.recycle(pentagram2);
		BitmapUtils.recycle(pentagram3);
		BitmapUtils.recycle(pentagram4);
		BitmapUtils.recycle(pentagram5);
		BitmapCache.getInstance().clearCache();
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created in a field initializer on the main thread, so it handles messages there: 0 shows the
	 * progress bar, 1 shows obj as a toast, 100 carries the server response; only 100 is sent
	 * within this class.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progress.setVisibility(View.VISIBLE);
				break;
			case 1:
				String error = (String) msg.obj;
				Toast.makeText(DisplayOrderDoneActivity.this, error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 100:
				progress.setVisibility(View.GONE);
				GetOrderById getOrder = (GetOrderById) msg.obj;
				// On failure the server's reason is shown and the noData layout replaces the
				// content.
				if (getOrder.isSuccess()) {
					hasData.setVisibility(View.VISIBLE);
					BitmapUtils.hideLayout(noData);
					order = getOrder.getOrder();
					// Reuses onResume to fill the views now that order is set.
					onResume();
				} else {
                    Toast.makeText(DisplayOrderDoneActivity.this,getOrder.getReason(),Toast.LENGTH_SHORT).show();
					hasData.setVisibility(View.GONE);
					BitmapUtils.showLayout(noData, R.drawable.no_data);
				}
				break;
			}
		}
	};
	
	//布局文件中控件通过onClick="doClick"调用此回调函数
	//传进去的参数就是被点击的控件
	public void doClick(View view){
		// Only the back view is handled; any other view id that calls this does nothing.
		switch (view.getId()) {
		case R.id.id_iv_back:
			finish();// 关闭当前Activity
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the request is usually still running, so order is null and the views
		// keep their defaults until mHandler calls this method again.
		if(order != null){
			//在这里赋值，这样可以根据新传进来的order信息刷新显示
			vendee.setText(order.getVendeeName());
			phone.setText(order.getVendeePhone());
			phone2.setText(order.getVendeePhone2());
			type.setText(order.getTypeTotalDes()+"-"+order.getTypeDetailDes());
			//时间Date和string转换
        	Date startDate = new Date(Long.valueOf(order.getTimeStart()));
        	Date endDate = new Date(Long.valueOf(order.getTimeEnd()));
        	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        	time.setText("开始时间："+sdf.format(startDate));
			timeEnd.setText("结束时间："+sdf.format(endDate));
			address.setText(order.getAddress());
			note.setText(order.getNote());
			// Duration is end minus start, in the same units as period. For example, with period
			// 3600000 and times 5400000, pastDue is true and the overtime passed to getTimeDes is
			// 1800000. When times is 0, the period text is left as it was.
			long times = order.getTimeEnd() - order.getTimeStart();
			boolean pastDue = order.getPeriod() < times;
			if(times != 0){
				period.setText(MathUtil.getTimeDes(times)+ (pastDue ? 
						", 超时"+ MathUtil.getTimeDes(times-order.getPeriod()) : ""));
			}
			status.setText(order.getStatusDes());
			estimate.setText(order.getEstimate());
			
			// Both pictures go through separate NetPicTask instances that target the ImageViews
			// directly, each with 10 as its second argument.
			if(!isRequestingPic){
				NetPicTask picStartTask = new NetPicTask(picStart, 10);
				picStartTask.execute(order.getWorkPicStart());
				NetPicTask picFinishTask = new NetPicTask(picFinish, 10);
				picFinishTask.execute(order.getWorkPicFinish());
			}
			
			// The stars fill cumulatively from the top check down, so level 3 fills pentagram1 to
			// pentagram3. Levels above 5 look the same as 5, and 0 or negative fills none.
			int level = order.getEstimateLevel();
			if (level >= 5) {
				pentagram5.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance().getBitmap(
								R.drawable.yellow_pentagram_solid, this, 100,
								100)));
			}
			if (level >= 4) {
				pentagram4.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance().getBitmap(
								R.drawable.yellow_pentagram_solid, this, 100,
								100)));
			}
			if (level >= 3) {
				pentagram3.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance().getBitmap(
								R.drawable.yellow_pentagram_solid, this, 100,
								100)));
			}
			if (level >= 2) {
				pentagram2.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance().getBitmap(
								R.drawable.yellow_pentagram_solid, this, 100,
								100)));
			}
			if (level >= 1) {
				pentagram1.setBackgroundDrawable(new BitmapDrawable(
						BitmapCache.getInstance().getBitmap(
								R.drawable.yellow_pentagram_solid, this, 100,
								100)));
			}
			
			//状态4时，清空时长和评价，隐藏五星评价和操作按钮
			if(Order.getStatusId(4).equals(order.getStatusId())){
				// This block, and the status 5 block below, use INVISIBLE, so the hidden stars and
				// buttons still take up their layout space.
				picStart.setEnabled(false);
				picFinish.setEnabled(false);
				period.setText("");
				estimate.setText("");
				pentagram1.setVisibility(View.INVISIBLE);
				pentagram2.setVisibility(View.INVISIBLE);
				pentagram3.setVisibility(View.INVISIBLE);
				pentagram4.setVisibility(View.INVISIBLE);
				pentagram5.setVisibility(View.INVISIBLE);
				layAccept.setVisibility(View.INVISIBLE);
				layStart.setVisibility(View.INVISIBLE);
				layFinish.setVisibility(View.INVISIBLE);
			}
			//状态5时，清空评价，隐藏五星评价和操作按钮
			if(Order.getStatusId(5).equals(order.getStatusId())){
				// Same as status 4, except that the period text is kept.
				picStart.setEnabled(false);
				picFinish.setEnabled(false);
				estimate.setText("");
				pentagram1.setVisibility(View.INVISIBLE);
				pentagram2.setVisibility(View.INVISIBLE);
				pentagram3.setVisibility(View.INVISIBLE);
				pentagram4.setVisibility(View.INVISIBLE);
				pentagram5.setVisibility(View.INVISIBLE);
				layAccept.setVisibility(View.INVISIBLE);
				layStart.setVisibility(View.INVISIBLE);
				layFinish.setVisibility(View.INVISIBLE);
			}
			//状态6时，去掉五星评价，隐藏操作按钮
			if(Order.getStatusId(6).equals(order.getStatusId())){
				// GONE removes the stars from the layout entirely. The estimate and period text
				// stay, and the picture views are disabled like in the other two statuses.
				picStart.setEnabled(false);
				picFinish.setEnabled(false);
				pentagram1.setVisibility(View.GONE);
				pentagram2.setVisibility(View.GONE);
				pentagram3.setVisibility(View.GONE);
				pentagram4.setVisibility(View.GONE);
				pentagram5.setVisibility(View.GONE);
				layAccept.setVisibility(View.INVISIBLE);
				layStart.setVisibility(View.INVISIBLE);
				layFinish.setVisibility(View.INVISIBLE);
			}

			// The number is copied from the button text at this point, so each resume installs a
			// new listener with the current number.
			final String number = phone.getText().toString();
			phone.setOnClickListener(new View.OnClickListener() {
				@Override
				 public void onClick(View v) {
					   //用intent启动拨打电话
					   Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
					   startActivity(intent);
				}
			});
			final String number2 = phone2.getText().toString();
			phone2.setOnClickListener(new View.OnClickListener() {
				@Override
				 public void onClick(View v) {
					   //用intent启动拨打电话
					   Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number2));
					   startActivity(intent);
				}
			});
		}
	}

	/**
	 * Wraps what and obj in a new Message and queues it on the given handler, so handleMessage
	 * runs later on the handler's thread rather than on the calling thread.
	 */
	private void sendMsg(Handler h, int what, Object obj) {
		Message m = new Message();
		m.what = what;
		m.obj = obj;
		h.sendMessage(m);
	}
}
