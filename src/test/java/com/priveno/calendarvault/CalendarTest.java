/*
 * Drives the calendar screen and checks that its month and year spinners and the calendar view
 * follow each other in both directions, and that a long press on the text layout goes to setup or
 * login depending on a stored flag. Each test builds a fresh activity through start(), so posted
 * UI work has already run before any assertion.
 */
package com.priveno.calendarvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import common.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Runs create, start and resume, then drains the main looper, because spinner selections and
     * listener work posted during startup are not visible until it runs.
     */
    private CalenderActivity start() {
        CalenderActivity activity = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensOnTodayAndSpinnersFollowTheCalendar() {
        CalenderActivity activity = start();
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        Spinner months = activity.findViewById(R.id.monthSpinner);
        Spinner years = activity.findViewById(R.id.yearSpinner);
        Calendar today = Calendar.getInstance();
        assertEquals(CalendarDay.today(), calendar.getSelectedDate());
        assertTrue(PrefStore.getInstance(activity).getBoolean(PrefStore.CONSENT_DONE, false));
        assertEquals(today.get(Calendar.MONTH), months.getSelectedItemPosition());
        assertEquals("" + today.get(Calendar.YEAR), years.getSelectedItem());

        // One step down the year list plus month 0 means January of next year; the looper must
        // idle before the spinner listeners have moved the calendar.
        years.setSelection(years.getSelectedItemPosition() + 1);
        months.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today.get(Calendar.YEAR) + 1, calendar.getCurrentDate().getYear());
        assertEquals(0, calendar.getCurrentDate().getMonth());

        // Stepping back from January of next year lands on December of this year, so the month
        // spinner must show 11 and the year spinner the current year: the calendar also drives the
        // spinners.
        calendar.goToPrevious();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, months.getSelectedItemPosition());
        assertEquals("" + today.get(Calendar.YEAR), years.getSelectedItem());
    }

    @Test
    public void longPressOpensSetupThenLogin() {
        CalenderActivity activity = start();
        activity.findViewById(R.id.textLayout).performLongClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());

        // The flag is set after the screen is open, so the second press shows it is read when the
        // press happens.
        PrefStore.getInstance(activity).putBoolean(PrefStore.SIGNED_UP, true);
        activity.findViewById(R.id.textLayout).performLongClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
