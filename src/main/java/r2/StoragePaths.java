/*
 * Adds nothing; both restore paths come unchanged from the parent.
 */
package r2;

public class StoragePaths extends com.priveno.calendarvault.Utility.StoragePaths {
}
