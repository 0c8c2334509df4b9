package com.evlemex.festyvent.tools.bus;

/**
 * A login with email (user name) and password.
 */
public class UserLogin {

    public String username;
    public String password;

    public UserLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
