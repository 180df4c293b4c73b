/*
 * Any FolderPickerListener is also a FolderChooserListener, so it can be passed straight to
 * setListener.
 */
package r2;

public class FolderPickerDialog extends com.priveno.calendarvault.Utility.FolderPickerDialog {

    public interface FolderPickerListener extends FolderChooserListener {
    }
}
