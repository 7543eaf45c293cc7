/*
 * Receives the outcome of one API call. Subclasses must write onSuccess; onFailure may be
 * overridden, since its default only writes the code and message to the log.
 */
package com.calnelio.business.core.http;

import com.calnelio.base.util.LogUtils;
import com.calnelio.business.core.http.exception.ApiException;

/**
 * Result of an API call, delivered on the main thread. Only onSuccess has to be written.
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T response);

    /** The call failed; the default only logs it. */
    public void onFailure(ApiException e) {
        LogUtils.log("ResponseCallback", "code " + e.code + ": " + e.message);
    }
}
