/*
 * Lets callers pass a FolderPickerListener, which is wrapped as a FolderChooserListener that
 * forwards each chosen path, or "" on Cancel.
 */
package utils;

public class FolderPickerDialog extends com.priveno.calendarvault.Utility.FolderPickerDialog {

    public interface FolderPickerListener {
        String onFolderPicked(String path);
    }

    public void setListener(final FolderPickerListener listener) {
        setListener(new FolderChooserListener() {
            @Override
            public String onFolderSelected(String path) {
                return listener.onFolderPicked(path);
            }
        });
    }
}
