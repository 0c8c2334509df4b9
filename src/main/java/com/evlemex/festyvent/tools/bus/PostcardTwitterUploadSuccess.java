package com.evlemex.festyvent.tools.bus;

/**
 * The postcard for sharing by Twitter was uploaded; code completes its link.
 */
public class PostcardTwitterUploadSuccess {

    public String code;

    public PostcardTwitterUploadSuccess(String code) {
        this.code = code;
    }
}
