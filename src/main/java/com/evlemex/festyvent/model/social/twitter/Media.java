/*
 * Copies one media entry of a tweet from a JSON object into string fields, one double and a nested
 * Sizes. Each value is read once in the constructor and afterwards changes only through the
 * setters.
 */
package com.evlemex.festyvent.model.social.twitter;

import org.json.JSONObject;

public class Media {

  	private String id_str;

  	private String url;

	private String source_status_id_str;

	private String type;
  	
	private String media_url;

	private String media_url_https;

	private String display_url;

  	private double source_user_id;

	private Sizes sizes;

	private String source_user_id_str;

	private String expanded_url;

  	/**
  	 * Leaves the strings and sizes null and source_user_id at 0.
  	 */
  	public Media() {

  	}  
  	public Media (JSONObject jsonObject) {
 // optString gives an empty string, not null, for any key that is absent, so every string field is
 // non-null after this constructor.
 this.id_str = jsonObject.optString("id_str");
 this.url = jsonObject.optString("url");
this.source_status_id_str = jsonObject.optString("source_status_id_str");
this.type = jsonObject.optString("type");
this.media_url = jsonObject.optString("media_url");
this.media_url_https = jsonObject.optString("media_url_https");
this.display_url = jsonObject.optString("display_url");
// optDouble gives NaN when source_user_id is absent, so a media entry without a source user holds
// NaN here while source_user_id_str below is empty.
this.source_user_id = jsonObject.optDouble("source_user_id");
// The Sizes object is always built, even when "sizes" is missing, with the null from optJSONObject
// passed straight to its constructor.
this.sizes = new Sizes(jsonObject.optJSONObject("sizes"));
this.source_user_id_str = jsonObject.optString("source_user_id_str");
this.expanded_url = jsonObject.optString("expanded_url");
}

  	public String getIdStr() {
  		return id_str;
  	}

  	public void setIdStr(String id_str) {
  		this.id_str = id_str;
  	}

  	public String getUrl() {
  		return url;
  	}

  	public void setUrl(String url) {
  		this.url = url;
  	}

	public String getSourceStatusIdStr() {
		return source_status_id_str;
	}

	public void setSourceStatusIdStr(String source_status_id_str) {
		this.source_status_id_str = source_status_id_str;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMediaUrl() {
		return media_url;
	}

	public void setMediaUrl(String media_url) {
		this.media_url = media_url;
	}

	/**
	 * Statuses.getImage returns this value for the first media entry of a tweet.
	 */
	public String getMediaUrlHttps() {
		return media_url_https;
	}

	public void setMediaUrlHttps(String media_url_https) {
		this.media_url_https = media_url_https;
	}

	public String getDisplayUrl() {
		return display_url;
	}

	public void setDisplayUrl(String display_url) {
		this.display_url = display_url;
	}

  	public double getSourceUserId() {
  		return source_user_id;
  	}

  	public void setSourceUserId(double source_user_id) {
  		this.source_user_id = source_user_id;
  	}

	public Sizes getSizes() {
		return sizes;
	}

	public void setSizes(Sizes sizes) {
		this.sizes = sizes;
	}

	public String getSourceUserIdStr() {
		return source_user_id_str;
	}

	public void setSourceUserIdStr(String source_user_id_str) {
		this.source_user_id_str = source_user_id_str;
	}

	public String getExpandedUrl() {
		return expanded_url;
	}

	public void setExpandedUrl(String expanded_url) {
		this.expanded_url = expanded_url;
	}
}
