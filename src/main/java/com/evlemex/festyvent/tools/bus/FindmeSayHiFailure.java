package com.evlemex.festyvent.tools.bus;

/**
 * The say-hi request could not be sent. The message is null when none was given.
 */
public class FindmeSayHiFailure {

    private String message;

    public FindmeSayHiFailure() {
    }

    public FindmeSayHiFailure(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
