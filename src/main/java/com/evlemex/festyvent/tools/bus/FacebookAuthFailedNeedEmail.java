/*
 * Carries the FacebookLogin request it was built from in one public field.
 */
package com.evlemex.festyvent.tools.bus;

public class FacebookAuthFailedNeedEmail {

    public FacebookLogin request;

    public FacebookAuthFailedNeedEmail(FacebookLogin request) {
        this.request = request;
    }
}
