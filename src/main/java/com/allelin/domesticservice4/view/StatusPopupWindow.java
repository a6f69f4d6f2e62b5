package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.mouthpeice.InvokeInterface;

/**
 * One-list twin of TypePopupWindow: "全部状态" followed by the business statuses. Picking a row
 * hands an Order carrying that status id (null for all) to the listener; the caller dismisses.
 */
public class StatusPopupWindow extends PopupWindow {

    private Order order = new Order();// 当前选择的状态
    private Activity mContext;
    private View mMenuView;// 主View
    private ListView status;
    InvokeInterface statusListener;

    public StatusPopupWindow(Activity context, InvokeInterface itemsOnClick,
                             String statusId, int aniamtionId) {
        super(context);
        this.mContext = context;
        this.statusListener = itemsOnClick;
        order.setStatusId(statusId);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.xml.status, null);
        status = (ListView) mMenuView.findViewById(R.id.id_lv_status);
        status.setAdapter(new StatusAdapter());

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(aniamtionId);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // 点击弹出区域上方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });
    }

    class StatusAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more row than there are statuses, for the leading "all statuses" row.
            return MyApplication.getInstance().getStatusMap().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.xml.tv_sample, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.id_tv_sample);
            // Position 0 stands for every status; position i is the i-th status id.
            final Order row = new Order();
            row.setStatusId(position == 0 ? null : Order.getStatusId(position));
            tv.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            if (row.getStatusDes().equals(order.getStatusDes())) {
                tv.setTextColor(mContext.getResources().getColor(R.color.popup_selected_text));
            } else {
                tv.setTextColor(mContext.getResources().getColor(R.color.popup_not_selected_text));
            }
            tv.setPadding(0, 10, 0, 10);
            tv.setMaxLines(1);
            tv.setTextSize(21);
            tv.setText(row.getStatusDes());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    order.setStatusId(row.getStatusId());
                    statusListener.invoke(order);
                }
            });
            return convertView;
        }
    }
}
