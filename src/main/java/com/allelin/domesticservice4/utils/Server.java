/*
 * Gives the rest of the app one static entry point per server call. Each method creates a new
 * ServerAlleLin, passes its arguments straight through and returns that call's result object. No
 * state is kept between calls, so the methods can be called in any order. getBespeakCount alone
 * checks its input first, answering a missing Vender locally. submitOrder is the only instance
 * method and needs a Server object.
 */
package com.allelin.domesticservice4.utils;

import android.content.Context;

import com.allelin.domesticservice4.bean.Assistant;
import com.allelin.domesticservice4.bean.Client;
import com.allelin.domesticservice4.bean.Suggestion;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.AppVersionName;
import com.allelin.domesticservice4.serverbean.BaseResponse;
import com.allelin.domesticservice4.serverbean.BespeakCount;
import com.allelin.domesticservice4.serverbean.DataUrl;
import com.allelin.domesticservice4.serverbean.GetAssistant;
import com.allelin.domesticservice4.serverbean.GetBusinessStatus;
import com.allelin.domesticservice4.serverbean.GetBusinessTypes;
import com.allelin.domesticservice4.serverbean.GetCategory;
import com.allelin.domesticservice4.serverbean.GetClients;
import com.allelin.domesticservice4.serverbean.GetCustomerInfos;
import com.allelin.domesticservice4.serverbean.GetInsurance;
import com.allelin.domesticservice4.serverbean.GetOrderById;
import com.allelin.domesticservice4.serverbean.GetOrdersByClient;
import com.allelin.domesticservice4.serverbean.GetProduct;
import com.allelin.domesticservice4.serverbean.GetRunningOrders;
import com.allelin.domesticservice4.serverbean.GetServerCity;
import com.allelin.domesticservice4.serverbean.GetTraining;
import com.allelin.domesticservice4.serverbean.GetVender;
import com.allelin.domesticservice4.serverbean.RegisterVerifyingCode;
import com.allelin.domesticservice4.serverbean.Signup;
import com.allelin.domesticservice4.serverbean.Upgrade;
import com.allelin.domesticservice4.serverbean.UpgradeRequired;
import com.allelin.domesticservice4.serverbean.VenderLogin;

/**
 * 与服务器交互时使用的帮助工具类
 *
 */
public class Server {
	
	/**
	 * 获取城市信息
	 */
	public static GetServerCity getServerCity(String url){
		// The url goes on unchecked: a null or malformed value reaches ServerAlleLin as given, and
		// its result, null included, is returned unchanged.
		GetServerCity gsc = null;
		// Switching on the constant 0 always takes case 0, so every method here delegates to a
		// fresh ServerAlleLin per call. The default branches elsewhere are never reached as written.
		switch(0){
		case 0:
			gsc = new ServerAlleLin().getServerCity(url);
			break;
		}
		return gsc;
	}
	
	/**
	 * 服务器注册
	 */
	public static Signup signup(Vender vender){
		// Sends the whole Vender object; which of its fields are used is decided inside
		// ServerAlleLin.
		Signup sp = null;
		switch(0){
		case 0:
			sp = new ServerAlleLin().signup(vender);
			break;
		}
		return sp;
	}

	/**
	 * 获取预约单数目
	 */
	public static BespeakCount getBespeakCount(Vender vender){
		BespeakCount bc = null;
		// A null vender means nobody is logged in. In that case a failed BespeakCount, carrying a
		// message asking the user to log in first, is built locally and no ServerAlleLin is
		// created.
		if(vender==null){
			bc = new BespeakCount();
			bc.setSuccess(false);
			bc.setReason("请先登录");
		}
		else{
			switch(0){
	    	case 0:
	    		bc = new ServerAlleLin().getBespeakCount(vender);
	    		break;
	    	}
		}
		return bc;
	}

	/**
	 * 获取订单
	 * 
	 * @param state
	 *            订单状态
	 * @param vender
	 *            服务员
	 * @param startPosition
	 *            开始索引
	 * @param endPosition
	 *            结束索引
	 * @param timePoint
	 *            时间戳
	 * @param ifAuto
	 *            更新方式(true = 更新索引更大的数据) eg:11-20 改变为 21-30
	 *            (false = 更新索引更小的数据 eg:21-30 修改21-30中的数据)
	 */
	public static GetRunningOrders getRunningOrders(int state, Vender vender,
			int startPosition, int endPosition, long timePoint, boolean ifAuto) {
		// startPosition and endPosition are not checked against each other here, so an inverted or
		// negative range reaches ServerAlleLin as given.
		GetRunningOrders gro = null;
		switch (0) {
		case 0:
			gro = new ServerAlleLin().getRunningOrders(state, vender, startPosition, endPosition, timePoint, ifAuto);
			break;
		}
		return gro;
	}
	
	/**
	 * 获取服务分类（父类分类）
	 */
	public static GetCategory GetCategories(){
		// This wrapper needs no Vender, so nothing at this level requires a logged-in user.
		GetCategory gc = null;
		switch(0){
		case 0:
			gc = new ServerAlleLin().GetCategories();
			break;
		}
		return gc;
	}
	
	/**
	 * 获取客户信息
	 */
	public static GetCustomerInfos getCustomerInfos(Vender vender, int start, int end){
		// start and end are forwarded as a range without checks; which end is inclusive is decided
		// by ServerAlleLin.
		GetCustomerInfos gci = null;
		switch(0){
		case 0:
			gci = new ServerAlleLin().getCustomerInfos(vender, start, end);
			break;
		}
		return gci;
	}
	
	/**
	 * 获取服务产品
	 */
	public static GetProduct GetProducts(String categoryId){
		GetProduct gp = null;
		switch(0){
		case 0:
			gp = new ServerAlleLin().GetProducts(categoryId);
			break;
		}
		return gp;
	}
	
	/**
	 * 获取政务订单信息
	 */
	public static GetRunningOrders getGovernmentOrders(Vender vender, int start, int end){
		// Government, waiting and appointed order lists all come back as GetRunningOrders, so
		// callers can share one handler for them.
		GetRunningOrders gro = null;
		switch(0){
		case 0:
			gro = new ServerAlleLin().getGovernmentOrders(vender, start, end);
			break;
		}
		return gro;
	}
	
	/**
	 * 获取等待中的订单
	 */
	public static GetRunningOrders getWaitOrders(Vender vender, int start, int end) {
		GetRunningOrders gro = null;
		switch (0) {
		case 0:
			gro = new ServerAlleLin().getWaitOrders(vender, start, end);
			break;
		}
		return gro;
	}
	
	/**
	 * 获取指派的订单
	 */
	public static GetRunningOrders getAppointedOrders(Vender vender, int startPosition,
			int endPosition, long timePoint, boolean ifAuto) {
		// Unlike getRunningOrders there is no state argument; the timePoint and ifAuto paging pair
		// is forwarded the same way.
		GetRunningOrders gro = null;
		switch (0) {
		case 0:
			gro = new ServerAlleLin().getAppointedOrders(vender, startPosition, endPosition, timePoint, ifAuto);
			break;
		}
		return gro;
	}
	
	/**
     * 获取服务员积分
     */
	public static int getPoints(){
		// points is preset to -1 but always overwritten by ServerAlleLin.getPoints, so a -1 result
		// comes only from that call. No Vender is passed, so the arguments here do not choose
		// whose points are read.
		int points = -1;
		switch (0) {
			case 0:
				points = new ServerAlleLin().getPoints();
				break;
		}
		return points;
	}
	
	/**
     * 服务员登录
     */
	public static VenderLogin getVender(Context context, String number, String pwd){
		VenderLogin vl = null;
		switch (0) {
			case 0:
				// The Context is forwarded to ServerAlleLin along with the credentials.
				vl = new ServerAlleLin().getVender(context, number, pwd);
				break;
			// Shows the error convention of this class: a result object built from a message
			// saying no such server version exists, rather than null.
			default:
				vl = new VenderLogin("没有此服务器版本");
				break;
		}
		return vl;
	}
	
	/**
     * 获取服务员排行
     */
	public static GetVender getVenderRankingList(int start, int end){
		GetVender gv = null;
		switch (0) {
			case 0:
				gv = new ServerAlleLin().getVenderRankingList(start, end);
				break;
		}
		return gv;
	}
	
	/**
     * 获取管理员(业务员)
     */
	public static Client getOperator(String name){
		// Unlike most methods here, it returns a Client from the bean package directly rather than
		// a serverbean response type.
		Client client = null;
		switch (0) {
			case 0:
				client = new ServerAlleLin().getOperator(name);
				break;
		}
		return client;
	}
	
	/**
     * 获取客户列表
     */
	public static GetClients getClients(Vender vender, int start, int end){
		GetClients gc = null;
		switch (0) {
			case 0:
				gc = new ServerAlleLin().getClients(vender, start, end);
				break;
		}
		return gc;
	}
	
	/**
     * 获取保险产品
     */
	public static GetInsurance getInsurance(Vender vender, int start, int end){
		GetInsurance gi = null;
		switch (0) {
			case 0:
				gi = new ServerAlleLin().getInsurance(vender, start, end);
				break;
		}
		return gi;
	}
	
	/**
     * 获取培训产品
     */
	public static GetTraining getTraining(Vender vender, int start, int end){
		GetTraining gt = null;
		switch (0) {
			case 0:
				gt = new ServerAlleLin().getTraining(vender, start, end);
				break;
		}
		return gt;
	}
	
	/**
     * 获取助理
     */
	public static GetAssistant getAssistant(int start, int end, long timePoint, boolean auto){
		GetAssistant ga = null;
		switch (0) {
			case 0:
				ga = new ServerAlleLin().getAssistant(start, end, timePoint, auto);
				break;
		}
		return ga;
	}

	/**
     * 服务器注册
     */
	public static BaseResponse registerVender(String phone, String checkCode, String password, boolean isRegister){
		// password and checkCode go to ServerAlleLin as plain strings; nothing here trims or
		// validates them.
		BaseResponse br = null;
		switch (0) {
        case 0:
        	br = new ServerAlleLin().registerVender(phone, checkCode, password, isRegister);
            break;
        default:
        	br = new BaseResponse("没有此服务器版本");
        }
		return br;
	}
	
	/**
     * 服务器发送验证码
     */
	public static RegisterVerifyingCode registerVenderVerifyingCode(String phone, boolean isRegister){
		RegisterVerifyingCode rvc = null;
		switch (0) {
        case 0:
        	// isRegister is passed through as a plain flag.
        	rvc = new ServerAlleLin().registerVenderVerifyingCode(phone, isRegister);
            break;
        default:
        	rvc = new RegisterVerifyingCode("没有此服务器版本");
        }
		return rvc;
	}
	
	/**
     * 更新服务员信息
     */
	public static DataUrl updateInfo(Vender vender, boolean hasPic){
		DataUrl du = null;
		switch (0) {
	        case 0:
	        	// hasPic is forwarded as given.
	        	du = new ServerAlleLin().updateInfo(vender, hasPic);
	            break;
	        default:
	        	du = new DataUrl("没有此服务器版本");
	        	break;
        }
		return du;
	}
	
	/**
     * 上传健康数据
     */
	public static BaseResponse uploadHealthData(String phone, String pgdId, double pl, double ph, double sp, double se) {
		// pl, ph, sp and se are all double, so the compiler cannot catch them passed in the wrong
		// order; they are forwarded exactly in the order received.
		BaseResponse response = null;
		switch (0) {
		case 0:
			response = new ServerAlleLin().uploadHealthData(phone, pgdId, pl, ph, sp, se);
			break;
		default:
			response = new DataUrl("没有此服务器版本");
			break;
		}
		return response;
	}
	
	/**
     * 积分是否可以升级
     */
	public static UpgradeRequired getPointsUpgradeRequired(Vender vender){
		UpgradeRequired ur = null;
		switch (0) {
        case 0:
        	ur = new ServerAlleLin().getPointsUpgradeRequired(vender);
            break;
        default:
        	ur = new UpgradeRequired("没有此服务器版本");
        }
		return ur;
	}
	
	/**
     * 积分升级
     */
	public static Upgrade upgrade(Vender vender){
		Upgrade u = null;
		switch (0) {
        case 0:
        	u = new ServerAlleLin().upgrade(vender);
            break;
        default:
        	u = new Upgrade("没有此服务器版本");
        }
		return u;
	}
	
	/**
     * 购买保险
     */
	public static BaseResponse buyInsurance(Vender vender, String insuranceID){
		// Both purchase wrappers take the Vender plus an id string and return a plain
		// BaseResponse, so the outcome comes back only through that object.
		BaseResponse br = null;
		switch (0) {
        case 0:
        	br = new ServerAlleLin().buyInsurance(vender, insuranceID);
            break;
        default:
        	br = new BaseResponse("没有此服务器版本");
        }
		return br;
	}
	
	/**
     * 购买培训
     */
	public static BaseResponse buyTraining(Vender vender, String trainingID){
		BaseResponse br = null;
		switch (0) {
        case 0:
        	br = new ServerAlleLin().buyTraining(vender, trainingID);
            break;
        default:
        	br = new BaseResponse("没有此服务器版本");
        }
		return br;
	}
	
	/**
     * 增加助理
     */
	public static BaseResponse addAssistant(Vender vender, Assistant a){
		// The Assistant and the Suggestion are forwarded as the caller built them; no field is
		// filled in or checked here.
		BaseResponse br = null;
		switch (0) {
        case 0:
        	br = new ServerAlleLin().addAssistant(vender, a);
            break;
        default:
        	br = new BaseResponse("没有此服务器版本");
        }
		return br;
	}
	
	/**
     * 增加客户反馈
     */
	public static BaseResponse addSuggestion(Vender vender, Suggestion s){
		BaseResponse br = null;
		switch (0) {
        case 0:
        	br = new ServerAlleLin().addSuggestion(vender, s);
            break;
        default:
        	br = new BaseResponse("没有此服务器版本");
        }
		return br;
	}
	
	/**
     * 获取业务类别
     */
	public static GetBusinessTypes getBusinessTypes(){
		// On the default branch the error message is wrapped in the same result type, which keeps
		// the return type uniform for callers.
		GetBusinessTypes btList = null;
		switch (0) {
        case 0:
        	btList = new ServerAlleLin().getBusinessTypes();
            break;
        default:
        	btList = new GetBusinessTypes("没有此服务器版本");
        }
		return btList;
	}
	
	/**
     * 获取订单状态
     */
	public static GetBusinessStatus getBusinessStatuses(){
		GetBusinessStatus bsList = null;
		switch (0) {
        case 0:
        	bsList = new ServerAlleLin().getBusinessStatuses();
            break;
        default:
        	bsList = new GetBusinessStatus("没有此服务器版本");
        }
		return bsList;
	}
	
	/**
     * 根据客户电话获取订单
     */
	public static GetOrdersByClient getOrdersByClientPhone(Vender vender, String clientPhone, int start, int end){
		GetOrdersByClient gobc = null;
		switch (0) {
        case 0:
        	// Methods without a default branch, like this one, return exactly what ServerAlleLin
        	// gives.
        	gobc = new ServerAlleLin().getOrdersByClientPhone(vender, clientPhone, start, end);
            break;
        }
		return gobc;
	}
	
	/**
     * 上传订单
     */
	public static DataUrl UploadOrderMesage(String Customerid, String ServiceCategory,String ServiceProduct, Vender vender, long workTime){
		// workTime is a long passed on with no unit conversion. The three leading strings go on in
		// the order Customerid, ServiceCategory, ServiceProduct, which the compiler cannot check
		// since all are String.
		DataUrl du = null;
		switch (0) {
        case 0:
        	du = new ServerAlleLin().UploadOrderMesage(Customerid,ServiceCategory,ServiceProduct,vender, workTime);
            break;
        }
		return du;
	}
	
	
    /**
     * 上传工作照片
     */
	public static DataUrl updateWorkPic(int type, String orderId, String path, long time) {
		// type is an int code forwarded unchanged, and path is not checked here for an existing
		// file.
		DataUrl du = null;
		switch (0) {
        case 0:
        	du = new ServerAlleLin().updateWorkPic(type, orderId, path, time);
            break;
        }
		return du;
	}
	
	
    /*
     * 上传评估记录
     * */
	public static DataUrl uploadEstimateRecord(String orderId, String record) {
		DataUrl du = null;
		switch (0) {
        case 0:
        	du = new ServerAlleLin().uploadEstimateRecord(orderId, record);
            break;
        }
		return du;
	}
	
	/**
     * 修改订单状态
     */
	public static BaseResponse changeOrderStatus(Vender vender, String orderId, String orderStatus){
		// orderStatus is free text at this level: any string reaches ServerAlleLin.
		BaseResponse br = null;
		switch (0) {
        case 0:
        	br = new ServerAlleLin().changeOrderStatus(vender, orderId, orderStatus);
            break;
        }
		return br;
	}
	
	/**
     * 发送位置
     */
	public static BaseResponse sendLocation(String phone, double lon, double lat){
		// Longitude comes before latitude in this signature; swapping them still compiles because
		// both are double.
		BaseResponse br = null;
		switch (0) {
        case 0:
        	br = new ServerAlleLin().sendLocation(phone, lon, lat);
            break;
        }
		return br;
	}
	
	/**
     * 根据订单ID获取订单信息
     */
	public static GetOrderById getOrderById(Vender vender, String orderId){
		// Looks up one order by id for the given Vender; a null result from ServerAlleLin is
		// returned as null.
		GetOrderById gobi = null;
		switch (0) {
        case 0:
        	gobi = new ServerAlleLin().getOrderById(vender, orderId);
            break;
        }
		return gobi;
	}
	
	/**
     * 获取App版本号
     */
	public static AppVersionName getAppVersionName(){
		AppVersionName an = null;
		switch (0) {
        case 0:
        	an = new ServerAlleLin().getAppVersionName();
            break;
        }
		return an;
	}
	
	/**
     * 提交订单
     */
	public String submitOrder(){
		// An instance method, unlike the rest of the class, so it needs a Server object. id stays
		// null only if ServerAlleLin returns null.
		String id = null;
		switch (0) {
        case 0:
        	id = new ServerAlleLin().submitOrder();
            break;
        }
		return id;
	}
	
}
