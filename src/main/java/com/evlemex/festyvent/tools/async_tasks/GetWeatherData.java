/*
 * Fetches current weather for a query from a weather web service on a background thread and
 * delivers a parsed WeatherModel to an OnWeatherTaskComplete listener on the UI thread.
 * doInBackground builds the request URL from the query and API key and returns the raw body, or an
 * empty string on any failure. onPostExecute maps the JSON onto the model with Gson and attaches
 * the nested current conditions by hand before calling the listener.
 */
package com.evlemex.festyvent.tools.async_tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.weatherlibrary.datamodel.Condition;
import com.weatherlibrary.datamodel.Current;
import com.weatherlibrary.datamodel.WeatherModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherData extends AsyncTask<String, Void, String> {


    private final String baseUrl = "http://api.apixu.com/v1";
    private OnWeatherTaskComplete listener;
    private String query;
    /**
     * Chooses the endpoint in doInBackground; it is set once by the constructor.
     */
    private WeatherTaskType type;
    private String apiKey;


    public GetWeatherData(OnWeatherTaskComplete listener, WeatherTaskType type){

        this.listener = listener;
        this.type= type;

    }

    @Override
    protected String doInBackground(String... arr) {
        // Arguments are the location query and the API key, both appended to the URL exactly as
        // given.
        query = arr[0];
        apiKey = arr[1];
        URL url = null;
        HttpURLConnection urlConnection = null;
        String result = "";
        try {

            if(type == WeatherTaskType.Current){

                url = new URL(baseUrl + "/current.json?key=" + apiKey + "&q=" + query);
            }
            else{

                //TODO forecast method
                url = new URL(baseUrl + "/current.json?key=" + apiKey + "&q=" + query);
            }

            urlConnection = (HttpURLConnection) url
                    .openConnection();
            int responseCode = urlConnection.getResponseCode();

            // A non-200 response is not read, which leaves result empty just like the exception
            // paths.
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
            // This runs on the background thread; the result stays empty, so onPostExecute
            // reports the error.
        }finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;

    }

    @Override
    protected void onPostExecute(String result) {

        // Returning early here means no parse is attempted and only the error callback fires.
        if(result.equals("")){

            listener.WeatherTaskError("no internet");
            return;
        }

        try {

            // The body is parsed into a JSONObject first so that malformed input raises
            // JSONException and the nested objects below can be reached.
            JSONObject jObj = new JSONObject(result);

            Gson gson = new Gson();


            final WeatherModel model = gson.fromJson(jObj.toString(), WeatherModel.class);
            if(model == null){

                listener.WeatherTaskError("could not get data");
                return;
            }

            // The nested current and condition objects are parsed separately and attached to the
            // model explicitly. A current object without condition throws JSONException, which is
            // reported to the listener as an error.
            if(jObj.has("current")){

                JSONObject curObj = jObj.getJSONObject("current");
                Current currentModel = gson.fromJson(curObj.toString(), Current.class);

                JSONObject condObj = curObj.getJSONObject("condition");
                Condition tmpCond = gson.fromJson(condObj.toString(), Condition.class);

                currentModel.setCondition(tmpCond);
                model.setCurrent(currentModel);
            }

            // Success is reported only after the model and any current conditions have been
            // attached.
            listener.WeatherTaskComplete(model);

        } catch (JSONException e) {
            e.printStackTrace();
            listener.WeatherTaskError("could not get data");
        }

        super.onPostExecute(result);

    }

    /**
     * Task kinds, each with a fixed integer value exposed through getValue.
     */
    public enum WeatherTaskType {
        Current(0),
        Forecast(1);
        private final int value;
        WeatherTaskType(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Callbacks invoked from onPostExecute on the UI thread: WeatherTaskComplete with the model,
     * or WeatherTaskError with a short message.
     */
    public interface OnWeatherTaskComplete {

        void WeatherTaskComplete(WeatherModel object);
        void WeatherTaskError(String errorMessage);
    }
}
