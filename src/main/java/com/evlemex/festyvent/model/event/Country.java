/*
 * A country's name, read-only; null until the field is filled.
 */
package com.evlemex.festyvent.model.event;

public class Country {

    private String name;

    public String getName() {
        return name;
    }
}
