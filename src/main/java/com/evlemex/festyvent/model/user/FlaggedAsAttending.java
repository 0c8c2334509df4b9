/*
 * Holds one attendance flag read from a JSON object: its length, ids, start time, a headline flag
 * and a nested Performance parsed by that class's own JSON constructor.
 */
package com.evlemex.festyvent.model.user;

import org.json.JSONObject;

public class FlaggedAsAttending {

    private double length,id,previous;
    private String startTime,idString;
    private boolean headline;
    private Performance performance;

    /**
     * Leaves every field at its default (0, null, false) so setters can fill it instead.
     */
    public FlaggedAsAttending(){}

    public FlaggedAsAttending(JSONObject json)
    {
        // Missing keys don't throw: optDouble gives NaN, optString gives "" and optBoolean gives
        // false.
        length = json.optDouble("length");
        // optJSONObject returns null when "performance" is absent or not an object.
        // Performance(JSONObject) reads from its argument at once, so the input must contain a
        // "performance" object.
        performance = new Performance(json.optJSONObject("performance"));
        id = json.optDouble("id");
        idString = json.optString("idString");
        previous = json.optDouble("previous");
        startTime = json.optString("startTime");
        headline = json.optBoolean("headline");
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public Performance getPerformance() {
        return performance;
    }

    public void setPerformance(Performance performance) {
        this.performance = performance;
    }

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public double getPrevious() {
        return previous;
    }

    public void setPrevious(double previous) {
        this.previous = previous;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean getHeadline() {
        return headline;
    }

    public void setHeadline(boolean headline) {
        this.headline = headline;
    }
}
