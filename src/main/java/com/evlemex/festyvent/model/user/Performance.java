/*
 * Holds one performance parsed from JSON: a numeric and a string id, plus lists of URLs, artists
 * and images. Each list key may hold either a JSON array or a single value, and both forms end up
 * as an ArrayList of strings. The no-argument constructor leaves the lists null for setters to
 * fill.
 */
package com.evlemex.festyvent.model.user;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Performance {
    private double id;
    private String idString;
    private ArrayList<String> urls, artists, images;

    /**
     * Unlike the JSON constructor, this leaves urls, artists and images null.
     */
    public Performance()
    {

    }

    // Each list field is accepted either as a JSON array or as a single value.
    public Performance(JSONObject json)
    {
        // A missing "id" becomes NaN, and a missing "idString" becomes "".
        id = json.optDouble("id");
        idString = json.optString("idString");
        urls = new ArrayList<>();
        // optJSONArray returns null for a missing key or a non-array value, and that case is sent
        // to the single-value branch.
        JSONArray arrayUrls = json.optJSONArray("urls");
        if(arrayUrls != null) {
            for (int i = 0, urlsLength = arrayUrls.length(); i < urlsLength; i++) {
                // Non-string elements are converted to text, so the number 5 is stored as "5".
                String item = arrayUrls.optString(i);
                if(item != null) {
                    urls.add(item);
                }
            }
        } else {
            // A plain value such as "a" gives the list ["a"]. A missing key still adds one
            // element, the empty string, so the list is never empty after this branch.
            String item = json.optString("urls");
            if(item != null) {
                urls.add(item);
            }
        }
        // Same array-or-single-value handling as urls.
        artists = new ArrayList<>();
        JSONArray arrayArtists = json.optJSONArray("artists");
        if(arrayArtists != null) {
            for (int i = 0, artistsLength = arrayArtists.length(); i < artistsLength; i++) {
                String item = arrayArtists.optString(i);
                if(item != null) {
                    artists.add(item);
                }
            }
        } else {
            String item = json.optString("artists");
            if(item != null) {
                artists.add(item);
            }
        }
        // Same array-or-single-value handling as urls.
        images = new ArrayList<>();
        JSONArray arrayImages = json.optJSONArray("images");
        if(arrayImages != null) {
            for (int i = 0, imagesLength = arrayImages.length(); i < imagesLength; i++) {
                String item = arrayImages.optString(i);
                if(item != null) {
                    images.add(item);
                }
            }
        } else {
            String item = json.optString("images");
            if(item != null) {
                images.add(item);
            }
        }
    }

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public ArrayList<String> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<String> artists) {
        this.artists = artists;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }


}
