/*
 * Uploads locally finished orders on a background thread. For every order row in state 5, it sends
 * the start photo, the done photo and the recording, then asks the server to change the order's
 * status. Each server reply goes through isSuccessUp, which clears the shared static flag
 * isSuccessUpload when that reply failed. Only when all four calls for an order succeed is the
 * local order set to state 7 and its pending row deleted. Orders with a failed call are left as
 * they were.
 */
package com.allelin.domesticservice4.utils;

import android.content.Context;
import android.util.Log;

import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.dbhelper.OrderDao;
import com.allelin.domesticservice4.dbhelper.OrderProcess;
import com.allelin.domesticservice4.serverbean.BaseResponse;

import java.util.List;

/**
 * 数据上传工具类
 */
public class UploadUtils {
    /**
     * Reset to true before each order and set false by isSuccessUp when any of that order's four
     * replies fails.
     */
    private static boolean isSuccessUpload = true;
	public static void  DataUpLoad(final Context context ,final Vender mVender){
		Thread DataUpLoadThread = new Thread(new Runnable() {
			public void run() {
				OrderDao orderDao = new OrderDao(context);
				//查询出状态为5的待上传数据
				 
				List<OrderProcess> orderProcessList = orderDao.queryByState(5);
				Log.d("hekang", "当前没有上传的订单数量为："+orderProcessList.size());
				
				if(orderProcessList != null &&orderProcessList.size() != 0 ){
				
				int j = 0;	
				//遍历查询出的链表，逐条上传
					for (OrderProcess orderProcess : orderProcessList) {
						j++;
						//每条订单单独判断上传结果
						isSuccessUpload = true;
						//上传开始工作照片
						BaseResponse response2 = Server.updateWorkPic(1, orderProcess.getOrder_id(), orderProcess.getStart_pic(), orderProcess.getStart_shooting_time());
						isSuccessUp(response2);
						
						BaseResponse response3 = Server.updateWorkPic(3, orderProcess.getOrder_id(), orderProcess.getDone_pic(), orderProcess.getWorkdone_time());
						isSuccessUp(response3);
						
						
						BaseResponse response4 = Server.uploadEstimateRecord(orderProcess.getOrder_id(), orderProcess.getRecording());
						isSuccessUp(response4);
						
						//调用修改订单状态的方法
						BaseResponse response5 = Server.changeOrderStatus(mVender, orderProcess.getOrder_id(), Order.getStatusId(5));
						isSuccessUp(response5);
						
						
						Log.e("hekang", "循环执行"+j);
						//若所有上传执行成功，则将当前订单的状态改为7
	                    if(isSuccessUpload){	
	                    	// A null order id skips both the local update and the delete, so the
	                    	// row keeps state 5.
	                    	if (orderProcess.getOrder_id() != null) {
	                    		orderDao.UpdateOrderState(orderProcess.getOrder_id(), 7);
	    	                    //当前订单上传成功后将此条数据从待上传数据库中delete掉
	    	                    orderDao.deleteSuccessUploadData(orderProcess.getOrder_id());
							}else {
								Log.e("hekang", "orderProcess.getOrder_id()为空");
							}
	                    	
	                    }else{
	                    	Log.e("hekang", "当前上传失败"+orderProcess.getOrder_id());
	                    	continue;	
	                    }
						
					}
			 }
			}
		});
		
	    DataUpLoadThread.start();
		
		
	}
	
	/**
	 * Only records the failure and logs it. The remaining uploads for the same order still run
	 * after an earlier one fails.
	 */
	private static void isSuccessUp(BaseResponse response) {
		if (!response.isSuccess()) {
	    	isSuccessUpload = false;
	    	Log.e("hekang", "此处失败的原因为："+response.getReason());
		}else {
			Log.e("hekang", "第一个项目上传成功");
		}
	}


}
