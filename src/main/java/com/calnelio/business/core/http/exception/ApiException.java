/*
 * Carries why an API call failed as an integer code plus text, so callers can tell a missing
 * answer from a server refusal by the code alone.
 */
package com.calnelio.business.core.http.exception;

/**
 * A failed API call: no answer at all (NETWORK_ERROR), or the HTTP code or the "status" of an
 * answer that was not a success.
 */
public class ApiException extends Exception {

    /** The code of a call that got no answer from the server. */
    public static final int NETWORK_ERROR = -1;

    public final int code;

    /** Text to show for a server error. */
    public String message;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        // The text is kept twice: changing message later leaves getMessage() at the constructor's
        // value.
        this.message = message;
    }
}
