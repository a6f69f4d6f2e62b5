/*
 * Shows one service order loaded from the server and steps the worker through a fixed sequence:
 * upload health data, photograph the start, have the server mark the order as working, photograph
 * the finish, record a voice estimate, then confirm completion. A worker thread fetches the order
 * and posts it to mHandler. Case 100 stores it and calls onResume, which fills the views and picks
 * the visible buttons from the server status id and the local order_state. Each later step runs on
 * a worker thread, writes to the OrderDao row keyed by orderId, and posts a message code. The
 * handler then advances order_state on the main thread, and the finish button relies on these
 * values, so the steps must happen in this order.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.dbhelper.OrderDao;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.DataUrl;
import com.allelin.domesticservice4.serverbean.GetOrderById;
import com.allelin.domesticservice4.utils.BitmapCache;
import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.Constant;
import com.allelin.domesticservice4.utils.MathUtil;
import com.allelin.domesticservice4.utils.NetworkUtils;
import com.allelin.domesticservice4.utils.Server;
import com.allelin.domesticservice4.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local order_state values written in this class: 4 when the start photo is saved, 1 when the
 * server accepts the change to working, 2 when the finish photo is saved, 3 when the recording is
 * saved, and 5 when work is confirmed done. getLocalOrderState reads the value back to choose the
 * next prompt.
 */
public class DisplayOrderDetailActivity extends Activity {
    /**
     * The five constants are request codes passed to startActivityForResult and matched again in
     * onActivityResult, so each value must stay distinct.
     */
    public static final int WORK_PIC_START = 0;
    public static final int WORK_PIC_MID = 1;
    public static final int WORK_PIC_FINISH = 2;
    public static final int ESTIMATE_RECORD = 3;
    public static final int UPLOAD_HEALTH_DATA = 4;
    Button phone;
    Button phone2;
    TextView type;
    TextView vendee;
    TextView time;
    TextView timeEnd;
    TextView address;
    TextView note;
    ImageView pentagram1;
    ImageView pentagram2;
    ImageView pentagram3;
    ImageView pentagram4;
    ImageView pentagram5;
    TextView status;
    ImageView picStart;
    ImageView picFinish;
    TextView period;
    /**
     * done_pic, start_pic and record hold the encoded photo and audio strings that are written
     * into the local order row.
     */
    private String done_pic;
    private String start_pic;
    private String record;
    /**
     * The shooting and work timestamps are epoch milliseconds taken from getNetTime on worker
     * threads.
     */
    private long start_shooting_time;
    private long end_shoot_time;
    private long workdone_time;
    private long startwork_time;

    /**
     * Holds only orderId plus the fields set when work starts. It is passed to addOrder once, and
     * later changes go through updateData strings instead of this object.
     */
    private OrderProcess orderProcess;

    Button accept;
    Button refuse;
    Button start;
    Button finish;
    TextView estimate;

    LinearLayout layAccept;
    LinearLayout layStart;
    LinearLayout layFinish;

    private Vender mVender;
    private LinearLayout hasData;
    private LinearLayout noData;


    private ProgressBar progress;
    /**
     * Stays null until case 100 of mHandler stores the server's order. onResume skips all view
     * filling while it is null.
     */
    private Order order;

    private String orderId;
    private OrderDao orderDao;
    /**
     * pl, ph, sp and se hold the four doubles returned by UploadHealthDataActivity. Each defaults
     * to 0 when its extra is absent.
     */
    private double pl;
    private double ph;
    private double sp;
    private double se;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_order_detail);

        // Sets the screen background and hides the time-setting row, which this screen does not
        // use.
        BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
        findViewById(R.id.rl_time_set).setVisibility(View.GONE);

        MyApplication application = (MyApplication) getApplication();
        mVender = application.getOperator();
        // The caller passes the server order id as the string extra "order". Every local update
        // below targets the row with this order_id.
        orderId = getIntent().getStringExtra("order");
        orderProcess = new OrderProcess();
        orderProcess.setOrder_id(orderId);
        orderDao = new OrderDao(this);
        // Registers a local progress row for this order before any updateData call, because every
        // later update and the queryById in getLocalOrderState look the row up by order_id.
        orderDao.addOrder(orderProcess);


        hasData = (LinearLayout) findViewById(R.id.id_ll_hasData);
        noData = (LinearLayout) findViewById(R.id.id_ll_noData);

        progress = (ProgressBar) findViewById(R.id.progress);

        type = (TextView) findViewById(R.id.id_tv_order_detail_type);
        vendee = (TextView) findViewById(R.id.id_tv_order_detail_vendee);
        phone = (Button) findViewById(R.id.id_tv_order_detail_vender_phone);
        phone2 = (Button) findViewById(R.id.id_tv_order_detail_vender_phone2);
        time = (TextView) findViewById(R.id.id_tv_order_detail_time);
        timeEnd = (TextView) findViewById(R.id.id_tv_order_detail_time_end);
        address = (TextView) findViewById(R.id.id_tv_order_detail_address);
        note = (TextView) findViewById(R.id.id_tv_order_detail_note);
        picStart = (ImageView) findViewById(R.id.id_iv_order_detail_work_pic_start);
        picFinish = (ImageView) findViewById(R.id.id_iv_order_detail_work_pic_finish);
        period = (TextView) findViewById(R.id.id_tv_order_detail_period);
        status = (TextView) findViewById(R.id.id_tv_order_detail_status);
        pentagram1 = (ImageView) findViewById(R.id.id_iv_order_detail_level_1);
        pentagram2 = (ImageView) findViewById(R.id.id_iv_order_detail_level_2);
        pentagram3 = (ImageView) findViewById(R.id.id_iv_order_detail_level_3);
        pentagram4 = (ImageView) findViewById(R.id.id_iv_order_detail_level_4);
        pentagram5 = (ImageView) findViewById(R.id.id_iv_order_detail_level_5);
        estimate = (TextView) findViewById(R.id.id_tv_order_detail_estimate);


        ImageView iconType = (ImageView) findViewById(R.id.id_iv_order_detail_type);
        ImageView iconName = (ImageView) findViewById(R.id.id_iv_order_detail_vendee);
        ImageView iconPhone = (ImageView) findViewById(R.id.id_iv_order_detail_vender_phone);
        ImageView iconTime = (ImageView) findViewById(R.id.id_iv_order_detail_time);
        ImageView iconAddress = (ImageView) findViewById(R.id.id_iv_order_detail_address);
        ImageView iconNote = (ImageView) findViewById(R.id.id_iv_order_detail_note);
        ImageView iconWorkPic = (ImageView) findViewById(R.id.id_iv_order_detail_work_pic);
        ImageView iconPeriod = (ImageView) findViewById(R.id.id_iv_order_detail_period);
        ImageView iconLevel = (ImageView) findViewById(R.id.id_iv_order_detail_level);
        ImageView iconEstimate = (ImageView) findViewById(R.id.id_iv_order_detail_estimate);
        ImageView iconStatus = (ImageView) findViewById(R.id.id_iv_order_detail_status);

        // Each row icon is fetched through the shared BitmapCache singleton and set as a
        // background drawable, using the application context rather than the activity.
        iconType.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.order_type, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconName.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.header, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconPhone.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.phone, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconTime.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.clock, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconAddress.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.address, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconNote.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.order_note, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconWorkPic.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.work_pic, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconPeriod.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.alarm_clock, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconLevel.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.black_pentagram_solid, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconEstimate.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.comment, MyApplication.getInstance().getApplicationContext(), 100, 100)));
        iconStatus.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.status, MyApplication.getInstance().getApplicationContext(), 100, 100)));

        layAccept = (LinearLayout) findViewById(R.id.id_ll_accept);
        layStart = (LinearLayout) findViewById(R.id.id_ll_start);
        layFinish = (LinearLayout) findViewById(R.id.id_ll_finish);
        accept = (Button) findViewById(R.id.id_btn_order_detail_accept);
        refuse = (Button) findViewById(R.id.id_btn_order_detail_refuse);
        start = (Button) findViewById(R.id.id_btn_order_detail_start);
        finish = (Button) findViewById(R.id.id_btn_order_detail_finish);

        // Underlining the two phone buttons marks them as tappable. onResume binds them to place
        // calls.
        phone.setPaintFlags(phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        phone2.setPaintFlags(phone2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Hides the content and the no-data layout and shows the progress bar until the load in
        // case 100 finishes.
        hasData.setVisibility(View.INVISIBLE);
        BitmapUtils.hideLayout(noData);
        progress.setVisibility(View.VISIBLE);

        // The server call blocks, so it runs off the main thread. Its result is handed back as
        // message 100, which is where the order gets set and the views get filled.
        Thread t2 = new Thread(new Runnable() {

            @Override
            public void run() {
                GetOrderById getOrderById = Server.getOrderById(mVender, orderId);
                sendMsg(mHandler, 100, getOrderById);
            }
        });
        t2.start();

        // The two photo views show fixed drawables. The captured photos are only opened through
        // DisplayPhotoActivity from doClick.
        picStart.setBackgroundResource(R.drawable.work_pic_start);
        picFinish.setBackgroundResource(R.drawable.work_pic_finish);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system calls onResume right after onCreate, while order is still null, so nothing is
        // filled then. Handler cases 12, 13 and 100 call onResume again by hand once order has
        // changed.
        if (order != null) {
            vendee.setText(order.getVendeeName());
            phone.setText(order.getVendeePhone());
            phone2.setText(order.getVendeePhone2());
            type.setText(order.getTypeTotalDes() + "-" + order.getTypeDetailDes());
            // Start and end are epoch milliseconds, printed with the device's default time zone in
            // a fixed 24-hour pattern.
            Date date = new Date(Long.valueOf(order.getTimeStart()));
            Date dateEnd = new Date(Long.valueOf(order.getTimeEnd()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            time.setText(sdf.format(date));
            timeEnd.setText(sdf.format(dateEnd));
            address.setText(order.getAddress());
            note.setText(order.getNote());
            // p is the actual duration. For example, start 1,000 and end 7,201,000 give p =
            // 7,200,000 ms. With a planned period of 3,600,000, timeout is true and the overrun
            // appended is 3,600,000 ms.
            long p = order.getTimeEnd() - order.getTimeStart();
            boolean timeout = false;
            if (order.getPeriod() < p) {
                timeout = true;
            }
            // When start and end are equal (p == 0), the period text is left as it was.
            if (p != 0)
                period.setText(MathUtil.getTimeDes(p) + (timeout ? ", 超时" + MathUtil.getTimeDes(p - order.getPeriod()) : ""));
            status.setText(order.getStatusDes());
            estimate.setText(order.getEstimate());

            // The checks cascade, so a level of 3 lights pentagram1 to pentagram3 and leaves 4 and
            // 5 with their layout drawables. A level of 0 or less lights none.
            int level = order.getEstimateLevel();
            if (level >= 5) {
                pentagram5.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, this, 100, 100)));
            }
            if (level >= 4) {
                pentagram4.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, this, 100, 100)));
            }
            if (level >= 3) {
                pentagram3.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, this, 100, 100)));
            }
            if (level >= 2) {
                pentagram2.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, this, 100, 100)));
            }
            if (level >= 1) {
                pentagram1.setBackgroundDrawable(new BitmapDrawable(BitmapCache.getInstance().getBitmap(R.drawable.yellow_pentagram_solid, this, 100, 100)));
            }


            // The status checks are separate ifs, not an else chain, so a later block can override
            // an earlier one. The local order_state == 5 check can also hide the buttons whatever
            // the server status is.
            if (Order.getStatusId(2).equals(order.getStatusId())) {
                picStart.setEnabled(true);
                picFinish.setEnabled(false);
                period.setText("");
                estimate.setText("");
                // While an order is in progress it has no rating yet, so the stars, period and
                // estimate are blanked.
                pentagram1.setVisibility(View.INVISIBLE);
                pentagram2.setVisibility(View.INVISIBLE);
                pentagram3.setVisibility(View.INVISIBLE);
                pentagram4.setVisibility(View.INVISIBLE);
                pentagram5.setVisibility(View.INVISIBLE);

                layAccept.setVisibility(View.INVISIBLE);
                layStart.setVisibility(View.VISIBLE);
                layFinish.setVisibility(View.INVISIBLE);
                // onResume rebinds this listener on every call, so the listener always reads the
                // current order object.
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Start only reacts while the local row is at order_state 0. Once the
                        // start photo has been saved, the state is 4 or 1 and the button does
                        // nothing.
                        if (getLocalOrderState() == 0) {
                            // If all four health values are 0 or less, health data counts as not
                            // uploaded, and the worker is sent to upload it first. Once any value
                            // is positive, the next tap asks for the start photo instead.
                            if (order.getPressureLow() <= 0 && order.getPressureHigh() <= 0 && order.getSugarEmpty() <= 0 && order.getSugarPlasma() <= 0) {
                                new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("开始工作前，需要上传健康数据，确认上传吗？").setPositiveButton("上传", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stamps the work start time and stores the order number
                                        // and customer phone in the local row, on a worker thread
                                        // because getNetTime blocks. This runs at the same time as
                                        // the upload screen opening.
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startwork_time = getNetTime();
                                                orderProcess.setStartwork_time(startwork_time);
                                                orderProcess.setOrderNum(order.getOrderNum());
                                                orderDao.updateData("startwork_time=" + startwork_time + ",orderNum=" + sqlString(order.getOrderNum()) + ",VendeePhone=" + sqlString(order.getVendeePhone()) + " where order_id =" + sqlString(orderId));
                                            }
                                        });
                                        t.start();
                                        // UploadHealthDataActivity gets the customer phone and the
                                        // server order id. Its result comes back as
                                        // UPLOAD_HEALTH_DATA.
                                        Intent intent = new Intent(DisplayOrderDetailActivity.this, UploadHealthDataActivity.class);
                                        intent.putExtra("customerPhone", order.getVendeePhone());
                                        intent.putExtra("pgdId", order.getId());
                                        startActivityForResult(intent, UPLOAD_HEALTH_DATA);
                                    }
                                }).setNegativeButton("取消", null).show();
                            } else {
                                new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("开始工作前，需要拍摄开始工作照片，确认拍摄吗？").setPositiveButton("拍照", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // No EXTRA_OUTPUT is given, so the camera returns only a
                                        // thumbnail Bitmap in the "data" extra, which
                                        // onActivityResult reads.
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        startActivityForResult(intent, WORK_PIC_START);
                                    }
                                }).setNegativeButton("取消", null).show();
                            }

                        }

                    }
                });
            }

            if (Order.getStatusId(3).equals(order.getStatusId())) {
                picStart.setEnabled(false);
                picFinish.setEnabled(true);
                period.setText("");
                estimate.setText("");

                pentagram1.setVisibility(View.INVISIBLE);
                pentagram2.setVisibility(View.INVISIBLE);
                pentagram3.setVisibility(View.INVISIBLE);
                pentagram4.setVisibility(View.INVISIBLE);
                pentagram5.setVisibility(View.INVISIBLE);
                layAccept.setVisibility(View.INVISIBLE);
                layStart.setVisibility(View.INVISIBLE);
                layFinish.setVisibility(View.VISIBLE);

                finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The finish steps are chosen by local state. State 1 asks for the finish
                        // photo, state 2 asks for the voice recording, and any other state goes to
                        // the final confirmation.
                        if (getLocalOrderState() == 1) {
                            new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("工作完成前，需要拍摄工作完成照片，确认拍摄吗？").setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(intent, WORK_PIC_FINISH);
                                }
                            }).setNegativeButton("取消", null).show();
                        } else if (getLocalOrderState() == 2) {
                            new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("工作完成前，需要录制语音评价，确认录制吗？").setPositiveButton("录制", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(DisplayOrderDetailActivity.this, RecordActivity.class);
                                    startActivityForResult(intent, ESTIMATE_RECORD);
                                }
                            }).setNegativeButton("取消", null).show();
                        } else {
                            new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示：").setMessage("确定已经完成工作吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Thread t = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Marks the row done with the work end time, then
                                            // posts message 0 to show progress and message 13 to
                                            // award points and refresh the screen.
                                            workdone_time = getNetTime();
                                            orderDao.updateData("workdone_time=" + workdone_time + ",order_type=1,order_state=5 where order_id =" + sqlString(orderId));
                                            sendMsg(mHandler, 0, null);
                                            sendMsg(mHandler, 13, null);
                                        }
                                    });
                                    t.start();
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    }
                });

            }

            // Status 4 only hides the photo actions, the stars and all action rows. The period
            // text is cleared as well.
            if (Order.getStatusId(4).equals(order.getStatusId())) {
                picStart.setEnabled(false);
                picFinish.setEnabled(false);
                period.setText("");
                estimate.setText("");

                pentagram1.setVisibility(View.INVISIBLE);
                pentagram2.setVisibility(View.INVISIBLE);
                pentagram3.setVisibility(View.INVISIBLE);
                pentagram4.setVisibility(View.INVISIBLE);
                pentagram5.setVisibility(View.INVISIBLE);
                layAccept.setVisibility(View.INVISIBLE);
                layStart.setVisibility(View.INVISIBLE);
                layFinish.setVisibility(View.INVISIBLE);
            }
            // Local state 5 means completion was confirmed on this device. This block hides the
            // actions even though case 13 sets a status id that no server-status block above
            // matches.
            if (getLocalOrderState() == 5) {
                picStart.setEnabled(false);
                picFinish.setEnabled(false);
                estimate.setText("");

                pentagram1.setVisibility(View.INVISIBLE);
                pentagram2.setVisibility(View.INVISIBLE);
                pentagram3.setVisibility(View.INVISIBLE);
                pentagram4.setVisibility(View.INVISIBLE);
                pentagram5.setVisibility(View.INVISIBLE);
                layAccept.setVisibility(View.INVISIBLE);
                layStart.setVisibility(View.INVISIBLE);
                layFinish.setVisibility(View.INVISIBLE);

            }
            // Status 6 hides the stars with GONE rather than INVISIBLE, so they take up no space,
            // and it leaves the period and estimate texts as filled above.
            if (Order.getStatusId(6).equals(order.getStatusId())) {
                picStart.setEnabled(false);
                picFinish.setEnabled(false);
                pentagram1.setVisibility(View.GONE);
                pentagram2.setVisibility(View.GONE);
                pentagram3.setVisibility(View.GONE);
                pentagram4.setVisibility(View.GONE);
                pentagram5.setVisibility(View.GONE);

                layAccept.setVisibility(View.INVISIBLE);
                layStart.setVisibility(View.INVISIBLE);
                layFinish.setVisibility(View.INVISIBLE);
            }

            // Each number is copied from the button text when onResume runs. ACTION_CALL places
            // the call directly instead of opening the dialer, which needs the CALL_PHONE
            // permission.
            final String number = phone.getText().toString();
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    startActivity(intent);
                }
            });
            final String number2 = phone2.getText().toString();
            phone2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number2));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Handles clicks by view id. The photo views only produce clicks while onResume has left them
     * enabled for the current status.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_back:
                // The order id and status id are returned to the caller only once an order has
                // loaded. Otherwise the activity finishes without setting a result.
                if (order != null) {
                    Intent intent = new Intent();
                    intent.putExtra("orderId", order.getId());
                    intent.putExtra("statusId", order.getStatusId());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.id_iv_order_detail_work_pic_start:
                // If a start photo already exists on the server's order, the worker can retake it
                // or view it. Otherwise the camera opens at once. Both paths end in
                // onActivityResult under WORK_PIC_START.
                if (order.getWorkPicStart() != null && order.getWorkPicStart().length() > 0) {
                    new AlertDialog.Builder(this).setTitle("提示信息").setMessage("请选择您要的操作").setPositiveButton("重拍", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, WORK_PIC_START);
                        }
                    }).setNegativeButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DisplayOrderDetailActivity.this, DisplayPhotoActivity.class);
                            intent.putExtra("pic", order.getWorkPicStart());
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, WORK_PIC_START);
                }
                break;
            case R.id.id_iv_order_detail_work_pic_finish:
                // Same choice for the finish photo, using the WORK_PIC_FINISH request code.
                if (order.getWorkPicFinish() != null && order.getWorkPicFinish().length() > 0) {
                    new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("请选择您要的操作").setPositiveButton("重拍", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, WORK_PIC_FINISH);
                        }
                    }).setNegativeButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DisplayOrderDetailActivity.this, DisplayPhotoActivity.class);
                            intent.putExtra("pic", order.getWorkPicFinish());
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, WORK_PIC_FINISH);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so it runs
     * on the main thread. Worker threads post through it so that views and dialogs are only
     * touched there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // show progress
                case 0:
                    progress.setVisibility(View.VISIBLE);
                    break;
                // plain text message
                case 1:
                    Toast.makeText(DisplayOrderDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // start photo saved
                case 3:
                    // State 4 records that the start photo was saved locally. Case 12 then moves
                    // the state to 1 once the server accepts the change.
                    progress.setVisibility(View.GONE);

                    orderDao.updateData("order_state=4 where order_id =" + sqlString(orderId));

                    Toast.makeText(DisplayOrderDetailActivity.this, "工作开始照片上传成功", Toast.LENGTH_SHORT).show();
                    break;
                // finish photo saved
                case 5:
                    progress.setVisibility(View.GONE);
                    // State 2 makes the next finish tap ask for the voice recording.
                    orderDao.updateData("order_state=2 where order_id =" + sqlString(orderId));
                    Toast.makeText(DisplayOrderDetailActivity.this, "工作结束照片上传成功", Toast.LENGTH_SHORT).show();
                    break;
                // voice estimate saved, or (with a DataUrl) why it was not
                case 6:
                    progress.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        Toast.makeText(DisplayOrderDetailActivity.this, ((DataUrl) msg.obj).getReason(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // State 3 makes the next finish tap go to the final confirmation.
                    orderDao.updateData("order_state=3 where order_id =" + sqlString(orderId));
                    Toast.makeText(DisplayOrderDetailActivity.this, "语音评价上传成功", Toast.LENGTH_SHORT).show();

                    break;
                // server answered the change to "working"
                case 12: {
                    BaseResponse baseResponse = (BaseResponse) msg.obj;
                    progress.setVisibility(View.GONE);
                    // On success the worker's stored points go up by 2 (for example 10 becomes
                    // 12). The local state becomes 1, and the order switches to status 3 with a
                    // new start time. onResume then shows the finish row.
                    if (baseResponse.isSuccess()) {

                        Vender v = Util.getVender(DisplayOrderDetailActivity.this);
                        int p = v.getPoints();
                        p += 2;
                        v.setPoints(p);
                        Util.setVender(DisplayOrderDetailActivity.this, v);
                        orderDao.updateData("order_state=1 where order_id =" + sqlString(orderId));
                        order.setStatusId(Order.getStatusId(3));
                        order.setTimeStart(System.currentTimeMillis());
                        onResume();
                    } else {
                        Toast.makeText(DisplayOrderDetailActivity.this, baseResponse.getReason(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                // work finished
                case 13: {
                    progress.setVisibility(View.GONE);
                    // Awards the same 2 points as case 12, repeats the state 5 write, sets status
                    // 5 and the end time, and refreshes. onResume then hides all actions through
                    // the local state 5 check.
                    Vender v = Util.getVender(DisplayOrderDetailActivity.this);
                    int p = v.getPoints();
                    p += 2;
                    v.setPoints(p);
                    Util.setVender(DisplayOrderDetailActivity.this, v);
                    orderDao.updateData("order_state=5 where order_id =" + sqlString(orderId));
                    order.setStatusId(Order.getStatusId(5));
                    order.setTimeEnd(System.currentTimeMillis());
                    onResume();
                    break;
                }
                // order loaded from the server
                case 100: {
                    progress.setVisibility(View.GONE);
                    GetOrderById getOrderById = (GetOrderById) msg.obj;
                    // On failure the server's reason is shown and the no-data layout replaces the
                    // content. On success the new order replaces the old one, including after a
                    // health-data upload reload.
                    if (!getOrderById.isSuccess()) {
                        Toast.makeText(DisplayOrderDetailActivity.this, getOrderById.getReason(), Toast.LENGTH_SHORT).show();
                        hasData.setVisibility(View.GONE);
                        BitmapUtils.showLayout(noData, R.drawable.no_data);
                    } else {
                        hasData.setVisibility(View.VISIBLE);
                        BitmapUtils.hideLayout(noData);
                        order = getOrderById.getOrder();
                        onResume();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reads the row added in onCreate synchronously on the calling thread. It is called from
     * onResume and from click listeners, both on the main thread.
     */
    private int getLocalOrderState() {
        OrderProcess orderProcessTemp = orderDao.queryById(orderId);
        return orderProcessTemp.getOrder_state();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the camera, is ignored, so
        // order_state and the progress bar stay unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case WORK_PIC_START:
                    progress.setVisibility(View.VISIBLE);
                    // Encoding and the database write run off the main thread. The handler gets
                    // message 3 first and then message 12, and handles them in that order, so
                    // state 4 is always written before state 1.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle b = data.getExtras();
                            Bitmap photo = (Bitmap) b.get("data");
                            start_pic = BitmapUtils.pic2String(photo, 100);
                            start_shooting_time = getNetTime();

                            // Saves the encoded thumbnail and shot time. The server is asked to
                            // change status only after this local save is reported as successful.
                            orderDao.updateData("start_shooting_time=" + start_shooting_time + ",start_pic=" + sqlString(start_pic) + " where order_id =" + sqlString(orderId));
                            if (orderDao.isSuccess()) {
                                sendMsg(mHandler, 3, null);
                                BaseResponse changeStatusResponse = Server.changeOrderStatus(mVender, order.getId(), Order.getStatusId(3));
                                sendMsg(mHandler, 12, changeStatusResponse);
                            } else {
                                // The failure dialog must be built on the main thread, so it is
                                // posted there from the worker. Retake starts the camera again
                                // with the same request code. Cancel clears the in-memory photo
                                // fields and sends message 3.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("图片保存失败，请选择").setPositiveButton("重拍", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                startActivityForResult(intent, WORK_PIC_START);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                start_shooting_time = 0;
                                                start_pic = null;
                                                dialog.dismiss();
                                                sendMsg(mHandler, 3, null);
                                            }
                                        }).show();
                                    }
                                });
                            }
                        }
                    });
                    t.start();
                    break;
                case WORK_PIC_FINISH:
                    progress.setVisibility(View.VISIBLE);
                    Thread t1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle b = data.getExtras();
                            Bitmap photo = (Bitmap) b.get("data");
                            // Same flow as the start photo, but a successful save only sends
                            // message 5, with no server call.
                            done_pic = BitmapUtils.pic2String(photo, 100);
                            end_shoot_time = getNetTime();

                            orderDao.updateData("end_shooting_time=" + end_shoot_time + ",done_pic=" + sqlString(done_pic) + " where order_id =" + sqlString(orderId));
                            if (orderDao.isSuccess()) {
                                sendMsg(mHandler, 5, null);

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("图片保存失败，请选择").setPositiveButton("重拍", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                startActivityForResult(intent, WORK_PIC_FINISH);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                end_shoot_time = 0;
                                                done_pic = null;
                                                dialog.dismiss();
                                                sendMsg(mHandler, 5, null);
                                            }
                                        }).show();
                                    }
                                });
                            }

                            // The thumbnail is released after either branch, since only its
                            // encoded string is kept.
                            photo.recycle();
                            System.gc();

                        }
                    });
                    t1.start();

                    break;
                case ESTIMATE_RECORD:
                    progress.setVisibility(View.VISIBLE);

                    Thread t2 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // RecordActivity returns the file path as the "mp3Path" extra. If the
                            // parent folder or the file is missing, it is created first. If the
                            // file cannot be created, the reason is sent as case 6 and the thread
                            // stops.
                            String mp3Path = data.getStringExtra("mp3Path");
                            File recordFile = new File(mp3Path);

                            if (!recordFile.getParentFile().exists()) {
                                recordFile.getParentFile().mkdirs();
                            }
                            if (!recordFile.exists()) {
                                try {
                                    recordFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    DataUrl recordFailure = new DataUrl("无法创建录音文件");
                                    sendMsg(mHandler, 6, recordFailure);
                                    return;
                                }
                            }
                            data.getData();
                            FileInputStream fis = null;
                            String rec = null;
                            try {
                                fis = new FileInputStream(recordFile);
                                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                                // Reads the whole file in 1 KB chunks. For example, a 2,500-byte
                                // file is read as 1,024, 1,024 and 452 bytes, and then read
                                // returns -1.
                                byte[] b = new byte[1024];
                                int n;
                                while ((n = fis.read(b)) != -1) {
                                    byteOutputStream.write(b, 0, n);
                                }

                                byte[] bytes = byteOutputStream.toByteArray();
                                rec = BitmapUtils.picBytes2String(bytes);

                            } catch (Exception e) {
                                // rec stays null and is reported below
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            DataUrl recordFailure = null;
                            // A null rec means the read failed. That is reported, and nothing is
                            // stored, so the order still waits for a recording.
                            if (rec == null) {
                                recordFailure = new DataUrl("发送录音失败，请重新录制");
                                sendMsg(mHandler, 6, recordFailure);
                                return;
                            }
                            // Only a successfully read recording reaches the field and the local
                            // row.
                            record = rec;
                            orderDao.updateData("recording=" + sqlString(record) + " where order_id =" + sqlString(orderId));

                            if (orderDao.isSuccess()) {
                                sendMsg(mHandler, 6, null);

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(DisplayOrderDetailActivity.this).setTitle("提示信息").setMessage("录音保存失败，请选择").setPositiveButton("重录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(DisplayOrderDetailActivity.this, RecordActivity.class);
                                                startActivityForResult(intent, ESTIMATE_RECORD);
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                end_shoot_time = 0;
                                                done_pic = null;
                                                dialog.dismiss();
                                                sendMsg(mHandler, 5, null);
                                            }
                                        }).show();
                                    }
                                });
                                // the dialog above reports the failed save; nothing is sent as done
                                return;
                            }
                            sendMsg(mHandler, 6, recordFailure);

                        }
                    });
                    t2.start();


                    break;
                case UPLOAD_HEALTH_DATA:
                    // Unlike the other results, this one shows no progress bar. The reload at the
                    // end posts message 100, which replaces order and runs onResume again.
                    Thread t3 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pl = data.getDoubleExtra("pl", 0);
                            ph = data.getDoubleExtra("ph", 0);
                            sp = data.getDoubleExtra("sp", 0);
                            se = data.getDoubleExtra("se", 0);

                            // pl, ph, sp and se go into the local columns under the names shown,
                            // and are uploaded to the server before the order is reloaded, so the
                            // start button then sees them on the server's order.
                            orderDao.updateData("blood_low=" + pl + ",blood_hign=" + ph + ",blood_sugar=" + sp + ",heart_rate=" + se + " where order_id =" + sqlString(orderId));
                            Server.uploadHealthData(order.getVendeePhone(), order.getId(), pl, ph, sp, se);
                            GetOrderById getOrderById = Server.getOrderById(mVender, order.getId());
                            sendMsg(mHandler, 100, getOrderById);
                        }
                    });
                    t3.start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Blocks on network I/O, so it is only called from worker threads. With a connection it
     * returns the response's Date header in epoch milliseconds. Without a connection, when the
     * request fails or when that header is absent (URLConnection.getDate gives 0), it uses the
     * device clock.
     */
    private long getNetTime() {
        long currentTime = 0;
        if (NetworkUtils.isAvailable(this)) {
            URL url;
            try {
                // Connects to the app server only to read the Date header of the response. The
                // body is never read.
                url = new URL(Constant.APP_SERVER_URL);
                URLConnection uc = url.openConnection();
                uc.connect();
                currentTime = uc.getDate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
        }
        return currentTime;

    }

    /**
     * Wraps the code and payload in a Message for the handler. Since mHandler runs on the main
     * thread, this is how worker threads hand back results.
     */
    private void sendMsg(Handler h, int what, Object data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        h.sendMessage(msg);
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any embedded
     * quote, so O'Neil becomes 'O''Neil'. A null value passes through String.valueOf and is
     * written as the quoted text 'null', not as SQL NULL.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releases the photo and star bitmaps and empties the shared cache when the screen leaves
        // the foreground. The stars are fetched again from BitmapCache the next time onResume runs
        // with an order loaded.
        BitmapUtils.recycle(picStart);
        BitmapUtils.recycle(picFinish);
        BitmapUtils.recycle(pentagram1);
        BitmapUtils.recycle(pentagram2);
        BitmapUtils.recycle(pentagram3);
        BitmapUtils.recycle(pentagram4);
        BitmapUtils.recycle(pentagram5);
        BitmapCache.getInstance().clearCache();
        System.gc();
        super.onPause();
    }
}
