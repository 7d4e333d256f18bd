/*
 * Picks a per-language string table from a locale string and returns the text for a key. The
 * locale comes from setLocaleStr when one is set, otherwise from the device default;
 * unsetLocaleStr goes back to the default.
 */
package com.dorrara.android.language;

import android.util.Log;

import java.util.Locale;

public class MText {
	private static String localeStr = null;
	
	public static String getLocaleStr(){
		return localeStr;
	}
	
	public static void setLocaleStr(String localeStr){
		MText.localeStr = localeStr;
	}
	
	public static void unsetLocaleStr(){
		localeStr = null;
	}
	/*
	 * 根据语言获取text
	 */
	public static String getText(String key){ 
		String curLocaleStr;
		if(localeStr==null){
			curLocaleStr = Locale.getDefault().toString();
		}else{
			curLocaleStr = localeStr;
		}
        Log.i("Locale:", curLocaleStr);
        String detectLanguage = Locale.getDefault().getLanguage();
        Log.i("Locale:", detectLanguage);
		return getText(key, curLocaleStr);
	}
	
	/*
	 * 根据语言字符串获取文字
	 */
	public static String getText(String key, String localeStr){
		String returnstr = ""; 
		// Matching is by exact string, so a locale such as "en_GB" or "zh" falls through to
		// StringFile, while "zh_HK" shares the Traditional Chinese table.
		if(localeStr.equals("zh_TW")||localeStr.equals("zh_HK")){
			returnstr = TWString.getValue(key);
		}else if (localeStr.equals("zh_CN")) {
			returnstr = CNString.getValue(key);
		}else if (localeStr.equals("ko_KR")) {
			returnstr = KRString.getValue(key);
		}else if (localeStr.equals("ja_JP")) {
			returnstr = JPString.getValue(key);
		}else if (localeStr.equals("en_US")) {
			returnstr = USString.getValue(key);
		}else{
			returnstr = StringFile.getValue(key);
		}
		return returnstr;
	}
	
	
}
