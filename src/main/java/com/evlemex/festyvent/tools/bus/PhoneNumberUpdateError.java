package com.evlemex.festyvent.tools.bus;

/**
 * The phone number was not stored. The message is "conflict" when the number is in use.
 */
public class PhoneNumberUpdateError {

    private String errorMessage;

    public PhoneNumberUpdateError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
