/*
 * Shows the current operator's orders whose status id is "5" as a scrollable list, fetched from
 * the server ten at a time on a background thread. Fetched orders build up in the static orders
 * list; filter copies the status-"5" ones into adapterOrders and sorts them, and MyAdapter draws
 * rows from whatever adapterOrders holds at draw time. Scrolling to the bottom loads orders placed
 * before timePoint and the refresh icon loads ones placed after it. Both replies come back to
 * mHandler on the main thread, which clears isRequesting and picks the layout to show. Returning
 * from the detail screen writes the new status into orders and reruns onResume, so the list is
 * filtered again.
 */
package com.allelin.domesticservice4.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.DisplayOrderDoneActivity;
import com.allelin.domesticservice4.FindOrderActivity;
import com.allelin.domesticservice4.R;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetRunningOrders;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.UploadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OrderDoneActivity extends Activity {

    /**
     * DETAIL is the request code for the detail screen and is matched again in onActivityResult;
     * ORDERDOING is the state that request passes on to Server.getRunningOrders.
     */
    public static final int DETAIL = 0, ORDERDOING = 5;

    /**
     * Static, so fetched orders outlive this activity instance and a later instance shows them in
     * onCreate; onDestroy empties it.
     */
    public static List<Order> orders = new ArrayList<Order>();
    /**
     * The filtered, sorted subset of orders that MyAdapter reads; filter replaces it with a new
     * list each time and sortOrders then sorts that list in place.
     */
    public static List<Order> adapterOrders = new ArrayList<Order>();

    //listView滑动到底部时出现正在加载的布局
    private LinearLayout moreLoadingLayout;

    //正在加载的Progress
    private ProgressBar moreProgress;

    private MyAdapter mAdapter;

    //刷新图标
    private ImageView fresh;

    //未登陆状态 显示布局
    private LinearLayout notLogin;

    //有数据 显示布局
    private LinearLayout hasData;

    //没有数据 显示布局
    private LinearLayout noData;

    //显示列表
    private ListView listView;

    //刚登陆的时候加载数据的进度条
    private ProgressBar progress;

    /**
     * Scroll offsets read from the ListView each time scrolling stops and applied again with
     * scrollTo after new orders are merged.
     */
    private int scrollX = 0, scrollY = 0;

    //获取新单是从timePoint时刻开始的
    //加载更多是在timePoint时刻之前的
    private long timePoint = System.currentTimeMillis();
    //标记用户是否滑动到底部
    private boolean needMore = true, noMore = false;

    //用于区分是否第一次加载数据
    private boolean first = true;

    private View mView;

    private Vender mVender;

    //刷新开始的位置
    private int freshStart = 1, freshEnd = 10;

    //开始 结束
    private int start = 1, end = 10;

    //每次请求获取数据的条数
    private int interval = 10;

    private String type = null, status = null;

    //用来记录选择的是哪一个排序方式
    private int currentSortId = -1;

    /**
     * True from the start of request until mHandler handles its reply; every caller of request
     * checks it first, so a second fetch is not started while one is running.
     */
    private boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        notLogin = (LinearLayout) findViewById(R.id.id_ll_notlogin);
        hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
        noData = (LinearLayout) findViewById(R.id.id_ll_noData);
        progress = (ProgressBar) findViewById(R.id.progress);
        fresh = (ImageView) findViewById(R.id.id_img_fresh);

        // Used by doClick's find-new-order case; it is hidden a few lines below.
        findNewBtn = (Button) findViewById(R.id.id_btn_find_new_order);

        listView = (ListView) findViewById(R.id.list);

        progress.setIndeterminate(false);
        ((TextView) findViewById(R.id.tv_title)).setText("已完成任务");
        findNewBtn.setVisibility(View.GONE);
        hasData.setVisibility(View.INVISIBLE);

        BitmapUtils.hideLayout(notLogin);
        BitmapUtils.hideLayout(noData);

        // Shows at once the orders kept from an earlier instance, still unfiltered until onResume
        // calls filter.
        if (orders != null) {
            adapterOrders = new ArrayList<Order>();
            for (Order order : orders) {
                adapterOrders.add(order);
            }
        }
        mAdapter = new MyAdapter(MyApplication.getInstance()
                .getApplicationContext());

        listView.setAdapter(mAdapter);

        //listview的点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

                // The bounds check keeps a tap on a footer row, whose position is
                // adapterOrders.size() or more, from reaching get.
                if (position >= 0 && position < adapterOrders.size()) {
                    Intent intent = new Intent(MyApplication.getInstance()
                            .getApplicationContext(), DisplayOrderDoneActivity.class);
                    // Only the order id is passed; the detail screen sends back orderId and
                    // statusId, which onActivityResult applies.
                    intent.putExtra("order", adapterOrders.get(position).getId());
                    OrderDoneActivity.this.startActivityForResult(intent, DETAIL);
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //滑动结束时的state

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Saved so the handler can scroll back here after the list is refilled.
                    scrollX = listView.getScrollX();
                    scrollY = listView.getScrollY();
                    // Loading starts only when onScroll last saw the end of the list, no fetch is
                    // running and no empty page has marked the end.
                    if (needMore && !isRequesting) {
                        if (!noMore) {
                            lodingMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView,
								 int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {

                // True when the last visible row is the last row, footers included: rows 5 to 14
                // visible out of 15 gives 5 + 10 >= 15.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (!isRequesting) {
                        needMore = true;
                    } else {
                        needMore = false;
                    }
                } else {
                    needMore = false;
                }
            }
        });

        // The upload runs only for an operator present at creation; onResume reads the operator
        // again on each return.
        mVender = MyApplication.getInstance().getOperator();
        if (mVender != null)
            UploadUtils.DataUpLoad(this, mVender);
    }

    /**
     * Holds a row's child views in the row's tag so getView looks them up once per inflated row.
     */
    private class ViewHolder {
        TextView type;
        TextView header;
        TextView dist;
        ImageView iconType;
        ImageView iconHeader;
        ImageView iconEnter;
        TextView id_tv_order_id;
        TextView username;
    }

    //获取更多数据 并添加带有progress的布局
    private void lodingMore() {

        // 控制progress出现的布局

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(MyApplication.getInstance().getApplicationContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        moreProgress = new ProgressBar(MyApplication.getInstance().getApplicationContext());
        moreProgress.setPadding(0, 0, 15, 0);
        layout.addView(moreProgress, params);

        TextView tv = new TextView(MyApplication.getInstance().getApplicationContext());
        tv.setText("正在加载...");
        tv.setTextSize(22);


        // The fetch starts before the footer is attached, but its reply is handled on this same
        // main thread only after this method returns, so case 2 of mHandler finds the footer added
        // below.
        request(ORDERDOING, true);

        tv.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(tv, params);
        layout.setGravity(Gravity.CENTER);

        moreLoadingLayout = new LinearLayout(MyApplication.getInstance().getApplicationContext());
        moreLoadingLayout.addView(layout, params);
        moreLoadingLayout.setGravity(Gravity.CENTER);

        // moreLoadingLayout now refers to this footer, which is the one case 2 of mHandler
        // removes.
        listView.addFooterView(moreLoadingLayout);
        // Jumps to the end so the new footer is in view.
        listView.setSelection(listView.getBottom());
    }

    // 没有更多订单
    private void noMore() {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(MyApplication.getInstance().getApplicationContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv = new TextView(MyApplication.getInstance().getApplicationContext());
        tv.setText("没有啦");
        tv.setTextSize(22);

        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(0, 15, 0, 10);
        layout.addView(tv, params);
        layout.setGravity(Gravity.CENTER);

        // Reuses moreLoadingLayout, so the footer onResume removes when noMore is set is this
        // end-of-list one.
        moreLoadingLayout = new LinearLayout(MyApplication.getInstance().getApplicationContext());
        moreLoadingLayout.addView(layout, params);
        moreLoadingLayout.setGravity(Gravity.CENTER);

        tv.setBackgroundResource(android.R.color.black);
        layout.setBackgroundResource(android.R.color.white);
        moreLoadingLayout.setBackgroundResource(android.R.color.white);

        listView.addFooterView(moreLoadingLayout);
        listView.setSelection(listView.getBottom());
    }


    /**
     * 工具:对订单根据筛选条件进行排序并重新为Adapter赋值,刷新UI
     *
     * @param id 筛选的标志
     */
    private void sortOrders(int id) {

        // With an id matching neither case cp stays null and the list keeps filter's order, but
        // the adapter is still told to redraw.
        Comparator<Order> cp = null;
        switch (id) {
            case R.id.id_btn_closet:
                cp = new Comparator<Order>() {
                    @Override
                    public int compare(Order lhs, Order rhs) {
                        // Nearest first, by the distance each order carries.
                        Long l1 = lhs.getDistance();
                        Long l2 = rhs.getDistance();
                        return l1.compareTo(l2);
                    }
                };
                break;
            case R.id.id_btn_earliest:
                cp = new Comparator<Order>() {
                    @Override
                    public int compare(Order lhs, Order rhs) {
                        // Swapping the arguments sorts by order number with the largest first.
                        return rhs.getOrderNum().compareTo(lhs.getOrderNum());
                    }
                };
                break;
            default:
                break;
        }

        if (cp != null) {
            Collections.sort(adapterOrders, cp);
        }

        // The adapter reads the adapterOrders field on every call, so the list filter just built
        // is picked up here.
        mAdapter.notifyDataSetChanged();
        System.gc();

    }

    @Override
    public void onResume() {
        super.onResume();

        mAdapter.notifyDataSetChanged();

        mVender = MyApplication.getInstance().getOperator();
        // With no operator only the not-logged-in image is shown and nothing is fetched.
        if (mVender == null) {
            BitmapUtils.hideLayout(noData);
            hasData.setVisibility(View.INVISIBLE);
            BitmapUtils.showLayout(notLogin, R.drawable.not_login);
        } else if (first) {
            start = 1;
            end = 10;
            if (!isRequesting)
                request(ORDERDOING, true);
        } else {
            hasData.setVisibility(View.VISIBLE);
            fresh.setVisibility(View.VISIBLE);
            BitmapUtils.hideLayout(noData);
            BitmapUtils.hideLayout(notLogin);
        }

        // Dropping the end footer and clearing noMore lets the next scroll to the bottom ask the
        // server again after every return to this screen.
        if (noMore) {
            try {
                listView.removeFooterView(moreLoadingLayout);
            } catch (Exception e) {
            }
        }
        noMore = false;

        // The default sort puts the largest order number first.
        if (currentSortId == -1)
            currentSortId = R.id.id_btn_earliest;
        // Runs on every resume, including before the first reply, when orders may be empty and the
        // list stays blank.
        filter();
    }

    @Override
    public void onPause() {
        // Drops cached bitmaps; getView fetches them again from BitmapCache for each newly
        // inflated row.
        BitmapCache.getInstance().clearCache();

        super.onPause();
    }


    /**
     * Click handler for views in the layout; with no operator set it does nothing, the back button
     * included.
     */
    public void doClick(View v) {
        mVender = MyApplication.getInstance().getOperator();
        if (mVender != null) {
            switch (v.getId()) {
                case R.id.id_iv_back:
                    finish();
                    break;
                case R.id.id_img_fresh:
                    // Fetches the orders placed since timePoint, once no request is in flight, and
                    // runs filter again on the orders already held.
                    if (!isRequesting)
                        request(ORDERDOING, false);
                    filter();
                    break;
                case R.id.id_btn_find_new_order:
                    startActivity(new Intent(MyApplication.getInstance().getApplicationContext(),
                            FindOrderActivity.class));
                default:
                    break;
            }

        }

    }

    /**
     * 工具:根据筛选条件筛选数据
     */
    private void filter() {

        // Each order must carry a non-null status id, since equals is called on it; only status
        // "5" is kept.
        adapterOrders = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.getStatusId().equals("5")) {
                adapterOrders.add(order);
            }
        }

        sortOrders(currentSortId);
    }

    //请求订单数据，刷新时显示转圈动画
    private void request(final int state, final boolean more) {

        // The full-screen progress shows only until the first reply sets first to false.
        if (first)
            progress.setVisibility(View.VISIBLE);

        // Only a refresh spins the refresh icon, 0 to 360 degrees around its centre every 500 ms,
        // repeating until case 3 of mHandler clears it.
        if (!more) {
            AnimationSet animationSet = new AnimationSet(true);
            RotateAnimation animation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            animationSet.addAnimation(animation);
            fresh.startAnimation(animationSet);
        }

        //请求开始
        // Set and counted here on the main thread, which alone changes orders, so a second
        // trigger sees the request in flight.
        isRequesting = true;

        //根据timePoint前后已有的订单数确定请求的起始位置
        final int size = getSizeFromTime(orders, more);

        // The server call runs off the main thread; the page starts just after the orders already
        // held on the chosen side of timePoint.
        new Thread(new Runnable() {

            @Override
            public void run() {
                GetRunningOrders result;

                if (more) {
                    // With 23 held orders placed before timePoint, start is 24 and end is 33.
                    start = size + 1;
                    end = interval + start - 1;
                    result = Server.getRunningOrders(state, mVender, start,
                            end, timePoint, more);
                } else {
                    // With 4 held orders placed after timePoint, freshStart is 5 and freshEnd is
                    // 14.
                    freshStart = size + 1;
                    freshEnd = interval + freshStart - 1;
                    result = Server.getRunningOrders(state, mVender,
                            freshStart, freshEnd, timePoint, more);
                }

                System.gc();
                Message msg = new Message();

                // what 2 marks a load-more reply and what 3 a refresh reply; mHandler handles them
                // apart.
                if (more) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }
                msg.obj = result;
                // sendMessage hands the result to the main thread, where mHandler may touch the
                // views.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Counts held orders placed strictly before timePoint for a load-more or strictly after it for
     * a refresh; one placed exactly at timePoint counts in neither, and a null list gives 0.
     */
    private int getSizeFromTime(List<Order> orders, boolean more) {
        //统计timePoint之前(加载更多)或之后(刷新)的订单数
        int size = 0;
        if (orders != null) {
            for (Order order : orders) {
                boolean isEffective;
                if (more) {
                    isEffective = order.getTimePlace() < timePoint;
                } else {
                    isEffective = order.getTimePlace() > timePoint;
                }
                if (isEffective)
                    size++;
            }
        }
        return size;
    }

    /**
     * Created while the activity is built on the main thread, so it binds to the main looper and
     * every reply runs there, one at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result;
            GetRunningOrders response;

            switch (msg.what) {
                case 1:
                    // what 1 shows the String in obj as a short toast.
                    result = (String) msg.obj;
                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (first)
                        progress.setVisibility(View.GONE);

                    // Cleared before anything else so a later scroll or refresh may fetch again
                    // whatever this reply holds.
                    isRequesting = false;
                    BitmapUtils.hideLayout(notLogin);

                    try {
                        // Any exception from removing the loading footer is ignored so the reply
                        // is still handled.
                        listView.removeFooterView(moreLoadingLayout);
                    } catch (Exception e) {
                    }

                    response = (GetRunningOrders) msg.obj;

                    // A failed reply keeps the held orders and shows the no-data image only when
                    // none are held.
                    if (!response.isSuccess()) {

                        // 获取信息错误
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                                response.getReason(), Toast.LENGTH_SHORT).show();

                        //没有数据
                        if (orders == null || orders.size() == 0) {
                            BitmapUtils.showLayout(noData, R.drawable.no_data);
                            hasData.setVisibility(View.INVISIBLE);
                        } else {
                            // 有订单
                            BitmapUtils.hideLayout(noData);
                            hasData.setVisibility(View.VISIBLE);
                            fresh.setVisibility(View.VISIBLE);
                        }
                        // first is cleared on every reply, so later fetches no longer show the
                        // full-screen progress.
                        first = false;
                    } else {

                        // 获取网络订单
                        List<Order> networkOrders = response.getOrders();

                        // 没有获取到更多订单
                        if (networkOrders == null || networkOrders.size() == 0) {

                            // An empty page means nothing older is left: the end footer is added
                            // once and noMore blocks further load-more calls until onResume resets
                            // it.
                            if (orders == null || orders.size() == 0) {
                                hasData.setVisibility(View.INVISIBLE);
                                BitmapUtils.showLayout(noData, R.drawable.no_data);
                            } else {

                                hasData.setVisibility(View.VISIBLE);
                                fresh.setVisibility(View.VISIBLE);

                                BitmapUtils.hideLayout(noData);
                            }
                            if (!noMore) {
                                noMore();
                            }
                            first = false;
                            noMore = true;
                        } else {
                            // 获取到一定数量的订单
                            first = false;
                            hasData.setVisibility(View.VISIBLE);
                            fresh.setVisibility(View.VISIBLE);

                            BitmapUtils.hideLayout(noData);
                            if (orders == null)
                                orders = new ArrayList<Order>();

                            // Appending makes orders grow page by page; getSizeFromTime counts
                            // these when the next page range is built.
                            orders.addAll(networkOrders);

                            // filter replaces this copy with only the status-"5" orders and sorts
                            // them.
                            adapterOrders = new ArrayList<Order>();
                            for (Order order : orders) {
                                adapterOrders.add(order);
                            }

                            filter();

                            // 记住listview滑动的位置
                            listView.scrollTo(scrollX, scrollY);
                        }
                    }
                    break;
                case 3:
                    // Stops the spin that request started for this refresh.
                    fresh.clearAnimation();
                    if (first)
                        progress.setVisibility(View.GONE);

                    isRequesting = false;
                    BitmapUtils.hideLayout(notLogin);

                    // Handled like case 2 except that the icon stops, a toast reports the count,
                    // and an empty page with orders held does not end loading.
                    response = (GetRunningOrders) msg.obj;

                    if (!response.isSuccess()) {

                        // 获取信息错误
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                                response.getReason(), Toast.LENGTH_SHORT).show();

                        //没有数据
                        if (orders == null || orders.size() == 0) {
                            BitmapUtils.showLayout(noData, R.drawable.no_data);
                            hasData.setVisibility(View.INVISIBLE);
                        } else {
                            // 有订单
                            BitmapUtils.hideLayout(noData);
                            hasData.setVisibility(View.VISIBLE);
                            fresh.setVisibility(View.VISIBLE);
                        }
                        first = false;
                    } else {

                        // 获取网络订单
                        List<Order> networkOrders = response.getOrders();

                        // 没有获取到更多订单
                        if (networkOrders == null || networkOrders.size() == 0) {

                            if (orders == null || orders.size() == 0) {
                                hasData.setVisibility(View.INVISIBLE);
                                BitmapUtils.showLayout(noData, R.drawable.no_data);
                                // Nothing newer ends the list only when nothing is held at all;
                                // else older pages may remain.
                                if (!noMore) {
                                    noMore();
                                }
                                noMore = true;
                            } else {

                                hasData.setVisibility(View.VISIBLE);
                                fresh.setVisibility(View.VISIBLE);

                                BitmapUtils.hideLayout(noData);
                            }

                            first = false;
                            // Tells the user that no order newer than timePoint came back.
                            Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                                    "没有新订单", Toast.LENGTH_SHORT).show();
                        } else {
                            // 获取到一定数量的订单
                            Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                                    "获取到" + networkOrders.size() + "条订单", Toast.LENGTH_SHORT).show();
                            first = false;
                            hasData.setVisibility(View.VISIBLE);
                            fresh.setVisibility(View.VISIBLE);

                            BitmapUtils.hideLayout(noData);
                            if (orders == null) {
                                orders = new ArrayList<Order>();
                            }
                            // New orders join the same list as older ones and are placed by the
                            // current sort, not at the top.
                            orders.addAll(networkOrders);

                            adapterOrders = new ArrayList<Order>();
                            for (Order order : orders) {
                                adapterOrders.add(order);
                            }
                            filter();
                            // 记住listview滑动的位置
                            listView.scrollTo(scrollX, scrollY);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 订单操作界面返回后 更新当前订单状态 ，更新UI
        if (resultCode == RESULT_OK) {
            // Calling onResume directly reruns filter, so an order whose new status is not "5"
            // leaves the list; it also removes the end footer if one is shown.
            switch (requestCode) {

                //修改显示界面上的订单的某项状态
                case DETAIL:

                    // data must be non-null and carry an orderId extra, since equals is called on
                    // orderId.
                    String orderId = data.getStringExtra("orderId");
                    String statusId = data.getStringExtra("statusId");

                    // 去订单列表查找一下，更新状态
                    if (orders != null) {
                        // Only the first held order with that id is updated; orders fetched twice
                        // keep their old status in the second copy.
                        for (Order order : orders) {
                            if (orderId.equals(order.getId())) {
                                order.setStatusId(statusId);
                                break;
                            }
                        }
                    }

                    //修改某一项信息后更新列表
                    onResume();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Empties the static lists so a later instance starts with no orders and, with first true
        // again, fetches from the start.
        orders.removeAll(orders);
        adapterOrders.removeAll(adapterOrders);
    }

    private Button findNewBtn;

    /**
     * Adapts adapterOrders, read on each call, to rows inflated from order_summary_item; replacing
     * the list therefore needs only notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {

        private LayoutInflater layoutInflater;

        public MyAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return adapterOrders == null || adapterOrders.size() == 0 ? 0
                    : adapterOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so an order's id changes whenever the list is
            // re-sorted.
            return position;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id) {
            // Only redraws rows; the listener set on the ListView in onCreate is the one that
            // opens the detail screen.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its views cached once; a recycled row takes them back from
            // its tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.order_summary_item, null);

                viewHolder.type = (TextView) view.findViewById(R.id.id_tv_order_summary_type);
                viewHolder.header = (TextView) view.findViewById(R.id.id_tv_order_summary_header);
                viewHolder.dist = (TextView) view.findViewById(R.id.id_tv_order_summary_distance);

                viewHolder.iconType = (ImageView) view.findViewById(R.id.icon_type);
                viewHolder.iconHeader = (ImageView) view.findViewById(R.id.icon_header);
                viewHolder.iconEnter = (ImageView) view.findViewById(R.id.id_iv_enter);
                viewHolder.id_tv_order_id = (TextView) view.findViewById(R.id.id_tv_order_id);
                // Icons come from BitmapCache at 50 by 50 for type and header and 100 by 100 for
                // enter, once per inflated row rather than per bind.
                viewHolder.iconType.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.order_type,
                        MyApplication.getInstance().getApplicationContext(), 50, 50)));
                viewHolder.iconHeader.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.header,
                        MyApplication.getInstance().getApplicationContext(), 50, 50)));
                viewHolder.iconEnter.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter,
                        MyApplication.getInstance().getApplicationContext(), 100, 100)));
                viewHolder.username = (TextView) view.findViewById(R.id.tv_user_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Order order = adapterOrders.get(position);

            viewHolder.type.setText(order.getTypeTotalDes() + "-" + order.getTypeDetailDes());
            viewHolder.header.setText("状态：" + order.getStatusDes());
            long dis = order.getDistance();
            // A distance of zero or less is shown as an invalid location. Above 1000 m the
            // kilometres are divided as a decimal: 2560 shows "2.6公里".
            if (dis > 0) {
                // Exactly 1000 gives 1.0, which is not above 1, so it shows "1000米"; 1001 already
                // shows in kilometres.
                viewHolder.dist.setText(dis / 1000.0 > 1 ? MathUtil.round(dis / 1000.0, 1) + "公里" : dis + "米");
            } else {
                viewHolder.dist.setText("位置无效");
            }
            viewHolder.id_tv_order_id.setText(order.getOrderNum());
            viewHolder.username.setText(order.getVendeeName());
            return view;
        }
    }

}
