package res;

import com.priveno.calendarvault.R;

public class Layouts {
    public static final int activityCalender = R.layout.activity_calender;
    public static final int spinnerItem = R.layout.spinner_textview;
    public static final int dialogLoading = R.layout.loading_progress;
    public static final int activityChangePasscode = R.layout.activity_change_passcode;
}
