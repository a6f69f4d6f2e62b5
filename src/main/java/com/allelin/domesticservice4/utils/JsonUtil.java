/*
 * Builds the JSON request strings the app sends to its server and turns the server's JSON replies
 * into response beans. Each generate method puts its arguments into a params object next to a
 * fixed type string and returns the text. Each response method parses a reply in three ways. When
 * success is false or missing it returns a bean built from reason alone. When the text is not a
 * JSON object it returns a bean carrying a fixed parse-error message. Otherwise it copies type,
 * success and reason onto the bean and maps the content object, or its list array, onto beans from
 * the bean packages. The methods are paired by type string but share no state; the only outside
 * dependency is MyApplication, which the order parsers use to map type ids.
 */
package com.allelin.domesticservice4.utils;

import com.allelin.domesticservice4.addorder.bean.Category;
import com.allelin.domesticservice4.addorder.bean.Customer;
import com.allelin.domesticservice4.addorder.bean.Product;
import com.allelin.domesticservice4.application.MyApplication;
import com.allelin.domesticservice4.bean.Assistant;
import com.allelin.domesticservice4.bean.BusinessStatus;
import com.allelin.domesticservice4.bean.BusinessType;
import com.allelin.domesticservice4.bean.Client;
import com.allelin.domesticservice4.bean.Insurance;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Suggestion;
import com.allelin.domesticservice4.bean.Training;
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
import com.allelin.domesticservice4.serverbean.ServerCity;
import com.allelin.domesticservice4.serverbean.Signup;
import com.allelin.domesticservice4.serverbean.Upgrade;
import com.allelin.domesticservice4.serverbean.UpgradeRequired;
import com.allelin.domesticservice4.serverbean.VenderLogin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so calls from different threads share nothing held here; each method that
 * handles dates creates its own SimpleDateFormat instead of sharing one.
 */
public class JsonUtil {

	/**
	 * Parses the server-city reply into a GetServerCity. For example, a list of
	 * [{"id":0,"name":"x","url":"u"}] gives one ServerCity whose id is the text "0", because
	 * optString turns the numeric id into its string form.
	 */
	public static GetServerCity responseGetServerCity(String response) {
		// { "success": true, "type": "user_get_server_city", "reason": #
		// "content": {
		// "list": [
		// {
		// "id": 0,
		// "name": "北京",
		// "url": "url"
		// }
		// ]
		// }
		GetServerCity r = new GetServerCity();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			// optBoolean yields false when the success key is missing, so a reply without it is
			// treated as a failure and only its reason, or an empty string, is kept.
			if (success == false) {
				r = new GetServerCity(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Text that is not a JSON object, such as an empty string or a top-level JSON array,
			// ends up here and becomes a failed response carrying the fixed parse-error message.
			r = new GetServerCity("解析JSON出错");
			return r;
		}
		List<ServerCity> cities = new ArrayList<ServerCity>();
		JSONArray list = null;
		try {
			// optJSONObject returns null when content is absent, and calling optJSONArray on that
			// null throws; the empty catch absorbs this so that list simply stays null.
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		// A missing list sets cities to null rather than to an empty list, while an empty array
		// gives an empty list, so callers can tell the two apart.
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				// Array entries that are not JSON objects, such as a bare string or number, are
				// skipped, so the result can hold fewer cities than the array has elements.
				if (o != null) {
					ServerCity c = new ServerCity();
					// read data
					c.setId(o.optString("id"));
					c.setName(o.optString("name"));
					c.setUrl(o.optString("url"));
					// 解析出对象并加入到list中
					cities.add(c);
				}
			}
			r.setCities(cities);
		} else {
			r.setCities(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		// Failure already returned above, so success is true here; reason is still copied and is
		// an empty string when the reply leaves it out.
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	/**
	 * Putting null into a JSONObject removes the key, so the request text carries only the type,
	 * giving {"type":"user_get_server_city"} with no params member at all.
	 */
	public static String generateGetServerCity() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "user_get_server_city");
			json.put("params", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds the sign-in request from the vender's phone and password. This request names the
	 * password key password, while the upgrade, insurance, training and knowledge requests send
	 * the same value under pwd; the server matches on these exact names.
	 */
	public static String generateSignup(Vender v) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());

			json.put("type", "servant_signin");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Same params shape as the sign-in request, differing only in the type string; the reply is
	 * read by responseGetBespeakCount.
	 */
	public static String generateGetBespeakCount(Vender v) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());

			json.put("type", "servant_get_bespeak_count");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 签到
	public static Signup responseSignup(String response) {
		// { "type": "servant_signin", "success": true, "reason": "",
		// "content": { "points": 0 } }
		Signup signup = new Signup();
		// Reads the points earned by signing in from content.points and sets them after the base
		// fields.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				return new Signup(obj.optString("reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new Signup("解析JSON出错");
		}
		JSONObject object = obj.optJSONObject("content");
		// optInt gives 0 when points is absent and coerces a numeric string such as "20" to 20.
		int points = object.optInt("points");
		signup.setType(obj.optString("type"));
		signup.setSuccess(obj.optBoolean("success"));
		signup.setReason(obj.optString("reason"));
		signup.setPoints(points);
		return signup;
	}

	public static BespeakCount responseGetBespeakCount(String response) {
		// { "type": "servant_get_bespeak_count", "success": true, "reason": "",
		// "content": { "count": 0 } }
		BespeakCount count = new BespeakCount();
		// Reads how many bookings the vender has from content.count.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				return new BespeakCount(obj.optString("reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new BespeakCount("解析JSON出错");
		}
		JSONObject object = obj.optJSONObject("content");
		// A missing count reads as 0 and a fractional value such as 3.7 is truncated to 3 by
		// optInt.
		int count1 = object.optInt("count");
		count.setType(obj.optString("type"));
		count.setSuccess(obj.optBoolean("success"));
		count.setReason(obj.optString("reason"));
		count.setCount(count1);
		return count;
	}

	/**
	 * Takes phone and password as plain strings instead of a Vender; the reply to this request is
	 * turned into a Vender by responseVenderLogin.
	 */
	public static String generateVenderLogin(String phone, String password) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", phone);
			content.put("password", password);

			json.put("type", "servant_login");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static VenderLogin responseVenderLogin(String response) {
		// { "type": "servant_login", "success": true, "reason": "",
		// "content": { "advantage": "asdf", "availableTime": [0, 0, 0, 0, 0,
		// 0,
		// 0], "avgEstimate": [0], "birthday": "2017-03-25", "educationalBackground":
		// "asd", "fee":
		// 2000, "level": 0, "name": "ff", "nativePlace": "北京", "phone": "aaa",
		// "points": 600,
		// "portrait": "aaa", "pwd": "bbb", "skills": ["asf"], "totalEstimate": [0],
		// "workExperience": 13 } }
		VenderLogin r = new VenderLogin();
		Vender v = new Vender();
		// Fills a new Vender from the content object and attaches it to the result at the end; the
		// base fields are set first, then each profile field.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new VenderLogin(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new VenderLogin("解析JSON出错");
			return r;
		}
		JSONObject content = obj.optJSONObject("content");
		// 通用基类
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));

		// 具体内容部分
		v.setPortrait(content.optString("portrait"));
		v.setLevel(content.optInt("level"));
		v.setPoints(content.optInt("points"));
		Date date;
		// A missing or malformed birthday falls back to Date(0), so the stored birthday is 0 ms,
		// the epoch. A valid "2017-03-25" becomes midnight of that day in the device's default
		// time zone.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
			date = sdf.parse(content.optString("birthday"));
		} catch (Exception e) {
			date = new Date(0);
		}
		// The bean stores the birthday as epoch milliseconds; generateUpdateInfo sends this same
		// long back to the server rather than the yyyy-MM-dd text read here.
		v.setBirthday(date.getTime());
		v.setNativePlace(content.optString("nativePlace"));
		v.setName(content.optString("name"));
		v.setPwd(content.optString("pwd"));
		v.setEducationalBackground(content.optString("educationalBackground"));
		v.setWorkExperience(content.optInt("workExperience"));

		// Skills go into a HashSet, so duplicate names in the array collapse to one entry and the
		// array order is not kept; a missing skills array gives an empty set.
		Set<String> skills = new HashSet<String>();
		JSONArray arrSkills = content.optJSONArray("skills");
		if (arrSkills != null) {
			for (int i = 0; i < arrSkills.length(); i++) {
				skills.add(arrSkills.optString(i));
			}
		}
		v.setSkills(skills);
		v.setPhone(content.optString("phone"));
		// distance and bespeakCount are not in the sample reply above; when absent, optLong and
		// optInt give 0.
		v.setDistance(content.optLong("distance"));
		v.setAdvantage(content.optString("advantage"));
		// optDouble gives NaN, not 0, when fee is absent, so code that later formats or sends the
		// fee may see NaN.
		v.setFee(content.optDouble("fee"));
		v.setBespeakCount(content.optInt("bespeakCount"));
		JSONArray arrTime = content.optJSONArray("availableTime");
		// The array length follows the reply: the sample's seven zeros give an int[7], and
		// elements that are not numbers read as 0.
		int[] availableTime = new int[arrTime.length()];
		for (int i = 0; i < arrTime.length(); i++) {
			availableTime[i] = arrTime.optInt(i);
		}
		v.setAvailableTime(availableTime);
		JSONArray arr = content.optJSONArray("totalEstimate");
		// totalEstimate and avgEstimate are copied the same way into long arrays, one slot per
		// element; the sample's [0] gives a long[1] holding 0.
		long[] totalEstimate = new long[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			totalEstimate[i] = arr.optLong(i);
		}
		v.setTotalEstimate(totalEstimate);
		arr = content.optJSONArray("avgEstimate");
		long[] avgEstimate = new long[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			avgEstimate[i] = arr.optLong(i);
		}
		v.setAvgEstimate(avgEstimate);
		r.setVender(v);
		return r;
	}

	// 阿姨注册
	public static String generateVenderRegister(String phone, String verifyingCode, String password,
			boolean isRegister) {
		// Builds the registration request. The same phone, verifyingCode and password shape is
		// sent whether isRegister is true or false; only that flag differs.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", phone);
			content.put("verifyingCode", verifyingCode);
			content.put("password", password);
			json.put("type", "servant_register");
			// isRegister is added after type is set on json; this order is harmless because
			// content is attached to json only on the next line.
			content.put("isRegister", isRegister);
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Reuses VenderLogin as the result type but never calls setVender, so only type, success and
	 * reason carry information.
	 */
	public static VenderLogin responseVenderRegister(String response) {
		// { "type": "servant_register", "success": true, "reason": "" }
		VenderLogin r = new VenderLogin();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new VenderLogin(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new VenderLogin("解析JSON出错");
			return r;
		}
		// 通用基类
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	/**
	 * Requests a verifying code for the phone, passing isRegister inside params; the reply's
	 * validity period is read by responseRegisterVenderVerifyingCode.
	 */
	public static String generateVenderRegisterVerifyingCode(String phone, boolean isRegister) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", phone);

			json.put("type", "servant_register_verifying_code");
			content.put("isRegister", isRegister);
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static RegisterVerifyingCode responseRegisterVenderVerifyingCode(String response) {
		// { "type": "servant_register_verifying_code", "success": true,
		// "reason": "", "content": { "validityPeriod": 0 } }
		RegisterVerifyingCode code = new RegisterVerifyingCode();
		// content is looked up inside the try with optJSONObject, which returns null instead of
		// throwing when content is absent.
		JSONObject obj, content;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				return new RegisterVerifyingCode(obj.optString("reason"));
			}
			content = obj.optJSONObject("content");
		} catch (JSONException e) {
			e.printStackTrace();
			return new RegisterVerifyingCode("解析JSON出错");
		}
		code.setType(obj.optString("type"));
		code.setSuccess(obj.optBoolean("success"));
		code.setReason(obj.optString("reason"));
		// validityPeriod reads as 0 when the key is absent and is truncated to an int if the
		// server sends a fraction.
		code.setValidityPeriod(content.optInt("validityPeriod"));
		return code;
	}

	/**
	 * Serialises the whole vender profile for an update. When pic is false the portrait key is
	 * left out of the request entirely instead of being sent empty.
	 */
	public static String generateUpdateInfo(Vender v, boolean pic) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("advantage", v.getAdvantage());
			JSONArray arr = new JSONArray();
			for (int t : v.getAvailableTime()) {
				arr.put(t);
			}
			content.put("availableTime", arr);
			// birthday is sent as the epoch-millisecond long held in the bean, not the yyyy-MM-dd
			// text that responseVenderLogin parses, so the two directions use different formats.
			content.put("birthday", v.getBirthday());
			content.put("educationalBackground", v.getEducationalBackground());
			// put with a double throws JSONException for NaN or infinity; a NaN fee jumps to the
			// catch before type and params are set, and the method then returns "{}".
			content.put("fee", v.getFee());
			content.put("level", v.getLevel());
			content.put("name", v.getName());
			content.put("nativePlace", v.getNativePlace());
			// Putting null removes the key, so the request carries no orders member.
			content.put("orders", null);
			content.put("phone", v.getPhone());
			content.put("points", v.getPoints());
			// pic selects whether the portrait string, which can be large, goes into the request.
			if (pic) {
				content.put("portrait", v.getPortrait());
			}
			content.put("pwd", v.getPwd());
			JSONArray arr1 = new JSONArray();
			// Skills come from a Set, so their order in the JSON array follows the set's iteration
			// order, not any order the user entered.
			for (String t : v.getSkills()) {
				arr1.put(t);
			}
			content.put("skills", arr1);
			content.put("workExperience", v.getWorkExperience());
			json.put("type", "servant_update_info");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds the health-data upload. phone is sent as customerPhone; the fifth argument goes to
	 * sugarPlasma and the sixth to sugarEmpty, so callers must keep that argument order even
	 * though the keys are put in the other order.
	 */
	public static String generateUploadHealthData(String phone, String pgdId, double pl, double ph, double sp,
			double se) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			// If any of the four doubles is NaN or infinite, put throws, the catch prints the
			// trace, and the method returns "{}" with no type.
			content.put("customerPhone", phone);
			content.put("pressureLow", pl);
			content.put("pressureHigh", ph);
			content.put("sugarEmpty", se);
			content.put("sugarPlasma", sp);
			content.put("pgdId", pgdId);
			json.put("type", "servant_upload_health_data");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Reads the url returned after a profile update.
	 */
	public static DataUrl responseUpdateInfo(String response) {
		// {
		// "type": "servant_update_info",
		// "success": true,
		// "reason": "",
		// "content": {
		// "url": "url"
		// }
		// }
		DataUrl r = new DataUrl();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new DataUrl(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new DataUrl("解析JSON出错");
			return r;
		}
		JSONObject content = obj.optJSONObject("content");
		// A success reply without content still returns a successful DataUrl, with its url left at
		// whatever DataUrl starts with.
		if (content != null) {
			r.setUrl(content.optString("url"));
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	public static BaseResponse responseUploadHealthData(String response) {
		// The success path builds a DataUrl but returns it as BaseResponse, while the failure
		// paths build a plain BaseResponse; only the base fields are set on either path.
		BaseResponse r = new DataUrl();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new BaseResponse(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new BaseResponse("解析JSON出错");
			return r;
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	/**
	 * Asks for a points upgrade, sending the vender's phone and password under pwd rather than
	 * password.
	 */
	public static String generateUpgrade(Vender v) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			json.put("type", "servant_points_upgrade");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static Upgrade responseUpgrade(String response) {
		// { "type": "servant_points_upgrade", "success": true, "reason": "",
		// "content": { "level": 4, "points": 20 } }
		// A success without content cannot be read and counts as a parse error.
		Upgrade upgrade = new Upgrade();
		// level and points are set before the base fields; if content exists but a key is missing,
		// that value defaults to 0 and the reply still counts as a success.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				return new Upgrade(obj.optString("reason"));
			}
			JSONObject content = obj.getJSONObject("content");
			upgrade.setLevel(content.optInt("level"));
			upgrade.setPoints(content.optInt("points"));
		} catch (JSONException e) {
			e.printStackTrace();
			return new Upgrade("解析JSON出错");
		}
		// Reached only when content was present, so every success result here has level and points
		// filled.
		upgrade.setType(obj.optString("type"));
		upgrade.setSuccess(obj.optBoolean("success"));
		upgrade.setReason(obj.optString("reason"));
		return upgrade;
	}

	public static String generateUpgradeRequired(Vender v) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			json.put("type", "servant_points_upgrade_required");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static UpgradeRequired responseUpgradeRequired(String response) {
		// {"type":"servant_points_upgrade_required",
		// "success":true, "reason":"",
		// "content":{
		// "points":1500
		// }
		UpgradeRequired required = new UpgradeRequired();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				return new UpgradeRequired(obj.optString("reason"));
			}
			// getJSONObject throws when content is missing, so such a reply returns the
			// parse-error bean; when content is present but lacks points, the value is 0. The
			// sample's 1500 is set unchanged.
			required.setPoints(obj.getJSONObject("content").optInt("points"));
		} catch (JSONException e) {
			e.printStackTrace();
			return new UpgradeRequired("解析JSON出错");
		}
		required.setType(obj.optString("type"));
		required.setSuccess(obj.optBoolean("success"));
		required.setReason(obj.optString("reason"));
		return required;
	}

	/**
	 * Same phone and pwd pair as the upgrade request, plus the id of the insurance to buy.
	 */
	public static String generateBuyInsurance(Vender v, String insuranceId) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			content.put("insuranceId", insuranceId);
			json.put("type", "servant_buy_insurance");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static BaseResponse responseBuyInsurance(String response) {
		// { "type": "servant_buy_insurance", "success": true, "reason": "" }
		BaseResponse r = new BaseResponse();
		// The reply has no content, so only type, success and reason are read.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new Upgrade(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new Upgrade("解析JSON出错");
			return r;
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	/**
	 * Same phone and pwd pair as the upgrade request, plus the id of the training to buy.
	 */
	public static String generateBuyTraining(Vender v, String trainingId) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			content.put("trainingId", trainingId);
			json.put("type", "servant_buy_training");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static BaseResponse responseBuyTraining(String response) {
		// { "type": "servant_buy_training", "success": true, "reason": "" }
		BaseResponse r = new BaseResponse();
		// The reply has no content, so only type, success and reason are read.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new Upgrade(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new Upgrade("解析JSON出错");
			return r;
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 新增知识
	public static String generateAddAssistant(Vender v, Assistant assistant) {
		// Builds the add-knowledge request from the vender's credentials and one article nested
		// under knowledge. The article time, held as epoch milliseconds, is formatted as
		// yyyy-MM-dd HH:mm:ss in the device time zone, the pattern responseGetAssistant parses
		// back. For example, 0 ms formats as 1970-01-01 08:00:00 on a device set to UTC+8.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			JSONObject knowledge = new JSONObject();
			// The bean getter is getTittle, but the wire key is title; responseGetAssistant maps
			// title back through setTittle.
			knowledge.put("title", assistant.getTittle());
			knowledge.put("content", assistant.getContent());
			// Seconds are the finest unit sent, so any milliseconds in the stored time are dropped
			// and do not return in a later read.
			knowledge.put("time", sdf.format(new Date(assistant.getTime())));
			content.put("knowledge", knowledge);
			json.put("type", "servant_add_knowledge");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static BaseResponse responseAddAssistant(String response) {
		// {"type":"servant_add_knowledge", "success":true,"reason":""}
		BaseResponse r = new BaseResponse();
		// Only the base fields are read; the reply carries no content.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new Upgrade(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new Upgrade("解析JSON出错");
			return r;
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 意见建议
	public static String generateAddSuggestion(Vender v, Suggestion suggestion) {
		// Builds the suggestion request from the vender's credentials and one suggestion nested
		// under suggestion; only its content and time are sent.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			JSONObject sugJson = new JSONObject();
			sugJson.put("content", suggestion.getContent());
			// Same yyyy-MM-dd HH:mm:ss formatting in the device time zone as the knowledge
			// request.
			sugJson.put("time", sdf.format(new Date(suggestion.getTime())));
			content.put("suggestion", sugJson);
			json.put("type", "servant_suggestion");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static BaseResponse responseAddSuggestion(String response) {
		// { "type": "servant_suggestion", "success":true,"reason":""}
		BaseResponse r = new BaseResponse();
		// Only the base fields are read; the reply carries no content.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new Upgrade(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new Upgrade("解析JSON出错");
			return r;
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取保险列表
	public static String generateGetInsurance(Vender v, int start, int end) {
		// start and end are sent unchanged, and nothing here checks that start is not greater than
		// end.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			json.put("type", "servant_get_insurance");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static GetInsurance responseGetInsurance(String response) {
		// { "type": "servant_get_insurance", "success": true, "reason": "",
		// "content": {
		// "list": [
		// {
		// "id": "534334ab",
		// "name": "yy",
		// "map": "map",
		// "des": "des",
		// "points": 0
		// }
		// ]
		// }
		GetInsurance r = new GetInsurance();
		// Maps content.list onto Insurance beans, with the same null-list and skipped-entry rules
		// as the server-city parser.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetInsurance(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetInsurance("解析JSON出错");
			return r;
		}
		List<Insurance> insurances = new ArrayList<Insurance>();
		JSONArray list = obj.optJSONObject("content").optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Insurance ins = new Insurance();
					// read data
					ins.setId(o.optString("id"));
					ins.setName(o.optString("name"));
					ins.setMap(o.optString("map"));
					ins.setDes(o.optString("des"));
					// points reads as 0 when absent.
					ins.setPoints(o.optInt("points"));
					// bought is not in the sample reply and reads as false when absent.
					ins.setBought(o.optBoolean("bought"));
					// 解析出对象并加入到list中
					insurances.add(ins);
				}
			}
			r.setInsurances(insurances);
		} else {
			r.setInsurances(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取培训列表
	public static String generateGetTraining(Vender v, int start, int end) {
		// Same credentials and start/end range as the insurance request; only the type differs.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			json.put("type", "servant_get_training");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static GetTraining responseGetTraining(String response) {
		// { "type": "servant_get_training", "success": true,"reason": "",
		// "content": {
		// "list": [
		// {
		// "id": "534334ab",
		// "name": "yy",
		// "map": "map",
		// "des": "des",
		// "points": 0
		// }
		// ]
		// }
		GetTraining r = new GetTraining();
		// Mirrors the insurance parser field for field, building Training beans instead.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetTraining(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetTraining("解析JSON出错");
			return r;
		}
		List<Training> trainings = new ArrayList<Training>();
		JSONArray list = obj.optJSONObject("content").optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Training training = new Training();
					// read data
					training.setId(o.optString("id"));
					training.setName(o.optString("name"));
					training.setMap(o.optString("map"));
					training.setDes(o.optString("des"));
					training.setPoints(o.optInt("points"));
					// bought reads as false when the server leaves it out.
					training.setBought(o.optBoolean("bought"));
					// 解析出对象并加入到list中
					trainings.add(training);
				}
			}
			r.setTrainings(trainings);
		} else {
			r.setTrainings(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取知识文章
	public static String generateGetAssistant(int start, int end, long timePoint, boolean more) {
		// { "type": "servant_get_knowledge","params": { "start": 0, "end": 0,
		// "timePoint": 0, "more": true} }
		JSONObject json = new JSONObject();
		// Unlike most list requests here, this one sends no phone or password; timePoint and more
		// go along with the range unchanged.
		JSONObject content = new JSONObject();
		try {
			content.put("start", start);
			content.put("end", end);
			content.put("timePoint", timePoint);
			content.put("more", more);
			json.put("type", "servant_get_knowledge");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static GetAssistant responseGetAssistant(String response) {
		// { "type": "servant_get_knowledge",
		// "success": true, "reason": "",
		// "content":
		// { "list": [
		// { "size": 0, "title": "title",
		// "authorPortrait": "authorPortrait",
		// "state": 0,
		// "content": "content",
		// "authorPhone": "authorPhone",
		// "id": "id",
		// "time": "2017-03-25 14:50:00" } ] } }
		GetAssistant r = new GetAssistant();
		// Maps content.list onto Assistant beans and converts each entry's time text to epoch
		// milliseconds.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetAssistant(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetAssistant("解析JSON出错");
			return r;
		}
		// One formatter serves every entry of this call; it is local to the call and never shared
		// across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		List<Assistant> assistants = new ArrayList<Assistant>();
		JSONArray list = obj.optJSONObject("content").optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Assistant assistant = new Assistant();
					// read data
					assistant.setId(o.optString("id"));
					assistant.setTittle(o.optString("title"));
					assistant.setAuthorPortrait(o.optString("authorPortrait"));
					assistant.setContent(o.optString("content"));
					assistant.setAuthorPhone(o.optString("authorPhone"));
					// An unparsable or missing time on any entry abandons the whole list and
					// returns a failure bean with a separate time-error message. The order parsers
					// handle this differently: they store 0 and keep going.
					Date date;
					try {
						date = sdf.parse(o.optString("time"));
					} catch (Exception e) {
						r = new GetAssistant("解析时间出错");
						return r;
					}
					if (date != null) {
						assistant.setTime(date.getTime());
					}
					// 解析出对象并加入到list中
					assistants.add(assistant);
				}
			}
			r.setAssistants(assistants);
		} else {
			r.setAssistants(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取阿姨排行榜
	public static String generateVenderRankingList(int start, int end) {
		// Requests a page of the ranking list with only start and end; no credentials are sent.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("start", start);
			content.put("end", end);
			json.put("type", "servant_get_ranking_list");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static GetVender responseVenderRankingList(String response) {
		// {"type":"servant_get_ranking_list",
		// "success":true, "reason":"",
		// "content":{
		// "list":[
		// {"size":0,
		// "state":0,
		// "advantage":"aaa",
		// "availableTime":[0,0,0,0,0,0,0],
		// "avgEstimate":[0],
		// "birthday":"2017-03-25",
		// "educationalBackground":"",
		// "fee":2000,
		// "level":0,
		// "name":"ff",
		// "nativePlace":"bbb",
		// "orders":[],
		// "phone":"aaa",
		// "points":600,
		// "portrait":"ccc",
		// "pwd":"bbb",
		// "skills":["s1", "s2"],
		// "totalEstimate":[0],
		// "workExperience":13}
		// ]
		// }
		// }
		GetVender r = new GetVender();
		// Maps each ranking entry onto a full Vender, reading the same profile keys as
		// responseVenderLogin.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetVender(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetVender("解析JSON出错");
			return r;
		}
		List<Vender> venders = new ArrayList<Vender>();
		JSONArray list = null;
		try {
			// The empty catch turns a missing content object into list staying null, which then
			// sets venders to null.
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Vender vender = new Vender();
					// read data
					vender.setPortrait(o.optString("portrait"));
					// The formatter is rebuilt for every entry. A bad birthday is ignored here,
					// leaving the vender's birthday unset, whereas responseVenderLogin sets 0.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
					Date date = null;
					try {
						date = sdf.parse(o.optString("birthday"));
					} catch (Exception e) {
					}
					// Only a successfully parsed birthday is stored.
					if (date != null) {
						vender.setBirthday(date.getTime());
					}
					vender.setAdvantage(o.optString("advantage"));
					vender.setEducationalBackground(o.optString("educationalBackground"));
					// fee reads as NaN, not 0, when absent.
					vender.setFee(o.optDouble("fee"));
					vender.setLevel(o.optInt("level"));
					vender.setName(o.optString("name"));
					vender.setNativePlace(o.optString("nativePlace"));
					vender.setPhone(o.optString("phone"));
					vender.setPoints(o.optInt("points"));
					vender.setPwd(o.optString("pwd"));
					vender.setWorkExperience(o.optInt("workExperience"));
					JSONArray arr = o.optJSONArray("availableTime");
					// Each array's length sets the size of the bean array; the sample's seven
					// availableTime zeros give an int[7].
					int[] availableTime = new int[arr.length()];
					for (int j = 0; j < arr.length(); j++) {
						availableTime[j] = arr.optInt(j);
					}
					vender.setAvailableTime(availableTime);
					arr = o.optJSONArray("skills");
					// Duplicate skill names collapse in the HashSet, so ["s1","s1"] yields one
					// skill.
					Set<String> skills = new HashSet<String>();
					for (int j = 0; j < arr.length(); j++) {
						skills.add(arr.optString(j));
					}
					vender.setSkills(skills);
					arr = o.optJSONArray("totalEstimate");
					// Estimate arrays copy element by element into long arrays, with non-numeric
					// elements read as 0.
					long[] totalEstimate = new long[arr.length()];
					for (int j = 0; j < arr.length(); j++) {
						totalEstimate[j] = arr.optLong(j);
					}
					vender.setTotalEstimate(totalEstimate);
					arr = o.optJSONArray("avgEstimate");
					long[] avgEstimate = new long[arr.length()];
					for (int j = 0; j < arr.length(); j++) {
						avgEstimate[j] = arr.optLong(j);
					}
					vender.setAvgEstimate(avgEstimate);
					// 解析出对象并加入到list中
					venders.add(vender);
				}
			}
			r.setVenders(venders);
		} else {
			r.setVenders(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取业务类型列表
	public static String generateBusinessTypes() {
		// params is sent as an empty object {}, not left out as in the server-city request.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			json.put("type", "user_get_business_type");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Maps content.list onto BusinessType beans with id, name and parentName.
	 */
	public static GetBusinessTypes responseBusinessTypes(String response) {
		// { "type": "user_get_business_type",
		// "success": true, "reason": "",
		// "content":
		// { "list": [
		// { "id": "id", "name": "name", "parentName": "parentName" } ] } }
		GetBusinessTypes r = new GetBusinessTypes();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetBusinessTypes(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetBusinessTypes("解析JSON出错");
			return r;
		}
		List<BusinessType> types = new ArrayList<BusinessType>();
		JSONArray list = obj.optJSONObject("content").optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					BusinessType type = new BusinessType();
					type.setId(o.optString("id"));
					type.setName(o.optString("name"));
					type.setParentName(o.optString("parentName"));
					// 解析出对象并加入到list中
					types.add(type);
				}
			}
			r.setBusinessTypes(types);
		} else {
			// A missing list falls back to BusinessType.getDefaultTypes() instead of null, so the
			// screen still gets built-in types; an empty array stays an empty list and does not
			// trigger this fallback.
			r.setBusinessTypes(BusinessType.getDefaultTypes());
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取业务状态列表
	public static String generateBusinessStatuses() {
		// Like the business-type request, this sends an empty params object.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			json.put("type", "servant_get_business_status");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static GetBusinessStatus responseBusinessStatuses(String response) {
		// { "type": "servant_get_business_status",
		// "success": true, "reason": "",
		// "content":
		// { "list": [
		// { "id": "id", "name": "name" } ] } }
		GetBusinessStatus r = new GetBusinessStatus();
		// Maps content.list onto BusinessStatus beans with id and name only.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetBusinessStatus(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetBusinessStatus("解析JSON出错");
			return r;
		}
		List<BusinessStatus> statuses = new ArrayList<BusinessStatus>();
		JSONArray list = obj.optJSONObject("content").optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					BusinessStatus status = new BusinessStatus();
					status.setId(o.optString("id"));
					status.setName(o.optString("name"));
					// 解析出对象并加入到list中
					statuses.add(status);
				}
			}
			r.setBusinessStatuses(statuses);
		} else {
			// A missing list falls back to BusinessStatus.getDefaultStatuses(); an empty array
			// gives an empty list without using the defaults.
			r.setBusinessStatuses(BusinessStatus.getDefaultStatuses());
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	/**
	 * clientPhone goes under customerPhone, while the vender's own phone and password fill phone
	 * and password.
	 */
	public static String generateGetOrdersByClientPhone(Vender v, String clientPhone, int start, int end) {
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			content.put("customerPhone", clientPhone);
			json.put("type", "servant_get_client_order");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 获取某一个顾客的预约记录
	public static GetOrdersByClient responseGetOrdersByClientPhone(String response) {
		// {"type":"servant_get_client_order", "success":true, "reason":"",
		// "content":{
		// "list":[
		// {"size":0,
		// "state":0,
		// "id":"23542",
		// "typeId":"0",
		// "statusId":"0",
		// "timePlace":"2017-03-25 14:50:00",
		// "timeGet":"2017-03-25 14:50:00",
		// "timeStart":"2017-03-25 14:50:00",
		// "timeEnd":"2017-03-25 14:50:00",
		// "timeTarget":"2017-03-25 14:50:00",
		// "period":0,
		// "address":"beijing",
		// "note":"note",
		// "distance":0,
		// "estimate":"estimate",
		// "estimateLevel":0}
		// ]
		// }
		// }
		GetOrdersByClient r = new GetOrdersByClient();
		// Maps a customer's booking history onto Order beans. Each typeId string is turned into an
		// int through MyApplication.getInstance().getIntType, so this parser depends on the
		// application singleton.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetOrdersByClient(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetOrdersByClient("解析JSON出错");
			return r;
		}
		List<Order> orders = new ArrayList<Order>();
		JSONArray list = obj.optJSONObject("content").optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Order ord = new Order();
					// read data
					ord.setId(o.optString("id"));
					// getIntType receives the raw typeId text; an absent key passes an empty
					// string.
					ord.setTypeId(MyApplication.getInstance().getIntType(o.optString("typeId")));
					// statusId is kept as text via optString, so a missing key gives an empty
					// string, whereas the running, government, wait and appointed parsers read it
					// with optInt and give "0".
					ord.setStatusId(o.optString("statusId"));
					// Each time field is parsed on its own, and a missing or malformed value sets
					// only that field to 0. For example, "2017-03-25 14:50:00" becomes its epoch
					// milliseconds in the default time zone, and "" becomes 0.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
					try {
						ord.setTimePlace(sdf.parse(o.optString("timePlace")).getTime());
					} catch (Exception e) {
						ord.setTimePlace(0);
					}
					try {
						ord.setTimeGet(sdf.parse(o.optString("timeGet")).getTime());
					} catch (Exception e) {
						ord.setTimeGet(0);
					}
					try {
						ord.setTimeStart(sdf.parse(o.optString("timeStart")).getTime());
					} catch (Exception e) {
						ord.setTimeStart(0);
					}
					try {
						ord.setTimeEnd(sdf.parse(o.optString("timeEnd")).getTime());
					} catch (Exception e) {
						ord.setTimeEnd(0);
					}
					// timeTarget is stored through setTime, not through a setter of its own name.
					try {
						ord.setTime(sdf.parse(o.optString("timeTarget")).getTime());
					} catch (Exception e) {
						ord.setTime(0);
					}
					// period is read as a long and is 0 when absent; customer name, phone and
					// distance are not read by this parser.
					ord.setPeriod(o.optLong("period"));
					ord.setAddress(o.optString("address"));
					ord.setNote(o.optString("note"));
					ord.setEstimateLevel(o.optInt("estimateLevel"));
					ord.setEstimate(o.optString("estimate"));
					// 解析出对象并加入到list中
					orders.add(ord);
				}
			}
			r.setOrders(orders);
		} else {
			r.setOrders(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取客户列表
	public static String generateGetClients(Vender v, int start, int end) {
		// Requests a page of the vender's past clients with credentials and a start/end range.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			json.put("type", "servant_get_history_clients");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static GetClients responseGetClients(String response) {
		// {"type":"servant_get_history_clients", "success":true, "reason":"",
		// "content":{
		// "list":[
		// {"size":0,
		// "state":0,
		// "phone2":"name",
		// "name":"name",
		// "phone":"name",
		// "count":0,
		// "distance":0,
		// "portrait":"name"}
		// ]
		// }
		// }
		GetClients r = new GetClients();
		// Maps content.list onto Client beans; count and distance read as 0 when absent.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetClients(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetClients("解析JSON出错");
			return r;
		}
		List<Client> clients = new ArrayList<Client>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Client cli = new Client();
					cli.setName(o.optString("name"));
					cli.setPhone(o.optString("phone"));
					cli.setCount(o.optInt("count"));
					// Besides phone, the second number phone2 is copied too, as an empty string
					// when absent.
					cli.setDistance(o.optLong("distance"));
					cli.setPortrait(o.optString("portrait"));
					cli.setPhone2(o.optString("phone2"));
					clients.add(cli);
				}
			}
			r.setClients(clients);
		} else {
			r.setClients(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取服务类型
	public static String generateGetCategories() {
		// Sends an empty params object; the type string must stay spelled exactly as written,
		// since the reply parser only reads what comes back.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			// This type text is what identifies the request; responseGetCategories expects its
			// reply.
			json.put("type", "servant_get_sercice_category");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 获取顾客列表
	public static String generateGetCustomerInfos(Vender v, int start, int end) {
		// Requests a page of customer records with credentials and a start/end range; the reply is
		// parsed by responseGetCustomerInfos.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			json.put("type", "servant_get_client_info");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 获取产品列表
	public static String generateGetProducts(String id) {
		// Only the id is sent, without credentials; the reply is parsed by responseGetProducts.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("id", id);
			json.put("type", "servant_get_product_by_id");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 按状态获取预约
	public static String generateGetRunningOrders(int state, Vender v, int start, int end, long timePoint,
			boolean more) {
		// Builds the by-state order request with credentials, range, timePoint and more.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			// state is sent under appStates, not under a key named state.
			content.put("appStates", state);
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			content.put("timePoint", timePoint);
			content.put("more", more);
			json.put("type", "servant_get_orders_by_states");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 获取政府单
	public static String generateGetGovernmentOrders(Vender v, int start, int end) {
		// Government-order page request; same credential and range shape as the wait-order
		// request.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			json.put("type", "servant_get_government_order");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 获取等待订单
	public static String generateGetWaitOrders(Vender v, int start, int end) {
		// Wait-order page request; the reply is parsed by responseGetWaitOrders.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			json.put("type", "servant_get_wait_order");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 获取已预约订单
	public static String generateGetAppointedOrders(Vender v, int start, int end, long timePoint, boolean more) {
		// Appointed-order page request; it adds timePoint and more to the usual credentials and
		// range.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("start", start);
			content.put("end", end);
			content.put("timePoint", timePoint);
			content.put("more", more);
			json.put("type", "servant_get_appointed_order");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 解析服务类型数据
	public static GetCategory responseGetCategories(String response) {
		// {"type":"servant_get_sercice_category", "success":true, "reason":"",
		// "content":{
		// "list":[
		// {"size":0,
		// "id":"23542",
		// "typeName":"car"}
		// ]
		// }
		// }
		GetCategory r = new GetCategory();
		// Maps content.list onto Category beans with id and typeName; a missing content object or
		// list gives null.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetCategory(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetCategory("解析JSON出错");
			return r;
		}
		List<Category> categories = new ArrayList<Category>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Category category = new Category();
					category.setId(o.optString("id"));
					category.setTypeName(o.optString("typeName"));
					categories.add(category);
				}
			}
			r.setCategories(categories);
		} else {
			r.setCategories(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 解析客户信息
	public static GetCustomerInfos responseGetCustomerInfos(String response) {
		// {"type":"servant_get_client_info", "success":true, "reason":"",
		// "content":{
		// "list":[
		// {"name":"name",
		// "address":"address",
		// "phone":"12333",
		// "id":"23542",
		// "size":2}
		// ]
		// }
		// }
		GetCustomerInfos r = new GetCustomerInfos();
		// Maps content.list onto Customer beans; size reads as 0 when absent.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetCustomerInfos(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetCustomerInfos("解析JSON出错");
			return r;
		}
		List<Customer> customers = new ArrayList<Customer>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Customer customer = new Customer();
					customer.setId(o.optString("id"));
					customer.setName(o.optString("name"));
					customer.setPhone(o.optString("phone"));
					customer.setAddress(o.optString("address"));
					// size is read with optInt, so the sample's 2 is stored as 2 and a missing
					// value as 0.
					customer.setSize(o.optInt("size"));
					customers.add(customer);
				}
			}
			r.setCustomers(customers);
		} else {
			r.setCustomers(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 解析产品列表
	public static GetProduct responseGetProducts(String response) {
		// {"type":"servant_get_product_by_id", "success":true, "reason":"",
		// "content":{
		// "list":[
		// {"size":0,
		// "id":"23542",
		// "typeName":"saoditg"}
		// ]
		// }
		// }
		GetProduct r = new GetProduct();
		// Maps content.list onto Product beans.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetProduct(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetProduct("解析JSON出错");
			return r;
		}
		List<Product> products = new ArrayList<Product>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Product product = new Product();
					product.setId(o.optString("id"));
					// The product name is read from the typeName key, as in the sample reply, and
					// stored through setProductName.
					product.setProductName(o.optString("typeName"));
					products.add(product);
				}
			}
			r.setProducts(products);
		} else {
			r.setProducts(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 解析订单
	public static GetRunningOrders responseGetRunningOrders(String response) {
		// Shares its shape with the government, wait and appointed parsers: each entry becomes an
		// Order with the customer fields mapped to the vendee setters. This parser and the
		// appointed one also read orderNum; the government and wait parsers do not.
		GetRunningOrders r = new GetRunningOrders();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetRunningOrders(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetRunningOrders("解析JSON出错");
			return r;
		}
		List<Order> orders = new ArrayList<Order>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Order ord = new Order();
					// read data
					ord.setId(o.optString("id"));
					ord.setVendeeName(o.optString("customerName"));
					// orderNum reads as an empty string when absent.
					ord.setOrderNum(o.optString("orderNum"));
					ord.setVendeePhone(o.optString("customerPhone"));
					ord.setTypeId(MyApplication.getInstance().getIntType(o.optString("typeId")));
					// statusId goes through optInt and back to text: a number 3 or the string "3"
					// both give "3", while a missing or non-numeric value gives "0".
					ord.setStatusId("" + o.optInt("statusId"));
					// A fresh formatter per entry; each time field below falls back to 0 on its
					// own when missing or malformed.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
					try {
						ord.setTimePlace(sdf.parse(o.optString("timePlace")).getTime());
					} catch (Exception e) {
						ord.setTimePlace(0);
					}
					try {
						ord.setTimeGet(sdf.parse(o.optString("timeGet")).getTime());
					} catch (Exception e) {
						ord.setTimeGet(0);
					}
					try {
						ord.setTimeStart(sdf.parse(o.optString("timeStart")).getTime());
					} catch (Exception e) {
						ord.setTimeStart(0);
					}
					try {
						ord.setTimeEnd(sdf.parse(o.optString("timeEnd")).getTime());
					} catch (Exception e) {
						ord.setTimeEnd(0);
					}
					try {
						ord.setTime(sdf.parse(o.optString("timeTarget")).getTime());
					} catch (Exception e) {
						ord.setTime(0);
					}
					// customerPortrait becomes the vendee portrait; unlike the client-history
					// parser, these list parsers read it for each order.
					ord.setVendeePortrait(o.optString("customerPortrait"));
					ord.setPeriod(o.optLong("period"));
					ord.setAddress(o.optString("address"));
					ord.setNote(o.optString("note"));
					ord.setEstimateLevel(o.optInt("estimateLevel"));
					ord.setEstimate(o.optString("estimate"));
					// distance reads as 0 when absent.
					ord.setDistance(o.optLong("distance"));
					// 解析出对象并加入到list中
					orders.add(ord);
				}
			}
			r.setOrders(orders);
		} else {
			r.setOrders(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 解析订单
	public static GetRunningOrders responseGetGovernmentOrders(String response) {
		// Same mapping as responseGetRunningOrders, minus orderNum.
		GetRunningOrders r = new GetRunningOrders();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetRunningOrders(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetRunningOrders("解析JSON出错");
			return r;
		}
		List<Order> orders = new ArrayList<Order>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Order ord = new Order();
					// read data
					ord.setId(o.optString("id"));
					ord.setVendeeName(o.optString("customerName"));
					// customerName and customerPhone map to the vendee setters exactly as in the
					// running-order parser.
					ord.setVendeePhone(o.optString("customerPhone"));
					ord.setTypeId(MyApplication.getInstance().getIntType(o.optString("typeId")));
					ord.setStatusId("" + o.optInt("statusId"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
					try {
						ord.setTimePlace(sdf.parse(o.optString("timePlace")).getTime());
					} catch (Exception e) {
						ord.setTimePlace(0);
					}
					try {
						ord.setTimeGet(sdf.parse(o.optString("timeGet")).getTime());
					} catch (Exception e) {
						ord.setTimeGet(0);
					}
					try {
						ord.setTimeStart(sdf.parse(o.optString("timeStart")).getTime());
					} catch (Exception e) {
						ord.setTimeStart(0);
					}
					try {
						ord.setTimeEnd(sdf.parse(o.optString("timeEnd")).getTime());
					} catch (Exception e) {
						ord.setTimeEnd(0);
					}
					try {
						ord.setTime(sdf.parse(o.optString("timeTarget")).getTime());
					} catch (Exception e) {
						ord.setTime(0);
					}
					ord.setVendeePortrait(o.optString("customerPortrait"));
					ord.setPeriod(o.optLong("period"));
					ord.setAddress(o.optString("address"));
					ord.setNote(o.optString("note"));
					ord.setEstimateLevel(o.optInt("estimateLevel"));
					ord.setEstimate(o.optString("estimate"));
					ord.setDistance(o.optLong("distance"));
					// 解析出对象并加入到list中
					orders.add(ord);
				}
			}
			r.setOrders(orders);
		} else {
			r.setOrders(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 解析未接单
	public static GetRunningOrders responseGetWaitOrders(String response) {
		// Same mapping as the government-order parser; orderNum is not read.
		GetRunningOrders r = new GetRunningOrders();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetRunningOrders(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetRunningOrders("解析JSON出错");
			return r;
		}
		List<Order> orders = new ArrayList<Order>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Order ord = new Order();
					// read data
					ord.setId(o.optString("id"));
					ord.setVendeeName(o.optString("customerName"));
					ord.setVendeePhone(o.optString("customerPhone"));
					ord.setTypeId(MyApplication.getInstance().getIntType(o.optString("typeId")));
					ord.setStatusId("" + o.optInt("statusId"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
					try {
						ord.setTimePlace(sdf.parse(o.optString("timePlace")).getTime());
					} catch (Exception e) {
						ord.setTimePlace(0);
					}
					try {
						ord.setTimeGet(sdf.parse(o.optString("timeGet")).getTime());
					} catch (Exception e) {
						ord.setTimeGet(0);
					}
					try {
						ord.setTimeStart(sdf.parse(o.optString("timeStart")).getTime());
					} catch (Exception e) {
						ord.setTimeStart(0);
					}
					try {
						ord.setTimeEnd(sdf.parse(o.optString("timeEnd")).getTime());
					} catch (Exception e) {
						ord.setTimeEnd(0);
					}
					try {
						ord.setTime(sdf.parse(o.optString("timeTarget")).getTime());
					} catch (Exception e) {
						ord.setTime(0);
					}
					ord.setVendeePortrait(o.optString("customerPortrait"));
					ord.setPeriod(o.optLong("period"));
					ord.setAddress(o.optString("address"));
					ord.setNote(o.optString("note"));
					ord.setEstimateLevel(o.optInt("estimateLevel"));
					ord.setEstimate(o.optString("estimate"));
					ord.setDistance(o.optLong("distance"));
					// 解析出对象并加入到list中
					orders.add(ord);
				}
			}
			r.setOrders(orders);
		} else {
			r.setOrders(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 解析已预约订单
	public static GetRunningOrders responseGetAppointedOrders(String response) {
		// Same mapping as responseGetRunningOrders, including orderNum.
		GetRunningOrders r = new GetRunningOrders();
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetRunningOrders(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetRunningOrders("解析JSON出错");
			return r;
		}
		List<Order> orders = new ArrayList<Order>();
		JSONArray list = null;
		try {
			list = obj.optJSONObject("content").optJSONArray("list");
		} catch (Exception e) {
		}
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					Order ord = new Order();
					// read data
					ord.setId(o.optString("id"));
					// orderNum is read here as in the running-order parser.
					ord.setOrderNum(o.optString("orderNum"));
					ord.setVendeeName(o.optString("customerName"));
					ord.setVendeePhone(o.optString("customerPhone"));
					ord.setTypeId(MyApplication.getInstance().getIntType(o.optString("typeId")));
					ord.setStatusId("" + o.optInt("statusId"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
					try {
						ord.setTimePlace(sdf.parse(o.optString("timePlace")).getTime());
					} catch (Exception e) {
						ord.setTimePlace(0);
					}
					try {
						ord.setTimeGet(sdf.parse(o.optString("timeGet")).getTime());
					} catch (Exception e) {
						ord.setTimeGet(0);
					}
					try {
						ord.setTimeStart(sdf.parse(o.optString("timeStart")).getTime());
					} catch (Exception e) {
						ord.setTimeStart(0);
					}
					try {
						ord.setTimeEnd(sdf.parse(o.optString("timeEnd")).getTime());
					} catch (Exception e) {
						ord.setTimeEnd(0);
					}
					try {
						ord.setTime(sdf.parse(o.optString("timeTarget")).getTime());
					} catch (Exception e) {
						ord.setTime(0);
					}
					ord.setVendeePortrait(o.optString("customerPortrait"));
					ord.setPeriod(o.optLong("period"));
					ord.setAddress(o.optString("address"));
					ord.setNote(o.optString("note"));
					ord.setEstimateLevel(o.optInt("estimateLevel"));
					ord.setEstimate(o.optString("estimate"));
					ord.setDistance(o.optLong("distance"));
					// 解析出对象并加入到list中
					orders.add(ord);
				}
			}
			r.setOrders(orders);
		} else {
			r.setOrders(null);
		}
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 上传工作照片
	public static String generateUpdateWorkPic(int type, String orderId, String pic, long time) {
		// {
		// "type": "servant_upload_work_pic",
		// "params": {
		// "orderId": "orderId",
		// "picType": 0,
		// "pic": "pic",
		// "time": 0
		// }
		// }
		JSONObject json = new JSONObject();
		// Builds the work-photo upload; it sends no vender credentials, only the order id, picture
		// type, picture text and time.
		JSONObject content = new JSONObject();
		try {
			content.put("orderId", orderId);
			// The int type argument is sent under picType.
			content.put("picType", type);
			content.put("pic", pic);
			// time is the raw long from the caller, not a formatted date, unlike the knowledge and
			// suggestion requests.
			content.put("time", time);
			json.put("type", "servant_upload_work_pic");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 上传订单信息
	public static String generateUploadOrderMesage(String customerid, // 客户id
			String serviceCategory, // 服务类型
			String serviceProduct,// 产品id
			Vender vender, long time) {
		// Builds the order-info upload. The keys differ from the parameter names: customerid goes
		// under id and serviceProduct under product_id, next to the vender's credentials.
		JSONObject json = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			// serviceCategory goes under category on the following lines, and time is sent as the
			// caller's raw long.
			content.put("id", customerid);
			content.put("phone", vender.getPhone());
			content.put("password", vender.getPwd());
			content.put("category", serviceCategory);
			content.put("product_id", serviceProduct);
			content.put("time", time);
			json.put("type", "servant_upload_order_info");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 解析上传照片
	public static DataUrl responseUpdateWorkPic(String response) {
		// {
		// "type": "servant_upload_work_pic",
		// "success": true,
		// "reason": "",
		// "content": {
		// "url": "url"
		// }
		// }
		DataUrl r = new DataUrl();
		// Reads the url returned after a work-photo upload.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new DataUrl(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new DataUrl("解析JSON出错");
			return r;
		}
		// url is an empty string when content has no url key.
		r.setUrl(obj.optJSONObject("content").optString("url"));
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 解析上传订单信息
	public static DataUrl responseUploadOrderMesage(String response) {
		// {"type":"servant_upload_order_info",
		// "success":true, "reason":"",
		// "content":{"url":"ccc"}
		// }
		DataUrl r = new DataUrl();
		// Reads the url returned after the order-info upload, in the same way as
		// responseUpdateWorkPic.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new DataUrl(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new DataUrl("解析JSON出错");
			return r;
		}
		// url is an empty string when content lacks the key.
		r.setUrl(obj.optJSONObject("content").optString("url"));
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 上传评估记录
	public static String generateUploadEstimateRecord(String orderId, String record) {
		// {"type":"servant_upload_esitmate_record",
		// "params":{
		// "orderId":"ordderId",
		// "record":"json string"
		// }
		// }
		JSONObject json = new JSONObject();
		// Builds the estimate-record upload from an order id and a record.
		JSONObject content = new JSONObject();
		try {
			content.put("orderId", orderId);
			// record is put as a string, so JSON text passed in is sent quoted and escaped, not as
			// a nested object.
			content.put("record", record);
			json.put("type", "servant_upload_esitmate_record");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 上传评估记录，返回
	public static DataUrl responseUploadEstimateRecord(String response) {
		// {"type":"servant_upload_esitmate_record", "success":true, "reason":"",
		// "content":{"url":"ccc"}
		// }
		DataUrl r = new DataUrl();
		// Reads the url returned after the estimate-record upload.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new DataUrl(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new DataUrl("解析JSON出错");
			return r;
		}
		r.setUrl(obj.optJSONObject("content").optString("url"));
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 上传订单状态
	public static String generateChangeOrderStatus(Vender v, String orderId, String statusId) {
		// { "type": "servant_change_order_status",
		// "params": { "phone": "phone", "pwd": "pwd", "orderId": "orderId",
		// "toStatusId": "0" } }
		JSONObject json = new JSONObject();
		// Builds the status-change request; the vender's password goes under pwd.
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("pwd", v.getPwd());
			content.put("orderId", orderId);
			// The target status is sent under toStatusId as the caller's string, for example "0".
			content.put("toStatusId", statusId);
			json.put("type", "servant_change_order_status");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 接受返回
	public static BaseResponse responseChangeOrderStatus(String response) {
		// { "type": "servant_change_order_status", "success": true, "reason":
		// ""
		// }
		BaseResponse r = new BaseResponse();
		// Only the base fields are read; the reply has no content.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new BaseResponse(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new BaseResponse("解析JSON出错");
			return r;
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 发送定位
	public static String generateSendLocation(String phone, double longitude, double latitude) {
		// {"type":"servant_report_position" ,
		// "params":{
		// "phone":"phone",
		// "longitude":2344,
		// "latitude":2344
		// }
		// }
		JSONObject json = new JSONObject();
		// Builds the position report with the vender's phone and coordinates.
		JSONObject content = new JSONObject();
		try {
			content.put("phone", phone);
			// put with a double throws for NaN or infinity; in that case type and params are never
			// set and the method returns "{}".
			content.put("longitude", longitude);
			content.put("latitude", latitude);
			json.put("type", "servant_report_position");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 定位上传后，返回
	public static BaseResponse responseSendLocation(String response) {
		// {"type":"servant_report_position", "success":true, "reason":""}
		BaseResponse r = new BaseResponse();
		// Only the base fields are read; the reply has no content.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new BaseResponse(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new BaseResponse("解析JSON出错");
			return r;
		}
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}

	// 获取订单详情
	public static String generateGetOrderById(Vender v, String orderId) {
		// { "type": "servant_get_order_by_id",
		// "params": { "phone": "phone", "password": "password", "orderId":
		// "orderId"
		// } }
		JSONObject json = new JSONObject();
		// Requests one order's details with credentials under phone and password plus the order
		// id.
		JSONObject content = new JSONObject();
		try {
			content.put("phone", v.getPhone());
			content.put("password", v.getPwd());
			content.put("orderId", orderId);
			json.put("type", "servant_get_order_by_id");
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 获取订单详情返回
	public static GetOrderById responseGetOrderById(String response) {
		// { "type": "servant_get_order_by_id", "success": true, "reason": "",
		// "content":

		// { "size": 0, "id": "id", "typeId": "typeId", "statusId": "statusId",
		// "pgdId": "pgdId",
		// "customerName": "customerName", "customerPhone": "customerPhone",
		// "customerPhone2": "customerPhone2",
		// "customerPortrait": "customerPortrait", "pressureLow": 0,
		// "pressureHigh": 0,
		// "sugarPlasma": 0, "sugarEmpty": 0, "timePlace": "2017-03-25
		// 14:50:00",
		// "timeGet": "2017-03-25 14:50:00", "timeStart": "2017-03-25 14:50:00",
		// "timeEnd": "2017-03-25 14:50:00",
		// "timeTarget": "2017-03-25 14:50:00", "period": 0, "address": "address",
		// "note": "note",
		// "channal": "channal", "amount": 0, "distance": 0, "estimate":
		// "estimate",
		// "estimateLevel": 0
		// }
		// }

		GetOrderById r = new GetOrderById();
		// Builds a single detailed Order from the content object itself, not from a list.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new GetOrderById(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new GetOrderById("解析JSON出错");
			return r;
		}

		// content holds the order fields directly, so there is no list or per-entry loop here.
		JSONObject o = obj.optJSONObject("content");
		Order ord = new Order();
		ord.setId(o.optString("id"));
		// typeId goes through the application singleton, as in the list parsers.
		ord.setTypeId(MyApplication.getInstance().getIntType(o.optString("typeId")));
		// statusId stays text via optString, as in the client-order parser, so a missing key gives
		// an empty string.
		ord.setStatusId(o.optString("statusId"));
		ord.setVendeeName(o.optString("customerName"));
		ord.setVendeePhone(o.optString("customerPhone"));
		ord.setVendeePhone2(o.optString("customerPhone2"));
		// The pressure and sugar values read as NaN, not 0, when absent, because optDouble
		// defaults to NaN.
		ord.setPressureLow(o.optDouble("pressureLow"));
		ord.setPressureHigh(o.optDouble("pressureHigh"));
		ord.setSugarPlasma(o.optDouble("sugarPlasma"));
		ord.setSugarEmpty(o.optDouble("sugarEmpty"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		try {
			ord.setTimePlace(sdf.parse(o.optString("timePlace")).getTime());
		} catch (Exception e) {
			ord.setTimePlace(0);
		}
		try {
			ord.setTimeGet(sdf.parse(o.optString("timeGet")).getTime());
		} catch (Exception e) {
			ord.setTimeGet(0);
		}
		try {
			ord.setTimeStart(sdf.parse(o.optString("timeStart")).getTime());
		} catch (Exception e) {
			ord.setTimeStart(0);
		}
		try {
			ord.setTimeEnd(sdf.parse(o.optString("timeEnd")).getTime());
		} catch (Exception e) {
			ord.setTimeEnd(0);
		}
		try {
			// timeTarget goes through setTime; like the other times, a missing or malformed value
			// becomes 0.
			ord.setTime(sdf.parse(o.optString("timeTarget")).getTime());
		} catch (Exception e) {
			ord.setTime(0);
		}
		ord.setPeriod(o.optLong("period"));
		ord.setAddress(o.optString("address"));
		ord.setNote(o.optString("note"));
		ord.setEstimateLevel(o.optInt("estimateLevel"));
		ord.setEstimate(o.optString("estimate"));
		// The work-photo and estimate-record keys are not in the sample reply; each reads as an
		// empty string when absent.
		ord.setWorkPicStart(o.optString("workPicStart"));
		ord.setWorkPicMid(o.optString("workPicMid"));
		ord.setWorkPicFinish(o.optString("workPicFinish"));
		ord.setEstimateRecord(o.optString("estimateRecord"));
		r.setOrder(ord);

		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		System.gc();
		return r;
	}

	// 获取软件版本号
	public static String generateGetAppVersionName() {
		/**
		 * { "type": "servant_get_app_version", "params": { "appType": 0} }
		 */
		JSONObject json = new JSONObject();
		// Asks for the current app version; appType is fixed at 0 and no credentials are sent.
		JSONObject content = new JSONObject();
		try {
			json.put("type", "servant_get_app_version");
			// appType is added to content after type is set, which is harmless because content is
			// attached on the next line.
			content.put("appType", 0);
			json.put("params", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 解析版本号
	public static AppVersionName responseGetAppVersionName(String response) {
		// { "type": "servant_get_app_version", "success": true, "reason": "",
		// "content": { "version": "version" } }或者 { "type":
		// "servant_get_app_version",
		// "success": false, "reason": "" }
		AppVersionName r = new AppVersionName();
		// Reads the version string the server reports for the app.
		JSONObject obj;
		boolean success;
		try {
			obj = new JSONObject(response);
			success = obj.optBoolean("success");
			if (success == false) {
				r = new AppVersionName(obj.optString("reason"));
				return r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			r = new AppVersionName("解析JSON出错");
			return r;
		}
		// version is an empty string when content has no version key.
		String version = obj.optJSONObject("content").optString("version");
		r.setVersion(version);
		// 解析基类数据
		r.setType(obj.optString("type"));
		r.setSuccess(obj.optBoolean("success"));
		r.setReason(obj.optString("reason"));
		return r;
	}
}
