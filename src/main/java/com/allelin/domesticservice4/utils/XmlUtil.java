/*
 * Parses XML replies from the server into response beans using Android's pull parser. The parsers
 * that read their input share one pattern. The status attribute of the response element decides
 * success. On a failed reply, a reason element ends parsing and returns its text. Later fields are
 * read only while success holds. A field that fails to convert replaces the partly filled result
 * with a new bean built around a Chinese message that names the field.
 */
package com.allelin.domesticservice4.utils;

import android.util.Xml;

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
import com.allelin.domesticservice4.serverbean.GetTraining;
import com.allelin.domesticservice4.serverbean.GetVender;
import com.allelin.domesticservice4.serverbean.RegisterVerifyingCode;
import com.allelin.domesticservice4.serverbean.Signup;
import com.allelin.domesticservice4.serverbean.Upgrade;
import com.allelin.domesticservice4.serverbean.UpgradeRequired;
import com.allelin.domesticservice4.serverbean.VenderLogin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods, and each call creates its own parser, so separate calls share no
 * parser state.
 */
public class XmlUtil {
	// 传递一个参数，给定XML解析
	/**
	 * 用户注册
	 */
	public static BaseResponse responseVenderRegister(String xml) throws XmlPullParserException,
			IOException {
		BaseResponse r = new BaseResponse();
		XmlPullParser parser = Xml.newPullParser(); 
		// getBytes() uses the platform default charset, while the parser is told the stream is
		// UTF-8; the two agree on Android, whose default charset is UTF-8.
		parser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
		// The parser starts at START_DOCUMENT. Each loop pass handles one event, and next() moves
		// on until END_DOCUMENT.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String nodeName = parser.getName();
				// Any status other than the exact string SUCCESS marks the reply as failed,
				// including a missing attribute, which comes back as null.
				if ("response".equals(nodeName)) {
					// A null namespace makes getAttributeValue match the attribute by its plain
					// name.
					String status = parser.getAttributeValue(null, "status");
					if ("SUCCESS".equals(status))
						r.setSuccess(true);
					else
						r.setSuccess(false);
				}
				// Whether the reason is read depends on the response element having been seen
				// first. On a failed reply, the reason text is returned at once. On a successful
				// one, the reason is set to the empty string and parsing goes on.
				if ("reason".equals(nodeName)) {
					if(!r.isSuccess()){
						// nextText consumes the element's text through its END_TAG, so the
						// following next() steps past the element.
						String reason = parser.nextText();
						r.setReason(reason);
						return r;
					}else
						r.setReason("");
				}
			}
			eventType = parser.next();
		}
		// Reached for successful replies and for failed replies that carry no reason element.
		return r;
	}
	
	/**
	 * 获取服务商验证码
	 */
	public static RegisterVerifyingCode responseRegisterVenderVerifyingCode(String xml) throws XmlPullParserException,
			IOException {
		// Fields absent from the XML keep whatever values the new bean starts with.
		RegisterVerifyingCode r = new RegisterVerifyingCode();
		XmlPullParser parser = Xml.newPullParser(); 
		parser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String nodeName = parser.getName();
				if ("response".equals(nodeName)) {
					String status = parser.getAttributeValue(null, "status");
					if ("SUCCESS".equals(status))
						r.setSuccess(true);
					else
						r.setSuccess(false);
				}
				if ("reason".equals(nodeName)) {
					// Same early return as in responseVenderRegister: a failed reply stops at its
					// reason.
					if(!r.isSuccess()){
						String reason = parser.nextText();
						r.setReason(reason);
						return r;
					}else
						r.setReason("");
				}
				// validityPeriod is read only on success. A value that is not an integer, such as
				// "5min", discards r and returns a new bean whose message says the validity period
				// is invalid.
				if ("validityPeriod".equals(nodeName)) {
					if(r.isSuccess()){
						String period = parser.nextText();
						try{
							r.setValidityPeriod(Integer.valueOf(period));
						}catch(Exception e){
							r = new RegisterVerifyingCode("短信验证码有效期无效");
							return r;
						}						
					}else
						r.setValidityPeriod(0);
				}
			}
			eventType = parser.next();
		}
		return r;
	}
	
	/**
	 * 服务商登陆
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static VenderLogin responseVenderLogin(String xml) throws XmlPullParserException,
			IOException {
		// r holds the status and reason. vender collects the profile fields and is attached to r
		// only after the whole document has been read.
		VenderLogin r = new VenderLogin();
		Vender vender = new Vender();
		// skills and availableTime stay null until their container start tags appear. Child
		// elements then fill them, and they are stored on vender at the matching end tags.
		Set<String> skills = null;
		int[] availableTime = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

		parser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");// 把XML传递进去
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				nodeName = parser.getName();
				if ("response".equals(nodeName)) {
					String status = parser.getAttributeValue(null, "status");
					if ("SUCCESS".equals(status))
						r.setSuccess(true);
					else
						r.setSuccess(false);
				}
				if ("reason".equals(nodeName)) {
					if(!r.isSuccess()){
						String reason = parser.nextText();
						r.setReason(reason);
						return r;
					}else
						r.setReason("");
				}
				// Every profile field below follows the same rule. It is read only when the reply
				// succeeded, and any exception returns a new VenderLogin carrying a field-specific
				// message in place of the partial profile.
				if ("portrait".equals(nodeName)) {
					if(r.isSuccess()){
						String portrait = parser.nextText();
						vender.setPortrait(portrait);
					}
				}
				// level, points and workExperience go through Integer.valueOf, so text like "4.5"
				// or an empty element fails the whole login parse.
				if ("level".equals(nodeName)) {
					if(r.isSuccess()){
						String level = parser.nextText();
						try{
							vender.setLevel(Integer.valueOf(level));
						}catch(Exception e){
							r = new VenderLogin("解析星级出错");
							return r;
						}
					}
				}
				if ("points".equals(nodeName)) {
					if(r.isSuccess()){
						String points = parser.nextText();
						try{
							vender.setPoints(Integer.valueOf(points));
						}catch(Exception e){
							r = new VenderLogin("解析积分出错");
							return r;
						}
					}
				}
				if ("birthday".equals(nodeName)) {
					if(r.isSuccess()){
						String birthday = parser.nextText();
						// An empty birthday is skipped and left unset. Otherwise the text must
						// match yyyy-MM-dd HH:mm:ss, and it is stored as epoch milliseconds read
						// in the device's default time zone.
						if (birthday != null && birthday.length() != 0) {
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
								vender.setBirthday(sdf.parse(birthday).getTime());
							} catch (Exception e) {
								r = new VenderLogin("解析生日出错");
								return r;
							}
						}
					}
				}
				// For an empty element, nextText returns an empty string, and the string setters
				// store it unchanged.
				if ("nativePlace".equals(nodeName)) {
					if(r.isSuccess()){
						String nativePlace = parser.nextText();
						try{
						    vender.setNativePlace(nativePlace);
					    } catch (Exception e) {
						     r = new VenderLogin("解析籍贯出错");
						     return r;
					    }
					}
				}
				if ("name".equals(nodeName)) {
					if(r.isSuccess()){
						String name = parser.nextText();
						try{
						    vender.setName(name);
					    } catch (Exception e) {
						     r = new VenderLogin("解析姓名出错");
						     return r;
					    }
					}
				}
				if ("password".equals(nodeName)) {
					if(r.isSuccess()){
						String password = parser.nextText();
						try{
						   vender.setPwd(password);
					    } catch (Exception e) {
						     r = new VenderLogin("解析密码出错");
						     return r;
					    }
					}
				}
				if ("educationalBackground".equals(nodeName)) {
					if(r.isSuccess()){
						String educationalBackground = parser.nextText();
						try{
						   vender.setEducationalBackground(educationalBackground);
					    } catch (Exception e) {
						     r = new VenderLogin("解析学历出错");
						     return r;
					    }
					}
				}
				if ("workExperience".equals(nodeName)) {
					if(r.isSuccess()){
						String s = parser.nextText();
						try{
						    vender.setWorkExperience(Integer.valueOf(s));
						}catch(Exception e){
						     r = new VenderLogin("解析工作经验出错");
						     return r;
					    }
					}
				}
				if ("phone".equals(nodeName)) {
					if(r.isSuccess()){
						String phone = parser.nextText();
						try{
							vender.setPhone(phone);
						}catch(Exception e){
						     r = new VenderLogin("解析手机号出错");
						     return r;
					    }
					}
				}
				if ("advantage".equals(nodeName)) {
					if(r.isSuccess()){
						String advantage = parser.nextText();
						try{
							vender.setAdvantage(advantage);
						}catch(Exception e){
						     r = new VenderLogin("解析优势出错");
						     return r;
					    }
					}
				}
				// fee is parsed as a double, so "35.5" is accepted here, where the integer fields
				// would reject it.
				if ("fee".equals(nodeName)) {
					if(r.isSuccess()){
						String s = parser.nextText();
						try{
							vender.setFee(Double.valueOf(s));
						}catch(Exception e){
						     r = new VenderLogin("解析收费情况出错");
						     return r;
					    }
					}
				}
				// Each skills start tag creates a fresh set, so a second skills block replaces the
				// first on vender. Duplicate skill names inside one block collapse in the HashSet.
				if ("skills".equals(nodeName)) {
					if(r.isSuccess()){
						skills = new HashSet<String>();
					}
					
				}
				// A skill element with no enclosing skills element leaves skills null. The add
				// call then throws, and the catch reports it as a skill parse error.
				if ("skill".equals(nodeName)) {
					if(r.isSuccess()){
						String skill = parser.nextText();
						try{
							skills.add(skill);
						}catch(Exception e){
						     r = new VenderLogin("解析技能出错");
						     return r;
					    }
					}
				}
				// A fresh two-slot array, both slots zero until startTime fills slot 0 and endTime
				// fills slot 1.
				if ("availableTime".equals(nodeName)) {
					if(r.isSuccess()){
						availableTime = new int[2];
					}
				}
				// Without a preceding availableTime element the array is null. The write then
				// throws and is reported as a start-time parse error.
				if ("startTime".equals(nodeName)) {
					if(r.isSuccess()){
						String s = parser.nextText();
						try{
							availableTime[0] = Integer.valueOf(s);
						}catch(Exception e){
						     r = new VenderLogin("解析可工作时间段（起）出错");
						     return r;
					    }
					}
				}
				if ("endTime".equals(nodeName)) {
					if(r.isSuccess()){
						String s = parser.nextText();
						try{
							// Same rule as startTime, for the end slot; only one of the two slots
							// may be set if the other element is missing.
							availableTime[1] = Integer.valueOf(s);
						}catch(Exception e){
						     r = new VenderLogin("解析可工作时间段（终）出错");
						     return r;
					    }
					}
				}
				// The break stops START_TAG handling from falling through into the END_TAG case.
				break;
			case XmlPullParser.END_TAG:
				nodeName = parser.getName();
				// The collected set and array reach vender only when their closing tags are seen,
				// and only on a successful reply.
				if ("skills".equals(nodeName)) {
					if(r.isSuccess()){
						vender.setSkills(skills);
					}
				}
				if ("availableTime".equals(nodeName)) {
					if(r.isSuccess()){
						vender.setAvailableTime(availableTime);
					}
				}
				break;
			}
			eventType = parser.next();
		}
		// Reached only when no early return fired. On a failed reply without a reason element, the
		// attached vender has no fields set by this parser.
		r.setVender(vender);
		return r;
	}
	
	/**
	 * 获取服务商排行榜
	 */
	public static GetVender responseVenderRankingList(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 更新服务商信息
	 */
	public static DataUrl responseUpdateInfo(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 上传健康数据
	 */
	public static BaseResponse responseUploadHealthData(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 检查应否升级
	 */
	public static Upgrade responseUpgrade(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}

	/**
	 * 检查必需升级
	 */
	public static UpgradeRequired responseUpgradeRequired(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 购买保险
	 */
	public static BaseResponse responseBuyInsurance(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 购买培训课程
	 */
	public static BaseResponse responseBuyTraining(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 购买小帮手
	 */
	public static BaseResponse responseAddAssistant(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取保险列表
	 */
	public static GetInsurance responseGetInsurance(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取培训列表
	 */
	public static GetTraining responseGetTraining(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取小帮手列表
	 */
	public static GetAssistant responseGetAssistant(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 用户投诉
	 */
	public static BaseResponse responseAddSuggestion(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 修改订单状态
	 */
	public static BaseResponse responseChangeOrderStatus(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 发送服务商地址
	 */
	public static BaseResponse responseSendLocation(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取服务类型
	 */
	public static GetCategory responseGetCategories(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 服务商上传工作照片
	 */
	public static DataUrl responseUpdateWorkPic(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 服务商上传录音
	 */
	public static DataUrl responseUploadEstimateRecord(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取政府补单
	 */
	public static GetRunningOrders responseGetGovernmentOrders(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取待接单
	 */
	public static GetRunningOrders responseGetWaitOrders(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取预约单
	 */
	public static GetRunningOrders responseGetAppointedOrders(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取进行中的订单
	 */
	public static GetRunningOrders responseGetRunningOrders(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	/**
	 * 获取服务列表
	 */
	public static GetProduct responseGetProducts(String response) throws XmlPullParserException,
			IOException {
		return null;
	}
		
	/**
	 * 根据客户手机号码获取订单集
	 */
	public static GetOrdersByClient responseGetOrdersByClientPhone(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 根据订单id获取订单详情
	 */
	public static GetOrderById responseGetOrderById(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获得
	 * 订单数量
	 */
	public static BespeakCount responseGetBespeakCount(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	/**
	 * 获取客户信息
	 */
	public static GetCustomerInfos responseGetCustomerInfos(String response) throws XmlPullParserException,
			IOException {
		return null;
	}
	
    /**
     * 	获取客户列表
     */
	public static GetClients responseGetClients(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 报名
	 */
	public static Signup responseSignup(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取业态类型
	 */
	public static GetBusinessTypes responseBusinessTypes(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取服务商状态
	 */
	public static GetBusinessStatus responseBusinessStatuses(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
	/**
	 * 获取应用版本名
	 */
	public static AppVersionName responseGetAppVersionName(String xml) throws XmlPullParserException,
			IOException {
		return null;
	}
	
}
