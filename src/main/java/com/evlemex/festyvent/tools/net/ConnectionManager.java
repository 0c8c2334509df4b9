/*
 * Sends HTTP requests to the configured server and turns successful JSON replies into
 * ServerWrapper objects. The get method and the four-argument callServer both delegate to the
 * six-argument callServer, which builds the connection, attaches the stored token and any ETag,
 * writes a body for POST and PUT, and maps the status to a result or a NetException. After success
 * it stores any new token from the reply and sets the object's expiry from cache headers. The
 * access token is the state shared across calls, replaced by setAccessToken and by replies.
 * Helpers read MAC and IPv4 addresses, and a nested adapter converts dates for Gson.
 */
package com.evlemex.festyvent.tools.net;

import android.content.Context;
import android.util.Log;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.ServerWrapper;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * The class is being used for server communication and the current access token is being saved with it
 */
public class ConnectionManager {

    /**
     * Null until set or returned by a server reply; it is sent on every request that is not
     * form-encoded, provided its inner accessToken string is non-null.
     */
    AccessToken accessToken = null;
    String TAGNAME = "ConnectionManager";
    /**
     * Used to look up the server url and the localized NetException messages.
     */
    Context context;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Accepts null, which stops the authorization header being sent; only a non-null value is
     * logged.
     */
    public void setAccessToken(AccessToken accessToken) {
        if (accessToken != null) {
            Log.d(TAGNAME, "Setting access token");
        }
        this.accessToken = accessToken;
    }

    /**
     * Sends a GET with no body; a non-null eTag goes out as If-None-Match, so a 304 reply returns
     * null instead of a new object.
     */
    public ServerWrapper get(String urlEnding, Class<? extends ServerWrapper> classType, String eTag)
            throws NetException {
        return callServer(urlEnding, "GET", null, false, classType, eTag);
    }

    /**
     * Passes no class type, so no reply body is parsed and the result is always null; only the
     * status outcome and any token header matter.
     */
    public ServerWrapper callServer(String urlEnding, String method, Object params, Boolean urlencoded)
            throws NetException {
        return callServer(urlEnding, method, params, urlencoded, null, null);
    }

    /**
     * The main method used to communication with the server.
     *
     * @param urlEnding  end of url to call
     * @param method     GET, POST, PUT, DELETE
     * @param params     data to send to server. Is a generic object that is converted with Google GSON
     * @param urlencoded send params as a url-encoded form instead of JSON
     * @return the parsed response, or null if no class type was given or nothing was returned
     * @throws NetException if the server reports that it cannot perform this operation. The exception contains the reponse code from the server.
     */
    public <T extends ServerWrapper> T callServer(String urlEnding, String method, Object params, Boolean urlencoded,
                                    Class<T> classType, String eTag) throws NetException {

        // Stays null on a 304 reply, since only 200 and 201 parse a body.
        T data = null;
        String serverUrl = StaticDataBuildInfo.getInstance(context).getServerUrl();

        boolean startsWith = urlEnding.startsWith("https");
        // A url ending that already starts with https is used as a full url.
        try {
            if (startsWith) {
                serverUrl = "";
            }
            // The ending is appended directly with no separator added, for example a base url plus
            // "events" gives base + "events", so the ending must fit the base's trailing slash.
            URL url = new URL(serverUrl + urlEnding);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // urlencoded is unboxed here, so a null Boolean fails with NullPointerException; an
            // HttpEntity gets no type here and takes its Content-Type from the entity later, only
            // for POST or PUT.
            if (urlencoded) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            } else if (!(params instanceof HttpEntity)) {
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Both timeouts are 30 seconds; a timeout is an IOException and therefore ends in the
            // generic network-error NetException.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // If there is an access Token get it and set it for future requests
            if (accessToken != null
                    && accessToken.accessToken != null
                    && !urlencoded
                    ) {
                // Form-encoded requests never carry the token, even when one is stored.
                connection.setRequestProperty("C-Is-Authorized", accessToken.accessToken);
            }
            if (eTag != null) {
                Log.d(TAGNAME, "Setting etag for " + urlEnding);
                connection.setRequestProperty("If-None-Match", eTag);
            }

            // Check if POST. Set method header to post and prepare output.
            if (method.equals("POST") || method.equals("PUT")) {
                if (params instanceof HttpEntity) {
                    // The entity length is cast to int and must match the bytes writeTo produces,
                    // since fixed-length streaming sends the body without buffering it whole.
                    connection.setFixedLengthStreamingMode((int) ((HttpEntity) params).getContentLength());
                    connection
                            .setRequestProperty("Content-Type", ((HttpEntity) params).getContentType().getValue());
                    Log.d(TAGNAME,
                            "Total content is: " + ((HttpEntity) params).getContentLength() + " for content type "
                                    + ((HttpEntity) params).getContentType().getValue());
                } else {
                    Log.d(TAGNAME, "Setting request property to json.");
                    connection.setRequestProperty("Accept", "application/json");
                }
                // setDoOutput must come before getOutputStream; methods other than POST and PUT,
                // such as DELETE, send no params at all.
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                if (params instanceof HttpEntity) {
                    ((HttpEntity) params).writeTo(os);
                } else {
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    if (urlencoded) {
                        // The form path requires params to be a List of NameValuePair; any other
                        // type fails the cast with ClassCastException.
                        writer.write(getQuery((List<NameValuePair>) params));
                    } else {
                        // Dates in the JSON body are written by DateTypeAdapter as UTC with a
                        // literal Z.
                        Gson gson =
                                new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
                        gson.toJson(params);
                        gson.toJson(params, writer);
                        Log.d(TAGNAME,
                                "Requesting (" + method + ": " + url);
                    }
                    writer.flush();
                    writer.close();
                }
                os.close();
            }
            // getResponseCode reads the status after the body, if any, has been written.
            connection.connect();
            int status = connection.getResponseCode();

            // Depending on the status code, various actions are though
            ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
            // Only 304, 201 and 200 leave the switch and reach the token and expiry handling
            // below; every other status throws.
            switch (status) {
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    break;
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_OK:
                    if (classType != null) {
                        String responseBody =
                                IOUtils.toString(new BufferedReader(
                                        new InputStreamReader(connection.getInputStream())));
                        GsonBuilder builder = new GsonBuilder();
                        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
                        Gson gson = builder.create();
                        classType.getName();
                        data = gson.fromJson(responseBody, classType);
                        String nEtag = connection.getHeaderField("ETag");
                        // An ETag of two characters or fewer, such as an empty quoted value, is
                        // not stored on the object.
                        if (data != null && nEtag != null && nEtag.length() > 2) {
                            data.setEtag(nEtag);
                        }
                    }
                    break;

                // The NetException is thrown whether or not a user was signed in; the sticky
                // ServerUser only decides whether UserLogout is posted first.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    if( user != null ) {
                        // We had a user but now have a 401. Logout
                        EventBus.getDefault().post(new UserLogout());
                    }
                    throw new NetException(context.getString(R.string.auth_failed), HttpURLConnection.HTTP_UNAUTHORIZED);
                case HttpURLConnection.HTTP_FORBIDDEN:
                    // The error body may be absent, so a null stream logs null; only its first
                    // line is logged.
                    InputStream errorStream = connection.getErrorStream();
                    BufferedReader errorReader = errorStream == null ? null :
                            new BufferedReader(new InputStreamReader(errorStream));
                    Log.e(TAGNAME, "Failed network response: (" + connection.getResponseCode() + ") : "
                            + (errorReader == null ? null : errorReader.readLine()));
                    Log.e(TAGNAME, "Failed network headers: (" + connection.getResponseCode() + ") : "
                            + connection.getHeaderFields());
                    throw new NetException(context.getString(R.string.server_refused), HttpURLConnection.HTTP_FORBIDDEN);
                case HttpURLConnection.HTTP_NOT_FOUND:
                    throw new NetException(context.getString(R.string.could_not_find_resource), HttpURLConnection.HTTP_NOT_FOUND);
                case HttpURLConnection.HTTP_CONFLICT:
                    throw new NetException(context.getString(R.string.server_conflict), HttpURLConnection.HTTP_CONFLICT);
                // Any other status, including 5xx and 2xx codes such as 204, throws with the
                // status itself as the code.
                default:
                    errorStream = connection.getErrorStream();
                    errorReader = errorStream == null ? null :
                            new BufferedReader(new InputStreamReader(errorStream));
                    Log.e(TAGNAME, "Failed network response: (" + connection.getResponseCode() + ") : "
                            + (errorReader == null ? null : errorReader.readLine()));
                    Log.e(TAGNAME, "Failed network headers: (" + connection.getResponseCode() + ") : "
                            + connection.getHeaderFields());
                    throw new NetException(context.getString(R.string.server_error), status);
            }

            // A token in the reply header replaces the stored one, even on a 304, and is posted on
            // the default EventBus; later calls on this instance send the new token.
            String accessTokenString = connection.getHeaderField("C-Is-Authorized");
            if( accessTokenString != null ) {
                accessToken = new AccessToken(accessTokenString);
                EventBus.getDefault().post(accessToken);
            }

            if( data != null ) {
                // Example: cache-control "public, max-age=300" with age "60" gives now plus 300
                // minus 60, that is now plus 240 seconds; with no max-age entry the expiry is
                // simply now.
                String age = connection.getHeaderField("age");
                String cControl = connection.getHeaderField("cache-control");
                Calendar calendar = Calendar.getInstance();
                // The expiry is now plus every max-age entry of cache-control, minus the age header
                if( cControl != null ){
                    String[] cConrtol = cControl.split(",");
                    for( String cControlEntry : cConrtol)
                    {
                        String[] cConrtolSplit = cControlEntry.split("=");
                        if( cConrtolSplit.length > 1 && cConrtolSplit[0].trim().equals("max-age")){
                            try {
                                // parseInt does not trim, so "max-age= 300" is skipped; a
                                // non-numeric age is ignored after max-age was already added, and
                                // age is subtracted once per max-age entry.
                                calendar.add(Calendar.SECOND, Integer.parseInt(cConrtolSplit[1]));
                                if (age != null) {
                                    calendar.add(Calendar.SECOND, 0 - Integer.parseInt(age));
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                }

                // Set on every parsed object, even without cache headers, in which case it equals
                // the time of the call.
                data.setExpired(calendar);
                Log.d(TAGNAME, "Success: " + urlEnding + " (" + status + ") expiry: " + calendar.getTime()
                        + " age " + age
                        + " + cControl " + cControl);
            } else {
                Log.d(TAGNAME, "Success: " + urlEnding + " (" + status + ") expiry: ");
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            reader.close();

        } catch (IOException e) {
            // Any I/O failure, from opening the connection to reading the body, becomes a
            // NetException with the generic network-error text, built without a status.
            e.printStackTrace();
            throw new NetException(context.getString(R.string.network_error));
        }
        return data;
    }

    /**
     * Builds a url-encoded query string from the parameters
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        // Example: pairs (a, "1 2") and (b, "x&y") give "a=1+2&b=x%26y"; an empty list gives an
        // empty string.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Gets the hardware MAC address of the wlan0 interface.
     *
     * @return device address, "02:00:00:00:00:00" if not found
     */

    public String getMacAddr() {
        // Only the interface named wlan0, compared case-insensitively, is examined; all others are
        // skipped.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 with no readable hardware address returns an empty string, not the
                // fallback value.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Bytes are masked to 0..255 and not zero-padded, so bytes 0x0A and 0x1B give
                    // "a:1b" once the trailing colon is removed below.
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Reached when no wlan0 exists or when any exception was swallowed.
        return "02:00:00:00:00:00";
    }

    /**
     * Finds the MAC address of the interface holding the device's local IP
     *
     * @return MAC address in upper case, or null if it could not be read
     */
    public String getLocalMacAddressFromIp() {
        // Any failure, including no usable IPv4 address or an interface without a hardware
        // address, is swallowed and leaves this null.
        String strMacAddr = null;
        try {
            // Get IP address of the device
            InetAddress ip = getLocalInetAddress();

            // Get the MAC address from IP address
            byte[] macAddr = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
            // form a string for the MAC address
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < macAddr.length; i++) {
                if (i != 0)
                    buf.append(':');

                String str = Integer.toHexString(macAddr[i] & 0xFF);
                // 0 + str concatenates, padding single hex digits, so bytes 0x0A and 0xFF give
                // "0A:FF" after upper-casing.
                buf.append(str.length() == 1 ? 0 + str : str);
            }
            strMacAddr = buf.toString().toUpperCase();
        } catch (Exception e) {
        }
        return strMacAddr;
    }

    /**
     * Get IP address from first non-localhost
     *
     * @return first non-loopback IPv4 address, or null
     */
    private InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // An address counts only if it is not loopback and its text has no colon,
                    // which excludes IPv6; a rejected address is reset to null so an interface
                    // without a match leaves nothing behind.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                // Stops at the first interface with a match; with none found or a SocketException,
                // null is returned.
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Class made to convert dates from GSON.
     */
    private static class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

        /**
         * Output uses seconds precision and a literal Z, in UTC.
         */
        private final DateFormat dateFormatEncode = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        /**
         * Tried first: milliseconds followed by a literal Z.
         */
        private final DateFormat dateFormatDecode1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        /**
         * Fallback: a numeric zone offset such as +0100, which the parser applies itself.
         */
        private final DateFormat dateFormatDecode2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        private DateTypeAdapter() {

            // UTC makes the literal-Z patterns read and write UTC time instead of the device's
            // zone.
            dateFormatEncode.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormatDecode1.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormatDecode2.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * Synchronized because SimpleDateFormat keeps mutable state and these formats are shared
         * by every call on the adapter.
         */
        @Override
        public synchronized Date deserialize(JsonElement jsonElement, Type type,
                                             JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            try {
                String dateString = jsonElement.getAsJsonPrimitive().getAsString();
                return parseDate(dateString);
            } catch (ParseException e) {
                // Wraps the parse failure so Gson reports it as a JSON error.
                throw new JsonParseException(e.getMessage(), e);
            }
        }

        @Override
        public synchronized JsonElement serialize(Date date, Type type,
                                                  JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(dateFormatEncode.format(date));
        }

        private Date parseDate(String dateString) throws ParseException {
            Date date;
            // Null or blank strings give null; a string matching neither pattern throws the
            // ParseException from the second format.
            if (dateString != null && dateString.trim().length() > 0) {
                try {
                    date = dateFormatDecode1.parse(dateString);
                } catch (ParseException e) {
                    date = dateFormatDecode2.parse(dateString);
                }
            } else {
                date = null;
            }
            return date;
        }
    }
}
