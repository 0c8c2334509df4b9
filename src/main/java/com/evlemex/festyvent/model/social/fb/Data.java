/*
 * Maps one page post onto SocialItem: text from message, image from full_picture, date from
 * created_time, url from permalink_url. The icon key is "fb" and the type SOCIAL.
 */
package com.evlemex.festyvent.model.social.fb;

import com.evlemex.festyvent.model.social.SocialItem;

import java.util.Date;

/**
 * One post of a Facebook page feed: id, message, created_time, full_picture, permalink_url.
 */
public class Data implements SocialItem {

    private String id;
    private String message;
    private Date created_time;
    private String full_picture;
    private String permalink_url;

    @Override
    public long getStableId() {
        // The int hash of the id string widened to long. Posts whose ids share a hash get the same
        // stable id, and a null id throws NullPointerException.
        return id.hashCode();
    }

    @Override
    public String getText() {
        return message;
    }

    @Override
    public String getImage() {
        return full_picture;
    }

    @Override
    public String getIcon() {
        return "fb";
    }

    @Override
    public Date getDate() {
        return created_time;
    }

    @Override
    public String getUrl() {
        return permalink_url;
    }

    @Override
    public String getHandle() {
        // A post carries no author handle, so this is always null.
        return null;
    }

    @Override
    public ViewTypes getType() {
        return ViewTypes.SOCIAL;
    }
}
