/*
 * Builds a tweet's entity lists from its JSON object: urls, hashtags, media and user mentions,
 * plus description and url sub-objects. Each list key may hold an array or a single object, and
 * both shapes end up as a list, which stays empty when the key is missing. The setters replace
 * whole lists and sub-objects with whatever they are given.
 */
package com.evlemex.festyvent.model.social.twitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entities {

    private java.util.ArrayList<Urls> urls;

    private java.util.ArrayList<Hashtags> hashtags;

    private java.util.ArrayList<Media> media;

    private java.util.ArrayList<UserMentions> user_mentions;

    private Description description;

    private Url url;

    /**
     * The no-arg constructor leaves every list and sub-object null, so callers of the getters must
     * handle null on objects built this way.
     */
    public Entities() {

    }
    public Entities (JSONObject jsonObject) {
        // Each list is created before parsing, so after this constructor none of the four list
        // getters returns null.
        this.urls = new ArrayList<Urls>();
        JSONArray arrayUrls = jsonObject.optJSONArray("urls");
        // An array takes precedence; only when "urls" is not an array is it tried as a single
        // object, giving a list of one. For example, {"urls":[{..},5,{..}]} yields two entries
        // because the number is skipped.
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

     // Hashtags, media and user mentions follow the same array-or-single-object rule as urls.
     this.hashtags = new ArrayList<Hashtags>();
 JSONArray arrayHashtags = jsonObject.optJSONArray("hashtags");
 if (arrayHashtags != null) {
     for (int i = 0, size = arrayHashtags.length(); i < size; i++) {
         JSONObject objectHashtags = arrayHashtags.optJSONObject(i);
         if (objectHashtags != null) {                    this.hashtags.add(new Hashtags(objectHashtags));
         }
     }
 } else {
     JSONObject objectHashtags = jsonObject.optJSONObject("hashtags");
     if (objectHashtags != null) {                this.hashtags.add(new Hashtags(objectHashtags));
     }
 }

     this.media = new ArrayList<Media>();
  JSONArray arrayMedia = jsonObject.optJSONArray("media");
if (arrayMedia != null) {
  for (int i = 0, size = arrayMedia.length(); i < size; i++) {
      JSONObject objectMedia = arrayMedia.optJSONObject(i);
      if (objectMedia != null) {                    this.media.add(new Media(objectMedia));
      }
  }
} else {
  JSONObject objectMedia = jsonObject.optJSONObject("media");
  if (objectMedia != null) {                this.media.add(new Media(objectMedia));
  }
}


this.user_mentions = new ArrayList<UserMentions>();
JSONArray arrayUserMentions = jsonObject.optJSONArray("user_mentions");
if (arrayUserMentions != null) {
for (int i = 0, size = arrayUserMentions.length(); i < size; i++) {
  JSONObject objectUserMentions = arrayUserMentions.optJSONObject(i);
  if (objectUserMentions != null) {                    this.user_mentions.add(new UserMentions(objectUserMentions));
  }
}
} else {
JSONObject objectUserMentions = jsonObject.optJSONObject("user_mentions");
if (objectUserMentions != null) {                this.user_mentions.add(new UserMentions(objectUserMentions));
}
}

// optJSONObject returns null when "description" is missing or not an object, and that null is
// passed to the Description constructor as is; "url" below is handled the same way.
this.description = new Description(jsonObject.optJSONObject("description"));

this.url = new Url(jsonObject.optJSONObject("url"));
}
    public java.util.ArrayList<Urls> getUrls() {
        return urls;
    }

    public void setUrls(java.util.ArrayList<Urls> urls) {
        this.urls = urls;
    }

    public java.util.ArrayList<Hashtags> getHashtags() {
        return hashtags;
    }

    public void setHashtags(java.util.ArrayList<Hashtags> hashtags) {
        this.hashtags = hashtags;
    }

    public java.util.ArrayList<Media> getMedia() {
        return media;
    }

    public void setMedia(java.util.ArrayList<Media> media) {
        this.media = media;
    }

    /**
     * Reads the user_mentions field; the getter name uses camel case while the JSON key does not.
     */
    public java.util.ArrayList<UserMentions> getUserMentions() {
        return user_mentions;
    }

    public void setUserMentions(java.util.ArrayList<UserMentions> user_mentions) {
        this.user_mentions = user_mentions;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Url getUrl() {
        return url;
    }

    public void setUrl(Url url) {
        this.url = url;
    }

}
