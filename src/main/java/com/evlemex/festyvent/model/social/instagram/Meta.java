/*
 * Holds a numeric code from a JSON object; optDouble gives NaN when "code" is absent or not a
 * number.
 */
package com.evlemex.festyvent.model.social.instagram;

import org.json.JSONObject;

public class Meta {

  	private double code;

	public Meta() {

  	}  

  	public Meta(JSONObject jsonObject) {
	  	this.code = jsonObject.optDouble("code");
  	}

  	public double getCode() {
  		return code;
  	}

  	public void setCode(double code) {
  		this.code = code;
  	}

}
