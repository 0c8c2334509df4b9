// Replacement for weatherlibrary's Condition (not served): the "condition" object of the weather
// service's answer, {text, icon, code}, read by Gson.
package com.weatherlibrary.datamodel;

public class Condition {

    public int code;
    private String text;
    private String icon;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
