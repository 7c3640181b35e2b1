/*
 * Handles a pick in the year dropdown. It stores the chosen year on the picker and shows it,
 * refreshes day options when a month is set, and then revalidates.
 */
package vn.jalvania.sdk.auth.ui.common.datepicker;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Year item click listener
 */
public final class YearItemClickListener implements AdapterView.OnItemClickListener {

  public final CustomDatePicker picker;
  public final ArrayList<String> items;

  public YearItemClickListener(CustomDatePicker picker, ArrayList<String> items) {
    this.picker = picker;
    this.items = items;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    String selectedYear = this.items.get(position);
    picker.year = Integer.parseInt(selectedYear);
    picker.binding.yearInput.setText(selectedYear, false);

    int selectedMonth = this.picker.getSelectedMonth();
    if (selectedMonth > 0) {
      // Recounts the days for the new year, e.g. month 2 with day 29 drops to 28 when 2023 is
      // picked.
      this.picker.updateDayOptions(selectedMonth, picker.year);
    }
    picker.validateDate();
  }
}
