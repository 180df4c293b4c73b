package com.priveno.calendarvault.CalendarVideo;

/**
 * A video in the open vault folder; state View.VISIBLE is selected, View.GONE is not (the check
 * mark's visibility).
 */
public class CalendarVideoItem {
    String path;
    int state;

    public CalendarVideoItem(String path, int state) {
        this.path = path;
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
