package utils;

import com.priveno.calendarvault.Utility.AppUtils;

import java.util.ArrayList;

public class AppState extends AppUtils {
    // Files shared from the image grid without their ".lock" suffix until the screen closes
    public static ArrayList<String> sharedPaths;
}
