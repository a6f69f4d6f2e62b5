/*
 * Wraps an ORMLite DAO for OrderProcess rows keyed by order_id, offering insert, lookup by order
 * id, stage or state, raw updates and delete by order id. The DAO is fetched once in the
 * constructor from the shared DatabaseHelper instance; if that fails the exception is printed and
 * the field is left null. Other failures are printed and swallowed: queries then return null, and
 * only updateData records a failure in the isSuccess flag.
 */
package com.allelin.domesticservice4.dbhelper;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class OrderDao {
	private Dao<OrderProcess, Integer> orderProcessDao;
	private DatabaseHelper helper;
	private Context context;
	/**
	 * Starts true and is set false only by a failed updateData; nothing resets it, so one failure
	 * stays visible for this object's life.
	 */
	private boolean isSuccess=true;
	public OrderDao(Context context) {
		this.context = context;
		helper = DatabaseHelper.getInstance(context);
		
		try {
			orderProcessDao = helper.getDao(OrderProcess.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 是否操作数据库成功的标志
	 * @return
     */
	public boolean isSuccess(){
		return this.isSuccess;
	}
	/**
	 * 添加数据
	 * 
	 * @param orderProcess
	 */
	public void addOrder(OrderProcess orderProcess) {
		try {
			// Inserts only when no row with the same order_id exists; an existing row is left
			// unchanged.
			orderProcessDao.createIfNotExists(orderProcess);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 根据sql语句更新数据
	 *
	 * @param Sql
     */
	public void updateData(String Sql){
		try {
			// The caller's text follows "set", so it must hold both the assignments and any where
			// clause, e.g. "order_state=1 where order_id='a'".
			orderProcessDao.updateRaw("update tb_orderprocess set "+Sql);
		} catch (SQLException e) {
			e.printStackTrace();
			isSuccess=false;
		}
	}



	/**
	 * 查询数据
	 * 
	 * @return
	 */
	public List<OrderProcess> listAll() {
		// Stays null when the query throws, so callers must handle null as well as an empty list.
		List<OrderProcess> list = null;
		try {
			list = orderProcessDao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * 按id查询数据
	 * 
	 * @return
	 */
	public OrderProcess queryById(String id) {
		List<OrderProcess> orderProcesses = null;
		try {

			orderProcesses = orderProcessDao.queryBuilder()
					.where().eq("order_id", id)
					.query();

			// Returns the first matching row; because order_id is the id column there is at most
			// one, and no match or a query error gives null.
			for (OrderProcess orderProcess : orderProcesses) {
				if(orderProcesses.size()>0){
					return orderProcesses.get(0);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据订单执行环节查询订单列表
	 * @return
		 */
	public List<OrderProcess> queryByType(int orderType){
		// Returns the matching rows, possibly empty, or null if the query throws.
		List<OrderProcess> orderProcessList=null;
		try {
			orderProcessList=orderProcessDao.queryBuilder().where()
					.eq("order_type", orderType).query();
			Log.d("sunny","已经完成的订单"+orderProcessList.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return orderProcessList;
	}

	/**
	 * 根据订单状态查询订单列表
	 * @param orderState
	 * @return
     */
	public List<OrderProcess> queryByState(int orderState){
		List<OrderProcess> orderProcessList=null;
		try {
			orderProcessList=orderProcessDao.queryBuilder().where()
					.eq("order_state", orderState).query();
			Log.d("sunny","已经完成的订单"+orderProcessList.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return orderProcessList;
	}
	/**
	 * 从本地数据库删除成功上传给服务器的数据
	 * @param orderId
	 */
	public void deleteSuccessUploadData(String orderId){
		try {
			// Deletes every row whose order_id matches; no match deletes nothing and raises no
			// error.
			DeleteBuilder<OrderProcess, Integer> orderProcessIntegerDeleteBuilder=orderProcessDao.deleteBuilder();
			orderProcessIntegerDeleteBuilder.where().eq("order_id", orderId);
			orderProcessIntegerDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更改数据库中订单的状态
	 * @param orderId
	 * @param state
	 */
	public void UpdateOrderState(String orderId,int state){
		try {
			// state is written into the statement as an int, while orderId is bound to the
			// placeholder.
			orderProcessDao.updateRaw("update tb_orderprocess set order_state="+state+" where order_id = ?", orderId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更改数据库中订单当前进行的环节
	 * @param orderId
	 * @param type
	 */
	public void UpdateOrderType(String orderId,int type){
		try {
			orderProcessDao.updateRaw("update tb_orderprocess set order_type="+type+" where order_id = ?", orderId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
