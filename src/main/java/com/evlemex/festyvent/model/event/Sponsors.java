/*
 * Holds one sponsor's description, URLs and role-tagged images. It serves two consumers: a
 * one-entry artist list, where every index argument is ignored, and an AD-typed social feed item.
 * Image lookups by role name, ignoring case, drive getBackground, getImage() and getAds. Feed-only
 * fields such as text, date, icon and handle return null.
 */
package com.evlemex.festyvent.model.event;

import com.evlemex.festyvent.model.social.SocialItem;
import com.evlemex.festyvent.tools.ArtistListInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Sponsors implements SocialItem, ArtistListInterface {
    private String description;
    private long id;
    private String idString;
    private ArrayList<URL> urls;
    private ArrayList<Images> images;
    private String name;

    @Override
    public long getStableId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public ArrayList<URL> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<URL> urls) {
        this.urls = urls;
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares upper-cased roles, so "sponsor_adsmall" matches "SPONSOR_ADSMALL". Images with a
     * null role are skipped. The images list must have been set before this call.
     */
    public Images getImage(String imageType) {
        for (int i = 0;i < this.images.size(); i++){
            if (this.images.get(i).getRole() != null){
                if(this.images.get(i).getRole().toUpperCase().equals(imageType.toUpperCase())){
                    return this.images.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Matches URL names ignoring case and returns the first hit, or null. Every URL entry is
     * expected to have a name.
     */
    public URL getUrl(String urlName){
        for (int i = 0;i < this.urls.size(); i++){
            if(this.urls.get(i).getName().toUpperCase().equals(urlName.toUpperCase())){
                return this.urls.get(i);
            }
        }

        return null;
    }

    public String searchForSoundcloud(){
        return null;
    }

    /**
     * The sponsor acts as a list with exactly one entry, which is why the index-taking methods
     * below ignore their index.
     */
    @Override
    public int getSize() {
        return 1;
    }

    /**
     * Returns the numeric id as a decimal string, for example 42 becomes "42".
     */
    @Override
    public String getId(int i) {
        return this.id + "";
    }

    @Override
    public String getName(int i) {
        return this.name;
    }

    @Override
    public String getBio(int i) {
        return this.description;
    }

    /**
     * Prefers the BACKGROUND_IMAGE image's URI and falls back to the ARTIST_CELL image's URI. It
     * returns null if neither is present.
     */
    @Override
    public String getBackground() {
        Images background = getImage("BACKGROUND_IMAGE");
        String bgn = background != null ? background.getUri() : null;

        if (bgn == null){
            Images cell = getImage("ARTIST_CELL");
            bgn = cell != null ? cell.getUri() : null;
        }

        return bgn;
    }

    @Override
    public ArrayList<URL> getUrls(int i) {
        return urls;
    }

    /**
     * Collects images whose role, upper-cased, equals MEDIA_IMAGE. The argument is unused.
     */
    @Override
    public ArrayList<Images> getMediaImages(int notUser) {
        ArrayList<Images> imgs = new ArrayList<Images>();
        for (int i = 0; i < images.size(); i++){
            if (images.get(i).getRole().toUpperCase().equals("MEDIA_IMAGE")){
                imgs.add(images.get(i));
            }
        }
        return imgs;
    }

    @Override
    public URL getUrl(int i, String name) {
        return this.getUrl(name);
    }

    @Override
    public String searchForSoundCloud(int i) {
        return this.searchForSoundcloud();
    }

    @Override
    public String getFbUrl(int i) {
        return null;
    }

    @Override
    public String getTwitterUrl(int i) {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    /**
     * Expects a SPONSOR_ADSMALL image to be present and returns its URI.
     */
    @Override
    public String getImage() {
        return getImage("SPONSOR_ADSMALL").getUri();
    }

    /**
     * Collects whichever of the small, full and medium ads exist and returns one chosen at random.
     * With two ads present, each has an even chance. At least one ad must exist, which
     * getSponsorsWithAds in SingleEvent ensures for the sponsors it returns.
     */
    public Images getAds(){
        ArrayList<Images> images = new ArrayList<Images>();

        if (getImage("SPONSOR_ADSMALL") != null){
            images.add(getImage("SPONSOR_ADSMALL"));
        }

        if (getImage("SPONSOR_ADFULL") != null){
            images.add(getImage("SPONSOR_ADFULL"));
        }

        if (getImage("SPONSOR_ADMEDIUM") != null){
            images.add(getImage("SPONSOR_ADMEDIUM"));
        }

        Collections.shuffle(images);
        return images.get(0);
    }

    @Override
    public String getInstagramHandle(int i) {
        return null;
    }

    @Override
    public SocialItem.ViewTypes getType() {
        return SocialItem.ViewTypes.AD;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public Date getDate() {
        return null;
    }

    /**
     * Returns the first URL's link, or null when the list is null or empty.
     */
    @Override
    public String getUrl() {
        return (urls != null && urls.size() > 0 ) ? urls.get(0).getLink() : null;
    }

    @Override
    public String getHandle() {
        return null;
    }
}
