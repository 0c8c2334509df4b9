package com.evlemex.festyvent.tools.bus;

/**
 * Posted when calendar entries were changed to follow new lineup times. Carries no data.
 */
public class TimesasBeenUpdated {
}
