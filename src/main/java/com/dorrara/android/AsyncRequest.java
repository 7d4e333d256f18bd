/*
 * Runs one HTTP request on a background thread through Util.openUrl and returns the response text
 * as the task result. The shorter constructors all chain to the five-argument one, which defaults
 * to GET, an empty Bundle, a 15000 ms connect timeout and a 60000 ms read timeout.
 */
package com.dorrara.android;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dorrara.android.Util.Method;

public class AsyncRequest extends AsyncTask<Void, String, String>
{
	protected String mUrl;
	
	protected Method mMethod;
	
	protected Bundle mBundle;
	
	protected int mConnectTimeOut;
	
	protected int mReadTimeOut;
	
	
	public AsyncRequest(String url)
	{
		this(url, Method.get, new Bundle());
	}
	
	public AsyncRequest(String url, Method method)
	{
		this(url, method, new Bundle());
	}
	
	public AsyncRequest(String url, Method method, Bundle bundle)
	{
		this(url, method, bundle, 15*1000, 60*1000);
	}
	
	public AsyncRequest(String url, Method method, Bundle bundle, int connectTimeoutMS, int readTimeoutMS)
	{
		super();
		mUrl = url;
		mMethod = method;
		mBundle = bundle;
		mConnectTimeOut = connectTimeoutMS;
		mReadTimeOut = readTimeoutMS;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String resultString = null;
		// Any exception from the request is printed and leaves the result null, so callers receive
		// null instead of an error.
		try {
			resultString = Util.openUrl(mUrl, mMethod, mBundle, mConnectTimeOut, mReadTimeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultString;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
