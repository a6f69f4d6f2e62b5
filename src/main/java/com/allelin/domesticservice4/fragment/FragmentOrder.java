/*
 * Shows the order tab, whose four entries open the accepted, completed, waiting and new order
 * screens. The views and this fragment's click listener are wired in onCreateView. onResume
 * decides whether the data section or the not-logged-in image is shown, based on MyApplication's
 * operator.
 */
package com.allelin.domesticservice4.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.addorder.AddNewOrderActivity;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.utils.BitmapUtils;

public class FragmentOrder extends BaseFragment implements View.OnClickListener{
	
	public static final int DETAIL = 0;

	private View mView;
	private LinearLayout doing_order;
	private LinearLayout tabledone;
	private LinearLayout add_tables;
	private LinearLayout wait_tables;
	private LinearLayout hasData,notlogin;
	private Vender vender;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frament, container, false);
		hasData = (LinearLayout) mView.findViewById(R.id.id_ll_hasData);
		notlogin = (LinearLayout) mView.findViewById(R.id.id_ll_notlogin);
		
		add_tables= (LinearLayout) mView.findViewById(R.id.id_add_tables);
		// All four entries route to this class's own onClick rather than BaseFragment's doClick.
		add_tables.setOnClickListener(this);
		wait_tables =(LinearLayout) mView.findViewById(R.id.id_ll_waitdo_order);
		wait_tables.setOnClickListener(this);
		doing_order = (LinearLayout) mView.findViewById(R.id.id_ll_doing_order);
		doing_order.setOnClickListener(this);
		tabledone = (LinearLayout) mView.findViewById(R.id.id_ll_tabledone);
		tabledone.setOnClickListener(this);
		
		return mView;
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// The operator is re-read on every resume. With no operator the data section is hidden
		// and the not-logged-in image is shown; with one, the data section is shown again.
		vender = MyApplication.getInstance().getOperator();
		if (vender==null) {
			hasData.setVisibility(View.INVISIBLE);
			// The image is drawn into notlogin through BitmapUtils rather than set in the layout.
			BitmapUtils.showLayout(notlogin, R.drawable.not_login);
		} else {
			hasData.setVisibility(View.VISIBLE);
			BitmapUtils.hideLayout(notlogin);
		}
		
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// Each matched id opens one screen; any other id leaves intent null, and nothing starts.
		switch (view.getId()) {
		case R.id.id_ll_doing_order://已接订单
			intent =new Intent(getActivity(), OrderActivity.class);
			startActivity(intent);
			break;

		case R.id.id_ll_tabledone://已完成
			intent =new Intent(getActivity(), OrderDoneActivity.class);
			startActivity(intent);
			break;
			
		case R.id.id_add_tables://补单开单
			intent =new Intent(getActivity(), AddNewOrderActivity.class);
			startActivity(intent);
			break;
			
		case R.id.id_ll_waitdo_order://待支付
			intent =new Intent(getActivity(), OrderWaitActiviy.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
}
