package com.evlemex.festyvent.tools.bus;

/**
 * A new account, sent as JSON: email, the password typed twice and the user name.
 */
public class UserCreate extends EventUid {

    public String email;
    public String desiredPass;
    public String pass;
    public String username;

    public UserCreate(String email, String desiredPass, String pass, String username) {
        this.email = email;
        this.desiredPass = desiredPass;
        this.pass = pass;
        this.username = username;
    }
}
