package com.evlemex.festyvent.tools.bus;

/**
 * Posted when the server has accepted a login; the user is fetched next. Carries no data.
 */
public class UserLoginSuccess {
}
