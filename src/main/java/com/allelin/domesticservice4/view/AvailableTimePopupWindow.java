/*
 * Builds the popup from popup_available_time, gives both pickers the hour range and the current
 * span, and wires the two buttons. Only the sure button calls the listener; cancel just closes.
 */
package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.mouthpeice.InvokeInterface;

/**
 * 服务时间段选择弹出窗口：选择开始和结束的整点(0~24)，确定后把新的int[2]交给监听器
 */
public class AvailableTimePopupWindow extends PopupWindow {

	private NumberPicker start;// 开始时间
	private NumberPicker end;// 结束时间

	public AvailableTimePopupWindow(Activity context,
			final InvokeInterface listener, int[] current) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_available_time, null);
		start = (NumberPicker) view.findViewById(R.id.id_np_start);
		end = (NumberPicker) view.findViewById(R.id.id_np_end);
		// Ranges are set before the values below so the current hours land inside them.
		start.setMinValue(0);
		start.setMaxValue(24);
		end.setMinValue(0);
		end.setMaxValue(24);
		// 当前时间段不完整时从0点开始
		if (current != null && current.length == 2) {
			start.setValue(current[0]);
			end.setValue(current[1]);
		}
		// The values are read when sure is tapped, not as the pickers turn.
		view.findViewById(R.id.id_btn_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 新建数组，调用者保留旧数组用于失败还原
						listener.invoke(new int[] { start.getValue(),
								end.getValue() });
						dismiss();
					}
				});
		view.findViewById(R.id.id_btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background drawable set, so the back key or a touch outside closes the
		// popup without calling the listener.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
