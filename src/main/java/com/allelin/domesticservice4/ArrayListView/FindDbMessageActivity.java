/*
 * Lists stored orders with state 5 from the local database in a pull list and opens the upload
 * screen for a tapped order. onCreate loads the order list once, builds the adapter and list, and
 * initView wires both pull callbacks to DataUtil.getData with that same list and adapter, so
 * refresh and get-more only page through that snapshot. A refresh runs from initView and again
 * from every onResume while the list exists. Tapping a row passes its order id to UploadActivity
 * and closes this screen.
 */
package com.allelin.domesticservice4.ArrayListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.dbhelper.OrderDao;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.utils.TimeUtil;

import java.util.List;

public class FindDbMessageActivity extends Activity {

    private String orderId;
    private Vender mVender;
    List<OrderProcess> orderProcesses;
    OrderDao orderDao = new OrderDao(this);

    private PullListView pullListView;
    private Myadapter orderProcessArrayAdapter;//自定义的数据适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_db_message);
        mVender = MyApplication.getInstance().getOperator();
        // Without an operator nothing is set up and pullListView stays null, so onResume skips its
        // refresh.
        if (mVender == null) {
        } else {
            // The query runs only here, so orders written later appear only after the activity is
            // created again.
            orderProcesses = orderDao.queryByState(5);
            orderProcessArrayAdapter = new Myadapter(this, R.layout.arraylist_item);
            pullListView = (PullListView) findViewById(R.id.plv_data);
            initView();
            pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), UploadActivity.class);
                    // Positions are offset by one, so the row at position 1 maps to order index 0;
                    // this relies on getData adding orders in list order from index 0.
                    intent.putExtra("order_id", orderProcesses.get(position - 1).getOrder_id());
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pullListView != null) {
            pullListView.performRefresh();
        }
    }

    private void initView() {
        pullListView.setOnRefreshListener(new PullListView.OnRefreshListener() {// 刷新监听事件
                                              @Override
                                              public void onRefresh() {
                                                  // Passing true clears the adapter so paging starts
                                                  // again from the first order.
                                                  DataUtil.getData(orderProcesses, true, orderProcessArrayAdapter, pullListView);
                                              }
                                          }
        );
        pullListView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {// 获取更多监听事件
                                              @Override
                                              public void onGetMore() {
                                                  DataUtil.getData(orderProcesses, false, orderProcessArrayAdapter, pullListView);
                                              }
                                          }
        );
        pullListView.setAdapter(orderProcessArrayAdapter);
        pullListView.performRefresh();//这个方法会在加载的时候自动刷新一次数据  

    }

    /**
     * Renders one order per row from the layout given at construction; it starts with no items,
     * and rows are added by DataUtil.getData.
     */
    class Myadapter extends ArrayAdapter<OrderProcess> {
        private int resourceId;

        public Myadapter(Context context, int resource) {
            super(context, resource);
            resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderProcess orderProcess = getItem(position);

            ViewHolder viewHolder;
            // Inflates and looks up the two text views only for a new row; recycled rows reuse the
            // holder stored in their tag, skipping findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(resourceId, null);
                viewHolder.OrderNum = (TextView) convertView.findViewById(R.id.tv_order_num);
                viewHolder.doneTime = (TextView) convertView.findViewById(R.id.tv_done_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.OrderNum.setText("订单号：" + orderProcess.getOrderNum());
            // The stored completion time is turned into a long and formatted by TimeUtil.
            viewHolder.doneTime.setText("完成的时间为：" + TimeUtil.transferLongToDate(Long.valueOf(orderProcess.getWorkdone_time())));
            return convertView;
        }

        private class ViewHolder {
            TextView OrderNum;
            TextView doneTime;
        }
    }
}
