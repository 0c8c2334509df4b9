/*
 * Settings object that Areas fills from an area's JSON description through Gson. Areas reads back
 * its string flags, and getAreas collects the map boxes that have a usable size.
 */
package com.evlemex.festyvent.model.event;

import java.util.ArrayList;

public class AreaDescription {
    String hideTimesForPerformances;
    String hideMode;
    String showInVip;
    AreaDescriptionBox mapArea1, mapArea2, mapArea3;

    public String getHideTimesForPerformances() {
        return hideTimesForPerformances;
    }

    public String getHideMode() {
        return hideMode;
    }

    public String getShowInVip() {
        return showInVip;
    }

    public void setHideTimesForPerformances(String hideTimesForPerformances) {
        this.hideTimesForPerformances = hideTimesForPerformances;
    }

    private boolean checkArea(AreaDescriptionBox area){
        return area != null && area.getWidth() > 0 && area.getHeight() > 0;
    }

    /**
     * Returns a new list, in the order mapArea1, mapArea2, mapArea3, holding only boxes that are
     * non-null with positive width and height. A box whose width is empty parses to 0 and is
     * dropped, so the list can be empty but is never null.
     */
    ArrayList<AreaDescriptionBox> getAreas(){
        ArrayList<AreaDescriptionBox> areas = new ArrayList<>();
        if(checkArea(mapArea1))
            areas.add(mapArea1);
        if(checkArea(mapArea2))
            areas.add(mapArea2);
        if(checkArea(mapArea3))
            areas.add(mapArea3);
        return areas;
    }
}
