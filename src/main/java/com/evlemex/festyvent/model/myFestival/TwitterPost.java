package com.evlemex.festyvent.model.myFestival;

/**
 * The text of a tweet shown in the my-festival list.
 */
public class TwitterPost {

    private String text;

    public TwitterPost(String text) {
        this.text = text;
    }
}
