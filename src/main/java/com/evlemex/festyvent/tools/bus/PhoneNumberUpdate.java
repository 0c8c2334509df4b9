package com.evlemex.festyvent.tools.bus;

/**
 * Asks to store a new phone number for the user; sent as JSON {phone}.
 */
public class PhoneNumberUpdate {

    private String phone;

    public PhoneNumberUpdate(String phone) {
        this.phone = phone;
    }

    public String getPhoneNumber() {
        return phone;
    }
}
