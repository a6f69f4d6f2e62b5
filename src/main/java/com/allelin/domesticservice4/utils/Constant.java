package com.allelin.domesticservice4.utils;

/**
 * Server addresses and canned replies.
 * The server is a setting: the Java system property "allelin.server" (scheme://host:port),
 * read once when this class loads; without it the app talks to this machine.
 */
public class Constant {
	/** 应用服务器 (version check and APK download) */
	public static String APP_SERVER_URL = System.getProperty("allelin.server", "http://127.0.0.1:8080");
	/** 城市列表 (getServerCity) */
	public static String PORTAL_URL = APP_SERVER_URL + "/portal";
	/** Service path, appended to the chosen city's protocol://authority or to APP_SERVER_URL. */
	public static String SERVICE_URL = "/service";
	/** APK path on APP_SERVER_URL. */
	public static String UPDATE_URL = "/apk/domesticservice4.apk";

	// ---- Canned XML replies returned by ResponseSimulator and read by XmlUtil ----

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	/** servant_register: success, empty reason. */
	public static String BASE_RESPONSE = XML_HEAD
			+ "<response status=\"SUCCESS\">"
			+ "<type>servant_register</type>"
			+ "<reason></reason>"
			+ "</response>";

	/** servant_register_verifying_code: the code stays valid for 60 seconds. */
	public static String VENDER_REGISTER_VERIFYING_CODE = XML_HEAD
			+ "<response status=\"SUCCESS\">"
			+ "<type>servant_register_verifying_code</type>"
			+ "<reason></reason>"
			+ "<validityPeriod>60</validityPeriod>"
			+ "</response>";

	/** servant_login: a logged-in vender. */
	public static String VENDER_LOGIN = XML_HEAD
			+ "<response status=\"SUCCESS\">"
			+ "<type>servant_login</type>"
			+ "<reason></reason>"
			+ "<vender>"
			+ "<portrait></portrait>"
			+ "<level>3</level>"
			+ "<points>100</points>"
			+ "<birthday>1975-05-01 00:00:00</birthday>"
			+ "<nativePlace>江苏</nativePlace>"
			+ "<name>张阿姨</name>"
			+ "<password>abc123</password>"
			+ "<educationalBackground>高中</educationalBackground>"
			+ "<workExperience>5</workExperience>"
			+ "<phone>13800138000</phone>"
			+ "<advantage>做饭干净利落</advantage>"
			+ "<fee>50.0</fee>"
			+ "<skills><skill>1</skill><skill>2</skill></skills>"
			+ "<availableTime><startTime>8</startTime><endTime>18</endTime></availableTime>"
			+ "</vender>"
			+ "</response>";

	/** Any other type: a failure naming the cause. */
	public static String TYPE_WRONG = XML_HEAD
			+ "<response status=\"FAILURE\">"
			+ "<type>type_wrong</type>"
			+ "<reason>报文类型错误</reason>"
			+ "</response>";
}
