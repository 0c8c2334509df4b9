// Replacement for weatherlibrary's Location (not served): the app posts it on the EventBus only as a
// request for the device's position, so it holds nothing.
package com.weatherlibrary.datamodel;

public class Location {
}
