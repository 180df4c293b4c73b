/*
 * Adds nothing, so getUri behaves exactly as it does in the parent.
 */
package utils;

public class FileUriHelper extends com.priveno.calendarvault.Utility.FileUriHelper {
}
