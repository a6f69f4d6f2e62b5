package com.allelin.domesticservice4.ArrayListView;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.dbhelper.OrderDao;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.TimeUtil;

/**
 * 上传阿姨工作情况的activity
 *
 */
public class UploadActivity extends Activity {
	private FlikerProgressBar flikerProgressBar;
	private Vender mVender;
	private OrderDao orderDao;
	private OrderProcess orderProcess;
	
	private String orderId;
	private long startwork_time ;
	private long start_shooting_time; //服务开始拍摄时间
	private long end_shoot_time;	//结束拍摄时间
	private long workdone_time ;
	
	private TextView tvShowStartTime ;
	private TextView tvShowDoneTime ;
	private TextView tvShowBloodHigh ;
	private TextView tvShowBloodLow ;
	private TextView tvShowBloodSugar ;
	private TextView tvShowHeartReat ;
	private TextView tvShowRecord ;
	
	private ImageView iv_show_done_pic;
	private ImageView iv_show_start_pic;
	private double ph;
	private double pl;
	private double se;
	private double sp;
	private String record;
	private String start_pic;
	private String done_pic;
	private boolean isSuccessUpload = true ;
	private float progress = 0;

	/**
	 * Runs on the main thread, so view and toast updates sent from the upload thread pass through
	 * here. Progress messages carry what 0 and fall through the switch, while response messages
	 * carry what 1 to 5.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			flikerProgressBar.setProgress(msg.arg1);
			// An arg1 of 100 means all four progress steps were sent, after all five responses.
			// The local state becomes 7 only if none of them reported failure.
			if(msg.arg1 == 100){ //上传完成
				if(isSuccessUpload) {
					UpdateDataBaseState();   //修改本地数据库对应字段
					flikerProgressBar.finishLoad();
					Toast.makeText(UploadActivity.this, "上传完成", Toast.LENGTH_SHORT).show();
				}
			}
			
			switch(msg.what){
			case 1:
				isSuccessUp(msg);
				break;
			case 2:
				isSuccessUp(msg);
				break;
			case 3:
				isSuccessUp(msg);
				break;
			case 4:
				isSuccessUp(msg);
				break;
			case 5:
				isSuccessUp(msg);
				break;
			}
		}
	};
	
	/**
	 * Once a failure is seen, the flag stays false until the next upload starts, so that upload's
	 * completion skips the database update and the finish toast.
	 */
	private void isSuccessUp(Message msg) {
		BaseResponse result = (BaseResponse) msg.obj;
		if(!result.isSuccess())	{
			isSuccessUpload = false;
			Toast.makeText(UploadActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		MyApplication app = (MyApplication)getApplication();
		mVender = app.getOperator();
		orderDao = new OrderDao(UploadActivity.this);
		// The order must already exist locally under this id, because every view filled below
		// reads from the row found here.
		orderId = this.getIntent().getStringExtra("order_id"); 
		orderProcess = orderDao.queryById(orderId);
		
		assignViews();
		
		
		tvShowStartTime.setText("开始时间："+TimeUtil.transferLongToDate(Long.valueOf(orderProcess.getStartwork_time())));
		tvShowDoneTime.setText("结束时间："+TimeUtil.transferLongToDate(Long.valueOf(orderProcess.getWorkdone_time())));
		tvShowBloodHigh.setText("高压："+orderProcess.getBlood_hign());
		tvShowBloodLow.setText("低压："+orderProcess.getBlood_low());
		tvShowHeartReat.setText("心率："+orderProcess.getHeart_rate());
		tvShowBloodSugar.setText("血糖："+orderProcess.getBlood_sugar());
		iv_show_start_pic.setImageBitmap(BitmapUtils.string2Bitmap(orderProcess.getStart_pic()));
		iv_show_done_pic.setImageBitmap(BitmapUtils.string2Bitmap(orderProcess.getDone_pic()));
		if(hasRecording())  tvShowRecord.setText("录音情况：存在录音"); 
		else tvShowRecord.setText("录音情况：录音不存在");
	}

	
	/*
	 * 更改已完成本地数据库表格中 state 字段值为7
	 */
	private void UpdateDataBaseState() {
		orderDao.UpdateOrderState(orderId,7);
	}
	
	private void assignViews() {
		tvShowStartTime = (TextView) findViewById(R.id.tv_show_start_time);
		tvShowDoneTime = (TextView) findViewById(R.id.tv_show_done_time);
		tvShowBloodHigh = (TextView) findViewById(R.id.tv_show_blood_high);
		tvShowBloodLow = (TextView) findViewById(R.id.tv_show_blood_low);
		tvShowBloodSugar = (TextView) findViewById(R.id.tv_show_blood_sugar);
		tvShowHeartReat = (TextView) findViewById(R.id.tv_show_heart_reat);
		tvShowRecord = (TextView) findViewById(R.id.tv_show_record);
		
		iv_show_done_pic = (ImageView) findViewById(R.id.iv_show_done_pic);
		iv_show_start_pic = (ImageView) findViewById(R.id.iv_show_start_pic);
		flikerProgressBar = (FlikerProgressBar)findViewById(R.id.flikerbar);
	}
	
	/**
	 * Both null and an empty string count as no recording.
	 */
	private boolean hasRecording() {
		return (orderProcess.getRecording()!=null && !"".equals(orderProcess.getRecording()));
	}

	public void click(View view){
		switch(view.getId()){
		case R.id.id_btn_upload:
			Toast.makeText(UploadActivity.this, "正在上传...", Toast.LENGTH_SHORT).show();
			DataUpLoad();  //上传数据
			break;
		}
	}

		// 上传数据
		private void DataUpLoad() {
			// Network calls run off the main thread. The steps run in a fixed order, and each
			// sends its own response message. A progress step follows the first three and the
			// last, so the bar reaches 100 only once every response has been sent.
			progress = 0;
			isSuccessUpload = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					BaseResponse result = null;
					result = Server.uploadHealthData(orderProcess.getVendeePhone() ,
							orderProcess.getOrder_id(),orderProcess.getBlood_low(),orderProcess.getBlood_hign(),
							orderProcess.getBlood_sugar(),orderProcess.getHeart_rate()); 
					sendDataMessage(result,1);
					sendProgressMessage(); //进度条加
					
					result = Server.updateWorkPic(1, orderProcess.getOrder_id(), orderProcess.getStart_pic(),
							orderProcess.getStart_shooting_time());
					sendDataMessage(result,2);
					sendProgressMessage(); //进度条加
					
					result = Server.updateWorkPic(3, orderProcess.getOrder_id(), orderProcess.getDone_pic(),
							orderProcess.getWorkdone_time());
					sendDataMessage(result,3);
					sendProgressMessage(); //进度条加
					
					result = Server.uploadEstimateRecord(orderProcess.getOrder_id(), orderProcess.getRecording());
					sendDataMessage(result,4);
					
					result = Server.changeOrderStatus(mVender,orderProcess.getOrder_id(), Order.getStatusId(5));
					sendDataMessage(result,5);
					sendProgressMessage(); //进度条加
				}
			}).start();	
		}
		
		private void sendDataMessage(BaseResponse result, int what) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			handler.sendMessage(msg);
		}
		
		/**
		 * 发送进度信息消息
		 */
		private void sendProgressMessage() {
			// Adds 25 to the progress sent so far (counted here, not read back from the bar, which
			// the handler may not have updated yet). Four steps of 25 lead from 0 to 100, the value
			// the handler treats as finished.
			progress += 25;
			Message message = handler.obtainMessage();
			message.arg1 = (int) progress;
			handler.sendMessage(message);
		}
		

}
