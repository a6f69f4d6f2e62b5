/*
 * Lists the logged-in vender's waiting orders, fetched ten at a time from Server.getWaitOrders on
 * a worker thread and narrowed by type and status filters and a sort choice. request() starts a
 * fetch, and mHandler receives the page on the UI thread, appends it to the static orders list and
 * calls filter(). filter() rebuilds adapterOrders from orders and hands it to sortOrders(), which
 * notifies MyAdapter. Loaded orders, filter values, tab labels and scroll position are static, so
 * they outlive a single instance of the screen. onResume either issues the first request or
 * refilters, and onActivityResult updates an order changed on the detail screen before rerunning
 * onResume.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.allelin.domesticservice4.mouthpeice.InvokeInterface;
import com.allelin.domesticservice4.serverbean.GetRunningOrders;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.NetPicLoader;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.view.SortOrderPopupWindow;
import com.allelin.domesticservice4.view.StatusPopupWindow;
import com.allelin.domesticservice4.view.TypePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FindOrderActivity extends Activity {
    /**
     * Every order loaded so far, in the order the pages arrived; pages are appended only by
     * mHandler and entries are removed only by onActivityResult.
     */
    public static List<Order> orders;
    /**
     * The filtered and sorted rows that MyAdapter reads; filter() replaces it with a new list each
     * time instead of clearing it.
     */
    public static List<Order> adapterOrders;
    private ListView listView;
    private MyAdapter mAdapter;
    private Vender mVender;
    /**
     * First visible row, saved when scrolling stops and restored at the end of onResume.
     */
    private static int position = 0;
    private int interval = 10;      //page size for paging
    /**
     * Inclusive 1-based range of the page being requested; the worker thread in request()
     * recomputes both from the size of orders before each call, so the initial values are not what
     * gets sent.
     */
    private static int start = 1, end = 10;
    /**
     * True from request() until mHandler handles the response; while set, no second page load
     * starts from scrolling or onResume.
     */
    private boolean isRequesting = false;
    /**
     * Set once an empty page arrives, which stops scroll loading and keeps the "没有啦" footer from
     * being added twice; onResume clears it.
     */
    private boolean noMore = false;
    /**
     * Written by onScroll: true while the last row, footer included, is on screen and no request
     * is running.
     */
    private boolean needMore = true;
    /**
     * True until the first response is handled; it decides whether the full-screen progress bar
     * shows and whether onResume issues a request.
     */
    private boolean first = true;
    private ProgressBar moreProgress, progress;
    private LinearLayout moreLoadingLayout, noData, hasData, notLogin;

    /**
     * Current filter values: null for either means no filter, and a status of "0" also matches
     * every order.
     */
    private static String type = null,
            status = null;
    /**
     * Id of the sort button last chosen; -1 matches no case in sortOrders, so rows stay in load
     * order.
     */
    private static int currentSortId = -1;
    /**
     * Tab labels chosen in the popups, put back on the tabs in onCreate when an operator is logged
     * in.
     */
    private static String typeTabDes = null, statusTabDes = null, sortTabDes = null;
    private TypePopupWindow popupType;
    private StatusPopupWindow popupStatus;
    private SortOrderPopupWindow popupSort;
    private View mView;

    private TextView typeTab, statusTab, sortTab;

    static {
        orders = new ArrayList<Order>();
        adapterOrders = new ArrayList<Order>();
    }

    /**
     * Builds a footer row holding only the text "没有啦" and adds it to the list. moreLoadingLayout
     * is reassigned to it, so the removeFooterView calls in onResume and mHandler take off this
     * footer rather than the loading one.
     */
    private void noMore() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv = new TextView(this);
        tv.setText("没有啦");
        tv.setTextSize(22);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(0, 15, 0, 10);
        l.addView(tv, params);
        l.setGravity(Gravity.CENTER);
        moreLoadingLayout = new LinearLayout(this);
        moreLoadingLayout.addView(l, params);
        moreLoadingLayout.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(android.R.color.transparent);
        l.setBackgroundResource(android.R.color.transparent);
        moreLoadingLayout.setBackgroundResource(android.R.color.transparent);
        listView.addFooterView(moreLoadingLayout);
        listView.setSelection(listView.getBottom());
    }

    /**
     * Keeps only the orders that pass both filters, then lets sortOrders apply the chosen order
     * and refresh the list. For example, with status "2" and type null, every order whose status
     * id is "2" is kept, whatever its type.
     */
    private void filter() {
        adapterOrders = new ArrayList<Order>();
        for (Order o : orders
                ) {
            if ((status == null || status.equals("0") || o.getStatusId().equals(status))
                    && (type == null || o.getTypeId().equals(type))) {
                adapterOrders.add(o);
            }
        }
        sortOrders(currentSortId);
    }

    /**
     * Sorts adapterOrders in place for the given button id; any other id leaves it unsorted. The
     * adapter is notified in every case, so callers rely on this method to redraw the list.
     */
    private void sortOrders(int buttonId) {
        Comparator<Order> comparator = null;
        switch (buttonId) {
            // Ascending distance, so an order 300 away comes before one 1200 away.
            case R.id.id_btn_closet:
                comparator = new Comparator<Order>() {

                    @Override
                    public int compare(Order lhs, Order rhs) {
                        return Long.valueOf(lhs.getDistance()).compareTo(Long.valueOf(rhs.getDistance()));
                    }
                };
                break;
            case R.id.id_btn_earliest:
                comparator = new Comparator<Order>() {

                    @Override
                    public int compare(Order lhs, Order rhs) {
                        // latest work time first
                        return Long.valueOf(rhs.getTime()).compareTo(Long.valueOf(lhs.getTime()));
                    }
                };
                break;

            default:
                break;
        }
        if (null != comparator) {
            Collections.sort(adapterOrders, comparator);
        }
        mAdapter.notifyDataSetChanged();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getIntExtra("number", 0);
        setContentView(R.layout.activity_find_order);
        BitmapUtils.initBackground(
                (LinearLayout) findViewById(R.id.id_ll_main));
        notLogin = (LinearLayout) findViewById(R.id.id_ll_notlogin);
        hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
        noData = (LinearLayout) findViewById(R.id.id_ll_noData);
        progress = (ProgressBar) findViewById(R.id.progress);
        // The content area stays invisible, and the no-data and not-logged-in layouts stay hidden,
        // until the first response or onResume decides which one to show.
        progress.setIndeterminate(false);
        hasData.setVisibility(View.INVISIBLE);
        BitmapUtils.hideLayout(noData);
        BitmapUtils.hideLayout(notLogin);

        listView = (ListView) findViewById(R.id.list);

        typeTab = (TextView) findViewById(R.id.id_tv_type);
        statusTab = (TextView) findViewById(R.id.id_tv_status);
        sortTab = (TextView) findViewById(R.id.id_tv_sort);
        // Copies any orders kept in the static list so the list can show them straight away.
        if (null != orders) {
            adapterOrders = new ArrayList<Order>();
            for (Order o : orders) {
                adapterOrders.add(o);
            }
        }
        mAdapter = new MyAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Footer rows get positions at or past the end of adapterOrders, so clicks on a
                // loading or "没有啦" footer are ignored here.
                if (position < 0 || position >= adapterOrders.size()) {
                    return;
                }
                Intent intent = new Intent(FindOrderActivity.this, DisplayOrderDetailActivity.class);
                // Only the order id is passed; request code 0 is the code onActivityResult
                // handles.
                intent.putExtra("order", adapterOrders.get(position).getId());

                startActivityForResult(intent, 0);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Saved here so that onResume can scroll back to the same row.
                        position = listView.getFirstVisiblePosition();
                        // Loads another page only when the last row is visible, no request is
                        // running and no empty page has been seen yet.
                        if (needMore && !isRequesting && !noMore) {
                            // reached the bottom: load the next page and show a loading footer
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            LinearLayout l = new LinearLayout(FindOrderActivity.this);
                            l.setOrientation(LinearLayout.HORIZONTAL);
                            moreProgress = new ProgressBar(FindOrderActivity.this);
                            moreProgress.setPadding(0, 0, 15, 0);
                            l.addView(moreProgress, params);
                            TextView tv = new TextView(FindOrderActivity.this);
                            tv.setText("正在加载...");
                            tv.setTextSize(22);
                            // request() only starts a thread; its reply is handled by mHandler on
                            // this same UI thread after this callback returns, so the footer added
                            // below is already in place when the handler removes it.
                            request();
                            tv.setGravity(Gravity.CENTER_VERTICAL);
                            l.addView(tv, params);
                            l.setGravity(Gravity.CENTER);
                            moreLoadingLayout = new LinearLayout(FindOrderActivity.this);
                            moreLoadingLayout.addView(l, params);
                            moreLoadingLayout.setGravity(Gravity.CENTER);
                            listView.addFooterView(moreLoadingLayout);
                            listView.setSelection(listView.getBottom());
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The total includes footer rows. For example, first 5 plus 5 visible reaching a
                // total of 10 sets needMore.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isRequesting) {
                    needMore = true;
                } else {
                    needMore = false;
                }

            }
        });

        // Tab labels are put back only for a logged-in operator; otherwise the screen starts from
        // an empty adapter list.
        mVender = getCurrentOperator();
        if (null != mVender) {
            if (null != typeTabDes) {
                typeTab.setText(typeTabDes);
            }
            if (null != statusTabDes) {
                statusTab.setText(statusTabDes);
            }
            if (null != sortTabDes) {
                sortTab.setText(sortTabDes);
            }
        } else {
            adapterOrders = new ArrayList<Order>();
        }
    }

    @Override
    public void onResume() {
        // With no operator, only the not-logged-in layout shows. On the first resume a request is
        // made; on later ones the list is shown as it stands.
        super.onResume();

        mVender = getCurrentOperator();
        if (mVender == null) {
            hasData.setVisibility(View.INVISIBLE);
            BitmapUtils.hideLayout(noData);
            BitmapUtils.showLayout(notLogin, R.drawable.not_login);
        } else {
            if (first) {
                if (!isRequesting) {
                    request();
                }
            } else {

                hasData.setVisibility(View.VISIBLE);
                BitmapUtils.hideLayout(noData);
                BitmapUtils.hideLayout(notLogin);
            }
        }
        // Removing the "没有啦" footer and clearing noMore lets the next scroll to the bottom ask the
        // server for more pages again.
        if (noMore) {
            try {
                listView.removeFooterView(moreLoadingLayout);
            } catch (Exception e) {
            }
        }
        noMore = false;
        // Rebuilds the rows from orders with the current filters, so removals made in
        // onActivityResult show up, and then restores the saved scroll row.
        filter();
        listView.setSelection(position);
    }

    /**
     * Opens the filter and sort popups only while an operator is logged in, passing each popup the
     * current selection; the back view closes the screen.
     */
    public void doClick(View v) {
        mVender = getCurrentOperator();
        switch (v.getId()) {
            case R.id.id_iv_back:
                finish();
                break;
            case R.id.id_ll_type:
                if (mVender != null) {
                    popupType = new TypePopupWindow(FindOrderActivity.this, typeListener, type, R.style.TypeAnim);
                    popupType.showAtLocation((View) findViewById(R.id.id_ll_main), Gravity.TOP | Gravity.CENTER, 0, 285);
                }
                break;
            case R.id.id_ll_status:
                if (mVender != null) {
                    popupStatus = new StatusPopupWindow(FindOrderActivity.this, statusListener, status, R.style.TypeAnim);
                    popupStatus.showAtLocation((View) findViewById(R.id.id_ll_main), Gravity.TOP | Gravity.CENTER, 0, 285);
                }
                break;
            case R.id.id_ll_sort:
                if (mVender != null) {
                    popupSort = new SortOrderPopupWindow(FindOrderActivity.this, sortListener, currentSortId);
                    popupSort.showAtLocation((View) findViewById(R.id.id_ll_main), Gravity.TOP | Gravity.CENTER, 0, 285);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Receives an Order that carries the chosen type id and its label; any other object is
     * ignored. The values go into the static fields so the filter survives a new instance of the
     * screen.
     */
    private InvokeInterface typeListener = new InvokeInterface() {
        @Override
        public void invoke(Object object) {
            if (null == object || !(object instanceof Order)) {
                return;
            }
            Order order = (Order) object;
            type = order.getTypeId();
            popupType.dismiss();
            typeTabDes = order.getTypeDetailDes();
            typeTab.setText(typeTabDes);
            filter();
        }
    };
    /**
     * Same pattern for status; a status id of "0" from the popup makes filter() keep every status.
     */
    private InvokeInterface statusListener = new InvokeInterface() {
        @Override
        public void invoke(Object object) {
            if (null == object || !(object instanceof Order)) {
                return;
            }
            Order order = (Order) object;
            status = order.getStatusId();
            statusTabDes = order.getStatusDes();
            statusTab.setText(statusTabDes);
            popupStatus.dismiss();

            filter();
        }
    };
    /**
     * The label falls back to "排序" for an unknown button, and the popup is then left open.
     * currentSortId still takes that id, which sortOrders treats as no sort.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortTabDes = "排序";
            switch (v.getId()) {
                case R.id.id_btn_closet:
                    sortTabDes = "离我最近";
                    popupSort.dismiss();
                    break;
                case R.id.id_btn_earliest:
                    sortTabDes = "工作时间";
                    popupSort.dismiss();
                    break;
                default:
                    break;
            }

            currentSortId = v.getId();
            sortOrders(currentSortId);
            sortTab.setText(sortTabDes);
        }
    };


    /**
     * Fetches the next page on a worker thread and posts the response to mHandler as what = 2.
     * isRequesting is set here on the UI thread, which alone changes orders, and cleared only
     * when that message is handled.
     */
    private void request() {
        if (first) {
            progress.setVisibility(View.VISIBLE);
        }
        isRequesting = true;
        // Read on the UI thread before the thread starts, so the page range is based on the orders
        // present when the request was made.
        final int preSize = orders.size();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // request the page following the orders already loaded
                start = preSize + 1;
                // For example, with 20 orders loaded and interval 10, start is 21 and end is 30.
                end = interval + start - 1;
                // Blocking network call; this is why it runs off the UI thread, and its reply
                // reaches the UI only through mHandler.
                GetRunningOrders response = Server.getWaitOrders(mVender, start, end);
                System.gc();
                Message message = new Message();
                message.what = 2;
                message.obj = response;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created on the UI thread as a field, so handleMessage runs on the UI thread. A message with
     * what 1 shows msg.obj as a toast; what 2 carries a GetRunningOrders page from request().
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String reason = (String) msg.obj;
                    Toast.makeText(FindOrderActivity.this, reason, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (first) {
                        progress.setVisibility(View.GONE);
                    }
                    // Clears the in-flight flag first, so every exit path below, early returns
                    // included, allows the next load; then it removes whichever footer
                    // moreLoadingLayout currently points to.
                    isRequesting = false;
                    BitmapUtils.hideLayout(notLogin);
                    try {
                        listView.removeFooterView(moreLoadingLayout);
                    } catch (Exception e) {
                    }
                    GetRunningOrders response = (GetRunningOrders) msg.obj;
                    // On failure, orders is left unchanged and noMore stays false, so a later
                    // scroll to the bottom tries again; the no-data layout shows only when nothing
                    // has been loaded yet.
                    if (!response.isSuccess()) {
                        Toast.makeText(FindOrderActivity.this, response.getReason(), Toast.LENGTH_SHORT).show();
                        if (orders == null || orders.size() == 0) {
                            BitmapUtils.showLayout(noData, R.drawable.no_data);
                            hasData.setVisibility(View.INVISIBLE);
                        } else {
                            BitmapUtils.hideLayout(noData);
                            hasData.setVisibility(View.VISIBLE);
                        }
                        first = false;
                        return;
                    }
                    List<Order> list = response.getOrders();
                    // An empty page ends paging: the "没有啦" footer is added once and noMore blocks
                    // further scroll requests until onResume clears it.
                    if (list == null || list.size() == 0) {
                        // no further pages
                        if (orders == null || orders.size() == 0) {
                            hasData.setVisibility(View.INVISIBLE);
                            BitmapUtils.showLayout(noData, R.drawable.no_data);
                        } else {
                            hasData.setVisibility(View.VISIBLE);
                            BitmapUtils.hideLayout(noData);
                        }
                        if (!noMore) {
                            noMore();
                        }
                        first = false;
                        noMore = true;
                        return;
                    } else {
                        // A non-empty page is appended after the earlier ones; the next request
                        // starts at the new size plus one.
                        first = false;
                        hasData.setVisibility(View.VISIBLE);
                        BitmapUtils.hideLayout(noData);
                        if (orders == null) {
                            orders = new ArrayList<Order>();
                        }
                        orders.addAll(list);
                    }
                    adapterOrders = new ArrayList<Order>();
                    for (Order o : orders
                            ) {
                        adapterOrders.add(o);
                    }
                    filter();
                    break;

                default:
                    break;
            }
        }


    };

    /**
     * Reads the logged-in vender from the application object; null means no one is logged in, and
     * every action on this screen checks for that.
     */
    public Vender getCurrentOperator() {
        MyApplication myApplication = (MyApplication) this.getApplication();
        return myApplication.getOperator();
    }

    /**
     * Replaces the operator held by the application object, which is the value getCurrentOperator
     * returns.
     */
    public void setCurrentOperator(Vender operator) {
        MyApplication myApplication = (MyApplication) this.getApplication();
        myApplication.setOperator(operator);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the order detail screen started from a row click.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The detail screen returns the order id and its new status id as string
                    // extras.
                    String orderId = data.getStringExtra("orderId");
                    String statusId = data.getStringExtra("statusId");
                    if (orders != null) {
                        for (Order o : orders
                                ) {
                            if (orderId.equals(o.getId())) {
                                o.setStatusId(statusId);
                                try {
                                    // an order past the waiting state no longer belongs in this list
                                    int valueStatus = Integer.valueOf(statusId);
                                    if (valueStatus > 1) {
                                        // Removing while inside the for-each would make the next
                                        // iteration fail, so the break right after this block ends
                                        // the loop first. The operator's bespeak count goes down
                                        // by one for each removed order.
                                        orders.remove(o);
                                        mVender.setBespeakCount(mVender.getBespeakCount() - 1);
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            }
                        }
                    }
                    // Reruns onResume so the list is refiltered and redrawn without the removed
                    // order.
                    onResume();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads the activity's adapterOrders field directly on each call, so a new list assigned by
     * filter() takes effect on the next notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private Context mContext;
        private LayoutInflater layoutInflater;
        private int selected = -1;

        public MyAdapter(Context context) {
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
        }

        class ViewHolder {
            ImageView portrait, iconType, iconClock, iconHeader, iconEnter;
            TextView type, time, header, dist;
        }

        @Override
        public int getCount() {
            // An empty or null list counts as zero rows.
            return adapterOrders != null && adapterOrders.size() != 0 ? adapterOrders.size() : 0;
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
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            selected = position;
            notifyDataSetChanged();
            System.gc();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views and fixed icons are looked up once per new row and kept in the holder;
            // recycled rows reuse them through the tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.xml.order_summary_item, null);
                holder.portrait = (ImageView) convertView.findViewById(R.id.id_iv_order_summary_header);
                holder.type = (TextView) convertView.findViewById(R.id.id_tv_order_summary_type);
                holder.time = (TextView) convertView.findViewById(R.id.id_tv_order_summary_time);
                holder.header = (TextView) convertView.findViewById(R.id.id_tv_order_summary_header);
                holder.dist = (TextView) convertView.findViewById(R.id.id_tv_order_summary_distance);
                holder.iconType = (ImageView) convertView.findViewById(R.id.icon_type);
                holder.iconClock = (ImageView) convertView.findViewById(R.id.icon_clock);
                holder.iconHeader = (ImageView) convertView.findViewById(R.id.icon_header);
                holder.iconEnter = (ImageView) convertView.findViewById(R.id.id_iv_enter);
                holder.iconType.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.order_type, MyApplication.getInstance().getApplicationContext(), 50, 50)));
                holder.iconClock.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.clock, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                holder.iconHeader.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.header, MyApplication.getInstance().getApplicationContext(), 50, 50)));
                holder.iconEnter.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.enter, MyApplication.getInstance().getApplicationContext(), 100, 100)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Order order = adapterOrders.get(position);
            if (null != order && null != order.getVendeePortrait()
                    && order.getVendeePortrait().length() > 0) {
                final ImageView iv = holder.portrait;
                // The portrait URL is stored as the view's tag so the load callback can tell
                // whether the view still belongs to this order.
                iv.setTag(order.getVendeePortrait());
                NetPicLoader imageDownloader = new NetPicLoader();


                // The returned bitmap is applied at once. The callback sets the portrait again on
                // this holder's view when the image has loaded, unless the view has been reused
                // for another portrait meanwhile.
                Bitmap bm = imageDownloader.loadBitmap(order.getVendeePortrait(), new NetPicLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, final String imageUrl) {
                        if (null != imageBitmap && imageUrl.equals(iv.getTag())) {
                            iv.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
                        }
                    }
                });
                holder.portrait.setBackgroundDrawable(new BitmapDrawable(bm));
            } else {
                // Clearing the tag stops a pending load for an earlier order from replacing the
                // default picture on this reused view.
                holder.portrait.setTag(null);
                holder.portrait.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.default_person, MyApplication.getInstance().getApplicationContext(), 200, 200)));
            }
            holder.type.setText(order.getTypeTotalDes() + "-" + order.getTypeDetailDes());
            // The order time is read as milliseconds and formatted with date and time on separate
            // lines by replacing the space between them.
            Date date = new java.util.Date(Long.valueOf(order.getTime()));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            holder.time.setText(format.format(date).replace(" ", "\n"));
            holder.header.setText(order.getVendeeName());

            long d = order.getDistance();
            if (d > 0) {
                // d is taken as metres and divided as a decimal: 1000 shows "1000米", 2560 shows
                // "2.6公里". Zero or negative distances show "位置无效".
                holder.dist.setText(d / 1000.0 > 1 ? MathUtil.round(d / 1000.0, 1) + "公里" : d + "米");
            } else {
                holder.dist.setText("位置无效");
            }

            return convertView;
        }
    }

}
