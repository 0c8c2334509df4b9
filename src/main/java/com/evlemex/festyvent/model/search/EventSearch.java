/*
 * Holds one page of event search results together with the paging figures returned with it (page
 * number, page size, page count, total results). It also keeps the cache tag and expiry calendar
 * required by ServerWrapper. Every member is a plain stored value. The class does not check that
 * the figures agree with each other or with the size of the event list.
 */
package com.evlemex.festyvent.model.search;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.ArrayList;
import java.util.Calendar;

public class EventSearch implements ServerWrapper{
    private String eTag;
    private long numPages;
    private long totalResults;
    private long pageSize;
    private ArrayList<Events> events;
    private long page;

    private Calendar expired;

    @Override
    public void setEtag(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public String getEtag() {
        return eTag;
    }

    public long getNumPages() {
        return numPages;
    }

    public void setNumPages(long numPages) {
        this.numPages = numPages;
    }

    public long getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(long totalResults) {
        this.totalResults = totalResults;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public ArrayList<Events> getEvents() {
        // Returns the stored list itself, so callers share it with this result.
        return events;
    }

    public void setEvents(ArrayList<Events> events) {
        this.events = events;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    @Override
    public Calendar getExpired() {
        return expired;
    }

    @Override
    public void setExpired(Calendar expired) {
        this.expired = expired;
    }
}
