/*
 * Login request holding an access token and an optional email, plus the two ids inherited from
 * EventUid.
 */
package com.evlemex.festyvent.tools.bus;

public class FacebookLogin extends EventUid {
    public String token;
    public String email;

    /**
     * Leaves email null; the two-argument form sets it.
     */
    public FacebookLogin(String accessToken) {
        this.token = accessToken;
    }

    public FacebookLogin(String accessToken, String email) {
        this.token = accessToken;
        this.email = email;
    }
}
