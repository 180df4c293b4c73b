/*
 * Shows a dialog that browses folders starting at external storage, with ".." as the first entry.
 * An item tap changes currentFolder, relists the adapter and retitles the dialog. The buttons
 * report currentFolder's path, or "" on Cancel, through the listener. currentFolder is an instance
 * field, so a second show() on the same object starts where the last one ended.
 */
package com.priveno.calendarvault.Utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the folders of external storage: a tap on a folder goes into it and the first entry goes
 * up. "Select" hands the folder shown to the listener, "Cancel" hands "".
 */
public class FolderPickerDialog {

    public interface FolderChooserListener {
        /**
         * This dialog ignores the returned string.
         */
        String onFolderSelected(String path);
    }

    static final String UP = "..";
    FolderChooserListener listener;
    File currentFolder = Environment.getExternalStorageDirectory();

    public void setListener(FolderChooserListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentFolder.getAbsolutePath());
        builder.setView(listView);
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener must be set before either button is pressed, because it is called
                // without a null check.
                listener.onFolderSelected(currentFolder.getAbsolutePath());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFolderSelected("");
            }
        });
        final AlertDialog dialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                // listFolders drops names that start with ".", so no real folder can be listed as
                // "..", and the sentinel cannot clash with a folder.
                if (!UP.equals(name)) {
                    currentFolder = new File(currentFolder, name);
                } else if (!currentFolder.equals(Environment.getExternalStorageDirectory())) {
                    currentFolder = currentFolder.getParentFile();
                }
                listFolders(adapter);
                // The dialog is already built by this point, so its title is changed on the dialog
                // itself rather than through the builder.
                dialog.setTitle(currentFolder.getAbsolutePath());
            }
        });
        listFolders(adapter);
        dialog.show();
    }

    /** The sub folders of the folder shown, hidden ones left out, after the entry that goes up. */
    private void listFolders(ArrayAdapter<String> adapter) {
        ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and then only ".." is
        // shown.
        File[] files = currentFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    names.add(file.getName());
                }
            }
        }
        // Sorting ignores case, so "Music" and "apps" are listed as apps, then Music.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.clear();
        adapter.add(UP);
        adapter.addAll(names);
    }
}
