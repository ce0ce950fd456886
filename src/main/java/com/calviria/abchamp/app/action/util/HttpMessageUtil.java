package com.calviria.abchamp.app.action.util;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Texts shown for a failed request. Other exceptions keep their own message, which the login
 * screen looks into (e.g. "unexpected end of stream").
 */
public class HttpMessageUtil {

    public static String message(Exception e) {
        // A host name that cannot be resolved is shown as no connection.
        if (e instanceof UnknownHostException) {
            return "No internet connection";
        } else if (e instanceof SocketTimeoutException) {
            return "Server is not responding";
        }
        // Falls back to a generic text when the exception carries no message.
        return e.getMessage() != null ? e.getMessage() : "Something went wrong";
    }

    public static String message(int httpCode) {
        switch (httpCode) {
            case 400:
                return "Bad request";
            case 401:
                return "Session expired, please login again";
            case 403:
                return "Access denied";
            case 404:
                return "Not found";
            default:
                // Any other 5xx is a server error; every other code, e.g. 3xx or 429, gets the
                // generic text.
                return httpCode >= 500 ? "Server error" : "Something went wrong";
        }
    }
}
