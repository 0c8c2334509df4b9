package com.evlemex.festyvent.tools.bus;

/**
 * A share to a social network, named by its type. Nothing posts it yet.
 */
public class SocialNetworksShare {

    private int type;

    public int getType() {
        return type;
    }
}
