package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

/**
 * English strings for every locale without its own table, a bare "en" or "zh" included.
 */
public class StringFile {
	
	/**
	 * A missing key returns the key itself; keys are English already, so only labels that read
	 * differently are listed.
	 */
	public static String getValue(String key) {
		if (map.get(key)!=null){
			return map.get(key);
		}
		else{
			return key;
		}
	}
	
	private static Map<String, String>map;
	
	static{
		map = new HashMap<String, String>();
		map.put("Check unfinish transaction", "Unfinished Transactions");
		map.put("Pay via:", "Payment via：");
		map.put("no payment method is supported", "Sorry, no Payment method supported");
		map.put("item not found", "Sorry, item was not found");
		map.put("Please select:", "Please Select：");
		map.put("select share method", "Please Select your Share Method");
		map.put("UserId:", "Player ID：");
		map.put("We Chat", "WeChat");
		map.put("Exit Game?", "Exit Game？");
		map.put("Gash Taiwan", "Gash POINTS");
		map.put("Gash Hong Kong", "Gash POINTS");
		map.put("Gash Points", "Gash+ POINTS");
		map.put("MOLV2", "MOL SA");

	}

}
