/*
 * Stand-in for Google Play in-app billing's IabResult (the IabHelper utility of the billing v3
 * sample): the outcome of one billing operation, a response code (0 = success) and a message.
 */
package com.dorrara.android.payment.util;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
