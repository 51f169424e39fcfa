/*
 * Immutable title and file path of a downloaded song; the constructor accepts any values, null
 * included.
 */
package com.mp3.music.download.free.mix;

/**
 * A downloaded song: its title and its file's path.
 */
public class MusicItem {
    private final String title;
    private final String path;

    public MusicItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
