package com.evlemex.festyvent.tools.bus;

/**
 * Uploads a postcard to share it by Twitter.
 */
public class PostPostcardTwitter extends PostPostcard {

    public PostPostcardTwitter(byte[] imageFile, String audioURL, String eventUid) {
        super(imageFile, audioURL, eventUid);
    }
}
