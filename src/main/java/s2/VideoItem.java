package s2;

import com.priveno.calendarvault.CalendarVideo.CalendarVideoItem;

/** The other version's name for a video of the open vault folder. */
public class VideoItem extends CalendarVideoItem {

    public VideoItem(String path, int state) {
        super(path, state);
    }
}
