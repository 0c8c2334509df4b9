package com.evlemex.festyvent.tools.bus;

/**
 * A login or sign-up failed, with the message to show.
 */
public class UserLoginError {

    public String errorMessage;

    public UserLoginError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
