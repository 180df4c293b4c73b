package com.priveno.calendarvault.CalendarAudio;

/** A folder of the audio vault: its path, name, file count and content state ("1" has files, "2" is empty). */
public class FolderItem {
    String path;
    String name;
    String fileCount;
    String contentState;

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

    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    public String getContentState() {
        return contentState;
    }

    public void setContentState(String contentState) {
        this.contentState = contentState;
    }
}
