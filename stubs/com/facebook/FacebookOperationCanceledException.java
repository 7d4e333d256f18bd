/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.FacebookOperationCanceledException,
 * reported when the user cancels a login or a dialog.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
