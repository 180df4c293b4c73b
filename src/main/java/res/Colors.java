package res;

import com.priveno.calendarvault.R;

public class Colors {
    public static final int arrow = R.color.arrow;
    public static final int selection = R.color.selection;
}
