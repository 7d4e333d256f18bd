/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.FacebookException, the error a
 * login, request or dialog reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
