package com.priveno.calendarvault.CalendarVideo;

/** A folder of the device that holds videos: its name, path, newest video and video count. */
public class AlbumItem {
    String folderName;
    String fullPath;
    String path;
    String firstVideoPath;
    String count;

    public AlbumItem(String folderName, String fullPath, String path, String firstVideoPath, String count) {
        this.folderName = folderName;
        this.fullPath = fullPath;
        this.path = path;
        this.firstVideoPath = firstVideoPath;
        this.count = count;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPath() {
        return path;
    }

    public String getCount() {
        return count;
    }
}
