package gallery;

/** A file of the open vault folder; state 0 (View.VISIBLE) marks it selected, 8 (View.GONE) not. */
public class ImageItem {
    String path;
    int state;

    public ImageItem(String path, int state) {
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
