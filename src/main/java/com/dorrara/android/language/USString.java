/*
 * English table that MText uses for en_US. Because getValue already returns the key when there is
 * no entry, an entry whose value equals its key gives the same result as no entry. Only the
 * entries with a different value change what the user sees.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

public class USString {
	
	public static String getValue(String key){
		// For example, "Check unfinish transaction" returns "Unfinished Transactions", "Game"
		// returns "Game" from its entry, and a key with no entry, such as "Hello", returns "Hello"
		// unchanged.
		if (map.get(key)!=null){
			return map.get(key);
		} else {
			return key;
		}
	}
	
	private static Map<String, String>map;
	
	static {
		map = new HashMap<String, String>();
		map.put("Caution", "Caution");
		map.put("Confirm", "Confirm");
		map.put("Cancel", "Cancel");
		map.put("Update", "Update");
		map.put("OK", "OK");
		map.put("Error", "Error");
		map.put("Are you sure to logout?", "Are you sure to logout?");
		map.put("All the data may be earse after logout!", "All the data may be earse after logout!");
		map.put("Network Problem! Please try again later!", "Network Problem! Please try again later!");
		map.put("Check unfinish transaction", "Unfinished Transactions");
		map.put("MyCard PrePaid Card", "MyCard PrePaid Card");
		map.put("MyCard Billing", "MyCard Billing");
		map.put("MyCard Member", "MyCard Member");
		// Several values, such as this one and "Please Select：", end in a full-width colon, while
		// their keys end in an ASCII colon.
		map.put("Pay via:", "Payment via：");
		map.put("no payment method is supported", "Sorry, no Payment method supported");
		map.put("item not found", "Sorry, item was not found");

		map.put("Please Wait...", "Please Wait...");
		map.put("Please select:", "Please Select：");

		map.put("select share method", "Please Select your Share Method");

		map.put("UserId:", "Player ID：");
		map.put("Customer Service", "Customer Service");
		map.put("We Chat", "WeChat");
		map.put("Weibo", "Weibo");
		map.put("Exit Game?", "Exit Game？");
		// Gash Taiwan and Gash Hong Kong share the label "Gash POINTS", while "Gash Points" maps
		// to "Gash+ POINTS".
		map.put("Gash Taiwan", "Gash POINTS");
		map.put("Gash Hong Kong", "Gash POINTS");
		map.put("MOL", "MOL");
		map.put("MOLV2", "MOL SA");
		map.put("Gash Points", "Gash+ POINTS");
		map.put("Facebook bind other user", "Facebook bind other user");
		map.put("Has already be bound with a facebook account.", "Has already be bound with a facebook account.");
		map.put("Google wallet need Google Play Store", "Google wallet need Google Play Store");

		map.put("My problems", "My problems");
		map.put("Server", "Server");
		map.put("Please send via email app.", "Please send via email app.");
		map.put("Crash Report", "Crash Report");
		map.put("Character name", "Character name");
		
		map.put("Game", "Game");

		map.put("Internet Error", "Internet Error");
		map.put("Please check your internet status.", "Please check your internet status.");

		map.put("Logout", "Logout");

		map.put("Please login", "Please login");
		map.put("Facebook Login", "Facebook Login");
		map.put("Guest Login", "Guest Login");
		map.put("Enter Game", "Enter Game");
		map.put("Bind FB", "Bind FB");
		map.put("Facebook Already Bound", "Facebook Already Bound");


	}

}
