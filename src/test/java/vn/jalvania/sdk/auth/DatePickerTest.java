/*
 * Drives CustomDatePicker on its own. A date is picked through RegisterTest's dropdown helpers or
 * written straight into the fields, validateDate runs, and every listener report is logged as a
 * string in arrival order. The tests cover the option lists, how the day list follows the month
 * and leap years, and the message for each failing rule.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;
import vn.jalvania.sdk.auth.ui.common.datepicker.OnDateValidationListener;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest extends AuthTestSupport {
    private CustomDatePicker picker;
    private final List<String> reports = new ArrayList<>();
    /**
     * Read once per test instance; the first year in the list and the top of the allowed year
     * range are both the current year.
     */
    private final int thisYear = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void createPicker() {
        picker = new CustomDatePicker(activity, null);
        picker.setOnDateValidationListener(new OnDateValidationListener() {
            @Override public void onDayError(String message) { reports.add("day: " + message); }
            @Override public void onMonthError(String message) { reports.add("month: " + message); }
            @Override public void onYearError(String message) { reports.add("year: " + message); }
            @Override public void onDateChanged(int day, int month, int year, boolean isValid) { reports.add("valid " + isValid); }
            @Override public void onValidationSuccess() { reports.add("success"); }
        });
    }

    /**
     * Writes the selection fields directly, bypassing the dropdowns, and clears the log first so
     * it holds only this validation's reports.
     */
    private void set(int day, int month, int year) {
        picker.day = day;
        picker.month = month;
        picker.year = year;
        reports.clear();
        picker.validateDate();
    }

    @Test
    public void choosingADateFillsTheFieldsAndValidatesIt() {
        // The lists hold 31 days, 12 months and 101 years, with the current year first.
        assertEquals(31, picker.binding.dayInput.getAdapter().getCount());
        assertEquals(12, picker.binding.monthInput.getAdapter().getCount());
        assertEquals(101, picker.binding.yearInput.getAdapter().getCount());
        assertEquals(String.valueOf(thisYear), picker.binding.yearInput.getAdapter().getItem(0));

        // As the asserted result shows, this picks the year 30 places down the list, May, and the
        // 15th.
        RegisterTest.pickDate(picker, 30, 5, 15);
        assertEquals("15", picker.binding.dayInput.getText().toString());
        // onValidationSuccess is reported before the last onDateChanged, which carries true.
        assertEquals(List.of("success", "valid true"), reports.subList(reports.size() - 2, reports.size()));
        assertTrue(picker.isDateValid());
        assertArrayEquals(new int[] {15, 5, thisYear - 30}, picker.getSelectedDate());
    }

    @Test
    public void daysFollowTheMonthAndLeapYears() {
        RegisterTest.choose(picker.binding.dayInput, 30); // 31
        // April has 30 days, so the day list shrinks and the chosen 31 is clamped to 30 rather
        // than cleared.
        RegisterTest.choose(picker.binding.monthInput, 3); // April
        assertEquals(30, picker.binding.dayInput.getAdapter().getCount());
        assertEquals(30, picker.day);
        assertEquals("30", picker.binding.dayInput.getText().toString());

        picker.updateDayOptions(2, 2024);
        assertEquals(29, picker.binding.dayInput.getAdapter().getCount());
        picker.updateDayOptions(2, 2023);
        assertEquals(28, picker.binding.dayInput.getAdapter().getCount());
        // Without a year, the year field decides; without either, February has 28 days.
        picker.updateDayOptions(2, 0);
        assertEquals(28, picker.binding.dayInput.getAdapter().getCount());
        // 1900 is divisible by 100 but not by 400; 2000 is divisible by 400; 2024 by 4 but not by
        // 100.
        assertFalse(CustomDatePicker.isLeapYear(1900));
        assertTrue(CustomDatePicker.isLeapYear(2000));
        assertTrue(CustomDatePicker.isLeapYear(2024));
    }

    @Test
    public void eachFailingRuleIsReportedToTheListener() {
        set(0, 0, 0);
        // With nothing chosen, year, month and day are each reported as required, in that order,
        // then one invalid change, and no success.
        assertEquals(List.of("year: " + activity.getString(R.string.year_required),
                "month: " + activity.getString(R.string.month_required),
                "day: " + activity.getString(R.string.day_required), "valid false"), reports);

        set(1, 1, 1800);
        // 1800 is below the lower bound of 1900; the message is formatted with both bounds.
        assertEquals("year: " + activity.getString(R.string.year_out_of_range, 1900, thisYear), reports.get(0));
        set(29, 2, 2023);
        // 29 February 2023 fails because 2023 is not a leap year, and 31 April fails because April
        // has 30 days; each message names the month.
        assertEquals("day: " + activity.getString(R.string.day_invalid, 2), reports.get(0));
        set(31, 4, 2000);
        assertEquals("day: " + activity.getString(R.string.day_invalid, 4), reports.get(0));
        set(29, 2, 2000);
        assertEquals(List.of("success", "valid true"), reports);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        set(tomorrow.get(Calendar.DAY_OF_MONTH), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.YEAR));
        // When tomorrow falls in the next year, the year-range rule fires instead of the
        // future-date rule, so the expected text depends on today's date.
        assertEquals(tomorrow.get(Calendar.YEAR) == thisYear
                ? "day: " + activity.getString(R.string.future_date)
                : "year: " + activity.getString(R.string.year_out_of_range, 1900, thisYear), reports.get(0));
        assertFalse(picker.isDateValid());

        set(1, 1, thisYear - 10);
        // Ten years old is under the minimum age of 18. An invalid date gives a null selected
        // date, and once the minimum is set to 0 the same date counts as valid.
        assertEquals("year: " + activity.getString(R.string.below_minimum_age, 18), reports.get(0));
        assertNull(picker.getSelectedDate());
        picker.setMinimumAge(0);
        assertTrue(picker.isDateValid());
    }
}
