package com.evlemex.festyvent.tools.bus;

/**
 * A Twitter login sent as JSON. With an email set, the server registers the user.
 */
public class TwitterLoginRequest extends EventUid {

    public String token;
    public String secret;
    public String email;

    public TwitterLoginRequest(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
