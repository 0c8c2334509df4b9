package com.evlemex.festyvent.tools.bus;

/**
 * The server accepted the new phone number. Carries no data.
 */
public class PhoneNumberUpdateSuccess {
}
