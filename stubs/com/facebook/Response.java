/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.Response, the outcome of a Graph
 * Request: its error, or null when the request answered.
 */
package com.facebook;

public class Response {

    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    public final FacebookException getError() {
        return error;
    }
}
