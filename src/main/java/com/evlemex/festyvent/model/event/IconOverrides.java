package com.evlemex.festyvent.model.event;

/**
 * An icon override of a theme. The app reads none of its fields.
 */
public class IconOverrides {
}
