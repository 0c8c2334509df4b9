package com.evlemex.festyvent.tools.bus;

/**
 * A user update failed, with the message to show.
 */
public class UserUpdateError {

    public String errorMessage;

    public UserUpdateError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
