/*
 * Each start command reads the operator from the application, opens an OrderDao and schedules one
 * timer task. When the network is available, the task loads the order-process records in state 5
 * into a shared field and passes them to a background thread. For each record, that thread makes
 * five server calls: uploadHealthData, updateWorkPic twice, uploadEstimateRecord and
 * changeOrderStatus. It then calls getOrderById and posts every response to a main-thread handler,
 * which only logs or clears a flag. A record moves to state 7 through the DAO only after all five
 * of its calls report success.
 */
package com.allelin.domesticservice4.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.dbhelper.OrderDao;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.GetOrderById;
import com.allelin.domesticservice4.utils.NetworkUtils;
import com.allelin.domesticservice4.utils.Server;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//自动上传信息
public class AutoUploadMessService extends Service {
    /**
     * Created anew in every onStartCommand; the timer task and the upload thread both use
     * whichever instance is current when they run.
     */
    private OrderDao orderDao;
    /**
     * Starts true; only isSuccessUp writes it, and only to false, on the handler's thread. It is
     * not what moves an order to state 7: the upload thread decides that from each order's own
     * responses.
     */
    private boolean isSuccessUpload = true;
    /**
     * Written by each timer run just before DataUpLoad; the upload thread reads the field once,
     * when its for loop begins.
     */
    private List<OrderProcess> orderProcessList;
    private long TIME=5000;
    /**
     * Operator taken from the application on each start command and passed to changeOrderStatus
     * and getOrderById.
     */
    private Vender mVender;
    /**
     * One timer thread per service instance; onDestroy cancels it, and a cancelled Timer accepts
     * no further tasks.
     */
    private Timer timer = new Timer();

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns no binder.
        return null;
    }

    /**
     * Sets the local record of the order to state 7 through the DAO; only the upload thread calls
     * it, once all five calls for that order have succeeded.
     */
    private void UpdateDataByState(String order_id) {
        orderDao.UpdateOrderState(order_id, 7);
    }
    /**
     * The no-argument Handler attaches to the thread that constructs the service, so the upload
     * thread's responses are handled there; codes 1 to 5 are the five upload calls and 100 is the
     * order lookup.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                          isSuccessUp(msg);
                    break;
                case 2:
                          isSuccessUp(msg);
                    break;
                case 3:
                         isSuccessUp(msg);
                    break;
                case 4:
                     isSuccessUp(msg);
                    break;
                case 5:
                     isSuccessUp(msg);
                    break;
                case 100:
                    GetOrderById getOrderById= (GetOrderById) msg.obj;
                    if (getOrderById.isSuccess()){

                    }else{

                    }
                    break;
            }
        }
    };

    /**
     * Casts the message object to BaseResponse; a failed response clears isSuccessUpload, and a
     * successful one only logs.
     */
    private void isSuccessUp(Message msg){
        BaseResponse baseResponse= (BaseResponse) msg.obj;
        if (!baseResponse.isSuccess()){
            isSuccessUpload=false;
        }else {
            Log.e("alex","第一个项目上传成功");
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("alex", "自动上传服务启动");
        // The application subclass supplies the logged-in operator used by the status change and
        // order lookup calls.
        MyApplication mApplication= (MyApplication) getApplication();
        mVender= mApplication.getOperator();
        orderDao=new OrderDao(this);
        // Runs Mywork once, 22 ms after each start command, on the service's one Timer thread.
        timer.schedule(new Mywork(), 22);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops further scheduling; a task already running finishes, and an upload thread it has
        // started keeps running.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * One-shot task: it checks connectivity, queries the state-5 records and starts an upload
     * thread only when at least one record is found; it never reschedules itself.
     */
    class Mywork extends TimerTask {
        @Override
        public void run() {

            if (NetworkUtils.isAvailable(AutoUploadMessService.this)) {
                  Log.e("alex", "定时任务开始执行");
                // A null or empty result ends the run without starting a thread.
                orderProcessList =orderDao.queryByState(5);
                if (orderProcessList!=null&&orderProcessList.size()!=0){
                    DataUpLoad();
                }
            } else {
                 Log.e("alex", "当前网络不可用");
            }
        }
    }
    private void DataUpLoad() {
        // The network calls run on a new thread so that the timer thread returns at once; records
        // are handled one after another in list order.
        new Thread(new Runnable() {
            @Override
               public void run() {
                   // Counts loop passes for the log only.
                   int i=0;
                for (final OrderProcess orderProcess : orderProcessList) {
                    i++;
                    // All five calls run even when an earlier call for the same record failed, and
                    // each response is posted with its step code before the next call is made.
                    BaseResponse response1 = Server.uploadHealthData(orderProcess.getVendeePhone(), orderProcess.getOrder_id(),
                            orderProcess.getBlood_low(), orderProcess.getBlood_hign(),
                            orderProcess.getBlood_sugar(), orderProcess.getHeart_rate());
                    sendMsg(handler,response1,1);
                    BaseResponse response2 = Server.updateWorkPic(1, orderProcess.getOrder_id(), orderProcess.getStart_pic(),
                            orderProcess.getStart_shooting_time());
                    sendMsg(handler,response2,2);
                    BaseResponse response3 = Server.updateWorkPic(3, orderProcess.getOrder_id(), orderProcess.getDone_pic(),
                            orderProcess.getWorkdone_time());
                    sendMsg(handler,response3,3);
                    BaseResponse response4 = Server.uploadEstimateRecord(orderProcess.getOrder_id(), orderProcess.getRecording());
                    sendMsg(handler,response4,4);
                    // The status id sent is whatever Order.getStatusId returns for 5.
                    BaseResponse response5 = Server.changeOrderStatus(mVender, orderProcess.getOrder_id(),Order.getStatusId(5));
                    sendMsg(handler,response5,5);
                    Log.e("alex","循环执行"+i);
                     // The lookup result goes only to the handler and has no effect on whether the
                     // record is marked.
                     GetOrderById getOrderById=Server.getOrderById(mVender,orderProcess.getOrder_id());
                     sendMsg(handler,getOrderById,100);
                    // The order moves to state 7 only when all five of its steps succeeded. A
                    // null order id is logged and the record is left unchanged.
                    if (response1.isSuccess() && response2.isSuccess() && response3.isSuccess()
                            && response4.isSuccess() && response5.isSuccess()){
                        if (orderProcess.getOrder_id()!=null){
                            UpdateDataByState(orderProcess.getOrder_id());
                        }else{
                            Log.e("alex","orderProcess.getOrder_id()为空");
                        }
                    }else{
                        // A record whose uploads failed keeps state 5, so the run after the next
                        // start command queries it again.
                        Log.e("alex","当前上传失败"+orderProcess.getOrder_id());
                    }
                }
            }
        }).start();
    }
    /**
     * Wraps the object and its code in a new Message and queues it to the handler's thread; the
     * handler casts obj, so o must be a BaseResponse, such as a GetOrderById for code 100.
     */
    private void sendMsg(Handler h,Object o,int what){
        Message msg = new Message();
        msg.what=what;
        msg.obj=o;
        h.sendMessage(msg);
    }
}
