package com.evlemex.festyvent.model.social.twitter;

/**
 * The tweet a retweet repeats. The app reads none of its fields.
 */
public class RetweetedStatus {
}
