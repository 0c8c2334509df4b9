// Stand-in for the Facebook SDK's FacebookRequestError.
package com.facebook;

public final class FacebookRequestError {

    private final int errorCode;

    public FacebookRequestError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
