package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.search.Tag;

/**
 * Asks for events: upcoming (no argument), by search text, or by tag.
 */
public class SearchRequest {

    public String searchString;
    public Tag tag;

    public SearchRequest() {
    }

    public SearchRequest(String searchString) {
        this.searchString = searchString;
    }

    public SearchRequest(Tag tag) {
        this.tag = tag;
    }
}
