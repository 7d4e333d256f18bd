package com.dorrara.android;

/**
 * The error handed to DialogListener.onError. Its type is the message it was made with, or null.
 */
public class DorraraError extends Exception {

	private static final long serialVersionUID = 1L;

	public DorraraError() {
		super();
	}

	public DorraraError(String message) {
		super(message);
	}

	public String getErrorType() {
		return getMessage();
	}
}
