/*
 * Lists every file of the vault's folders path as a note, shows each file's full text in a row,
 * and lets the user add, edit or delete notes through one dialog. loadNotes rereads the folder,
 * sorts it by last change time and redraws the list. Every save or delete calls it again, so the
 * list follows the folder after each change. The adapter reads the outer notes list, and the files
 * themselves, on every bind.
 */
package com.priveno.calendarvault.CalendarNote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priveno.calendarvault.PActivity;
import com.priveno.calendarvault.R;
import com.priveno.calendarvault.Utility.AppUtils;
import com.priveno.calendarvault.Utility.FolderPathProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** The notes of the open vault, one text file each, newest first. */
public class CalendarNoteListActivity extends PActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView emptyText;
    NoteAdapter noteAdapter;
    ArrayList<File> notes;
    String notesPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the folders screen layout, which supplies the toolbar, list and empty-text views.
        setContentView(R.layout.photo_video_folders_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Notes");
        recyclerView = findViewById(R.id.rvPhotoVideoMainActivity);
        emptyText = findViewById(R.id.tvPhotoVideoFoldersEmptyText);

        FolderPathProvider pathProvider = new FolderPathProvider(this);
        // Chosen once here; a later change of AppUtils.useAltStorage only takes effect when the
        // screen is created again.
        notesPath = AppUtils.useAltStorage ? pathProvider.getAltFoldersPath() : pathProvider.getFoldersPath();

        notes = new ArrayList<>();
        noteAdapter = new NoteAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        recyclerView.setAdapter(noteAdapter);
        loadNotes();
    }

    private void loadNotes() {
        notes.clear();
        // Null when the path is no directory or can't be read, which leaves the list empty and
        // shows the hint. Every entry, of any name, counts as a note.
        File[] files = new File(notesPath).listFiles();
        if (files != null) {
            Collections.addAll(notes, files);
        }
        Collections.sort(notes, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Reversed arguments sort newest first: times 200 and 100 put the 200 file on top.
                // A saved edit changes the time, so that note moves to the top.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        noteAdapter.notifyDataSetChanged();
        if (notes.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("Tap on (+) icon to add notes");
        }
    }

    private String readNote(File note) {
        try {
            return FileUtils.readFileToString(note, "UTF-8");
        } catch (IOException e) {
            // An unreadable note shows, and edits, as empty text.
            return "";
        }
    }

    // A new note when note is null, else the tapped one, which the dialog can also delete
    private void showNoteDialog(final File note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(note == null ? "New Note" : "Note");

        View view = getLayoutInflater().inflate(R.layout.note_dialog, null);
        builder.setView(view);
        final EditText noteInput = view.findViewById(R.id.edtNoteDialog);
        if (note != null) {
            noteInput.setText(readNote(note));
        }

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String text = noteInput.getText().toString();
                // Blank or whitespace-only text is refused; the dialog still closes, so the typed
                // text is lost.
                if (text.trim().equals("")) {
                    AppUtils.showToast(CalendarNoteListActivity.this, "Empty note not saved");
                    return;
                }
                // An edit overwrites the same file; a new note gets a name from the current time
                // in milliseconds plus .txt.
                File file = note != null ? note : new File(notesPath + "/" + System.currentTimeMillis() + ".txt");
                try {
                    FileUtils.writeStringToFile(file, text, "UTF-8");
                } catch (IOException e) {
                    AppUtils.showMessage(CalendarNoteListActivity.this, "Can't save note");
                }
                // Runs even after a failed write, so the list shows what is really in the folder.
                loadNotes();
            }
        });
        builder.setNegativeButton("cancel", null);
        if (note != null) {
            builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The result of delete is not checked; the reload shows whether the file is
                    // gone.
                    note.delete();
                    loadNotes();
                }
            });
        }
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens an empty dialog; other items fall through to the default handling.
        if (item.getItemId() == R.id.menuFoldersAdd) {
            showNoteDialog(null);
        }
        return super.onOptionsItemSelected(item);
    }

    class NoteAdapter extends RecyclerView.Adapter<NoteHolder> {

        @Override
        public NoteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoteHolder(LayoutInflater.from(CalendarNoteListActivity.this).inflate(R.layout.note_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final NoteHolder holder, int position) {
            // Reads the whole file on each bind to show its text.
            holder.noteText.setText(readNote(notes.get(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the note up by position at tap time, so a reloaded list gives the note
                    // now at that row.
                    showNoteDialog(notes.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }
    }

    class NoteHolder extends RecyclerView.ViewHolder {
        TextView noteText;

        NoteHolder(View itemView) {
            super(itemView);
            noteText = itemView.findViewById(R.id.tvNoteListItem);
        }
    }
}
