package com.evlemex.festyvent.tools.bus;

/**
 * Asks to upload a postcard: the JPEG bytes, an optional sound URL and the event uid.
 */
public class PostPostcard {

    private byte[] imageFile;
    private String audioURL;
    private String eventUid;

    public PostPostcard(byte[] imageFile, String audioURL, String eventUid) {
        this.imageFile = imageFile;
        this.audioURL = audioURL;
        this.eventUid = eventUid;
    }

    public byte[] getImageFile() {
        return imageFile;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public String getEventUid() {
        return eventUid;
    }
}
