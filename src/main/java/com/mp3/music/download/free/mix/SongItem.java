/*
 * Immutable holder for one song of the web backend, built once with all six fields in constructor
 * order.
 */
package com.mp3.music.download.free.mix;

/**
 * One entry of the web backend's list: id, title (ti), artist (ar), the picked file's link (md5),
 * duration (sl) and artist page link (al).
 */
public class SongItem {
    private final String id;
    private final String title;
    private final String artist;
    private final String url;
    private final String duration;
    private final String artistUrl;

    /**
     * All six arguments are positional strings of one type, so swapping url, duration or artistUrl
     * still compiles. Keep the order id, title, artist, url, duration, artistUrl.
     */
    public SongItem(String id, String title, String artist, String url, String duration, String artistUrl) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.duration = duration;
        this.artistUrl = artistUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtistUrl() {
        return artistUrl;
    }
}
