package com.evlemex.festyvent.tools.bus;

/**
 * Uploads a postcard to share it by Facebook.
 */
public class PostPostcardFacebook extends PostPostcard {

    public PostPostcardFacebook(byte[] imageFile, String audioURL, String eventUid) {
        super(imageFile, audioURL, eventUid);
    }
}
