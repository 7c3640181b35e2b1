package listeners;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

/**
 * Month item click listener; items must be the list the month adapter shows.
 */
public final class MonthItemClickListener implements AdapterView.OnItemClickListener {

  public final CustomDatePicker picker;
  public final ArrayList<String> items;

  public MonthItemClickListener(CustomDatePicker picker, ArrayList<String> items) {
    this.picker = picker;
    this.items = items;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    String selectedMonth = this.items.get(position);
    picker.month = Integer.parseInt(selectedMonth);
    picker.binding.monthInput.setText(selectedMonth, false);
    // The day list follows the month; the year comes from picker.year, or the year field when unset.
    picker.updateDayOptions(picker.month, picker.year);
    picker.validateDate();
  }
}
