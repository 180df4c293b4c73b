package com.priveno.calendarvault.CalendarImage;

/** A folder of the media store's images: its name, path, newest image as cover ("" for none) and image count. */
public class Album {
    String folderName, fullPath, path, cover, count;

    public Album(String folderName, String fullPath, String path, String cover, String count) {
        this.folderName = folderName;
        this.fullPath = fullPath;
        this.path = path;
        this.cover = cover;
        this.count = count;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getCover() {
        return cover;
    }

    public String getCount() {
        return count;
    }
}
