/*
 * Registration token with a fixed platform type string, also exposing the token through
 * registration_id accessors.
 */
package com.evlemex.festyvent.tools.bus;

public class GCMRegistrationId extends EventUid {

    public String token;
    public String type = "ANDROID";

    public String getRegistration_id() {
        return token;
    }

    public void setRegistration_id(String value) {
        this.token = value;
    }
}
