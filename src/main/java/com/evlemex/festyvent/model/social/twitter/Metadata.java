package com.evlemex.festyvent.model.social.twitter;

/**
 * A tweet's metadata. The app reads none of its fields.
 */
public class Metadata {
}
