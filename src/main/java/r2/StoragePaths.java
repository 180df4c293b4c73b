package r2;

public class StoragePaths extends com.priveno.calendarvault.Utility.StoragePaths {

    public String getPrimaryPath() {
        return getRestorePath();
    }

    public String getSecondaryPath() {
        return getAltRestorePath();
    }
}
