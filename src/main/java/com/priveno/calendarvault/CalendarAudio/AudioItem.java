/*
 * Holds one audio file's path, display name, size, album and selection state behind plain getters
 * and setters, with no checks on any value.
 */
package com.priveno.calendarvault.CalendarAudio;

/** An audio file of the media store; state View.VISIBLE is selected, View.GONE is not. */
public class AudioItem {
    String path;
    String name;
    /**
     * Size in bytes, as the list adapter hands it to Formatter.formatFileSize.
     */
    long size;
    String album;
    /**
     * Passed unchanged to setVisibility, so only View visibility constants belong here.
     */
    int state;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
