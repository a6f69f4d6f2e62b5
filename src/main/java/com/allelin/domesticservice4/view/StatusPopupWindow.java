/*
 * Shows a popup list with an "all statuses" row followed by one row per entry in the application's
 * status map. The adapter rebuilds each row from its position, highlights the row whose
 * description matches the current choice, and reports a tap by updating one shared Order and
 * passing it to an InvokeInterface.
 */
package com.allelin.domesticservice4.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.mouthpeice.InvokeInterface;

/**
 * One-list twin of TypePopupWindow: "全部状态" followed by the business statuses. Picking a row
 * hands an Order carrying that status id (null for all) to the listener; the caller dismisses.
 */
public class StatusPopupWindow extends ChoicePopupWindow {

    /**
     * The one Order the listener always receives; each tap overwrites its status id before the
     * call, so a listener keeping the reference sees later choices too.
     */
    private Order order = new Order();// 当前选择的状态
    private Activity mContext;
    InvokeInterface statusListener;

    public StatusPopupWindow(Activity context, InvokeInterface itemsOnClick,
                             String statusId, int aniamtionId) {
        // The base class gets no click listener and a zero current id, because the rows are wired
        // by StatusAdapter and the current choice lives in order.
        super(context, null, 0, R.xml.status);
        this.mContext = context;
        this.statusListener = itemsOnClick;
        order.setStatusId(statusId);
        ListView status = (ListView) getContentView().findViewById(R.id.id_lv_status);
        status.setAdapter(new StatusAdapter());
        this.setAnimationStyle(aniamtionId);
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
                // A recycled row keeps its old text, colour and click listener, so everything
                // below is set again for the new position.
                convertView = LayoutInflater.from(mContext).inflate(R.xml.tv_sample, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.id_tv_sample);
            // Position 0 stands for every status; position i is the i-th status id.
            final Order row = new Order();
            row.setStatusId(position == 0 ? null : Order.getStatusId(position));
            tv.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            // Matching by description rather than id also highlights the "all" row when the
            // current status id is null.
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
                    // The status id is copied out of this row's Order, so a later rebinding of the
                    // same view cannot change what this listener reports.
                    order.setStatusId(row.getStatusId());
                    statusListener.invoke(order);
                }
            });
            return convertView;
        }
    }
}
