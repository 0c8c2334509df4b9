/*
 * A list of tweets that is itself the collection, plus an entity tag and an expiry time that are
 * only stored and returned here for the ServerWrapper contract; sortTweets reorders the list in
 * place.
 */
package com.evlemex.festyvent.model.social;

import com.evlemex.festyvent.model.ServerWrapper;
import com.evlemex.festyvent.model.social.twitter.Statuses;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class TwitterHandle extends ArrayList<Statuses> implements ServerWrapper {
	 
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
    
    // Newest tweets first
    public void sortTweets() {
  	  // Comparing l2 to l1 reverses natural date order, so a tweet from Tuesday lands before one
  	  // from Monday; getDate parses the date text again on every comparison.
  	  Collections.sort(this, new Comparator<Statuses>() {

  			@Override
  			public int compare(Statuses l1, Statuses l2) {
  				return ((Statuses) l2).getDate().compareTo(((Statuses) l1).getDate());
  			}

  		});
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
