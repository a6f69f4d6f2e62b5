/*
 * Answers a request XML locally with a canned response from Constant, chosen by the text of its
 * type element. The request is parsed in one pass with a pull parser. A missing or unmatched type
 * yields Constant.TYPE_WRONG, and parse errors propagate to the caller.
 */
package com.allelin.domesticservice4.utils;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/***
 * 模拟服务器响应 仅作临时处理
 * 
 */
public class ResponseSimulator {
	public static String simulate(String request) throws XmlPullParserException, IOException{
		String type = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(request.getBytes()), "utf-8");
		int event = parser.getEventType();
		String nodeName = "";
		while(event!=XmlPullParser.END_DOCUMENT){
			switch (event) {
			case XmlPullParser.START_TAG:
				nodeName = parser.getName();
				// If several type elements appear, the text of the last one wins.
				if("type".equals(nodeName)){
					type = parser.nextText();
				}
				break;
			}
			event = parser.next();
		}
		if("servant_register".equals(type)){
			return Constant.BASE_RESPONSE;
		}
		else if("servant_register_verifying_code".equals(type)){
			return Constant.VENDER_REGISTER_VERIFYING_CODE;
		}
		else if("servant_login".equals(type)){
			return Constant.VENDER_LOGIN;
		}
		else{
			return Constant.TYPE_WRONG;
		}
	}
}
