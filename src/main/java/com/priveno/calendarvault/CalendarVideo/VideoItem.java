package com.priveno.calendarvault.CalendarVideo;

/** A video in an album of the device; check state View.VISIBLE is selected, View.GONE is not. */
public class VideoItem {
    String path;
    int checkState;

    public VideoItem(String path, int checkState) {
        this.path = path;
        this.checkState = checkState;
    }

    public String getPath() {
        return path;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
