/*
 * Holds an event theme's colours, background, frames, icon and menu overrides, and splash screen.
 * Menu overrides are found by menu name, ignoring case. The label lookup returns null when no
 * override is found, while the icon lookup returns an empty string.
 */
package com.evlemex.festyvent.model.event;

import java.util.ArrayList;

public class Theme {
    private long id;
    private String idString;
    private String name;

    private String backgroundType;
    private String backgroundSrc;
    private String primaryColour;
    private String secondaryColour;
    private String textColour;
    /**
     * Starts as an empty list, and getFrames also substitutes a new empty list if this was set to
     * null.
     */
    private ArrayList<Frames> frames = new ArrayList<Frames>();
    private ArrayList<IconOverrides> iconOverrides;
    private ArrayList<MenuOverrides> menuOverrides;
    private String splashScreen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(String backgroundType) {
        this.backgroundType = backgroundType;
    }

    public String getBackgroundSrc() {
        return backgroundSrc;
    }

    public void setBackgroundSrc(String backgroundSrc) {
        this.backgroundSrc = backgroundSrc;
    }

    public ArrayList<Frames> getFrames() {
        return frames != null ? frames : new ArrayList<Frames>();
    }

    public void setFrames(ArrayList<Frames> frames) {
        this.frames = frames;
    }

    public ArrayList<IconOverrides> getIconOverrides() {
        return iconOverrides;
    }

    public void setIconOverrides(ArrayList<IconOverrides> iconOverrides) {
        this.iconOverrides = iconOverrides;
    }

    public String getPrimaryColour() {
        return primaryColour;
    }

    public void setPrimaryColour(String primaryColour) {
        this.primaryColour = primaryColour;
    }

    public String getSecondaryColour() {
        return secondaryColour;
    }

    public void setSecondaryColour(String secondaryColour) {
        this.secondaryColour = secondaryColour;
    }

    public String getTextColour() {
        return textColour;
    }

    public void setTextColour(String textColour) {
        this.textColour = textColour;
    }

    public ArrayList<MenuOverrides> getMenuOverrides() {
        return menuOverrides;
    }

    public void setMenuOverrides(ArrayList<MenuOverrides> menuOverrides) {
        this.menuOverrides = menuOverrides;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    /**
     * Returns the first override whose menu name equals the argument, ignoring case. It returns
     * null when the list is null or nothing matches.
     */
    private MenuOverrides getOverrideObject(String name){
        if (this.menuOverrides != null){
            for (int i = 0; i < this.menuOverrides.size(); i++){
                if (this.menuOverrides.get(i).getMenu().toUpperCase().equals(name.toUpperCase())){
                    return this.menuOverrides.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the matched override's label, or null when there is no override for that menu.
     */
    public String getMenuOverrideLabel(String name){
        MenuOverrides menuOverride = this.getOverrideObject(name);

        if (menuOverride != null){
            return menuOverride.getLabel();
        }

        return null;
    }

    /**
     * Repeats the same case-insensitive search but returns the override's link. It gives an empty
     * string rather than null when nothing matches.
     */
    public String getMenuOverrideIcon(String name){
        if (this.menuOverrides != null){
            for (int i = 0; i < this.menuOverrides.size(); i++){
                if (this.menuOverrides.get(i).getMenu().toUpperCase().equals(name.toUpperCase())){
                    return this.menuOverrides.get(i).getLink();
                }
            }
        }
        return "";
    }

    /**
     * Appends to the list set by setMenuOverrides. Unlike frames, this list starts as null and is
     * never created here.
     */
    public void addMenuOverride(MenuOverrides menuOverridesIn){
        this.menuOverrides.add(menuOverridesIn);
    }

    public String getSplashScreen() {
        return splashScreen;
    }
}
