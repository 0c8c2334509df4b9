/*
 * Describes one Spotify item (a track, album or playlist) together with an optional title,
 * description, image and content URI that Gson fills from the SerializedName keys. Each of
 * setAlbum, setPlaylist and setTrack also records type, so the last one called decides the kind.
 * getName, getImage and getDescription prefer the explicit serialized value and otherwise fall
 * back to data in the attached Spotify object. Items without explicit text therefore show nothing
 * useful until a Spotify object has been set.
 */
package com.evlemex.festyvent.model.custom_serializable_models;

import com.evlemex.festyvent.model.event.SpotifyURI;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.Track;

public class SinglePlayList {
    private Album album;
    private Playlist playlist;
    private Track track;
    /**
     * Stored and returned as the same array reference; this class never reads it.
     */
    private boolean[] favList;
    @SerializedName("title")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private String image;

    @SerializedName("contentURI")
    private SpotifyURI song;
    /**
     * Package-private and null until one of setAlbum, setPlaylist or setTrack runs.
     */
    SpotifyTypes type;

    public SinglePlayList() {
    }

    public enum SpotifyTypes{

        /**
         * Numeric values 0 to 2 via getValue; nothing in this class reads them.
         */
        Track(0),
        Album(1),
        PlayList(2);

        private final int value;
        private SpotifyTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public Album getAlbum() {
        return album;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public Track getTrack() {
        return track;
    }

    public boolean[] getFavList() {
        return favList;
    }

    public void setFavList(boolean[] favList) {
        this.favList = favList;
    }

    public void setAlbum(Album album) {
        this.album = album;
        type=SpotifyTypes.Album;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        type=SpotifyTypes.PlayList;
    }

    public void setTrack(Track track) {
        this.track = track;
        type=SpotifyTypes.Track;
    }

    public SpotifyTypes getType(){return type;}

    public String getSong() {
        return song.getURI();
    }

    public void setSong(String song) {
        // Wraps the string in a SpotifyURI; getSong hands it back through getURI.
        this.song = new SpotifyURI(song);
    }

    public String getName() {

        // A non-empty explicit name wins. Otherwise type picks the album or playlist name, and a
        // track name is the last fallback, e.g. name "" with type Album and an album set returns
        // album.name.
        if (!name.equals("")){
            return name;
        } else if (type==SpotifyTypes.Album && album!=null){
            return album.name;
        }else if (type==SpotifyTypes.PlayList && playlist!=null){
            return playlist.name;
        }else if(track!=null){
            return track.name;
        }else {
            return "";
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        // Fallback order differs from getName: track first, then a playlist with at least one
        // image, then album, each taking the first image url.
        if (image!=null && image.length()>0){
            return image;
        } else if (track!=null){
            return track.album.images.get(0).url;
        }else if (playlist!=null && playlist.images.size()>0){
            return playlist.images.get(0).url;
        }else if(album!=null){
            return album.images.get(0).url;
        }else {
            return "";
        }
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {

        if (description!=null && !description.equals("")){
            // Strips anything shaped like an HTML tag, e.g. "<b>Hits</b>" becomes "Hits".
            return description.replaceAll("\\<.*?>","");
        }

        String d="";

        // Album artists are joined with ';' and no trailing separator, so artists A and B give
        // "A;B".
        if(type==SpotifyTypes.Album && album!=null){
            List<ArtistSimple> artistList=album.artists;
            for (int i = 0; i <artistList.size() ; i++) {
                d=d+artistList.get(i).name;
                if (i<artistList.size()-1){
                    d=d+";";
                }
            }
        }else if(type==SpotifyTypes.PlayList && playlist!=null){

            if(playlist.description!=null){
                d= playlist.description.replaceAll("\\<.*?>","");
            }

        }else {
            // This branch covers Track and any type whose object is missing; null track artists
            // are skipped, leaving the empty string.
            if(track!=null){
                List<ArtistSimple> artistList=track.artists;
                if (artistList!=null){
                    for (int i = 0; i <artistList.size() ; i++) {
                        d=d+artistList.get(i).name;
                        if (i<artistList.size()-1){
                            d=d+";";
                        }
                    }
                }
            }
        }

        return d;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
