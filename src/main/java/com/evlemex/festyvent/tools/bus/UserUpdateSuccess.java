package com.evlemex.festyvent.tools.bus;

/**
 * The server accepted the user update. Carries no data.
 */
public class UserUpdateSuccess {
}
