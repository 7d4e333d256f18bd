package com.dorrara.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Shared helpers: HTTP requests, URL parameters, signed requests, logging and small device
 * utilities.
 */
public class Util {

	public enum Method {
		get, post
	}

	private static boolean debug = false;

	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

	public static void setDebug(boolean option) {
		debug = option;
	}

	public static boolean getDebug() {
		return debug;
	}

	/**
	 * Writes to the log only in debug mode (see DorraraBase.setSandBox).
	 */
	public static void log(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * Same as the other openUrl, with 15 s to connect and 60 s to read.
	 */
	public static String openUrl(String url, Method method, Bundle params) {
		return openUrl(url, method, params, 15 * 1000, 60 * 1000);
	}

	/**
	 * Returns the response body, or null on any failure, including an HTTP status of 400 or
	 * higher. A get sends the params in the query, a post sends them as a form body.
	 */
	public static String openUrl(String url, Method method, Bundle params,
			int connectTimeoutMs, int readTimeoutMs) {
		HttpURLConnection conn = null;
		try {
			String query = encodeUrl(params);
			if (method == Method.get && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			log("Util", method + " " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeoutMs);
			conn.setReadTimeout(readTimeoutMs);
			if (method == Method.post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.close();
			}
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * "a=1&b=2", each key and value URL-encoded. Entries with a null value are left out.
	 */
	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The parameters of the URL's query and fragment; a fragment value wins over a query value.
	 */
	public static Bundle parseUrl(String url) {
		Bundle params = new Bundle();
		int hash = url.indexOf('#');
		int query = url.indexOf('?');
		if (query >= 0 && (hash < 0 || query < hash)) {
			params.putAll(decodeUrl(url.substring(query + 1, hash < 0 ? url.length() : hash)));
		}
		if (hash >= 0) {
			params.putAll(decodeUrl(url.substring(hash + 1)));
		}
		return params;
	}

	private static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			try {
				params.putString(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	/**
	 * "signature.payload": the payload is the base64url JSON of the params' values as strings,
	 * the signature the base64url HMAC-SHA256 of the payload text with the key. Null values are
	 * left out. Returns null if signing fails.
	 */
	public static String generateSignedRequest(Bundle params, String key) {
		try {
			JSONObject json = new JSONObject();
			for (String name : params.keySet()) {
				Object value = params.get(name);
				if (value != null) {
					json.put(name, String.valueOf(value));
				}
			}
			String payload = Base64.encodeToString(json.toString().getBytes("UTF-8"), BASE64_FLAGS);
			return Base64.encodeToString(hmacSha256(key, payload), BASE64_FLAGS) + "." + payload;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The payload's fields as strings plus "error" = "false" when the signature holds (unless the
	 * payload carries its own "error"). Otherwise only "error" = "true" and an "error_msg".
	 */
	public static Bundle decodeSignedRequest(String signedRequest, String key) {
		Bundle result = new Bundle();
		try {
			// A null text or one without a dot throws here and counts as malformed.
			int dot = signedRequest.indexOf('.');
			String payload = signedRequest.substring(dot + 1);
			byte[] sig = Base64.decode(signedRequest.substring(0, dot), Base64.URL_SAFE);
			if (!MessageDigest.isEqual(sig, hmacSha256(key, payload))) {
				result.putString("error", "true");
				result.putString("error_msg", "Signed request has a bad signature");
				return result;
			}
			JSONObject json = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), "UTF-8"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				result.putString(name, json.isNull(name) ? null : String.valueOf(json.get(name)));
			}
			if (!result.containsKey("error")) {
				result.putString("error", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.clear();
			result.putString("error", "true");
			result.putString("error_msg", "Signed request is malformed");
		}
		return result;
	}

	private static byte[] hmacSha256(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		return mac.doFinal(data.getBytes("US-ASCII"));
	}

	/**
	 * Lower-case hex, or null if hashing fails.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getDateWithFormat(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	public static String getIMEI(Context context) {
		return DataCollection.getIMEI(context);
	}

	/**
	 * Downloads with DownloadHelper's progress dialog. A .zip file is extracted into the folder
	 * it is saved in.
	 */
	public static void downloadHelper(Context context, String downloadUrl, String fileUrl,
			DownloadHelper.DownloadListener listener) {
		String unzipUrl = fileUrl.endsWith(".zip")
				? new File(fileUrl).getAbsoluteFile().getParent() + File.separator : null;
		DownloadHelper helper = new DownloadHelper(context, downloadUrl, fileUrl, unzipUrl, listener);
		helper.showProgressBar();
		helper.downloadStart();
	}

	/**
	 * A one-line TextView that scrolls its text as a marquee. It always reports focus, since the
	 * marquee only runs in a focused view.
	 */
	public static class ScrollingTextView extends TextView {

		public ScrollingTextView(Context context) {
			super(context);
			setSingleLine(true);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			setMarqueeRepeatLimit(-1);
		}

		@Override
		public boolean isFocused() {
			return true;
		}
	}
}
