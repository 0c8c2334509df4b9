/*
 * Downloads a JSON array of video entries from a given URL on a background thread and turns it
 * into YouTubeModel objects with Gson for an OnYoutubeTaskComplete listener. doInBackground
 * returns the raw body, or an empty string when the request fails or does not return 200.
 * onPostExecute then reports an error, a list, or an empty result tagged with the optional
 * position set before execution.
 */
package com.evlemex.festyvent.tools.async_tasks;

import android.os.AsyncTask;

import com.evlemex.festyvent.model.custom_serializable_models.YouTubeModel;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYoutubeData extends AsyncTask<String, Void, String> {

    /**
     * Stays null unless the array has at least one element; onPostExecute relies on that null to
     * choose the empty path.
     */
    ArrayList<YouTubeModel> objects;
    private String rawUrl;
    private OnYoutubeTaskComplete listener;
    /**
     * Optional caller-supplied index that is passed back unchanged through YoutubeTaskEmpty.
     */
    private Integer position;

    public Integer getPosition() {

        return position;
    }

    public void setPosition(Integer position){

        this.position = position;
    }

    public GetYoutubeData(OnYoutubeTaskComplete listener){
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... arr) {

        URL url = null;
        rawUrl = arr[0];
        HttpURLConnection urlConnection = null;
        String result = "";
        try {

            url = new URL(rawUrl);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            int responseCode = urlConnection.getResponseCode();

            // Only a 200 response is read, and its lines are joined without separators.
            if(responseCode == 200) {
                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                if (it != null) {
                    BufferedReader isReader = new BufferedReader(new InputStreamReader(it));
                    String line;
                    while ((line = isReader.readLine()) != null) {
                        result += line;
                    }
                }
                it.close();
            }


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

        if(result.equals("")){
            listener.YoutubeTaskError("no internet");
        }else {
            try {

               JSONArray jArr = new JSONArray(result);

                Gson gson = new Gson();

                if(jArr.length() > 0) {
                    objects = new ArrayList<>();
                    for(int i = 0; i < jArr.length(); i++) {
                        // isNull skips both missing elements and JSON null values; an element that
                        // is not an object makes getJSONObject throw, which is reported through
                        // YoutubeTaskError.
                        if(!jArr.isNull(i)) {
                            final JSONObject jObj = jArr.getJSONObject(i);
                            if(jObj != null) {
                                final YouTubeModel model = gson.fromJson(jObj.toString(), YouTubeModel.class);
                                objects.add(model);
                            }
                        }
                    }
                }


                // An array holding only nulls yields an empty but non-null list and so goes to
                // YoutubeTaskComplete. Only an empty array reaches the empty or error path, e.g.
                // "[]" with position 4 calls YoutubeTaskEmpty(4).
                if(objects != null){
                    listener.YoutubeTaskComplete(objects);
                }else{
                  if(position != null){

                      listener.YoutubeTaskEmpty(position);
                  }else{

                      listener.YoutubeTaskError("empty");
                  }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                listener.YoutubeTaskError(e.getMessage());
            }

            super.onPostExecute(result);

        }
    }

    /**
     * Callbacks invoked from onPostExecute on the UI thread.
     */
    public interface OnYoutubeTaskComplete {
        void YoutubeTaskComplete(ArrayList<YouTubeModel> list);
        void YoutubeTaskEmpty(Integer position);
        void YoutubeTaskError(String errorMessage);
    }
}
