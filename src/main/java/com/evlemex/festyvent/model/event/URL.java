/*
 * A read-only name and link pair; NamedLinks inherits both fields unchanged.
 */
package com.evlemex.festyvent.model.event;

/**
 * A named link.
 */
public class URL {

    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
