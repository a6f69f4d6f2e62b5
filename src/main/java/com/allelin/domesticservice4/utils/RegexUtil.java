/*
 * Static validators that return true only when a non-null, non-empty string fully matches a fixed
 * pattern or parses as a number; null and empty input always give false. Each call compiles its
 * pattern anew. filtSpecialChar instead rewrites five markup-sensitive characters into lookalike
 * characters.
 */
package com.allelin.domesticservice4.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 正则校验工具
 * 
 */
public class RegexUtil {
	
	//url格式是否正确
	public static boolean isUrl(String url){
		boolean result = false;
		if(url!=null&&(url.length()!=0)){
			StringBuffer reg = new StringBuffer("^(http://|https://)?");
			reg.append("(");
			reg.append("([a-zA-Z0-9]+\\.)+(com|cn|net|org|gov)");
			reg.append("|");
			reg.append("([0-9]{1,3}\\.){3}[0-9]{1,3}");
			reg.append(")");
			reg.append("(:[0-9]+)?");
			reg.append("[/[a-zA-Z0-9]]*");
			reg.append("(\\.htm|\\.html)?(/)?$");
			Pattern pattern = Pattern.compile(reg.toString());
	        Matcher matcher = pattern.matcher(url);
	        result = matcher.matches();
		}
		return result;
	}
	
	//能否转成Long类型
	public static boolean isLong(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			try {
				// Long.valueOf accepts an optional sign but not decimals or whitespace. A value
				// beyond the long range, such as 9223372036854775808, fails and prints a stack
				// trace.
				Long.valueOf(input);
				result = true;
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
		}
		return result;
	}
	
	//能否转成Double类型
	public static boolean isDouble(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			try {
				// Double.valueOf trims surrounding whitespace and accepts forms such as 1e5, NaN
				// and Infinity, so all of those return true.
				Double.valueOf(input);
				result = true;
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
		}
		return result;
	}
	
	//邮箱
	public static boolean isEmail(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			String reg = "^[a-zA-Z0-9_]+@[a-zA-Z0-9_]+\\.(com|cn|net)$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	//电话号码
	public static boolean isPhone(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			StringBuffer reg = new StringBuffer();
			reg.append("^[+]?[0-9]+$");
			Pattern pattern = Pattern.compile(reg.toString());
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	//手机号码
	public static boolean isMobilePhone(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			// Matches a leading 1 plus ten digits (11 digits in all), or +861 plus ten digits.
			String reg = "^(1|\\+861)[0-9]{10}$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	//数字
	public static boolean isNumber(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			String reg = "^[0-9]+$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	//单词(不含中文)
	public static boolean isWordWithoutChinese(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			String reg = "^[0-9a-zA-Z]+$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	//单词(含中文)
	public static boolean isWord(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			String reg = "^[0-9a-zA-Z\u4e00-\u9fa5]+$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	//中文
	public static boolean isChinese(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			String reg = "^[\u4e00-\u9fa5]+$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}

	//英文字母
	public static boolean isLetter(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			String reg = "^[a-zA-Z]+$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	//非空字符串是否全为空白字符
	public static boolean isVoid(String input){
		boolean result = false;
		if(input!=null&&(input.length()!=0)){
			// Matches only whitespace characters; because of the guard above, an empty string
			// returns false, not true.
			String reg = "^[\\s]*$";
			Pattern pattern = Pattern.compile(reg);
	        Matcher matcher = pattern.matcher(input);
	        result = matcher.matches();
		}
		return result;
	}
	
	// 替换特殊符号
	public static String filtSpecialChar(String input){
		// Each character of SRC is replaced by the character at the same index in DES, so both
		// strings must stay the same length. For example, <a> becomes ＜a＞. A null input throws
		// NullPointerException.
		String SRC = "<>\"&'";
		String DES = "＜＞“＆‘";
		for(int i=0;i<SRC.length();i++){
			String src = SRC.substring(i, i+1);
			String des = DES.substring(i, i+1);
			input = input.replace(src, des);
		}
		
        return input;
	}
}
