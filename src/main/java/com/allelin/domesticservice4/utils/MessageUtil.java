/*
 * Converts between the app's request and reply objects and the text exchanged with the server, in
 * either an XML or a JSON form chosen by the static VERSION field. Operations come in pairs: a
 * generate method builds the request string, and a response method turns the server's reply string
 * into a bean. A reply should therefore be read while VERSION still holds the value it had when
 * the request was built. Every public method switches on VERSION at each call and hands the JSON
 * case to JsonUtil; where the XML case calls XmlUtil, its checked parse exceptions are printed and
 * the method returns null. The XML login and registration requests run user strings through
 * escapeXml before embedding them.
 */
package com.allelin.domesticservice4.utils;

import com.allelin.domesticservice4.bean.Assistant;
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

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static and the class keeps no data besides VERSION, so every caller shares one
 * format setting.
 */
public class MessageUtil {
	// 0 = XML protocol, 1 = JSON protocol
	public static int VERSION = 1;
	
	// Escapes text placed inside XML elements; null stays null
	private static String escapeXml(String s){
		// Returning early avoids calling replace on null, which would throw NullPointerException.
		// The null then meets string concatenation at the call site and is written as the text
		// null, so a null phone yields <phone>null</phone>.
		if(s == null){
			return null;
		}
		// The ampersand has to be replaced first. The later replacements add ampersands of their
		// own, and escaping those again would turn "<" into "&amp;lt;". For example, "a<b&c"
		// becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	public static GetServerCity responseGetServerCity(String response){
		// r stays null unless a case assigns it, so null is what callers get for any VERSION value
		// that leaves it unassigned.
		GetServerCity r = null;
		switch(VERSION){
		case 0:
			break;
		case 1:
			// The JSON reply is parsed by JsonUtil, and its result is returned unchanged.
			r = JsonUtil.responseGetServerCity(response);
			break;
		}
		
		return r;
	}
	
	/**
	 * Takes no input, so the JSON request comes wholly from JsonUtil.generateGetServerCity.
	 */
	public static String generateGetServerCity(){
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetServerCity();
			break;
		}
		
		return message;
	}
	
	public static String generateSignup(Vender v){
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			// The Vender is passed whole; JsonUtil.generateSignup decides which of its fields are
			// sent.
			message = JsonUtil.generateSignup(v);
			break;
		}
		
		return message;
	}
	
	public static String generateGetBespeakCount(Vender v){
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			// Same Vender hand-off as generateSignup; the reply is read by responseGetBespeakCount
			// into a BespeakCount.
			message = JsonUtil.generateGetBespeakCount(v);
			break;
		}
		
		return message;
	}
	
	public static Signup responseSignup(String response){
		// Shows the pattern shared by the response methods with an XML branch: both checked
		// exceptions of XmlUtil are caught, r keeps its initial null, and the method returns
		// normally.
		Signup r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseSignup(response);
			} catch (XmlPullParserException e) {
				// printStackTrace only writes the trace to standard error and nothing is rethrown,
				// so the caller's only sign of a failed parse is the null result. Unchecked
				// exceptions are not caught here and still reach the caller.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			break;
		case 1:
			r = JsonUtil.responseSignup(response);
			break;
		}
		
		return r;
	}
	
	public static BespeakCount responseGetBespeakCount(String response){
		BespeakCount r = null;
		switch(VERSION){
		case 0:
			try {
				// A failed XML parse leaves r null, as in responseSignup, so callers must check
				// for null before reading the count.
				r = XmlUtil.responseGetBespeakCount(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetBespeakCount(response);
			break;
		}
		
		return r;
	}

	/**
	 * Phone and password are escaped before they are embedded, so markup characters in them cannot
	 * close an element early. A password "p<1&" is sent as "p&lt;1&amp;".
	 */
	public static String generateVenderLogin(String phone,String password) {
		String message = null;
		switch(VERSION){
		case 0:
			// The type element names the operation, and the fields sit inside param. Both values
			// pass through escapeXml, so a phone of 12&3 is sent as <phone>12&amp;3</phone>.
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><type>servant_login</type><param><phone>"+escapeXml(phone)+"</phone><password>"+escapeXml(password)+"</password></param></request>";
			break;
		case 1:
			// The unescaped phone and password go to JsonUtil.generateVenderLogin.
			message = JsonUtil.generateVenderLogin(phone,password);
			break;
		}
		
		return message;
	}

	public static VenderLogin responseVenderLogin(String response) {
		VenderLogin r = null;
		switch(VERSION){
		case 0:
			try {
				// The XML login reply is read by XmlUtil.responseVenderLogin; a parse failure
				// leaves r null.
				r = XmlUtil.responseVenderLogin(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseVenderLogin(response);
			break;
		}
		
		return r;
	}

	public static String generateVenderRegister(String phone,String verifyingCode,String password, boolean isRegister) {
		String message = null;
		switch(VERSION){
		case 0:
			// isRegister is not used here, so the XML request is servant_register whatever its
			// value. For phone 5, code 12 and password x, the param element becomes
			// <param><phone>5</phone><verifyingCode>12</verifyingCode><password>x</password></param>.
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><type>servant_register</type><param><phone>"+escapeXml(phone)+"</phone><verifyingCode>"+escapeXml(verifyingCode)+"</verifyingCode><password>"+escapeXml(password)+"</password></param></request>";
			break;
		case 1:
			// Only the JSON request receives isRegister, so only this form can differ between its
			// two values.
			message = JsonUtil.generateVenderRegister(phone,verifyingCode,password,isRegister);
			break;
		}
		
		return message;
	}

	/**
	 * The XML reply is read by XmlUtil.responseVenderRegister. Both formats return the common
	 * BaseResponse type.
	 */
	public static BaseResponse responseVenderRegister(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseVenderRegister(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseVenderRegister(response);
			break;
		}
		
		return r;
	}

	public static String generateVenderRegisterVerifyingCode(String phone, boolean isRegister) {
		String message = null;
		switch(VERSION){
		case 0:
			// The XML request carries the phone alone under type servant_register_verifying_code;
			// isRegister reaches only the JSON branch below.
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><type>servant_register_verifying_code</type><param><phone>"+escapeXml(phone)+"</phone></param></request>";
			break;
		case 1:
			message = JsonUtil.generateVenderRegisterVerifyingCode(phone,isRegister);
			break;
		}
		
		return message;
	}

	/**
	 * This is the reply parser paired with generateVenderRegisterVerifyingCode.
	 */
	public static RegisterVerifyingCode responseRegisterVenderVerifyingCode(String response) {
		RegisterVerifyingCode r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseRegisterVenderVerifyingCode(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseRegisterVenderVerifyingCode(response);
			break;
		}
		
		return r;
	}

	/**
	 * hasPic is passed only to the JSON builder.
	 */
	public static String generateUpdateInfo(Vender v,boolean hasPic) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			// The Vender is handed over whole together with hasPic.
			message = JsonUtil.generateUpdateInfo(v, hasPic);
			break;
		}
		
		return message;
	}

	/**
	 * The four double arguments go to JsonUtil in the order pressureLow, pressureHigh, sugarPlasma,
	 * sugarEmpty. They share one type, so swapping two of them at a call site still compiles and
	 * sends the values under the wrong names.
	 */
	public static String generateUploadHealthData(String phone, String pgdId,double pressureLow, double pressureHigh, double sugarPlasma, double sugarEmpty) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateUploadHealthData(phone, pgdId,pressureLow, pressureHigh, sugarPlasma, sugarEmpty);
			break;
		}
		
		return message;
	}

	/**
	 * Returns a DataUrl, the same bean type as responseUpdateWorkPic, responseUploadOrderMesage
	 * and responseUploadEstimateRecord.
	 */
	public static DataUrl responseUpdateInfo(String response) {
		DataUrl r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseUpdateInfo(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseUpdateInfo(response);
			
			break;
		}
		
		return r;
	}

	/**
	 * Reads the reply into the shared BaseResponse type, as do the register, insurance, training,
	 * assistant, suggestion, order status and location readers.
	 */
	public static BaseResponse responseUploadHealthData(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseUploadHealthData(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseUploadHealthData(response);
			break;
		}
		
		return r;
	}

	/**
	 * Builds the upgrade request from the Vender; its reply is read by responseUpgrade into an
	 * Upgrade bean.
	 */
	public static String generateUpgrade(Vender v) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateUpgrade(v);
			break;
		}
		
		return message;
	}

	public static Upgrade responseUpgrade(String response) {
		Upgrade r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseUpgrade(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseUpgrade(response);
			break;
		}
		
		return r;
	}

	/**
	 * Forms a separate pair from generateUpgrade: its reply is read by responseUpgradeRequired
	 * into its own UpgradeRequired bean, so each reply goes to its own reader.
	 */
	public static String generateUpgradeRequired(Vender v) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateUpgradeRequired(v);
			break;
		}
		
		return message;
	}

	public static UpgradeRequired responseUpgradeRequired(String response) {
		UpgradeRequired r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseUpgradeRequired(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseUpgradeRequired(response);
			break;
		}
		
		return r;
	}

	/**
	 * insuranceId is passed as a string next to the Vender, unchanged; the reply is read as a
	 * BaseResponse by responseBuyInsurance.
	 */
	public static String generateBuyInsurance(Vender v,String insuranceId) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateBuyInsurance(v,insuranceId);
			break;
		}
		
		return message;
	}

	public static BaseResponse responseBuyInsurance(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseBuyInsurance(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseBuyInsurance(response);
			
			break;
		}
		
		return r;
	}

	/**
	 * Mirrors generateBuyInsurance, with trainingId in place of insuranceId.
	 */
	public static String generateBuyTraining(Vender v, String trainingId) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateBuyTraining(v,trainingId);
			break;
		}
		
		return message;
	}

	public static BaseResponse responseBuyTraining(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseBuyTraining(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseBuyTraining(response);
			
			break;
		}
		
		return r;
	}

	/**
	 * Both the Vender and the Assistant are handed to JsonUtil whole; the reply is read by
	 * responseAddAssistant.
	 */
	public static String generateAddAssistant(Vender v, Assistant assistant) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateAddAssistant(v,assistant);
			break;
		}
		
		return message;
	}

	public static BaseResponse responseAddAssistant(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseAddAssistant(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseAddAssistant(response);
			
			break;
		}
		
		return r;
	}

	/**
	 * Mirrors generateAddAssistant with a Suggestion; the reply is read as a BaseResponse by
	 * responseAddSuggestion.
	 */
	public static String generateAddSuggestion(Vender v, Suggestion suggestion) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateAddSuggestion(v,suggestion);
			break;
		}
		
		return message;
	}

	public static BaseResponse responseAddSuggestion(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseAddSuggestion(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseAddSuggestion(response);
			break;
		}
		
		return r;
	}

	/**
	 * start and end are not checked here and go to JsonUtil as given, so start 10 with end 0 is
	 * sent as it is.
	 */
	public static String generateGetInsurance(Vender v,int start, int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetInsurance(v,start,end);
			break;
		}
		
		return message;
	}

	public static GetInsurance responseGetInsurance(String response) {
		GetInsurance r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetInsurance(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetInsurance(response);
			break;
		}
		
		return r;
	}

	/**
	 * Takes the same paging arguments as generateGetInsurance; the reply is read into GetTraining.
	 */
	public static String generateGetTraining(Vender v, int start, int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetTraining(v,start,end);
			break;
		}
		
		return message;
	}

	public static GetTraining responseGetTraining(String response) {
		GetTraining r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetTraining(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetTraining(response);
			break;
		}
		
		return r;
	}

	/**
	 * Unlike most list requests, this one takes no Vender. start, end, time and isLoadMore are
	 * handed to JsonUtil unchanged.
	 */
	public static String generateGetAssistant(int start, int end,long time,boolean isLoadMore) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetAssistant(start,end,time,isLoadMore);
			break;
		}
		
		return message;
	}

	/**
	 * The XML reply goes to XmlUtil.responseGetAssistant; a parse failure yields null.
	 */
	public static GetAssistant responseGetAssistant(String response) {
		GetAssistant r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetAssistant(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetAssistant(response);
			break;
		}
		
		return r;
	}

	/**
	 * Takes paging values but no Vender; its reply is read by responseVenderRankingList, which
	 * returns a GetVender.
	 */
	public static String generateVenderRankingList(int start, int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateVenderRankingList(start, end);
			break;
		}
		
		return message;
	}

	public static GetVender responseVenderRankingList(String response) {
		GetVender r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseVenderRankingList(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseVenderRankingList(response);
			break;
		}
		
		return r;
	}

	/**
	 * Needs no input; the matching reader is responseBusinessTypes.
	 */
	public static String generateBusinessTypes() {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateBusinessTypes();
			break;
		}
		
		return message;
	}

	public static GetBusinessTypes responseBusinessTypes(String response) {
		GetBusinessTypes r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseBusinessTypes(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseBusinessTypes(response);
			break;
		}
		
		return r;
	}

	/**
	 * Needs no input; the matching reader is responseBusinessStatuses, which returns
	 * GetBusinessStatus.
	 */
	public static String generateBusinessStatuses() {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateBusinessStatuses();
			break;
		}
		
		return message;
	}

	public static GetBusinessStatus responseBusinessStatuses(String response) {
		GetBusinessStatus r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseBusinessStatuses(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseBusinessStatuses(response);
			break;
		}
		
		return r;
	}

	/**
	 * The Vender and the start and end range go to JsonUtil unchanged; the reply is read into
	 * GetClients.
	 */
	public static String generateGetClients(Vender v,int start, int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetClients(v,start,end);
			break;
		}
		
		return message;
	}

	public static GetClients responseGetClients(String response) {
		GetClients r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetClients(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetClients(response);
			break;
		}
		
		return r;
	}

	/**
	 * phone is a separate argument from v, and both go unchanged to JsonUtil with the range; the
	 * reply is read by responseGetOrdersByClientPhone.
	 */
	public static String generateGetOrdersByClientPhone(Vender v,String phone,int start, int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetOrdersByClientPhone(v,phone,start,end);
			break;
		}
		
		return message;
	}

	public static GetOrdersByClient responseGetOrdersByClientPhone(String response) {
		GetOrdersByClient r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetOrdersByClientPhone(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetOrdersByClientPhone(response);
			break;
		}
		
		return r;
	}

	/**
	 * orderStatus comes first, ahead of v, and is an int, while generateChangeOrderStatus takes
	 * its status as a String. time and isLoadMore reach JsonUtil unchanged, and the reply is read
	 * by responseGetRunningOrders.
	 */
	public static String generateGetRunningOrders(int orderStatus,Vender v,int start, int end,long time,boolean isLoadMore) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetRunningOrders(orderStatus,v,start,end,time,isLoadMore);
			break;
		}
		
		return message;
	}

	/**
	 * The reply is read by responseGetCategories into a GetCategory.
	 */
	public static String generateGetCategories() {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetCategories();
			break;
		}
		
		return message;
	}

	/**
	 * The reply is read by responseGetCustomerInfos into GetCustomerInfos.
	 */
	public static String generateGetCustomerInfos(Vender v,int start, int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetCustomerInfos(v,start,end);
			break;
		}
		
		return message;
	}

	/**
	 * Only the category string is sent; the reply is read by responseGetProducts into GetProduct.
	 */
	public static String generateGetProducts(String category) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetProducts(category);
			break;
		}
		
		return message;
	}

	/**
	 * The reply is read by responseGetGovernmentOrders, which returns the same GetRunningOrders
	 * type as the running order list.
	 */
	public static String generateGetGovernmentOrders(Vender v, int start,
			int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetGovernmentOrders(v,start,end);
			break;
		}
		
		return message;
	}

	/**
	 * timePoint and isLoadMore reach only the JSON request. The reply is read by
	 * responseGetAppointedOrders.
	 */
	public static String generateGetAppointedOrders(Vender v,int start, int end,long timePoint,boolean isLoadMore) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetAppointedOrders(v,start,end,timePoint,isLoadMore);
			break;
		}
		
		return message;
	}

	/**
	 * GetRunningOrders is returned by four readers here: this one and those for government, wait
	 * and appointed orders. Each calls its own XmlUtil and JsonUtil method, so the bean type is
	 * shared while parsing stays specific to each operation.
	 */
	public static GetRunningOrders responseGetRunningOrders(String response) {
		GetRunningOrders r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetRunningOrders(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetRunningOrders(response);
			break;
		}
		
		return r;
	}

	public static GetCategory responseGetCategories(String response) {
		GetCategory r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetCategories(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetCategories(response);
			break;
		}
		
		return r;
	}
	
	public static GetCustomerInfos responseGetCustomerInfos(String response) {
		GetCustomerInfos r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetCustomerInfos(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetCustomerInfos(response);
			break;
		}
		
		return r;
	}

	public static GetProduct responseGetProducts(String response) {
		GetProduct r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetProducts(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetProducts(response);
			break;
		}
		
		return r;
	}

	public static GetRunningOrders responseGetGovernmentOrders(String response) {
		GetRunningOrders r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetGovernmentOrders(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetGovernmentOrders(response);
			break;
		}
		
		return r;
	}

	/**
	 * Unlike generateGetRunningOrders and generateGetAppointedOrders, this request takes no time
	 * point or load-more flag, only the Vender and the range.
	 */
	public static String generateGetWaitOrders(Vender v, int start, int end) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetWaitOrders(v,start,end);
			break;
		}
		
		return message;
	}

	public static GetRunningOrders responseGetWaitOrders(String response) {
		GetRunningOrders r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetWaitOrders(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetWaitOrders(response);
			break;
		}
		
		return r;
	}

	public static GetRunningOrders responseGetAppointedOrders(String response) {
		GetRunningOrders r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetAppointedOrders(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetAppointedOrders(response);
			break;
		}
		
		return r;
	}

	/**
	 * The int type comes first, then orderId, the image string and time, and all four go to
	 * JsonUtil unchanged. The reply is read by responseUpdateWorkPic into a DataUrl.
	 */
	public static String generateUpdateWorkPic(int type,String orderId, String base64Image, long time) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateUpdateWorkPic(type,orderId,base64Image,time);
			break;
		}
		
		return message;
	}

	/**
	 * customerId and the two service strings are plain strings in a fixed order. A call that
	 * swaps them still compiles and sends the values under the wrong names.
	 */
	public static String generateUploadOrderMesage(String customerId, String serviceCategory, String serviceProduct,Vender v,long timePoint) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateUploadOrderMesage(customerId,serviceCategory,serviceProduct,v,timePoint);
			break;
		}
		
		return message;
	} 

	public static DataUrl responseUpdateWorkPic(String response) {
		DataUrl r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseUpdateWorkPic(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseUpdateWorkPic(response);
			break;
		}
		
		return r;
	}
	
	public static DataUrl responseUploadOrderMesage(String response) {
		DataUrl r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseUpdateWorkPic(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseUploadOrderMesage(response);
			break;
		}
		
		return r;
	}

	/**
	 * orderId and record are both strings in that order, so a call that swaps them still compiles.
	 * The reply is read into a DataUrl by responseUploadEstimateRecord.
	 */
	public static String generateUploadEstimateRecord(String orderId,String record) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateUploadEstimateRecord(orderId,record);
			break;
		}
		
		return message;
	}

	public static DataUrl responseUploadEstimateRecord(String response) {
		DataUrl r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseUploadEstimateRecord(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseUploadEstimateRecord(response);
			break;
		}
		
		return r;
	}

	/**
	 * status is a String here and is passed unchanged with the Vender and orderId; the reply is
	 * read as a BaseResponse by responseChangeOrderStatus.
	 */
	public static String generateChangeOrderStatus(Vender v, String orderId,
			String status) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateChangeOrderStatus(v,orderId,status);
			break;
		}
		
		return message;
	}

	public static BaseResponse responseChangeOrderStatus(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseChangeOrderStatus(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseChangeOrderStatus(response);
			break;
		}
		
		return r;
	}

	/**
	 * longitude comes before latitude, and both are double, so a call that passes them the other
	 * way round compiles and sends each under the other's name.
	 */
	public static String generateSendLocation(String phone,
			double longitude, double latitude) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateSendLocation(phone,longitude,latitude);
			break;
		}
		
		return message;
	}

	public static BaseResponse responseSendLocation(String response) {
		BaseResponse r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseSendLocation(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseSendLocation(response);
			break;
		}
		
		return r;
	}

	/**
	 * id is sent with the Vender; the reply is read by responseGetOrderById into GetOrderById.
	 */
	public static String generateGetOrderById(Vender v,String id) {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetOrderById(v,id);
			break;
		}
		
		return message;
	}

	public static GetOrderById responseGetOrderById(String response) {
		GetOrderById r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetOrderById(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetOrderById(response);
			break;
		}
		
		return r;
	}

	/**
	 * Needs no input; the matching reader is responseGetAppVersionName.
	 */
	public static String generateGetAppVersionName() {
		String message = null;
		switch(VERSION){
		case 0:
			message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			break;
		case 1:
			message = JsonUtil.generateGetAppVersionName();
			break;
		}
		
		return message;
	}

	/**
	 * Like the other readers with an XML branch, this returns null when XmlUtil throws either
	 * checked exception, so callers need a null check before using the AppVersionName.
	 */
	public static AppVersionName responseGetAppVersionName(String response) {
		AppVersionName r = null;
		switch(VERSION){
		case 0:
			try {
				r = XmlUtil.responseGetAppVersionName(response);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			r = JsonUtil.responseGetAppVersionName(response);
			break;
		}
		
		return r;
	}
}
