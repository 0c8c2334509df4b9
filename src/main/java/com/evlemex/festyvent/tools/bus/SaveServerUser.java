package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.user.ServerUser;

/**
 * Asks to store the changed user and post it sticky.
 */
public class SaveServerUser {

    public ServerUser serverUser;

    public SaveServerUser(ServerUser serverUser) {
        this.serverUser = serverUser;
    }
}
