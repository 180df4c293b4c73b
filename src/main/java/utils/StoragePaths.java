/*
 * Adds nothing; the restore paths are the parent's, unchanged.
 */
package utils;

public class StoragePaths extends com.priveno.calendarvault.Utility.StoragePaths {
}
