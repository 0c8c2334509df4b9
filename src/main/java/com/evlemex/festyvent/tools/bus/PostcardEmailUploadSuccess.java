package com.evlemex.festyvent.tools.bus;

/**
 * The postcard for sharing by email was uploaded; code completes its link.
 */
public class PostcardEmailUploadSuccess {

    public String code;

    public PostcardEmailUploadSuccess(String code) {
        this.code = code;
    }
}
