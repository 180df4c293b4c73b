package res;

import com.priveno.calendarvault.R;

public class Styles {
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int weekDayText = R.style.weekDayText;
}
