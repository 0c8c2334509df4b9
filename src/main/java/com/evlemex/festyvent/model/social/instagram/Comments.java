/*
 * Holds a count read from a JSON object; optDouble yields NaN when "count" is missing or not
 * numeric.
 */
package com.evlemex.festyvent.model.social.instagram;

import org.json.JSONObject;

public class Comments {

  	private double count;

  	public Comments() {
  	}

    public Comments (JSONObject jsonObject) {
	   this.count = jsonObject.optDouble("count");
    }

  	public double getCount() {
  		return count;
  	}

  	public void setCount(double count) {
  		this.count = count;
  	}

}
