/*
 * Wraps a search result: the search metadata and the list of statuses, both filled through
 * setters, together with an entity tag and an expiry time kept for the ServerWrapper contract.
 * sortTweets orders the statuses newest first, in place.
 */
package com.evlemex.festyvent.model.social.twitter;

import android.util.Log;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class Twitter implements ServerWrapper {

  private String eTag;
  private Calendar expired;
    
  @Override
  public void setEtag( String eTag ) {
      this.eTag = eTag;
  }

  @Override
  public String getEtag() {
      return this.eTag;
  }
  
	private SearchMetadata searchMetadata;

	private ArrayList<Statuses> statuses;

  	/**
  	 * Starts with both data fields null and writes a debug log line each time an instance is
  	 * built.
  	 */
  	public Twitter() {
	    Log.d("TwitterParse", "Generating empty twitter object!");
  	}  

  	// Newest tweets first
  	public void sortTweets() {
    	  // The null check lets sortTweets run before setStatuses without failing; an empty list
    	  // is left unchanged.
    	  if(this.statuses != null) {
        	  Collections.sort(this.statuses, new Comparator<Statuses>() {
        			@Override
        			public int compare(Statuses l1, Statuses l2) {
        				return ((Statuses) l2).getDate().compareTo(((Statuses) l1).getDate());
        			}
        		});
    	  }
  	}
	public SearchMetadata getSearchMetadata() {
		return searchMetadata;
	}

	public void setSearchMetadata(SearchMetadata search_metadata) {
		this.searchMetadata = search_metadata;
	}

	public ArrayList<Statuses> getStatuses() {
		return statuses;
	}

	public void setStatuses(ArrayList<Statuses> statuses) {
		this.statuses = statuses;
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
