package com.evlemex.festyvent.tools.bus;

/**
 * The postcard was shared. Carries no data.
 */
public class PostcardShareSuccess {
}
