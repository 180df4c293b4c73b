package com.priveno.calendarvault.Utility;

import android.content.Context;
import android.os.Environment;

import com.priveno.calendarvault.CalendarNote.CalendarNoteListActivity;
import com.priveno.calendarvault.CalendarVideo.CalendarVideoFoldersActivity;

import java.io.File;

/**
 * The vault's roots under external storage, in a hidden folder: images, videos, audios and notes,
 * for the real vault and for the decoy one. getFoldersPath and getAltFoldersPath give the root of
 * the screen that asks: videos for the video folders, notes for the notes, images otherwise.
 */
public class FolderPathProvider {
    static final String IMAGES = "Images", VIDEOS = "Videos", AUDIOS = "Audios", NOTES = "Notes";
    final String media;

    public FolderPathProvider(Context context) {
        if (context instanceof CalendarVideoFoldersActivity) {
            media = VIDEOS;
        } else if (context instanceof CalendarNoteListActivity) {
            media = NOTES;
        } else {
            media = IMAGES;
        }
    }

    private String getRoot(boolean alt) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.CalendarVault";
        return alt ? root + "/.decoy" : root;
    }

    public String getFoldersPath() {
        return getRoot(false) + "/" + media;
    }

    public String getAltFoldersPath() {
        return getRoot(true) + "/" + media;
    }

    public String getAudiosPath() {
        return getRoot(false) + "/" + AUDIOS;
    }

    public String getAltAudiosPath() {
        return getRoot(true) + "/" + AUDIOS;
    }

    /** Makes the vault roots and the unhide folders that are missing. */
    public void init() {
        for (boolean alt : new boolean[]{false, true}) {
            for (String name : new String[]{IMAGES, VIDEOS, AUDIOS, NOTES}) {
                new File(getRoot(alt) + "/" + name).mkdirs();
            }
        }
        StoragePaths storagePaths = new StoragePaths();
        new File(storagePaths.getRestorePath()).mkdirs();
        new File(storagePaths.getAltRestorePath()).mkdirs();
    }

    /** Makes one first folder in each media root of both vaults. */
    public void initFirstRun() {
        for (boolean alt : new boolean[]{false, true}) {
            for (String name : new String[]{IMAGES, VIDEOS, AUDIOS}) {
                new File(getRoot(alt) + "/" + name + "/My " + name).mkdirs();
            }
        }
    }
}
