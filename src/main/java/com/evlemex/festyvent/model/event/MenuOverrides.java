package com.evlemex.festyvent.model.event;

/**
 * Replaces the label and icon (link) of the menu with this name.
 */
public class MenuOverrides {

    private String menu;
    private String label;
    private String link;

    public String getMenu() {
        return menu;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }
}
