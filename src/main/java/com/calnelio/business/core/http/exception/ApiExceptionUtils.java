/*
 * Holds static checks on ApiException; the private constructor keeps the class from being
 * instantiated.
 */
package com.calnelio.business.core.http.exception;

/**
 * Sorts API failures into network errors and server errors.
 */
public final class ApiExceptionUtils {

    private ApiExceptionUtils() {
    }

    /** True when the call got no answer from the server. */
    public static boolean isNetworkError(ApiException e) {
        return e.code == ApiException.NETWORK_ERROR;
    }
}
