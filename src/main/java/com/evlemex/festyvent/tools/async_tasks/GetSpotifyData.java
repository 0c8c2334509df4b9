/*
 * Loads a list of music entries from a JSON endpoint and resolves each one against the Spotify Web
 * API before handing the results to an OnTaskCompleted listener. doInBackground first looks for a
 * non-empty response stored under the given key in the sticky CachedJSONArray on the EventBus. It
 * only downloads when no such response exists, and stores what it downloads back there.
 * onPostExecute parses the JSON array on the UI thread, filters it by weather code and starts one
 * asynchronous album, playlist or track lookup per kept entry. Each lookup callback reports to
 * addObject, which fires the listener once every started lookup has either succeeded or failed.
 */
package com.evlemex.festyvent.tools.async_tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.model.spotify.CachedJSONArray;
import com.evlemex.festyvent.model.spotify.CachedJSONObjects;
import com.evlemex.festyvent.view.event.OnTaskCompleted;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetSpotifyData extends AsyncTask<String, Void, String> {

    public String test;
    /**
     * Entries whose Spotify lookup succeeded, in the order the callbacks arrived rather than JSON
     * order; this list is what the listener finally receives.
     */
    ArrayList<SinglePlayList> objects = new ArrayList<>();
    private OnTaskCompleted listener;
    private String name;
    private String requestUrl;
    private String type;
    private String weatherCode;
    /**
     * Number of JSON entries that passed the weather filter, i.e. lookups started; addObject
     * compares against it to know when all callbacks have arrived.
     */
    private int length = 0;
    private boolean checkOnly = false;
    /**
     * Count of failed Spotify lookups, subtracted from length so that failures still let the batch
     * reach completion.
     */
    private Integer badRequests = 0;
    /**
     * When set, onPostExecute processes only the first entry that passes the filter, and an empty
     * result is reported through onTaskEmpty with this value.
     */
    private Integer position;

    public GetSpotifyData(OnTaskCompleted listener){

        this.listener = listener;
    }

    public void setCheckOnly(boolean check){

        checkOnly = check;
    }

    public void setPosition(int pos){

        position = pos;
    }

    @Override
    protected String doInBackground(String... arr) {
        // Arguments are the cache key, the request URL, the entry type and an optional weather
        // code that onPostExecute uses to filter entries of type WEATHER.
        name = arr[0];
        requestUrl = arr[1];
        type     = arr[2];
        if(arr.length > 3){

            weatherCode = arr[3];
        }
        // The sticky event holds every cached response keyed by name; if none has been posted yet,
        // an empty store is created so the lookup and the later add work the same way.
        CachedJSONArray saved =EventBus.getDefault().getStickyEvent(CachedJSONArray.class);
        if(saved == null){

            saved = new CachedJSONArray();
            saved.setCachedJSONObjects(new ArrayList<CachedJSONObjects>());
        }
        ArrayList<CachedJSONObjects> jsonObjects;
        jsonObjects = saved.getCachedJSONObjects();

        // reuse a cached response for this key if one is available
        for(CachedJSONObjects jsonObject : jsonObjects){

            // Entries with this key and an empty result are skipped; if none has a result, a new
            // request is made.
            if(jsonObject.getKey().equals(name)){

                if(jsonObject.getResult() != null && !(jsonObject.getResult().equals(""))){

                    return jsonObject.getResult();
                }

            }
        }


        HttpURLConnection urlConnection = null;
        String result = "";
        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            int responseCode = urlConnection.getResponseCode();

            // Only a 200 response is read; any other code leaves result empty, which onPostExecute
            // reports as an error.
            if(responseCode == 200) {
                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                if (it != null) {
                    BufferedReader isReader = new BufferedReader(new InputStreamReader(it));
                    String line;
                    int lineCount = 0;
                    while ((line = isReader.readLine()) != null) {
                        // Lines are joined without separators, which is enough for JSON because
                        // raw newlines can only occur between tokens there.
                        result += line;
                        lineCount++;
                    }
                }
                it.close();
            }
            // The response is stored even when it is empty after a non-200 code; the lookup above
            // skips such entries, so a later run requests again.
            CachedJSONObjects newObj = new CachedJSONObjects();
            newObj.setKey(name);
            newObj.setResult(result);
            jsonObjects.add(newObj);
            saved.setCachedJSONObjects(jsonObjects);
            // Reposting the store as a sticky event makes it available to the next task that reads
            // it.
            EventBus.getDefault().postSticky(saved);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;

    }

    @Override
    protected void onPostExecute(String result) {

        // An empty string means that neither the cache nor the download produced a body.
        if(result.equals("")){

            listener.onTaskError("no internet");
        }else {

            try {

                SpotifyApi api = new SpotifyApi();
                // The token is read from the application's Spotify service at this moment, so
                // every lookup below uses whatever token it holds when the task finishes.
                api.setAccessToken(FestyventApplication.spotifyMusicService.spotifyAccessToken);
                final SpotifyService spotify = api.getService();

                JSONArray ja = new JSONArray(result);

                length = 0;
                for(int i=0; i <ja.length(); i++){

                    final SinglePlayList single = new SinglePlayList();
                    JSONObject jsonObject = ja.getJSONObject(i);

                    // With type WEATHER and a weather code given, entries whose weatherCode
                    // differs are skipped before they are counted in length.
                    if(type.equals("WEATHER") && weatherCode != null){

                        if (!(weatherCode.equals(jsonObject.getString("weatherCode")))){

                            continue;
                        }
                    }
                    length ++;

                    single.setImage(jsonObject.getString("image"));

                    single.setDescription(jsonObject.getString("description"));

                    single.setName(jsonObject.getString("title"));

                    single.setSong(jsonObject.getString("contentURI"));
                    // The last colon-separated segment is taken as the Spotify ID; e.g.
                    // "spotify:album:X" splits into three parts and X goes to getAlbum.
                    String[] splittetUri = single.getSong().split(":");
                    // These are substring checks in this order, so any URI containing "album"
                    // takes the album branch even if it also contains "playlist", and everything
                    // else is treated as a track.
                    if(single.getSong().contains("album")){
                        spotify.getAlbum(splittetUri[splittetUri.length - 1], new Callback<Album>() {
                            @Override
                            public void success(Album album, Response response) {

                                Log.d("Album success", album.name);
                                single.setAlbum(album);
                                addObject(single);
                            }

                            @Override
                            public void failure(RetrofitError error) {

                                Log.d("Album failure", error.toString());
                                // A failure counts against length and calls addObject with null,
                                // so the completion check still runs without an entry being added.
                                badRequests++;
                                addObject(null);
                            }
                        });
                    }else if (single.getSong().contains("playlist")){

                        // For a URI such as "spotify:user:U:playlist:P", index 2 gives U as the
                        // owner and the last segment P as the playlist ID.
                        spotify.getPlaylist(splittetUri[2], splittetUri[splittetUri.length - 1], new Callback<Playlist>() {
                            @Override
                            public void success(Playlist playlist, Response response) {

                                single.setPlaylist(playlist);
                                addObject(single);
                                Log.d("PlayLst success", playlist.name);
                            }

                            @Override
                            public void failure(RetrofitError error) {

                                Log.d("PlayLst failure", error.toString());
                                badRequests ++;
                                addObject(null);
                            }
                        });
                    }else{

                        spotify.getTrack(splittetUri[splittetUri.length -1], new Callback<Track>() {
                            @Override
                            public void success(Track track, Response response) {

                                single.setTrack(track);
                                addObject(single);
                                Log.d("Track success", track.name);
                            }

                            @Override
                            public void failure(RetrofitError error) {

                                Log.d("Track failure", error.toString());
                                badRequests++;
                                addObject(null);
                            }
                        });
                    }

                    // With a position set, the loop stops after the first kept entry, so at most
                    // one lookup is started.
                    if (position != null){
                        break;
                    }
                }

                // No entry was kept, so no callback will ever reach addObject; the listener is
                // notified here instead, with the still-empty list when no position is set.
                if (length == 0){

                    if(position != null){

                        listener.onTaskEmpty(position);
                    }else{

                        listener.onTaskCompleted(objects);
                    }

                }

            } catch (JSONException e) {

                e.printStackTrace();
                // Invalid JSON or a missing key such as image, title or contentURI ends the loop
                // and is reported with the exception message.
                listener.onTaskError(e.getMessage());
            }


            super.onPostExecute(result);
        }


    }

    /**
     * Records one lookup outcome, where null stands for a failure already counted in badRequests.
     * Completion is reached when objects.size() equals length minus badRequests: with length 3 and
     * one failure, the listener fires after the second success. If every lookup failed, both sides
     * are 0 and an error is reported instead of an empty list.
     */
    protected void addObject(SinglePlayList single){
        if( single != null){

            objects.add(single);
        }
        if(objects.size() == (length - badRequests) && objects.size() == 0) {

            listener.onTaskError("no internet");
        } else if (objects.size() == (length - badRequests)) {

            listener.onTaskCompleted(objects);
        }
    }
}
