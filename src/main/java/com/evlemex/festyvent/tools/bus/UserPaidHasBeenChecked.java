package com.evlemex.festyvent.tools.bus;

/**
 * Posted sticky once the owned purchases have been checked, paid or not. Carries no data.
 */
public class UserPaidHasBeenChecked {
}
