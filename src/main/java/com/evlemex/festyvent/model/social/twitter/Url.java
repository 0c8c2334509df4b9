/*
 * Turns the "urls" value of a JSON object into a list of Urls, accepting either an array of
 * objects or a single object; entries that are not objects are dropped.
 */
package com.evlemex.festyvent.model.social.twitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Url {

	private java.util.ArrayList<Urls> urls;

  	/**
  	 * Leaves urls null; the JSON constructor always makes a list, which is empty when the key is
  	 * missing.
  	 */
  	public Url() {

  	}  
  	public Url (JSONObject jsonObject) {
 this.urls = new ArrayList<Urls>();
 JSONArray arrayUrls = jsonObject.optJSONArray("urls");
 if (arrayUrls != null) {
     for (int i = 0, size = arrayUrls.length(); i < size; i++) {
         JSONObject objectUrls = arrayUrls.optJSONObject(i);
         if (objectUrls != null) {                    this.urls.add(new Urls(objectUrls));
         }
     }
 } else {
     JSONObject objectUrls = jsonObject.optJSONObject("urls");
     if (objectUrls != null) {                this.urls.add(new Urls(objectUrls));
     }
 }
}

	public java.util.ArrayList<Urls> getUrls() {
		return urls;
	}

	public void setUrls(java.util.ArrayList<Urls> urls) {
		this.urls = urls;
	}

}
