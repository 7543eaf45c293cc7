/*
 * Public fields filled by fastjson; status is compared as text, never as a number.
 */
package com.calnelio.business.core.http.response;

/**
 * The server's answer: {"status":"200","data":...,"message":...}. "200" is the only success.
 */
public class BaseResponse<T> {

    public String status;

    public String message;

    public T data;
}
