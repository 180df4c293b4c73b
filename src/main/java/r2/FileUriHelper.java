/*
 * Adds nothing, so getUri returns the same file Uri as its parent.
 */
package r2;

public class FileUriHelper extends com.priveno.calendarvault.Utility.FileUriHelper {
}
