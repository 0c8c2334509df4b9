/*
 * Holds a received push message as mutable properties: the event uid, the programme uid, the text
 * and the intent it arrived in. Nothing is validated or defaulted, so a field left unset reads as
 * null.
 */
package com.evlemex.festyvent.tools.bus;

import android.content.Intent;

/**
 * A push message as received: event uid, programme uid, text and the intent it came in.
 */
public class GCMMsgObject {

    private String uId;
    private String programmeUid;
    private String msg;
    private Intent originalIntent;

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getProgrammeUid() {
        return programmeUid;
    }

    public void setProgrammeUid(String programmeUid) {
        this.programmeUid = programmeUid;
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
