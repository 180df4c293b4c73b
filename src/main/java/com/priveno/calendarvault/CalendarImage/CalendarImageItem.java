package com.priveno.calendarvault.CalendarImage;

/** An image of the viewer and the rotation, in degrees, it is shown at. */
public class CalendarImageItem {
    String path;
    int state;
    int rotation;

    public CalendarImageItem(String path, int state) {
        this.path = path;
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
