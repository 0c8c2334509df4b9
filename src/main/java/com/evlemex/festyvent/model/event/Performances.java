/*
 * A performance grouping Artists entries with its own bio, links and images. As an
 * ArtistListInterface it exposes a flat list in which index 0 answers for the performance and
 * index n for artists.get(n - 1). The order of artists, which sortArtists can change, therefore
 * decides which artist an index means. Image lookups match roles ignoring case, and
 * getArtistCellImage falls back from the performance to its artists.
 */
package com.evlemex.festyvent.model.event;

import com.evlemex.festyvent.tools.ArtistListInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Performances implements ArtistListInterface {
    private String idString;
    private String soundcloudUrl;
    private long id;
    private String bio;
    private String name;
    private ArrayList<Artists> artists;
    private ArrayList<URL> urls;
    /**
     * Starts empty so that image lookups work when no images were set. Only getImage(String) also
     * tolerates null after setImages(null).
     */
    private ArrayList<Images> images = new ArrayList<>();

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
    public ArrayList<Artists> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<Artists> artists) {
        this.artists = artists;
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
     * Returns the first URL whose name matches urlName ignoring case, or null if none does.
     */
    public URL getUrl(String urlName){
        for(int i = 0; i< urls.size(); i++){
            if(urls.get(i).getName().toUpperCase().equals(urlName.toUpperCase())){
                return  urls.get(i);
            }
        }

        return null;
    }

    public Images getImage(String imageType) {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getRole().toUpperCase().equals(imageType.toUpperCase())) {
                    return images.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list of every image with a matching role, in stored order. Each role must be
     * non-null.
     */
    public List<Images> getImages(String imageType) {
        List<Images> list = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getRole().toUpperCase().equals(imageType.toUpperCase())) {
                list.add(images.get(i));
            }
        }
        return list;
    }


    /**
     * Returns this performance's MEDIA_IMAGE images followed by each artist's, in artist order.
     * getMediaImages(0) builds a new list, so addAll leaves images unchanged.
     */
    public List<Images> getMediaImages() {
        List<Images> list = getMediaImages(0);
        for (Artists art : artists) {
            list.addAll(art.getArtist().getMediaImages(0));
        }
        return list;
    }
    // Own image first, then the primary artist's, then the first artist by name that has one
    public Images getArtistCellImage() {
        Images img = getImage("ARTIST_CELL");
        if (img == null) {
            Artist art = getPrimaryArtist();
            if (art != null) {
                img = art.getImage("ARTIST_CELL");
            }
        }
        if (img == null) {
            // Sorts a copy so the stored artist order is kept. getArtists() must be non-null here,
            // whereas getPrimaryArtist checks for null. If no artist has an ARTIST_CELL image, img
            // stays null.
            ArrayList<Artists> arts = new ArrayList<>(getArtists());
            Collections.sort(arts, new ArtistNameComparator());
            Iterator<Artists> iterator = arts.iterator();
            while (iterator.hasNext()) {
                img = iterator.next().getArtist().getImage("ARTIST_CELL");
                if (img != null) {
                    break;
                }
            }
        }
        return img;
    }

    public String searchForSoundcloud() {
        return soundcloudUrl;
    }
    /**
     * Returns the first Artists entry whose artist id equals id, or null if none does.
     */
    public Artists getArtist(long id) {
        for (int i = 0; i < artists.size(); i++) {
            if (id == artists.get(i).getArtist().getId()) {
                return artists.get(i);
            }
        }

        return null;
    }

    // Index 0 is the performance itself, index n is the artist at n - 1
    @Override
    public int getSize() {
        // For example, two artists give size 3, with valid indices 0, 1 and 2.
        return artists.size()+1;
    }

    @Override
    public String getId(int i) {
        if(i == 0)
            return id+"";
        else
            return artists.get(i-1).getArtist().getId()+"";
    }

    @Override
    public String getName(int i) {
        // Concatenating with "" turns a null name into the text "null" instead of returning null;
        // getId and getBio behave the same way.
        if(i == 0)
            return name+"";
        else
            return artists.get(i-1).getArtist().getName()+"";
    }

    @Override
    public String getBio(int i) {
        if(i == 0)
            return bio+"";
        else
            return artists.get(i-1).getArtist().getBio()+"";
    }

    @Override
    public String getBackground() {
        String bgn = null;
        if(getImage("BACKGROUND_IMAGE") != null)
            bgn = getImage("BACKGROUND_IMAGE").getUri();
        return bgn;
    }

    /**
     * Unlike getName, null URL lists are returned as null, not as text.
     */
    @Override
    public ArrayList<URL> getUrls(int i) {
        if(i == 0)
            return urls;
        else
            return artists.get(i-1).getArtist().getUrls();
    }

    @Override
    public ArrayList<Images> getMediaImages(int notUser) {



        ArrayList<Images> list;
        // notUser 0 filters this performance's own MEDIA_IMAGE images. notUser n delegates to
        // artist n-1, whose getMediaImages ignores its argument.
        if (notUser == 0) {
            list = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getRole().toUpperCase().equals("MEDIA_IMAGE")) {
                    list.add(images.get(i));
                }
            }
        } else {
            list = artists.get(notUser - 1).getArtist().getMediaImages(0);
        }

        return list;

    }


    /**
     * Returns the stored lists themselves, so changes made by a caller alter this performance or
     * the artist.
     */
    public ArrayList<Images> getImages(int i) {


        if(i == 0)
            return images;
        else
            return artists.get(i-1).getArtist().getImages();
    }

    @Override
    public URL getUrl(int i, String name)
    {
        if(i == 0)
            return getUrl(name);
        else
            return getArtists().get(i-1).getArtist().getUrl(name);
    }
    @Override
    public String searchForSoundCloud(int i) {
        if(i == 0)
            return searchForSoundcloud();
        else{
            return getArtists().get(i-1).getArtist().searchForSoundcloud();
        }
    }


    /**
     * The performance has no social links of its own, so index 0 gives null; other indices read
     * the artist's link. getTwitterUrl and getInstagramHandle follow the same pattern.
     */
    @Override
    public String getFbUrl(int i) {
        if(i == 0)
            return null;
        else{
            return getArtists().get(i-1).getArtist().getFbUrl();
        }
    }

    @Override
    public String getTwitterUrl(int i) {
        if(i == 0)
            return null;
        else{
            return getArtists().get(i-1).getArtist().getTwitterUrl();
        }
    }

    @Override
    public String getInstagramHandle(int i) {
        if(i == 0)
            return null;
        else{
            return getArtists().get(i-1).getArtist().getInstagramHandle();
        }
    }

    /**
     * Returns the artist of the first entry flagged primary, or null when artists is null or no
     * entry is flagged.
     */
    public Artist getPrimaryArtist(){
        if(artists != null){
            for(int i = 0; i< artists.size(); i ++){
                if(artists.get(i).getPrimary()){
                    return artists.get(i).getArtist();
                }
            }
        }
        return null;
    }

    public String getSoundcloudUrl() {
        return soundcloudUrl;
    }

    public void setSoundcloudUrl(String soundcloudUrl) {
        this.soundcloudUrl = soundcloudUrl;
    }

    /**
     * Sorts a copy and then swaps it in, so lists returned earlier by getArtists keep the old
     * order. After this call, interface index n may refer to a different artist.
     */
    public void sortArtists(){
        ArrayList<Artists> sortedArtists = new ArrayList<>(artists);
        Collections.sort(sortedArtists, new ArtistNameComparatorPrimary());
        artists = sortedArtists;

    }

    // Primary artists first, then by name
    public class  ArtistNameComparatorPrimary implements Comparator<Artists> {
        @Override
        public int compare(Artists lhs, Artists rhs) {
            if(lhs.getPrimary() && !rhs.getPrimary()){
                return -1;
            }
            else if(rhs.getPrimary() && !lhs.getPrimary()){
                return 1;
            }
            else {
                // Ties between two primary or two non-primary entries are broken by case-sensitive
                // name.
                return lhs.getArtist().getName().compareTo(rhs.getArtist().getName());
            }
        }
    }
    /**
     * Compares names only and ignores the primary flag. getArtistCellImage uses it for its last
     * fallback.
     */
    public class  ArtistNameComparator implements Comparator<Artists> {
        @Override
        public int compare(Artists lhs, Artists rhs) {
            return lhs.getArtist().getName().compareTo(rhs.getArtist().getName());
        }
    }
}
