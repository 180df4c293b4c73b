package res;

import com.priveno.calendarvault.R;

public class Ids {
    public static final int adLayout = R.id.adLayout;
    public static final int monthSpinner = R.id.monthSpinner;
    public static final int yearSpinner = R.id.yearSpinner;
    public static final int textLayout = R.id.textLayout;
    public static final int calendarView = R.id.calendarView;
    public static final int mToolbar = R.id.toolbarSettingChangePasscode;
    public static final int newPassword = R.id.edtActivityChangePasscodeNew;
    public static final int confirmPassword = R.id.edtActivityChangePasscodeConfirm;
    public static final int saveButton = R.id.btnActivityChangePasscodeSave;
    public static final int currentPasscode = R.id.tvChangePasscodeCurrent;
}
