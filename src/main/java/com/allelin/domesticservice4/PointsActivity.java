/*
 * Shows the current operator's available points and opens the upgrade, insurance or training
 * screen on request. onCreate inflates the layout; if that throws, it posts the error text to
 * mHandler, finishes and returns before any view lookup. Otherwise it reads the points from the
 * Vender held by MyApplication and writes them into the points text view. doClick dispatches on
 * the tapped view's id.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.utils.BitmapUtils;

public class PointsActivity extends Activity {

	/**
	 * Reads msg.obj as a String and shows it as a short toast; msg.what is ignored, so every
	 * message sent here becomes a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String text = (String) msg.obj;
			Toast.makeText(PointsActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_points);
		}catch(Exception e){
			// The message is queued and handled only after onCreate returns; the early return
			// skips the findViewById calls below, which need the layout.
			Message msg = mHandler.obtainMessage();
			msg.obj = "主人，我内存太小，无法加载页面";
			msg.sendToTarget();
			finish();
			return;
		}
		BitmapUtils.initBackground((LinearLayout)findViewById(R.id.id_ll_main));
		MyApplication application = (MyApplication) getApplication();
		// The operator is used without a null check, so this screen expects MyApplication to hold
		// an operator before it opens.
		Vender vender = application.getOperator();
		int pointCount = vender.getPoints();
		TextView points=(TextView) findViewById(R.id.id_tv_points);
		points.setText("您当前可用积分为"+String.valueOf(pointCount)+"分，利用积分您可以");
	}

	/**
	 * Ids not listed are ignored. Back finishes this screen; the three buttons start their
	 * activity on top of it, leaving this one in the back stack.
	 */
	public void doClick(View v){
		switch(v.getId()){
			case R.id.id_iv_back:
				finish();
				break;
			case R.id.id_btn_upgrade:
				Intent intent=new Intent(this,UpgradeActivity.class);
				startActivity(intent);
				break;
			case R.id.id_btn_buy_insurance:
				Intent intent1=new Intent(this,BuyInsuranceActivity.class);
				startActivity(intent1);
				break;
			case R.id.id_btn_buy_training:
				Intent intent2=new Intent(this,BuyTrainingActivity.class);
				startActivity(intent2);
				break;
		}
	}
	
}
