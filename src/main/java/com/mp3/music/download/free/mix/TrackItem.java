/*
 * Immutable row of the search list. The two constructors take the same strings in different
 * orders, so a caller must match the one it uses.
 */
package com.mp3.music.download.free.mix;

/**
 * A track of the search list. getUrl is the link that play and download use.
 */
public class TrackItem {
    private final String title;
    private final String duration;
    private final String url;
    private final String artistUrl;

    public TrackItem(String title, String duration, String url, String artistUrl) {
        this.title = title;
        this.duration = duration;
        this.url = url;
        this.artistUrl = artistUrl;
    }

    /**
     * Takes link before duration, the reverse of the four-argument form, and leaves artistUrl
     * null; MainActivityTest builds its paged-mode tracks this way.
     */
    public TrackItem(String title, String link, String duration) {
        this(title, duration, link, null);
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the same url field as getUrl.
     */
    public String getTrackUrl() {
        return url;
    }

    public String getArtistUrl() {
        return artistUrl;
    }
}
