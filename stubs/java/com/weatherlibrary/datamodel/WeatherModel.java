// Replacement for weatherlibrary's WeatherModel (not served): the weather service's current.json
// answer, read by Gson; only its "current" part is used.
package com.weatherlibrary.datamodel;

public class WeatherModel {

    private Current current;

    public Current getCurrent() {
        return current;
    }

    public void setCurrent(Current current) {
        this.current = current;
    }
}
