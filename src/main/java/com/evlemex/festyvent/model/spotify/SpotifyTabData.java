/*
 * Holds the settings for one Spotify tab: a URL, an optional tab name, a tab type and two weather
 * fields. The type can be built from its upper-case name and turned back into that name. The
 * weather fields start null and are filled only through their setters.
 */
package com.evlemex.festyvent.model.spotify;

public class SpotifyTabData {

    private String url, tabName, weatherApiKey, weatherCode;
    private SpotifyTabType type;

    public String getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getWeatherApiKey() {
        return weatherApiKey;
    }

    public void setWeatherApiKey(String weatherApiKey) {
        this.weatherApiKey = weatherApiKey;
    }

    public String getStringType() {
        // The type must be non-null here, or equals throws. MULTIPLE and WEATHER map to their own
        // names, and any other value gives "SINGLE".
        return type.equals(SpotifyTabType.MULTIPLE) ? "MULTIPLE" : type.equals(SpotifyTabType.WEATHER) ? "WEATHER" : "SINGLE";
    }

    public enum SpotifyTabType {
        SINGLE(0), MULTIPLE(1), WEATHER(2);

        private final int value;

        SpotifyTabType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Leaves tabName and both weather fields null.
     */
    public SpotifyTabData(String url, SpotifyTabType type) {
        this.url = url;
        this.type = type;
    }

    /**
     * The match is exact and case-sensitive, so "weather", "" or any unknown text becomes MULTIPLE
     * rather than failing. A null type throws on the first equals call.
     */
    public SpotifyTabData(String url, String type, String tabName) {
        this.url = url;
        this.tabName = tabName;
        if(type.equals("WEATHER")) {
            this.type = SpotifyTabType.WEATHER;
        } else if(type.equals("SINGLE")) {
            this.type = SpotifyTabType.SINGLE;
        } else {
            this.type = SpotifyTabType.MULTIPLE;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SpotifyTabType getType() {
        return type;
    }

    public void setType(SpotifyTabType type) {
        this.type = type;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
