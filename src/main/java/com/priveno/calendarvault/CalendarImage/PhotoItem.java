package com.priveno.calendarvault.CalendarImage;

/** An image of an album; checkVisibility 0 (View.VISIBLE) marks it selected, 8 (View.GONE) not. */
public class PhotoItem {
    String path;
    int checkVisibility;

    public PhotoItem(String path, int checkVisibility) {
        this.path = path;
        this.checkVisibility = checkVisibility;
    }

    public String getPath() {
        return path;
    }

    public int getCheckVisibility() {
        return checkVisibility;
    }

    public void setCheckVisibility(int checkVisibility) {
        this.checkVisibility = checkVisibility;
    }
}
