package com.priveno.calendarvault.CalendarImage;

import gallery.ImageItem;

/** An image of the viewer and the rotation, in degrees, it is shown at. */
public class CalendarImageItem extends ImageItem {
    int rotation;

    public CalendarImageItem(String path, int state) {
        super(path, state);
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
