/*
 * An event tag with a boxed numeric id, a text id and a label, all settable. An unset id reads as
 * null, not 0.
 */
package com.evlemex.festyvent.model.search;

/**
 * An event tag; events are searched by its label.
 */
public class Tag {

    private Long id;
    private String idString;
    private String label;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
