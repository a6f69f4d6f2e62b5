/*
 * Shows a logged-in operator the orders of one client as a list that grows page by page, ten
 * orders at a time. request() records how many orders are already loaded, and a worker thread asks
 * Server for the next range and posts the result as message 2 to mHandler. On the UI thread,
 * mHandler appends the orders, switches between the filled and empty layouts, and removes the
 * loading footer. The scroll listener asks for more once scrolling stops with the last row in
 * view. The flags isRequesting, noMore, needMore and first are shared by these paths, so that a
 * page is requested only when none is pending and loading stops after an empty page.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetOrdersByClient;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.Server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DisplayClientOrderActivity extends Activity
{
    /**
     * clientPhone is read from the launching intent in onCreate and passed to every request()
     * call.
     */
    private static String clientPhone, clientName;
    private TextView tittle;
    /**
     * The operator taken from MyApplication; a null value means nobody is logged in. It is sent
     * with every server query.
     */
    private Vender mVender;
    /**
     * Holds the footer currently attached to the list: either the spinner footer built by the
     * scroll listener or the text footer built by noMore(). A new view is built each time, so a
     * removal only reaches the footer this field last held.
     */
    private LinearLayout moreLoadingLayout;
    /**
     * progress is the large spinner shown only while the first page loads; moreProgress spins
     * inside the loading footer.
     */
    private ProgressBar progress, moreProgress;
    private ListView listView;
    private MyAdapter mAdapter;
    /**
     * Only one of these is meant to show at a time: hasData holds the list, and noData shows the
     * empty-state image.
     */
    private LinearLayout hasData, noData;
    private List<Order> orders = new ArrayList<Order>();
    /**
     * A one-based, inclusive range of orders to fetch, worked out in request() from the current
     * list size. For example, with 20 orders loaded, start is 21 and end is 21 + 10 - 1 = 30.
     */
    private int start = 1, end = 10, interval = 10;
    /**
     * isRequesting marks a page in flight. noMore is set after an empty page. needMore is set by
     * onScroll when the last row is visible. first stays true until the first response arrives.
     */
    private boolean isRequesting = false, noMore = false, needMore = true, first = true;

    /**
     * Created during construction of the activity, so it handles messages on the main thread.
     * Message 1 carries a text to toast, and message 2 carries a GetOrdersByClient response from
     * request().
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    String reason = (String) msg.obj;
                    Toast.makeText(DisplayClientOrderActivity.this, reason, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // The big spinner is only for the first load; later pages show progress in the
                    // footer instead.
                    if (first) progress.setVisibility(View.GONE);
                    isRequesting = false;
                    // Whatever footer moreLoadingLayout holds is taken off before the response is
                    // applied. Any exception is swallowed so that a missing footer cannot stop the
                    // response from being handled.
                    try
                    {
                        listView.removeFooterView(moreLoadingLayout);
                    } catch (Exception e)
                    {
                    }
                    GetOrdersByClient response = (GetOrdersByClient) msg.obj;
                    if (response.isSuccess())
                    {
                        // Cleared on success and, further down, on failure too, so that request()
                        // never shows the big spinner again.
                        first = false;
                        List<Order> list = response.getOrders();
                        if (list != null && list.size() > 0)
                        {
                            hasData.setVisibility(View.VISIBLE);
                            BitmapUtils.hideLayout(noData);
                            // orders starts out as an empty list; this guard only matters if it is
                            // ever set to null.
                            if (orders == null) orders = new ArrayList<Order>();
                            orders.addAll(list);
                            // getCount() reads orders directly, so the list only shows the new
                            // rows after this notification.
                            mAdapter.notifyDataSetChanged();
                            System.gc();
                            mAdapter.notifyDataSetChanged();
                            System.gc();
                        } else
                        {
                            // An empty page with nothing loaded before means the client has no
                            // orders, so the empty image replaces the list. If earlier pages
                            // exist, the list stays on screen.
                            if (orders == null || orders.size() == 0)
                            {
                                hasData.setVisibility(View.INVISIBLE);
                                BitmapUtils.showLayout(noData, R.drawable.no_data);
                            } else
                            {
                                hasData.setVisibility(View.VISIBLE);
                                BitmapUtils.hideLayout(noData);
                            }
                            // The "no more" footer is added only on the first empty page. After
                            // that, noMore keeps the scroll listener from requesting again until
                            // onResume clears it.
                            if (!noMore)
                            {
                                noMore();
                            }
                            noMore = true;
                        }
                    } else
                    {
                        // On a failed response, the server's reason is toasted. The empty image is
                        // shown only if the failure came on the first load; otherwise the orders
                        // already loaded stay visible.
                        Toast.makeText(DisplayClientOrderActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
                        if (first)
                        {
                            BitmapUtils.showLayout(noData, R.drawable.no_data);
                            hasData.setVisibility(View.INVISIBLE);
                        } else
                        {
                            hasData.setVisibility(View.VISIBLE);
                            BitmapUtils.hideLayout(noData);
                        }
                        first = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a text-only footer with the same nesting as the loading footer and attaches it to the
     * list. It is stored in moreLoadingLayout so that onResume can remove it later. The list is
     * then moved toward its end so the footer comes into view.
     */
    private void noMore()
    {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout tempLayout = new LinearLayout(DisplayClientOrderActivity.this);
        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv = new TextView(DisplayClientOrderActivity.this);
        tv.setText("没有啦");
        tv.setTextSize(22);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(0, 15, 0, 10);
        tempLayout.addView(tv, lp);
        tempLayout.setGravity(Gravity.CENTER);
        moreLoadingLayout = new LinearLayout(DisplayClientOrderActivity.this);
        moreLoadingLayout.addView(tempLayout, lp);
        moreLoadingLayout.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(android.R.color.transparent);
        tempLayout.setBackgroundResource(android.R.color.transparent);
        moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
        listView.addFooterView(moreLoadingLayout);
        listView.setSelection(listView.getBottom());
    }

    /**
     * Sets up the views and hides both the filled and empty layouts until a response arrives. No
     * request is made here; the first page is fetched by onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_client_order);
        BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
        hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
        noData = (LinearLayout) findViewById(R.id.id_ll_noData);
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setIndeterminate(false);
        hasData.setVisibility(View.INVISIBLE);
        BitmapUtils.hideLayout(noData);
        listView = (ListView) findViewById(R.id.list);
        tittle = (TextView) findViewById(R.id.tittle);
        MyApplication application = (MyApplication) getApplication();
        mVender = application.getOperator();
        // Without a logged-in operator, an error toast is queued and the screen closes. The
        // message is handled only after onCreate returns, so the toast still appears.
        if (mVender == null)
        {
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = "请先登录";
            msg.sendToTarget();
            finish();
        } else
        {
            clientPhone = getIntent().getStringExtra("clientPhone");
            String clientName = getIntent().getStringExtra("clientName");
            mAdapter = new MyAdapter(DisplayClientOrderActivity.this);
            listView.setAdapter(mAdapter);
            // The title prefers the client's name and falls back to the phone number. With
            // neither, the screen closes and returns early, before the scroll listener is
            // installed.
            if (clientName != null && clientName.length() > 0)
            {
                tittle.setText(clientName + "的订单");
            } else if (clientPhone != null && clientPhone.length() > 0)
            {
                tittle.setText(clientPhone + "的订单");
            } else
            {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = "数据出错";
                msg.sendToTarget();
                finish();
                return;
            }
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Loading is checked only when scrolling comes to rest, not on every scroll
                    // frame.
                    if (scrollState == SCROLL_STATE_IDLE)
                    {
                        // All three must hold: the last row was visible at the latest onScroll, no
                        // page is pending, and no empty page has ended the list.
                        if (needMore && !isRequesting && !noMore)
                        {
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            LinearLayout tempLayout = new LinearLayout(DisplayClientOrderActivity.this);
                            tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                            moreProgress = new ProgressBar(DisplayClientOrderActivity.this);
                            moreProgress.setPadding(0, 0, 15, 0);
                            tempLayout.addView(moreProgress, lp);
                            TextView tv = new TextView(DisplayClientOrderActivity.this);
                            tv.setText("正在加载...");
                            tv.setTextSize(22);
                            // request() only starts a thread and sets isRequesting. Its response
                            // is handled on this same UI thread after this callback returns, so
                            // the footer built below is always attached before message 2 tries to
                            // remove it.
                            request(clientPhone);
                            tv.setGravity(Gravity.CENTER_VERTICAL);
                            tempLayout.addView(tv, lp);
                            tempLayout.setGravity(Gravity.CENTER);
                            moreLoadingLayout = new LinearLayout(DisplayClientOrderActivity.this);
                            moreLoadingLayout.addView(tempLayout, lp);
                            moreLoadingLayout.setGravity(Gravity.CENTER);
                            listView.addFooterView(moreLoadingLayout);
                            listView.setSelection(listView.getBottom());
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // Checks whether the last item, header and footer rows included, is on screen.
                    // For example, firstVisibleItem 5 with 6 visible items reaches 11, which meets
                    // a total of 11. needMore is set only when no request is pending.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount)
                    {
                        if (!isRequesting)
                        {
                            needMore = true;
                        } else
                        {
                            needMore = false;
                        }
                    } else
                    {
                        needMore = false;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Coming back after the list was marked finished removes the "no more" footer and clears
        // noMore, so scrolling can load again.
        if (noMore)
        {
            try
            {
                listView.removeFooterView(moreLoadingLayout);
            } catch (Exception e)
            {
            }
            noMore = false;
        }
        // This runs on every resume, including the first, unless a page is still on its way.
        // Because the range comes from orders.size(), coming back to the screen fetches the next
        // page and appends it.
        if (!isRequesting)
        {
            request(clientPhone);
        }
    }

    /**
     * Clears the shared bitmap cache when the screen is left; rows bound later load their bitmaps
     * through the cache again.
     */
    @Override
    protected void onPause()
    {
        BitmapCache.getInstance().clearCache();
        super.onPause();
    }

    /**
     * Handles clicks on views passed in by id; only the back icon does anything, and it closes the
     * screen.
     */
    public void doClick(View view)
    {
        switch (view.getId())
        {
            case R.id.id_iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Must be called on the UI thread, since it reads orders and touches the spinner. The worker
     * thread only calls the server and posts the response back as message 2.
     */
    private void request(final String clientPhone)
    {
        if (first)
        {
            progress.setVisibility(View.VISIBLE);
        }
        // This stays true until message 2 clears it. The scroll callbacks and onResume check it so
        // that a second page is not requested while one is in flight. Both are set here on the UI
        // thread, which alone changes orders.
        isRequesting = true;
        // The size is captured here on the UI thread, so the worker computes its range from a
        // fixed count. With 0 orders loaded, for example, the range is 1 to 10.
        final int size = orders.size();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // start and end are written on the worker thread and used only for this call.
                start = size + 1;
                end = interval + start - 1;
                GetOrdersByClient response = Server.getOrdersByClientPhone(mVender, clientPhone, start, end);
                System.gc();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Adapts the activity's orders list to rows, addressing each order by its position.
     */
    private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private int selected = -1;
        private Context mContext;
        private LayoutInflater layoutInflater;

        public MyAdapter(Context mContext)
        {
            super();
            this.mContext = mContext;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            // The count is zero for an empty or null list, which leaves the ListView showing no
            // rows.
            return (orders != null && orders.size() != 0) ? orders.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are bound in getView straight from orders by position, so neither getItem nor
            // getItemId is needed to draw them.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Records the clicked position and redraws the rows.
            selected = position;
            notifyDataSetChanged();
            System.gc();
        }

        /**
         * Caches the views of one inflated row, so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder
        {
            ImageView iconType, iconTime, iconAddress, iconNote, iconPeriod, iconLevel, iconEstimate, iconStatus;
            TextView type, time, address, note, period, status, estimate;
            ImageView pentagram1, pentagram2, pentagram3, pentagram4, pentagram5;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row is inflated, its views are looked up, and its fixed icons are set once. A
            // recycled row keeps the icons and the holder it got here.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.xml.client_order_item, null);

                holder.type = (TextView) convertView.findViewById(R.id.id_tv_client_order_detail_type);
                holder.time = (TextView) convertView.findViewById(R.id.id_tv_client_order_detail_time);
                holder.address = (TextView) convertView.findViewById(R.id.id_tv_client_order_detail_address);
                holder.note = (TextView) convertView.findViewById(R.id.id_tv_client_order_detail_note);
                holder.period = (TextView) convertView.findViewById(R.id.id_tv_client_order_detail_period);
                holder.status = (TextView) convertView.findViewById(R.id.id_tv_client_order_detail_status);
                holder.pentagram1 = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_level_1);
                holder.pentagram2 = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_level_2);
                holder.pentagram3 = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_level_3);
                holder.pentagram4 = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_level_4);
                holder.pentagram5 = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_level_5);
                holder.estimate = (TextView) convertView.findViewById(R.id.id_tv_client_order_detail_estimate);

                holder.iconType = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_type);
                holder.iconTime = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_time);
                holder.iconAddress = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_address);
                holder.iconNote = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_note);
                holder.iconPeriod = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_period);
                holder.iconLevel = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_level);
                holder.iconEstimate = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_estimate);
                holder.iconStatus = (ImageView) convertView.findViewById(R.id.id_iv_client_order_detail_status);

                // Each icon is taken from BitmapCache at 100 by 100 using the application context,
                // and the same images appear on every row.
                holder.iconType.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.order_type, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconTime.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.clock, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconAddress.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.address, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconNote.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.order_note, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconPeriod.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.alarm_clock, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconLevel.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.black_pentagram_solid, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconEstimate.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.comment, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconStatus.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.status, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // From here on, every field is rewritten for each row, so a recycled row shows nothing
            // from its earlier order.
            Order order = orders.get(position);
            holder.type.setText(order.getTypeTotalDes() + "-" + order.getTypeDetailDes());
            // The order time is treated as milliseconds since the epoch and formatted in the China
            // locale as yyyy-MM-dd HH:mm:ss.
            Date date = new Date(Long.valueOf(order.getTime()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            holder.time.setText(sdf.format(date));
            holder.address.setText(order.getAddress());
            holder.note.setText(order.getNote());
            boolean timeout = false;
            // duration is the time actually taken, end minus start. It counts as a timeout when it
            // exceeds the planned period. For example, period 60 and duration 90 show 90 followed by
            // an overtime of 30.
            long duration = order.getTimeEnd() - order.getTimeStart();
            if (order.getPeriod() < duration)
            {
                timeout = true;
            }
            // A duration of zero leaves the field blank; any other duration is shown, along with
            // its overtime when there is one.
            if (duration != 0)
            {
                holder.period.setText(MathUtil.getTimeDes(duration) + (timeout ? ", 超时" + MathUtil.getTimeDes(duration - order.getPeriod()) : ""));
            } else
            {
                holder.period.setText("");
            }
            holder.status.setText(order.getStatusDes());
            holder.estimate.setText(order.getEstimate());
            // The estimate level decides how many of the five stars are drawn in yellow.
            int level = order.getEstimateLevel();

            // Stars are filled cumulatively from the first one, so a level of 3 fills stars 1 to
            // 3. Levels above 5 fill all five stars, and levels below 1 fill none. A recycled row
            // may show an earlier order's stars, so all five are emptied first.
            holder.pentagram1.setBackgroundDrawable(null);
            holder.pentagram2.setBackgroundDrawable(null);
            holder.pentagram3.setBackgroundDrawable(null);
            holder.pentagram4.setBackgroundDrawable(null);
            holder.pentagram5.setBackgroundDrawable(null);
            if (level >= 5)
            {
                // The checks run from the highest star down and do not stop at a match, so a
                // single level fills every star at or below it.
                holder.pentagram5.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, DisplayClientOrderActivity.this, 100, 100)));
            }
            if (level >= 4)
            {
                holder.pentagram4.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, DisplayClientOrderActivity.this, 100, 100)));
            }
            if (level >= 3)
            {
                holder.pentagram3.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, DisplayClientOrderActivity.this, 100, 100)));
            }
            if (level >= 2)
            {
                holder.pentagram2.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, DisplayClientOrderActivity.this, 100, 100)));
            }
            if (level >= 1)
            {
                holder.pentagram1.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, DisplayClientOrderActivity.this, 100, 100)));
            }
            // The row is returned with its holder still attached as a tag, for reuse when the list
            // recycles it.
            return convertView;
        }
    }
}
