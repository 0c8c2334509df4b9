/*
 * Artist record with social links, images and named URLs. It also serves as a one-entry
 * ArtistListInterface, so every indexed method ignores its index and answers for this artist.
 * Lookups by URL name or image role compare upper-cased text and return the first match.
 */
package com.evlemex.festyvent.model.event;

import com.evlemex.festyvent.tools.ArtistListInterface;

import java.util.ArrayList;

public class Artist implements ArtistListInterface {
    private long id;
    private String disambiguator;
    private String instagramHandle;
    private String fbUrl;
    private String homepageUrl;
    private String twitterUrl;
    private String bio;
    private String name;
    private ArrayList<String> alternativeNames;
    private String soundcloudUrl;
    private ArrayList<Images> images;
    private String mbid;
    private ArrayList<URL> urls;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisambiguator() {
        return disambiguator;
    }

    public void setDisambiguator(String disambiguator) {
        this.disambiguator = disambiguator;
    }

    public String getInstagramHandle() {
        return instagramHandle;
    }

    public void setInstagramHandle(String instagramHandle) {
        this.instagramHandle = instagramHandle;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public void setFbUrl(String fbUrl) {
        this.fbUrl = fbUrl;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public ArrayList<String> getAlternativeNames() {
        return alternativeNames;
    }

    public void setAlternativeNames(ArrayList<String> alternativeNames) {
        this.alternativeNames = alternativeNames;
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }


    public String getSoundcloudUrl() {
        return soundcloudUrl;
    }

    public void setSoundcloudUrl(String soundcloudUrl) {
        this.soundcloudUrl = soundcloudUrl;
    }

    public String getMbid() {
        return mbid;
    }

    public void setMbid(String mbid) {
        this.mbid = mbid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<URL> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<URL> urls) {
        this.urls = urls;
    }


    /**
     * Compares upper-cased names, so "Website" matches "WEBSITE". Returns null when nothing
     * matches. urls, each URL's name and urlName must be non-null.
     */
    public URL getUrl(String urlName){
        for(int i = 0; i< urls.size(); i++){
            if(urls.get(i).getName().toUpperCase().equals(urlName.toUpperCase())){
                return  urls.get(i);
            }
        }

        return null;
    }
    /**
     * Matches roles while ignoring case and returns the first hit or null. Each image's role must
     * be non-null here, since this method does not skip null roles.
     */
    public Images getImage(String imageType){
        for(int i = 0; i< images.size(); i++){
            if(images.get(i).getRole().toUpperCase().equals(imageType.toUpperCase())){
                return  images.get(i);
            }
        }
        return null;
    }

    public String searchForSoundcloud(){
        return soundcloudUrl;
    }

    /**
     * The list always has exactly one entry, so the index argument of the interface methods below
     * is never used.
     */
    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public String getId(int i) {
        return id+"";
    }

    @Override
    public String getName(int i) {
        return name;
    }

    @Override
    public String getBio(int i) {
        return bio;
    }

    /**
     * Returns the URI of the first image with role BACKGROUND_IMAGE, or null; the lookup runs
     * twice.
     */
    @Override
    public String getBackground() {
        String bgn = null;
        if(getImage("BACKGROUND_IMAGE") != null)
            bgn = getImage("BACKGROUND_IMAGE").getUri();
        return bgn;
    }

    @Override
    public ArrayList<URL> getUrls(int i) {
        return urls;
    }

    @Override
    public ArrayList<Images> getMediaImages(int notUser) {

        ArrayList<Images> imgs = new ArrayList<>();
        for(int i = 0; i< images.size(); i ++){
            if(images.get(i).getRole().toUpperCase().equals("MEDIA_IMAGE")){
                imgs.add(images.get(i));
            }
        }

        return imgs;
    }

    @Override
    public URL getUrl(int i, String name) {


        return getUrl(name);
    }

    @Override
    public String searchForSoundCloud(int i) {
        return searchForSoundcloud();
    }

    @Override
    public String getFbUrl(int i) {
        return getFbUrl();
    }

    @Override
    public String getTwitterUrl(int i) {
        return getTwitterUrl();
    }

    @Override
    public String getInstagramHandle(int i) {
        return getInstagramHandle();
    }

}
