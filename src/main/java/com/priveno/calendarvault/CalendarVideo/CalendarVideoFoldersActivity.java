package com.priveno.calendarvault.CalendarVideo;

import com.priveno.calendarvault.CalendarImage.CalendarImageFoldersActivity;

/**
 * The image folders screen for videos: FolderPathProvider gives it the video root and a folder
 * opens in CalendarVideosHiddenActivity.
 */
public class CalendarVideoFoldersActivity extends CalendarImageFoldersActivity {
}
