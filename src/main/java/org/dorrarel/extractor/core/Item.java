/*
 * Immutable result item with public final fields; State marks an item as PRESENT or ABSENT.
 */
package org.dorrarel.extractor.core;

/**
 * One found item: its title, its link and its duration in seconds.
 */
public class Item {
    public final String title;
    public final String link;
    public final int duration;

    public Item(String title, String link, int duration) {
        this.title = title;
        this.link = link;
        this.duration = duration;
    }

    public enum State {
        PRESENT, ABSENT
    }
}
