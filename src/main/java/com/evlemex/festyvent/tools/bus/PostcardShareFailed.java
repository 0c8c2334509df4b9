package com.evlemex.festyvent.tools.bus;

/**
 * Uploading or sharing the postcard failed or was cancelled. Carries no data.
 */
public class PostcardShareFailed {
}
