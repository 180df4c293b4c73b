/*
 * Shows a month calendar as the front screen, with month and year spinners kept in step with the
 * calendar view in both directions. onCreate binds the views and starts Appnext only for signed-up
 * users. It then runs the consent flow, builds the spinners, and creates the calendar, seeding it
 * and both spinners with today's date. A long press on the text layout opens SetupActivity when
 * the user is not signed up and LoginActivity otherwise. Back clears the AppState flags and
 * removes the task.
 */
package com.priveno.calendarvault;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.appnext.base.Appnext;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import common.AppState;
import common.PrefStore;

public class CalenderActivity extends BaseActivity implements View.OnLongClickListener {

    RelativeLayout adContainer;
    PrefStore prefs;
    MaterialCalendarView calendarView;
    LinearLayout longClickLayout;
    Spinner monthSpinner, yearSpinner;
    AlertDialog loadingDialog;
    AlertDialog.Builder dialogBuilder;
    List<String> monthNames;
    List<String> yearNames;
    ArrayAdapter<String> monthAdapter;
    ArrayAdapter<String> yearAdapter;

    /*Vendor User Consent*/
    private consent.ConsentState consentInformation;

    private consent.ConsentDialog consentForm;



    /**
     * Shows a non-cancelable loading dialog only while the consent-done flag is false, then asks
     * for a consent update. Every outcome ends in loadConsentForm or dismissLoadingDialog, so the
     * dialog is always closed on some path.
     */
    private void requestConsentInfo()
    {
        if (!prefs.getBoolean(PrefStore.CONSENT_DONE, false)) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.dialogTheme);
            View dialogView = getLayoutInflater().inflate(R.layout.loading_progress, null);
            dialogBuilder.setView(dialogView);
            loadingDialog = dialogBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        consent.ConsentRequest params = new consent.ConsentRequest.Builder().setFlag(false).build();
        consentInformation = consent.ConsentProvider.getConsentState(this);

        consentInformation.requestUpdate(
                this,
                params,
                new consent.ConsentState.UpdateSuccessListener() {
                    @Override
                    public void onUpdated() {
                        if (consentInformation.isFormAvailable()) {
                            loadConsentForm();
                        } else {
                            dismissLoadingDialog();
                        }
                    }
                },
                new consent.ConsentState.UpdateFailureListener() {
                    @Override
                    public void onUpdateFailed(consent.ConsentError requestConsentError) {
                        dismissLoadingDialog();
                    }
                });
    }

    private void initPlaceholder() {

    }

    private void bindViews() {
        adContainer = findViewById(R.id.adLayout);
        monthSpinner = findViewById(R.id.monthSpinner);
        yearSpinner = findViewById(R.id.yearSpinner);
        longClickLayout = findViewById(R.id.textLayout);
    }


    /**
     * Sets the consent-done flag the first time any consent path finishes, whether it succeeded or
     * failed, and closes the dialog. After that the method does nothing, which matches
     * requestConsentInfo showing the dialog only while the flag is false.
     */
    private void dismissLoadingDialog() {
        if (!prefs.getBoolean(PrefStore.CONSENT_DONE, false)) {
            prefs.putBoolean(PrefStore.CONSENT_DONE, true);

            try {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }


    private void setupLongClick() {
        longClickLayout.setOnLongClickListener(this);
    }


    /**
     * AppState.init must run before AppState.prepare, and all three calls are skipped for users
     * who are not signed up.
     */
    private void initAppnext() {
        if (prefs.getBoolean(PrefStore.SIGNED_UP, false)) {
            AppState.init(this);
            AppState.prepare();
            Appnext.init(this);
        }
    }

    private void setupSpinners() {
        // Initialize lists for month names and year
        monthNames = new ArrayList<>();
        // List positions 0 to 11 line up with Calendar's zero-based month indexes because the list
        // starts at Jan.
        monthNames.add("Jan");
        monthNames.add("Feb");
        monthNames.add("Mar");
        monthNames.add("Apr");
        monthNames.add("May");
        monthNames.add("June");
        monthNames.add("July");
        monthNames.add("Aug");
        monthNames.add("Sep");
        monthNames.add("Oct");
        monthNames.add("Nov");
        monthNames.add("Dec");

        // Create ArrayAdapter for the month spinner
        monthAdapter = new ArrayAdapter<>(CalenderActivity.this, R.layout.spinner_textview, monthNames);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        monthSpinner.setAdapter(monthAdapter);

        // Set listener for month spinner item selection
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CalendarDay currentDate = calendarView.getCurrentDate();
                Calendar calendar = new GregorianCalendar();
                // Keeps the current year and day and swaps only the month. GregorianCalendar is
                // lenient, so a day past the month's end rolls over: for example, choosing Feb
                // while on the 31st of 2023 gives March 3.
                calendar.set(currentDate.getYear(), position, currentDate.getDay());
                calendarView.setCurrentDate(calendar);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Initialize yearlist
        yearNames = new ArrayList<>();
        // Builds 401 entries, 1819 to 2219 inclusive, so a year's position is year minus 1819.
        for (int i = 1819; i <= 2219; i++) {
            yearNames.add("" + i);
        }

        // Create ArrayAdapter for the year spinner
        yearAdapter = new ArrayAdapter<>(CalenderActivity.this, R.layout.spinner_textview, yearNames);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The year is parsed from the selected string rather than the position, so every
                // entry must stay a plain integer string.
                String selectedYear = yearSpinner.getSelectedItem().toString();
                CalendarDay currentDate = calendarView.getCurrentDate();
                Calendar calendar = new GregorianCalendar();
                calendar.set(Integer.parseInt(selectedYear), currentDate.getMonth(), currentDate.getDay());
                calendarView.setCurrentDate(calendar);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onBackPressed() {
        AppState.pickerOpen = false;
        AppState.unlocked = false;
        AppState.authenticated = false;
        AppState.inVault = false;
        finishAndRemoveTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);

        prefs = PrefStore.getInstance(CalenderActivity.this);
        bindViews();
        initPlaceholder();
        setupLongClick();
        initAppnext();
        requestConsentInfo();

        setupSpinners();
        
        // Today's date is formatted as yyyy-MM-dd and split into three numeric strings. MM is
        // one-based, so later steps subtract one: "2024-03-15" gives month index 2.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(date);
        System.out.println(strDate);
        String[] split = strDate.split("-");

        // Assigned only now, after the spinner listeners that read it were installed. This works
        // because Spinner delivers selection callbacks after layout, not during onCreate.
        calendarView =
                (MaterialCalendarView)
                        findViewById(R.id.calendarView);

        calendarView.setHeaderTextAppearance(Color.WHITE);
        calendarView.setWeekDayTextAppearance(R.style.weekDayText);

        calendarView.setDateTextAppearance(Color.WHITE);
        calendarView.setArrowColor(ContextCompat.getColor(CalenderActivity.this, R.color.arrow));

        Calendar calendar = new GregorianCalendar();
        calendar.set(
                Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
        calendarView.setCurrentDate(calendar);
        // Both the displayed month and the selected day start at today.
        calendarView.setSelectedDate(
                calendar);

        calendarView.setSelectionColor(ContextCompat.getColor(CalenderActivity.this, R.color.selection));

        // getPosition matches the exact string, so "2024" maps to position 205.
        int index = yearAdapter.getPosition(split[0]);
        yearSpinner.setSelection(index);
        monthSpinner.setSelection(Integer.parseInt(split[1]) - 1);

        // Keeps the spinners in step when the user pages the calendar. Setting a spinner can fire
        // its own listener, which sets the calendar again to the same month and year.
        calendarView.setOnMonthChangedListener(
                new OnMonthChangedListener() {
                    @Override
                    public void onMonthChanged(
                            MaterialCalendarView widget, CalendarDay date) {
                        monthSpinner.setSelection(date.getMonth());

                        int index = yearAdapter.getPosition("" + date.getYear());
                        yearSpinner.setSelection(index);
                    }
                });

        // The ad container is shown only while not signed up, and onLongClick hides it again
        // before navigating.
        if (!prefs.getBoolean(PrefStore.SIGNED_UP, false)) {
            adContainer.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.textLayout) {
            adContainer.setVisibility(RelativeLayout.GONE);

            if (!prefs.getBoolean(PrefStore.SIGNED_UP, false)) {
                startActivity(new Intent(CalenderActivity.this, SetupActivity.class));
            } else {
                startActivity(new Intent(CalenderActivity.this, LoginActivity.class));

            }

        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Loads the consent form and shows it only when the consent status equals 2. Load failure, any
     * other status and dismissal all end in dismissLoadingDialog, so the first-run flag always
     * gets set.
     */
    public void loadConsentForm() {
        consent.ConsentProvider.loadForm(
                this,
                new consent.ConsentProvider.FormLoadedListener() {
                    @Override
                    public void onFormLoaded(consent.ConsentDialog consentForm) {
                        CalenderActivity.this.consentForm = consentForm;


                        if (consentInformation.getStatus() == 2) {
                            consentForm.show(
                                    CalenderActivity.this,
                                    new consent.ConsentDialog.DismissListener() {
                                        @Override
                                        public void onDismissed(consent.ConsentError formError) {

                                            if (consentInformation.getStatus() == 3) {
                                                dismissLoadingDialog();
                                            } else {
                                                dismissLoadingDialog();
                                            }
                                        }
                                    });
                        } else {
                            dismissLoadingDialog();
                        }
                    }
                },
                new consent.ConsentProvider.FormLoadFailedListener() {
                    @Override
                    public void onFormLoadFailed(consent.ConsentError formError) {
                        dismissLoadingDialog();
                    }
                });
    }


}
