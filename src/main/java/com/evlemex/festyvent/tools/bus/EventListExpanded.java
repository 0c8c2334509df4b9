/*
 * Pairs an area with an integer naming the expanded view, both fixed at construction and read
 * through getters.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.Areas;

public class EventListExpanded {

    Areas area;
    int expandedView;

    public EventListExpanded(int i, Areas area) {
        this.area = area;
        this.expandedView = i;
    }

    public int getExpandedView() {
        return expandedView;
    }

    public Areas getArea() {
        return area;
    }
}
