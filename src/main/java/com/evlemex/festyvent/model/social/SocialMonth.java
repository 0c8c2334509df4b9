/*
 * Immutable divider entry for the social feed that holds only a caption, a date and an id given at
 * construction. Image, link and handle are always null, the icon key is the fixed string "month",
 * and the view type is always MONTH.
 */
package com.evlemex.festyvent.model.social;

import java.util.Date;

public class SocialMonth implements SocialItem {
    private String text;
    private Date date;
    private long id;

    public SocialMonth(String text, Date date, long id) {
        this.text = text;
        this.date = date;
        this.id = id;
    }

    @Override
    public long getStableId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getImage() {
        return null;
    }

    @Override
    public String getIcon() {
        return "month";
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getHandle() {
        return null;
    }

    @Override
    public ViewTypes getType() {
        return ViewTypes.MONTH;
    }

}
