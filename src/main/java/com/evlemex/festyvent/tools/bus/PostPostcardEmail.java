package com.evlemex.festyvent.tools.bus;

/**
 * Uploads a postcard to share it by email.
 */
public class PostPostcardEmail extends PostPostcard {

    public PostPostcardEmail(byte[] imageFile, String audioURL, String eventUid) {
        super(imageFile, audioURL, eventUid);
    }
}
