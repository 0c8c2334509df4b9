// Replacement for weatherlibrary's Current (not served): the "current" object of the weather
// service's answer, {temp_c, temp_f, condition}, read by Gson.
package com.weatherlibrary.datamodel;

public class Current {

    private double temp_c;
    private double temp_f;
    private Condition condition;

    public double getTempC() {
        return temp_c;
    }

    public double getTempF() {
        return temp_f;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
