/*
 * Turns each service call into one request and reply exchange with the server. A MessageUtil
 * generate method builds the request text, HttpUtil.post sends it, and the matching MessageUtil
 * response method parses the reply into a result bean. Every networked method catches any
 * exception from the post, which leaves the reply null. It then returns a result object instead of
 * throwing: a fixed failure message when the reply is null or empty, a shared parse-failure
 * message when the parser gives null, or else the parsed bean. The class keeps no mutable state,
 * so calls need no particular order, and a few members answer locally without any post.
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

import java.util.Random;

/**
 * Most methods repeat the same build, post, check and parse steps by hand. A change to error
 * handling must therefore be made in each method on its own.
 */
public class ServerAlleLin implements IServer{
	/**
	 * Six education levels, ordered from primary school up to doctorate.
	 */
	private static final String[] EDUCATIONAL_BACKGROUND = { "小学", "初中", "高中",
			"本科", "硕士", "博士" };
	private static final String[] NATIVE_PLACES = { "江苏", "山东", "天津", "北京",
			"辽宁", "吉林", "黑龙江", "内蒙古", "河北", "山西", "陕西", "宁夏", "甘肃",
			"新疆", "西藏", "青海", "湖北", "湖南", "河南", "安徽", "江西", "四川",
			"贵州", "云南", "重庆", "广西", "广东", "福建", "浙江", "上海", "南沙市" };
	/**
	 * The pool of place names that getOperator draws from. nextInt(ADDRESSES.length) gives an
	 * index from 0 to 14 for these 15 entries, so adding or removing names needs no other change.
	 */
	private static final String[] ADDRESSES = { "友谊河", "双龙大道", "软件大道",
			"油坊桥", "集庆门大街", "小行", "红山动物园", "安德门", "西安门", "汉中门",
			"中央门", "新街口", "张府园", "三山街", "中华门" };
	/**
	 * Unlike most methods here, this one posts to the url the caller passes in. The checks are
	 * written in the positive form, but the three outcomes match the rest of the class: a
	 * city-fetch failure message, the parse-failure message, or the parsed bean.
	 */
	public GetServerCity getServerCity(String url){
		String request = MessageUtil.generateGetServerCity();
		String response = null;

		try{
			// An exception is only printed. The response stays null and falls into the failure
			// branch below, so the caller cannot tell a thrown error from an empty reply.
			response = HttpUtil.post(url, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}

		GetServerCity result;
		// length() is only reached for a non-null response, because && short-circuits.
		if (response != null && response.length() != 0){
			result = MessageUtil.responseGetServerCity(response);
			if (result == null){
				result = new GetServerCity("解析响应报文失败");
			}
		}else{
			result = new GetServerCity("获取城市信息失败");
		}
		return result;
	}
	/**
	 * 用户注册
	 * @param vender 包含手机号、密码信息的Vender对象
	 * @return Signup 服务器反馈信息
	 */
	@Override
	public Signup signup(Vender vender){
		
		// Posts with a null url, as do most methods here. On failure the caller gets a Signup that
		// carries a message, not an exception, so it must inspect the returned object to detect
		// failure.
		String sendToServerMessage = MessageUtil.generateSignup(vender);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Signup resultSignup;
		// The null test must come first: || short-circuits, so length() is never called on a null
		// reply.
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 resultSignup = new Signup("注册失败，服务器无响应");
		}else{
			resultSignup = MessageUtil.responseSignup(getFromServerMessage);
			// A null from the parser means a reply arrived but could not be turned into a Signup.
			// That case gets a message distinct from the no-reply case.
			if (resultSignup == null) {
				resultSignup = new Signup("解析响应报文失败");
			} 
		}
		
		return resultSignup;
	}
	/**
	 * 得到预约订单信息
	 * @param vender 当前用户
	 * @return BespeakCount 服务器反馈信息
	 */
	public BespeakCount getBespeakCount(Vender vender){
		
		// The request is built from the vender's data. A failed or empty reply yields a
		// BespeakCount with a fetch-failure message, never null.
		String sendToServerMessage = MessageUtil.generateGetBespeakCount(vender);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		BespeakCount resultGetBespeakCount;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 resultGetBespeakCount = new BespeakCount("得到预约信息失败");
		}else{
			resultGetBespeakCount = MessageUtil.responseGetBespeakCount(getFromServerMessage);
			if(resultGetBespeakCount == null){
				resultGetBespeakCount = new BespeakCount("解析响应报文失败");
			}
		}
		return resultGetBespeakCount;
	}
	/**
	 * start and end go to MessageUtil in the order received, so swapping them at a call site sends
	 * them in each other's place with no error.
	 * lastTime and isLoadMore are forwarded untouched.
	 */
	@Override
	public GetRunningOrders getRunningOrders(int orderStyle,Vender vender, int start,int end, long lastTime,boolean isLoadMore) {
		// orderStyle and vender also pass through unchanged, so every difference between order
		// lists is decided inside MessageUtil. This method only picks the failure message for a
		// missing reply.
		String sendToServerMessage = MessageUtil.generateGetRunningOrders(orderStyle,vender,start,end,lastTime,isLoadMore);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetRunningOrders resultGetRunningOrders;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 resultGetRunningOrders = new GetRunningOrders("得到正在运行订单信息失败");
		}else{
			resultGetRunningOrders = MessageUtil.responseGetRunningOrders(getFromServerMessage);
			if(resultGetRunningOrders == null){
				resultGetRunningOrders = new GetRunningOrders("解析响应报文失败");
			}
		}
		return resultGetRunningOrders;
	}
	
	/**
	 * Takes no arguments, so the request holds only what generateGetCategories puts in it. The
	 * result follows the usual no-reply, parse-failure or parsed outcomes.
	 */
	@Override
	public GetCategory GetCategories() {
		String sendToServerMessage = MessageUtil.generateGetCategories();
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetCategory resultGetCategory;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 resultGetCategory = new GetCategory("获取类型信息失败信息失败");
		}else{
			resultGetCategory = MessageUtil.responseGetCategories(getFromServerMessage);
			if(resultGetCategory == null){
				resultGetCategory = new GetCategory("解析响应报文失败");
			}
		}
		return resultGetCategory;
	}
	
	/**
	 * start and end are forwarded to MessageUtil in this order, as in getRunningOrders.
	 */
	@Override
	public GetCustomerInfos getCustomerInfos(Vender vender, int start,int end){
		// The vender is the only identifying input besides the range. A missing reply gives a
		// GetCustomerInfos with a failure message instead of null.
		String sendToServerMessage = MessageUtil.generateGetCustomerInfos(vender,start,end);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetCustomerInfos resultGetCustomerInfos;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 resultGetCustomerInfos = new GetCustomerInfos("获取老人信息失败");
		}else{
			resultGetCustomerInfos = MessageUtil.responseGetCustomerInfos(getFromServerMessage);
			if(resultGetCustomerInfos == null){
				resultGetCustomerInfos = new GetCustomerInfos("解析响应报文失败");
			}
		}
		return resultGetCustomerInfos;
	}
	
	/**
	 * categoryId goes into the request unchanged. A null or empty id is not checked here and is
	 * left to the generator.
	 */
	@Override
	public GetProduct GetProducts(String categoryId) {
		String sendToServerMessage = MessageUtil.generateGetProducts(categoryId);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetProduct resultGetProduct;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 resultGetProduct = new GetProduct("获取老人信息失败");
		}else{
			resultGetProduct = MessageUtil.responseGetProducts(getFromServerMessage);
			if(resultGetProduct == null){
				resultGetProduct = new GetProduct("解析响应报文失败");
			}
		}
		return resultGetProduct;
	}
	
	/**
	 * Returns the same GetRunningOrders type as getRunningOrders, getWaitOrders and
	 * getAppointedOrders, but parses with its own responseGetGovernmentOrders. A caller that must
	 * tell these lists apart has to rely on which method it called, not on the result type.
	 */
	public GetRunningOrders getGovernmentOrders(Vender vender, int start,int end){
		String sendToServerMessage = MessageUtil.generateGetGovernmentOrders(vender,start,end);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetRunningOrders resultGetGovernmentOrders;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetGovernmentOrders = new GetRunningOrders("得到政府订单信息失败");
		}else{
			resultGetGovernmentOrders = MessageUtil.responseGetGovernmentOrders(getFromServerMessage);
			if(resultGetGovernmentOrders == null){
				resultGetGovernmentOrders = new GetRunningOrders("解析响应报文失败");
			}
		}
		return resultGetGovernmentOrders;
	}
	/**
	 * Takes only vender and the range, without the lastTime and isLoadMore arguments that
	 * getRunningOrders and getAppointedOrders pass on. The outcome rules match the other order
	 * lists.
	 */
	public GetRunningOrders getWaitOrders(Vender vender, int start,int end){
		String sendToServerMessage = MessageUtil.generateGetWaitOrders(vender,start,end);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetRunningOrders resultGetWaitOrders;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetWaitOrders = new GetRunningOrders("得到待执行订单信息失败");
		}else{
			resultGetWaitOrders = MessageUtil.responseGetWaitOrders(getFromServerMessage);
			if(resultGetWaitOrders == null){
				resultGetWaitOrders = new GetRunningOrders("解析响应报文失败");
			}
		}
		return resultGetWaitOrders;
	}
	/**
	 * Takes start before end, like getRunningOrders, getGovernmentOrders and getWaitOrders, all of
	 * which return GetRunningOrders.
	 */
	public GetRunningOrders getAppointedOrders(Vender vender, int start,int end,long lastTime, boolean isLoadMore){
		// The failure message differs from the other order lists, which is the only way the
		// fallback GetRunningOrders shows which list failed.
		String sendToServerMessage = MessageUtil.generateGetAppointedOrders(vender,start,end,lastTime,isLoadMore);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetRunningOrders resultGetAppointedOrders;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetAppointedOrders = new GetRunningOrders("得到指定订单信息失败");
		}else{
			resultGetAppointedOrders = MessageUtil.responseGetAppointedOrders(getFromServerMessage);
			if(resultGetAppointedOrders == null){
				resultGetAppointedOrders = new GetRunningOrders("解析响应报文失败");
			}
		}
		return resultGetAppointedOrders;
	}
	/**
	 * Answers locally without contacting the server and returns null. Unlike every networked
	 * method here, callers must null-check the result.
	 */
	@Override
	public String submitOrder(){
		return null;
	}
	/**
	 * Returns the fixed value 100 with no server call and no dependence on any vender.
	 */
	@Override
	public int getPoints(){
		return 100;
	}
	
	@Override
	public VenderLogin getVender(Context context, String phone,String password) {
		// The login request is built from phone and password alone. A missing reply gives a
		// VenderLogin carrying the user-info failure message, which callers must check before
		// treating the login as successful.
		String sendToServerMessage = MessageUtil.generateVenderLogin(phone, password);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		VenderLogin resultVenderLogin;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 resultVenderLogin = new VenderLogin("用户信息获取失败");
		}else{
			resultVenderLogin = MessageUtil.responseVenderLogin(getFromServerMessage);
			if(resultVenderLogin == null){
				resultVenderLogin = new VenderLogin("解析响应报文失败");
			}
		}
		return resultVenderLogin;
	}
	// 生成随机地址和手机号的本地客户
	@Override
	public Client getOperator(String name) {
		// Builds the client entirely in memory with a fresh Random on each call. Two calls with
		// the same name may therefore give different addresses and phones.
		Client operator = new Client();
		Random random = new Random();
		// nextInt(ADDRESSES.length) returns 0 through length minus 1, so the index always stays
		// inside the array.
		operator.setAddress(ADDRESSES[random.nextInt(ADDRESSES.length)]);
		operator.setName(name);
		// The +"" after the first digit turns the expression into string concatenation, so the
		// nine digits are joined as text rather than added. For example, digits 4,0,7,1,9,2,5,3,8
		// give 13407192538, always 11 characters with zeros kept.
		operator.setPhone("13"+(random.nextInt(10)+""+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)));
		return operator;
	}
	/**
	 * start and end are forwarded unchanged. Their meaning is set by
	 * MessageUtil.generateGetClients. getInsurance and getTraining use the same pair.
	 */
	@Override
	public GetClients getClients(Vender vender, int start,int end) {
		// Same exchange pattern as the rest of the class. When the parser returns null, the caller
		// gets a GetClients holding the parse-failure message.
		String sendToServerMessage = MessageUtil.generateGetClients(vender,start,end);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetClients resultGetClients;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetClients = new GetClients("得到客户信息失败");
		}else{
			resultGetClients = MessageUtil.responseGetClients(getFromServerMessage);
			if(resultGetClients == null){
				resultGetClients = new GetClients("解析响应报文失败");
			}
		}
		return resultGetClients;
	}
	@Override
	public GetInsurance getInsurance(Vender vender, int start,int end) {
		// The vender and range go to generateGetInsurance. A missing reply gives a GetInsurance
		// with the insurance failure message.
		String sendToServerMessage = MessageUtil.generateGetInsurance(vender,start,end);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetInsurance resultGetInsurance;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetInsurance = new GetInsurance("获取保险信息失败");
		}else{
			resultGetInsurance = MessageUtil.responseGetInsurance(getFromServerMessage);
			if(resultGetInsurance == null){
				resultGetInsurance = new GetInsurance("解析响应报文失败");
			}
		}
		return resultGetInsurance;
	}
	@Override
	public GetTraining getTraining(Vender vender, int start,int end) {
		// Uses the same vender and range arguments as getInsurance. A missing reply gives a
		// GetTraining with the training failure message.
		String sendToServerMessage = MessageUtil.generateGetTraining(vender,start,end);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetTraining resultGetTraining;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetTraining = new GetTraining("获取培训信息失败");
		}else{
			resultGetTraining = MessageUtil.responseGetTraining(getFromServerMessage);
			if(resultGetTraining == null){
				resultGetTraining = new GetTraining("解析响应报文失败");
			}
		}
		return resultGetTraining;
	}
	@Override
	public GetVender getVenderRankingList(int start, int end) {
		// Takes no vender argument, so only the start and end pair reaches the generator.
		String sendToServerMessage = MessageUtil.generateVenderRankingList(start,end);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetVender resultGetVender;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetVender = new GetVender("获取阿姨信息失败");
		}else{
			resultGetVender = MessageUtil.responseVenderRankingList(getFromServerMessage);
			if(resultGetVender == null){
				resultGetVender = new GetVender("解析响应报文失败");
			}
		}
		return resultGetVender;
	}

	@Override
	public GetAssistant getAssistant(int start, int end, long lastTime,boolean isLoadMore) {
		// Passes the range plus lastTime and isLoadMore, the same paging arguments
		// getRunningOrders takes, but without a vender.
		String sendToServerMessage = MessageUtil.generateGetAssistant(start,end,lastTime,isLoadMore);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GetAssistant resultGetAssistant;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetAssistant = new GetAssistant("获取助手信息失败");
		}else{
			resultGetAssistant = MessageUtil.responseGetAssistant(getFromServerMessage);
			if(resultGetAssistant == null){
				resultGetAssistant = new GetAssistant("解析响应报文失败");
			}
		}
		return resultGetAssistant;
	}
	
	@Override
	public BaseResponse registerVender(String phone, String verifyingCode,String password, boolean isRegister) {
		// isRegister is forwarded with phone, verifying code and password, so one method serves
		// both flag values. The no-reply message is the same registration failure text either way.
		String sendToServerMessage = MessageUtil.generateVenderRegister(phone,verifyingCode,password,isRegister);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		BaseResponse resultRegisterVender;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultRegisterVender = new BaseResponse("注册失败，服务器无响应");
		}else{
			resultRegisterVender = MessageUtil.responseVenderRegister(getFromServerMessage);
			// This if has no braces, so only the fallback assignment depends on it. A second
			// statement added beneath it would run every time.
			if(resultRegisterVender == null)
				resultRegisterVender = new BaseResponse("解析响应报文失败");
		}
		return resultRegisterVender;
	}

	@Override
	public RegisterVerifyingCode registerVenderVerifyingCode(String phone,boolean isRegister) {
		// Nothing from the reply is stored in this class. registerVender takes the verifying code
		// as its own argument, so the caller must carry it across.
		String sendToServerMessage = MessageUtil.generateVenderRegisterVerifyingCode(phone,isRegister);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RegisterVerifyingCode resultRegisterVerifyingCode;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultRegisterVerifyingCode = new RegisterVerifyingCode("获取验证码失败");
		}else{
			resultRegisterVerifyingCode = MessageUtil.responseRegisterVenderVerifyingCode(getFromServerMessage);
			if(resultRegisterVerifyingCode == null)
				resultRegisterVerifyingCode = new RegisterVerifyingCode("解析响应报文失败");
		}
		return resultRegisterVerifyingCode;
	}

	@Override
	public DataUrl updateInfo(Vender vender,boolean hasPic) {
		// hasPic is forwarded to the generator along with the vender, and the reply is parsed as a
		// DataUrl.
		String sendToServerMessage = MessageUtil.generateUpdateInfo(vender,hasPic);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataUrl resultDataUrl;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultDataUrl = new DataUrl("更新用户头像信息失败");
		}else{
			resultDataUrl = MessageUtil.responseUpdateInfo(getFromServerMessage);
			if(resultDataUrl == null)
				resultDataUrl = new DataUrl("解析响应报文失败");
		}
		return resultDataUrl;
	}

	public BaseResponse uploadHealthData(String phone,String pgdId, double pressureLow, double pressureHigh,double sugarPlasma, double sugarEmpty) {
		// The four readings are doubles and reach the generator without range checks, so negative
		// or NaN values go out as given.
		String sendToServerMessage = MessageUtil.generateUploadHealthData(phone,pgdId,pressureLow,pressureHigh,sugarPlasma,sugarEmpty);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseResponse resultBaseResponse;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			// Both fallbacks build a DataUrl, which the declared BaseResponse type accepts. On
			// failure, a caller checking the concrete class sees a DataUrl.
			resultBaseResponse = new DataUrl("上传健康信息失败");
		}else{
			resultBaseResponse = MessageUtil.responseUploadHealthData(getFromServerMessage);
			if(resultBaseResponse == null)
				resultBaseResponse = new DataUrl("解析响应报文失败");
		}
		return resultBaseResponse;
	}

	public Upgrade upgrade(Vender vender) {
		// The vender is the only input. A missing reply gives an Upgrade with the upgrade failure
		// message.
		String sendToServerMessage = MessageUtil.generateUpgrade(vender);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		Upgrade resultUpgrade;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultUpgrade = new Upgrade("积分升级信息获取失败");
		}else{
			resultUpgrade = MessageUtil.responseUpgrade(getFromServerMessage);
			if(resultUpgrade == null){
				resultUpgrade = new Upgrade("解析响应报文失败");
			}
		}
		return resultUpgrade;
	}

	public UpgradeRequired getPointsUpgradeRequired(Vender vender) {
		// Uses the bare no-response message, unlike most methods, whose message names the
		// operation.
		String sendToServerMessage = MessageUtil.generateUpgradeRequired(vender);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		UpgradeRequired resultGetPointsUpgradeRequired;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			resultGetPointsUpgradeRequired = new UpgradeRequired("服务器无响应");
		}else{
			resultGetPointsUpgradeRequired = MessageUtil.responseUpgradeRequired(getFromServerMessage);
			if(resultGetPointsUpgradeRequired == null){
				resultGetPointsUpgradeRequired = new UpgradeRequired("解析响应报文失败");
			}
		}
		return resultGetPointsUpgradeRequired;
	}
	public BaseResponse buyInsurance(Vender vender,String insuranceId){
		// insuranceId goes into the request with the vender. Both failure cases return a plain
		// BaseResponse with a message.
		String request = MessageUtil.generateBuyInsurance(vender,insuranceId);
		String response = null;

		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}

		BaseResponse result;
		if (response != null && response.length() != 0){
			result = MessageUtil.responseBuyInsurance(response);
			if (result == null){
				result = new BaseResponse("解析响应报文失败");
			}
		}else{
			result = new BaseResponse("获取购买保险信息失败");
		}
		return result;
	}
	public BaseResponse buyTraining(Vender vender,String trainingId){
		// Same shape as buyInsurance, with trainingId in place of the insurance id and its own
		// failure message.
		String request = MessageUtil.generateBuyTraining(vender,trainingId);
		String response = null;

		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}

		BaseResponse result;
		if (response != null && response.length() != 0){
			result = MessageUtil.responseBuyTraining(response);
			if (result == null){
				result = new BaseResponse("解析响应报文失败");
			}
		}else{
			result = new BaseResponse("获取购买培训信息失败");
		}
		return result;
	}
	public BaseResponse addAssistant(Vender vender, Assistant assistant){
		// The assistant object is handed to the generator whole. Only the reply status comes back,
		// as a BaseResponse.
		String request = MessageUtil.generateAddAssistant(vender,assistant);
		String response = null;

		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}

		BaseResponse result;
		if (response != null && response.length() != 0){
			result = MessageUtil.responseAddAssistant(response);
			if (result == null){
				result = new BaseResponse("解析响应报文失败");
			}
		}else{
			result = new BaseResponse("获取保洁小助手信息失败，服务器无响应");
		}
		return result;
	}
	public BaseResponse addSuggestion(Vender vender, Suggestion suggestion){
		// The suggestion goes out with the vender. A missing reply yields a BaseResponse with the
		// feedback failure message.
		String request = MessageUtil.generateAddSuggestion(vender, suggestion);
		String response = null;

		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}

		BaseResponse result;
		if (response != null && response.length() != 0){
			result = MessageUtil.responseAddSuggestion(response);
			if (result == null){
				result = new BaseResponse("解析响应报文失败");
			}
		}else{
			result = new BaseResponse("意见反馈失败，服务器无响应");
		}
		return result;
	}
	public GetBusinessTypes getBusinessTypes(){
		// Takes no arguments. A missing reply gives a GetBusinessTypes with the business-type
		// failure message.
		String request = MessageUtil.generateBusinessTypes();
		String response = null;
		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		GetBusinessTypes result;
		if (response != null && response.length() != 0){
			result = MessageUtil.responseBusinessTypes(response);
			if (result == null){
				result = new GetBusinessTypes("解析响应报文失败");
			}
		}else{
			result = new GetBusinessTypes("获取业务类型信息失败，服务器无响应");
		}
		return result;
	}
	public GetBusinessStatus getBusinessStatuses(){
		// Same outcome rules as getBusinessTypes, with a GetBusinessStatus result and its own
		// failure message.
		String request = MessageUtil.generateBusinessStatuses();
		String response = null;
		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		GetBusinessStatus result;
		if (response != null && response.length() != 0){
			result = MessageUtil.responseBusinessStatuses(response);
			if (result == null){
				result = new GetBusinessStatus("解析响应报文失败");
			}
			result.getBusinessStatuses();
		}else{
			result = new GetBusinessStatus("获取业务状态失败，服务器无响应");
		}
		return result;
	}
	@Override
	public GetOrdersByClient getOrdersByClientPhone(Vender vender, String clientPhone, int start, int end) {
		// The client phone and range go to the generator with the vender. A missing reply gives
		// the bare no-response message.
		String request = MessageUtil.generateGetOrdersByClientPhone(vender, clientPhone, start, end);
		String response = null;

		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}

		GetOrdersByClient result;
		if (response != null && response.length() != 0){
			result = MessageUtil.responseGetOrdersByClientPhone(response);
			if (result == null){
				result = new GetOrdersByClient("解析响应报文失败");
			}
		}else{
			result = new GetOrdersByClient("服务器无响应");
		}
		return result;
	}
	@Override
	public DataUrl updateWorkPic(int type, String orderId, String pic,long lastTime) {
		// type, orderId, pic and lastTime are forwarded unchanged. A missing reply yields a
		// DataUrl with the picture-upload failure message.
		String request = MessageUtil.generateUpdateWorkPic(type,orderId,pic,lastTime);
		String response = null;
		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		DataUrl resultWorkPic;
		if (response != null && response.length() != 0){
			resultWorkPic = MessageUtil.responseUpdateWorkPic(response);
			if (resultWorkPic == null){
				resultWorkPic = new DataUrl("解析响应报文失败");
			}
		}else{
			resultWorkPic = new DataUrl("上传图片失败，服务器无响应");
		}
		return resultWorkPic;
	}
	@Override
	public DataUrl UploadOrderMesage(String Customerid,String ServiceCategory,String ServiceProduct, Vender vender,long lastTime) {
		// The customer id, category, product, vender and lastTime are passed in that order. A
		// missing reply yields a DataUrl with the new-order failure message.
		String request = MessageUtil.generateUploadOrderMesage(Customerid,ServiceCategory,ServiceProduct,vender,lastTime);
		String response = null;
		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		DataUrl resultUploadOrder;
		if (response != null && response.length() != 0){
			resultUploadOrder = MessageUtil.responseUploadOrderMesage(response);
			if (resultUploadOrder == null){
				resultUploadOrder = new DataUrl("解析响应报文失败");
			}
		}else{
			resultUploadOrder = new DataUrl("新建工单失败，服务器无响应");
		}
		return resultUploadOrder;
	}

	public DataUrl uploadEstimateRecord(String orderId,String record) {
		// orderId and record are forwarded as strings without checks. The result is a DataUrl,
		// like the other upload methods.
		String request = MessageUtil.generateUploadEstimateRecord(orderId,record);
		String response = null;
		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		DataUrl resultEstimateRecord;
		if (response != null && response.length() != 0){
			resultEstimateRecord = MessageUtil.responseUploadEstimateRecord(response);
			if (resultEstimateRecord == null){
				resultEstimateRecord = new DataUrl("解析响应报文失败");
			}
		}else{
			resultEstimateRecord = new DataUrl("获取录音信息失败，服务器无响应");
		}
		return resultEstimateRecord;
	}
	@Override
	public BaseResponse changeOrderStatus(Vender vender, String orderId, String value) {
		// value is forwarded as the new status without any check in this method.
		String request = MessageUtil.generateChangeOrderStatus(vender,orderId,value);
		String response = null;
		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		BaseResponse changeOrderStatus;
		if (response != null && response.length() != 0){
			changeOrderStatus = MessageUtil.responseChangeOrderStatus(response);
			if (changeOrderStatus == null){
				changeOrderStatus = new BaseResponse("解析响应报文失败");
			}
		}else{
			changeOrderStatus = new BaseResponse("修改订单状态失败，服务器无响应");
		}
		return changeOrderStatus;
	}
	public BaseResponse sendLocation(String phone, double longitude, double latitude){
				// longitude and latitude are passed as doubles without range checks, so
				// out-of-range coordinates reach the generator unchanged.
				String request = MessageUtil.generateSendLocation(phone,longitude,latitude);
		String response = null;
		try{
			response = HttpUtil.post(null, request, null);
		}catch (Exception e){
			e.printStackTrace();
		}
		BaseResponse changeLocation;
		if (response != null && response.length() != 0){
			changeLocation = MessageUtil.responseSendLocation(response);
			if (changeLocation == null){
				changeLocation = new BaseResponse("解析响应报文失败");
			}
		}else{
			changeLocation = new BaseResponse("上传位置信息失败，服务器无响应");
		}
		return changeLocation;
	}

	@Override
	public GetOrderById getOrderById(Vender vender, String orderId) {
		// The vender and orderId go to the generator. The no-reply and parse-failure cases both
		// return a GetOrderById carrying a message.
		String sendToServerMessage = MessageUtil.generateGetOrderById(vender,orderId);
		String getFromServerMessage = null;
		try {
			getFromServerMessage = HttpUtil.post(null,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		GetOrderById result;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 result = new GetOrderById("服务器无响应");
		}else{
			result = MessageUtil.responseGetOrderById(getFromServerMessage);
			if(result == null){
				result = new GetOrderById("解析响应报文失败");
			}
		}
		return result;
	}
	@Override
	public AppVersionName getAppVersionName() {
		String sendToServerMessage = MessageUtil.generateGetAppVersionName();
		String getFromServerMessage = null;
		try {
			// The target is built by joining Constant.APP_SERVER_URL and Constant.SERVICE_URL, so
			// this call depends only on those two constants rather than on a caller-supplied url.
			getFromServerMessage = HttpUtil.post(Constant.APP_SERVER_URL+Constant.SERVICE_URL,sendToServerMessage,null);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppVersionName result;
		if(getFromServerMessage == null||getFromServerMessage.length()==0){
			 result = new AppVersionName("获取app版本信息失败，服务器无响应");
		}else{
			result = MessageUtil.responseGetAppVersionName(getFromServerMessage);
			if(result == null){
				result = new AppVersionName("解析响应报文失败");
			}
		}
		return result;
	}
}
