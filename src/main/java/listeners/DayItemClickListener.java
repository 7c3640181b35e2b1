/*
 * Applies a tapped day: takes the string at that position, stores it as picker.day, shows it in
 * the day input without filtering and revalidates the whole date.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

/**
 * Day item click listener; items must be the list the day adapter shows.
 */
public final class DayItemClickListener implements AdapterView.OnItemClickListener {

  public final CustomDatePicker picker;
  public final ArrayList<String> items;

  public DayItemClickListener(CustomDatePicker picker, ArrayList<String> items) {
    this.picker = picker;
    this.items = items;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    String selectedDay = this.items.get(position);
    // A non-numeric entry in items makes parseInt throw NumberFormatException.
    picker.day = Integer.parseInt(selectedDay);
    // Unlike the month listener, it does not rebuild the day options, since updateDayOptions
    // depends only on month and year.
    picker.binding.dayInput.setText(selectedDay, false);
    picker.validateDate();
  }
}
