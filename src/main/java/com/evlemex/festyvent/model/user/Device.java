package com.evlemex.festyvent.model.user;

/**
 * A device registered to the user. The app reads none of its fields.
 */
public class Device {
}
