/*
 * Holds the paged-search switch in one static field. It is shared process-wide, lives only in
 * memory and is false until set.
 */
package com.mp3.music.download.free.mix;

/**
 * Whether the paged search backend is on; MainActivity's checkable menu item sets it.
 */
public class PagedSearchSetting {
    private static boolean checked;

    public static boolean getChecked() {
        return checked;
    }

    public static void setChecked(boolean value) {
        checked = value;
    }
}
