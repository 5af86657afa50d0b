/*
 * Stand-in for Google Play services' ApiException: there is no Google service here; the sign-in
 * stand-in (GoogleSignIn) throws it with a status code when sign-in is cancelled.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
