/*
 * Represents one tweet as a feed entry. Most fields are plain bean properties set from outside,
 * while the SocialItem methods derive display values from them. The date is parsed from the
 * created_at text on each getDate call, the image comes from the first media entity, and the link
 * and handle are built from the user's screen name and name. getUrl, getImage and getHandle
 * dereference the user and entities objects, so those must be set before these methods are called.
 */
package com.evlemex.festyvent.model.social.twitter;

import android.util.Log;

import com.evlemex.festyvent.model.social.SocialItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Statuses implements SocialItem {

	private String text;

	private double retweet_count;

	private boolean favorited;

	private User user;

	private double in_reply_to_user_id;

	private String in_reply_to_user_id_str;

	private String created_at;

	private String id_str;
  
	private String source;

  	private boolean truncated;

	private Metadata metadata;

  	private String lang;

  	private String in_reply_to_screen_name;

  	private boolean possibly_sensitive;

	private Entities entities;

	private RetweetedStatus retweeted_status;

  	private double favorite_count;

  	private boolean retweeted;

	private long id;

	/**
	 * Parses text such as "Wed Aug 27 13:08:45 +0000 2008": day name, month name, day, time,
	 * numeric zone offset and year. A string that does not match this pattern throws
	 * ParseException.
	 */
	public static Date getTwitterDate(String date) throws ParseException {
		// Twitter dates always use English day and month names
		SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
		// Lenient parsing lets out-of-range fields roll over, so day 32 of January becomes 1
		// February instead of failing.
		sf.setLenient(true);
		return sf.parse(date);
	}
	
	public String getUrl() {
		// Joins the author's screen name and the string id into the tweet's web address; it uses
		// id_str, not the long id field.
		return "https://twitter.com/"+this.getUser().getScreenName()+"/status/"+this.id_str;
	}
	
	public String getImage() {
		// Returns the https address of the first media entry, or null when the media list is null
		// or empty.
		return this.getEntities().getMedia() != null && this.getEntities().getMedia().size() > 0 ? this.getEntities().getMedia().get(0).getMediaUrlHttps() : null;
	}
	
	/**
	 * Returns the long id field, not the id_str value that getUrl uses.
	 */
	public long getStableId() {
		return this.id;
	}
	
	public ViewTypes getType() {
		return ViewTypes.SOCIAL;
	}
	
	public String getIcon() {
		return "twitter";
	}
	
	// Falls back to the current time when created_at can't be parsed
	public Date getDate() {
		// The fallback Date is created before parsing, and any exception, including one from a
		// null created_at, is caught. In that case the result is the time of this call, so such a
		// tweet sorts as the newest.
		Date myDate = new Date();
	    try {
	        myDate = Statuses.getTwitterDate(this.getCreatedAt());
	    } catch (Exception e) {
	        Log.d("TwitterParser", "Failed to parse date: " + e.getMessage());
	    }
		return myDate;
	}

    public String getIdStr() {
        return id_str;
    }

    public void setIdStr(String idStr) {
        this.id_str = idStr;
    }

    public String getSource() {
  		return source;
  	}

  	public void setSource(String source) {
  		this.source = source;
  	}

  	public boolean getTruncated() {
  		return truncated;
  	}

  	public void setTruncated(boolean truncated) {
  		this.truncated = truncated;
  	}

  	public Metadata getMetadata() {
  		return metadata;
  	}

  	public void setMetadata(Metadata metadata) {
  		this.metadata = metadata;
  	}

  	public String getLang() {
  		return lang;
  	}

  	public void setLang(String lang) {
  		this.lang = lang;
  	}

  	public boolean getPossiblySensitive() {
  		return possibly_sensitive;
  	}

  	public void setPossiblySensitive(boolean possibly_sensitive) {
  		this.possibly_sensitive = possibly_sensitive;
  	}

  	public Entities getEntities() {
  		return entities;
  	}

  	public void setEntities(Entities entities) {
  		this.entities = entities;
  	}

  	public String getInReplyToScreenName() {
  		return in_reply_to_screen_name;
  	}

  	public void setInReplyToScreenName(String in_reply_to_screen_name) {
  		this.in_reply_to_screen_name = in_reply_to_screen_name;
  	}

    public RetweetedStatus getRetweetedStatus() {
  		return retweeted_status;
  	}

  	public void setRetweetedStatus(RetweetedStatus retweeted_status) {
  		this.retweeted_status = retweeted_status;
  	}

  	public double getRetweetCount() {
  		return retweet_count;
  	}

  	public void setRetweetCount(double retweet_count) {
  		this.retweet_count = retweet_count;
  	}

  	public boolean getFavorited() {
  		return favorited;
  	}

  	public void setFavorited(boolean favorited) {
  		this.favorited = favorited;
  	}

  	public User getUser() {
  		return user;
  	}

  	public void setUser(User user) {
  		this.user = user;
  	}

  	public double getInReplyToUserId() {
  		return in_reply_to_user_id;
  	}

  	public void setInReplyToUserId(double in_reply_to_user_id) {
  		this.in_reply_to_user_id = in_reply_to_user_id;
  	}

  	public boolean getRetweeted() {
  		return retweeted;
  	}

  	public void setRetweeted(boolean retweeted) {
  		this.retweeted = retweeted;
  	}

  	public String getText() {
  		return text;
  	}
  	
  	public String getHandle() {
  		// Gives the author's name, a space, "@" and the screen name, ending in a colon: name
  		// "Band" with screen name "band" gives "Band @band:".
  		return this.getUser().getName()+" @"+this.getUser().getScreenName()+":";
  	}

  	public void setText(String text) {
  		this.text = text;
  	}

  	public String getCreatedAt() {
  		return created_at;
  	}

  	public void setCreatedAt(String created_at) {
  		this.created_at = created_at;
  	}

  	public double getFavoriteCount() {
  		return favorite_count;
  	}

  	public void setFavoriteCount(double favorite_count) {
  		this.favorite_count = favorite_count;
  	}

  	public String getInReplyToUserIdStr() {
  		return in_reply_to_user_id_str;
  	}

  	public void setInReplyToUserIdStr(String in_reply_to_user_id_str) {
  		this.in_reply_to_user_id_str = in_reply_to_user_id_str;
  	}

}
