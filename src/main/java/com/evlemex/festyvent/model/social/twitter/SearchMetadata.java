/*
 * Holds paging and query details read from a JSON object: since and max ids, a refresh url, a
 * count, the query text and a timing value. Everything is read once with optString and optDouble,
 * so missing strings become empty and missing numbers become NaN.
 */
package com.evlemex.festyvent.model.social.twitter;

import org.json.JSONObject;

public class SearchMetadata {

  	/**
  	 * A double holds integers exactly only up to 2^53, so since_id_str is the exact text form when
  	 * ids are larger than that.
  	 */
  	private double since_id;

  	private String since_id_str;

	private String refresh_url;

	private String max_id_str;

	private double count;

	private String query;

	private double completed_in;

  	/**
  	 * Leaves strings null and numbers 0, unlike the JSON constructor, which gives empty strings
  	 * and NaN for missing keys.
  	 */
  	public SearchMetadata() {

  	}  
  	public SearchMetadata (JSONObject jsonObject) {
 this.since_id = jsonObject.optDouble("since_id");
 this.since_id_str = jsonObject.optString("since_id_str");
this.refresh_url = jsonObject.optString("refresh_url");
this.max_id_str = jsonObject.optString("max_id_str");
this.count = jsonObject.optDouble("count");
this.query = jsonObject.optString("query");
this.completed_in = jsonObject.optDouble("completed_in");
}

  	public double getSinceId() {
  		return since_id;
  	}

  	public void setSinceId(double since_id) {
  		this.since_id = since_id;
  	}

  	public String getSinceIdStr() {
  		return since_id_str;
  	}

  	public void setSinceIdStr(String since_id_str) {
  		this.since_id_str = since_id_str;
  	}

	public String getRefreshUrl() {
		return refresh_url;
	}

	public void setRefreshUrl(String refresh_url) {
		this.refresh_url = refresh_url;
	}

	public String getMaxIdStr() {
		return max_id_str;
	}

	public void setMaxIdStr(String max_id_str) {
		this.max_id_str = max_id_str;
	}

  	public double getCount() {
  		return count;
  	}

  	public void setCount(double count) {
  		this.count = count;
  	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

  	public double getCompletedIn() {
  		return completed_in;
  	}

  	public void setCompletedIn(double completed_in) {
  		this.completed_in = completed_in;
  	}

}
