/*
 * Carries a push message together with its display details (logo, event name, background and text
 * colours) so a notification can be built from one object. Every field is a plain mutable property
 * set one at a time, and none is checked or defaulted, so any field left unset reads as null.
 */
package com.evlemex.festyvent.tools.bus;

import android.content.Intent;

/**
 * A push message dressed with the cached event's (or programme's) logo, name and colours.
 */
public class GCMFormatedNotification {

    private String uId;
    private String logo;
    private String eventName;
    private String color;
    private String textColor;
    private String msg;
    /**
     * The intent the push arrived in is kept alongside the formatted fields, so its data stays
     * reachable from this one object.
     */
    private Intent originalIntent;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Intent getOriginalIntent() {
        return originalIntent;
    }

    public void setOriginalIntent(Intent originalIntent) {
        this.originalIntent = originalIntent;
    }
}
