/*
 * A checked exception that carries an error code and a request id with its message;
 * getErrorMessage returns the message given to the constructor. canceled and responseCode are
 * public mutable fields for callers to set, and responseCode stays -1111 until one does.
 */
package com.melteren.sls.android.sdk;

public class LogException extends Exception {

    private static final long serialVersionUID = -3451945810203597732L;
    /**
     * 异常CODE
     */
    private String errorCode;
    /**
     * 本次请求的requestId
     */
    private String requestId;
    /**
     * 标识取消请求
     */
    public Boolean canceled = false;
    public int responseCode = -1111;

    public LogException(String errorCode, String errorMessage, String requestId) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    public LogException(String errorCode, String errorMessage, Throwable cause, String requestId) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return super.getMessage();
    }

    public String getRequestId() {
        return this.requestId;
    }
}
