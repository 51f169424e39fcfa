package com.mp3.music.download.free.mix;

/**
 * One entry of the web backend's list: id, title (ti), artist (ar), the picked file's key (md5),
 * duration (sl) and replacement link (al).
 */
public class SongItem {
    private final String id;
    private final String ti;
    private final String ar;
    private final String md5;
    private final String sl;
    private final String al;

    public SongItem(String id, String ti, String ar, String md5, String sl, String al) {
        this.id = id;
        this.ti = ti;
        this.ar = ar;
        this.md5 = md5;
        this.sl = sl;
        this.al = al;
    }

    public String getTitle() {
        return ti;
    }

    public String getArtist() {
        return ar;
    }

    public String getUrl() {
        return md5;
    }

    public String getDuration() {
        return sl;
    }

    public String getReplacement() {
        return al;
    }
}
