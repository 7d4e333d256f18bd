package com.dorrara.gameball.util;

import android.os.Bundle;

import com.dorrara.android.Util;

import org.json.JSONObject;

public class JSONParser {

	/**
	 * POSTs the pairs as a form (even indexes are names, odd indexes are values) and answers the
	 * JSON object of the reply, or null when the request or the parsing fails.
	 */
	public JSONObject getJSONFromUrl(String url, String... nameValuePairs) {
		Bundle params = new Bundle();
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			params.putString(nameValuePairs[i], nameValuePairs[i + 1]);
		}
		try {
			String result = Util.openUrl(url, Util.Method.post, params);
			if (result != null) {
				return new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
