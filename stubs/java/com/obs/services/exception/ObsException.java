// Stand-in for Huawei OBS SDK: a failed OBS call with its error code and message.
package com.obs.services.exception;

public class ObsException extends RuntimeException {
    private final String errorCode;
    private final String errorMessage;

    public ObsException(String errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
