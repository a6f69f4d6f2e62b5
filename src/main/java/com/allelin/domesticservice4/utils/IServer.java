/*
 * Declares the backend calls the app makes: vender signup, registration with a verifying code and
 * login, running orders and orders by id or by client phone, order status changes, categories and
 * products, clients and customer info, insurance, trainings, the vender ranking list, assistants,
 * picture and info uploads, and the app version check. Most return a reply bean from the
 * serverbean package; submitOrder, getPoints and getOperator return a plain String, int and
 * Client.
 */
package com.allelin.domesticservice4.utils;

import android.content.Context;

import com.allelin.domesticservice4.bean.Client;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.AppVersionName;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.DataUrl;
import com.allelin.domesticservice4.serverbean.GetAssistant;
import com.allelin.domesticservice4.serverbean.GetCategory;
import com.allelin.domesticservice4.serverbean.GetClients;
import com.allelin.domesticservice4.serverbean.GetCustomerInfos;
import com.allelin.domesticservice4.serverbean.GetInsurance;
import com.allelin.domesticservice4.serverbean.GetOrderById;
import com.allelin.domesticservice4.serverbean.GetOrdersByClient;
import com.allelin.domesticservice4.serverbean.GetProduct;
import com.allelin.domesticservice4.serverbean.GetRunningOrders;
import com.allelin.domesticservice4.serverbean.GetTraining;
import com.allelin.domesticservice4.serverbean.GetVender;
import com.allelin.domesticservice4.serverbean.RegisterVerifyingCode;
import com.allelin.domesticservice4.serverbean.Signup;
import com.allelin.domesticservice4.serverbean.VenderLogin;

/**
 * The calls a backend gives the app. ServerAlleLin implements them over HTTP; every method
 * returns a reply object, never null, with isSuccess() false and a reason when the call failed.
 */
public interface IServer {
	Signup signup(Vender vender);

	/**
	 * start and end bound the page requested, as in the other paging calls; lastTime and
	 * isLoadMore are passed with them here and in getAssistant.
	 */
	GetRunningOrders getRunningOrders(int orderStyle, Vender vender, int start, int end, long lastTime, boolean isLoadMore);

	GetCategory GetCategories();

	GetCustomerInfos getCustomerInfos(Vender vender, int start, int end);

	GetProduct GetProducts(String categoryId);

	String submitOrder();

	int getPoints();

	/**
	 * The only call that takes a Context, alongside the phone and password.
	 */
	VenderLogin getVender(Context context, String phone, String password);

	Client getOperator(String name);

	GetClients getClients(Vender vender, int start, int end);

	GetInsurance getInsurance(Vender vender, int start, int end);

	GetTraining getTraining(Vender vender, int start, int end);

	/**
	 * Paged like the vender-bound calls, but with no Vender argument.
	 */
	GetVender getVenderRankingList(int start, int end);

	GetAssistant getAssistant(int start, int end, long lastTime, boolean isLoadMore);

	/**
	 * Takes a phone and verifying code with an isRegister flag, the same parameter
	 * registerVenderVerifyingCode takes.
	 */
	BaseResponse registerVender(String phone, String verifyingCode, String password, boolean isRegister);

	RegisterVerifyingCode registerVenderVerifyingCode(String phone, boolean isRegister);

	DataUrl updateInfo(Vender vender, boolean hasPic);

	GetOrdersByClient getOrdersByClientPhone(Vender vender, String clientPhone, int start, int end);

	DataUrl updateWorkPic(int type, String orderId, String pic, long lastTime);

	DataUrl UploadOrderMesage(String Customerid, String ServiceCategory, String ServiceProduct, Vender vender, long lastTime);

	BaseResponse changeOrderStatus(Vender vender, String orderId, String value);

	GetOrderById getOrderById(Vender vender, String orderId);

	AppVersionName getAppVersionName();
}
