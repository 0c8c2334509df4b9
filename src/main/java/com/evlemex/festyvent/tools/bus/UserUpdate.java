package com.evlemex.festyvent.tools.bus;

import java.util.Set;

/**
 * A change of the user's details or unlocked tabs, sent as JSON; fields left null are not sent.
 */
public class UserUpdate {

    private String email;
    private String username;
    private String phone;
    private Set<String> tabsUnlocked;

    public UserUpdate(String email, String username, String phone, Set<String> tabsUnlocked) {
        this.email = email;
        this.username = username;
        this.phone = phone;
        this.tabsUnlocked = tabsUnlocked;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public String getUserName() {
        return username;
    }
}
