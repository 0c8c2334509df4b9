/*
 * Holds a tweet author's display name and screen name behind read-only getters, with no setters.
 */
package com.evlemex.festyvent.model.social.twitter;

/**
 * The author of a tweet.
 */
public class User {

    private String name;
    private String screen_name;

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screen_name;
    }
}
