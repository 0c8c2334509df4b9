package com.evlemex.festyvent.tools.bus;

/**
 * Logs the user out. terms is set when the logout comes from the terms or the event changing.
 */
public class UserLogout {

    private boolean terms;

    public UserLogout() {
    }

    public UserLogout(boolean terms) {
        this.terms = terms;
    }

    public boolean getTerms() {
        return terms;
    }
}
