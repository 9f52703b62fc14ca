/*
 * Wraps a failed request as a response holding the status code, the exception's localized message
 * and class name, and whether the exception is an IOException, which isNetworkError reports. The
 * constructor does not set success, so isSuccess returns false.
 */
package com.calvorix.api.responses;

import java.io.IOException;

public class ApiErrorResponse extends ApiResponse {
    private int mErrorCode;

    private String mExceptionType;

    private String mMessage;

    private boolean mNetowrkError;

    public ApiErrorResponse(Exception e, int errorCode) {
        mErrorCode = errorCode;
        mMessage = e.getLocalizedMessage();
        mExceptionType = e.getClass().toString();
        mNetowrkError = e instanceof IOException;
    }

    public String getExceptionType() {
        return mExceptionType;
    }

    public boolean isNetworkError() {
        return mNetowrkError;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getStatusCode() {
        return mErrorCode;
    }

    public boolean isNotFound() {
        // 404 is the HTTP Not Found status.
        return mErrorCode == 404;
    }
}
