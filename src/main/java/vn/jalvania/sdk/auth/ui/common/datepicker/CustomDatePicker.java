package vn.jalvania.sdk.auth.ui.common.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import views.ViewFinder;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;

import databinding.DatePickerBinding;

import vn.jalvania.sdk.auth.R;

import listeners.DayItemClickListener;
import listeners.MonthItemClickListener;

/**
 * Date picker with day, month and year dropdowns and date validation.
 */
public class CustomDatePicker extends LinearLayout {

  /**
   * These hold the chosen values, with 0 meaning not chosen. Validation reads these fields, not
   * the text shown in the inputs.
   */
  public int day = 0;
  public int month = 0;
  public int year = 0;
  public DatePickerBinding binding;



  public final int minYear = 1900;
  /**
   * Fixed when the view is created, so a picker that lives past a year change keeps the old upper
   * bound.
   */
  public final int maxYear = Calendar.getInstance().get(Calendar.YEAR);
  /**
   * 18 by default. Zero or less turns the age check off.
   */
  public int minimumAge = 18;

  public OnDateChangedListener dateChangedListener;
  public OnDateValidationListener validationListener;

  public interface OnDateChangedListener {
    void onDateChanged(int day, int month, int year, boolean isValid);
  }

  /**
   * Inflates and binds at construction, so a missing child view fails here rather than on first
   * use.
   */
  public CustomDatePicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public final void initViews() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Inflated with attachToRoot false and then added by hand, so the picker holds one child that
    // wraps the layout.
    View view = inflater.inflate(R.layout.date_picker, this, false);

    addView(view);

    // id is updated before each lookup, so on failure it names the first view that was not found.
    int id = R.id.day_input;
    AppCompatAutoCompleteTextView dayInput = ViewFinder.findChildViewById(view, id);
    if (dayInput != null) {
      id = R.id.day_input_layout;
      TextInputLayout dayInputLayout = ViewFinder.findChildViewById(view, id);
      if (dayInputLayout != null) {
        id = R.id.month_input;
        AppCompatAutoCompleteTextView monthInput = ViewFinder.findChildViewById(view, id);
        if (monthInput != null) {
          id = R.id.month_input_layout;
          TextInputLayout monthInputLayout = ViewFinder.findChildViewById(view, id);
          if (monthInputLayout != null) {
            id = R.id.year_input;
            AppCompatAutoCompleteTextView yearInput = ViewFinder.findChildViewById(view, id);
            if (yearInput != null) {
              id = R.id.year_input_layout;
              TextInputLayout yearInputLayout = ViewFinder.findChildViewById(view, id);
              if (yearInputLayout != null) {
                binding = new DatePickerBinding(
                    (LinearLayout) view,
                    dayInput,
                    dayInputLayout,
                    monthInput,
                    monthInputLayout,
                    yearInput,
                    yearInputLayout
                );
                setupDropdowns();
                return;
              }
            }
          }
        }
      }
    }
    // Reached only when one of the lookups above returned null.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public final void setupDropdowns() {

    // Starts with 31 days before any month is known. updateDayOptions narrows the list later.
    ArrayList<String> dayList = new ArrayList<>();
    for (int i = 1; i <= 31; i++) {
      dayList.add(String.valueOf(i));
    }
    ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item, dayList);
    binding.dayInput.setAdapter(dayAdapter);
    // Threshold 0, plus the click and focus handlers below, opens the list without typing.
    binding.dayInput.setThreshold(0);
    // Height is in pixels, not dp.
    binding.dayInput.setDropDownHeight(400);

    ArrayList<String> monthList = new ArrayList<>();
    for (int i = 1; i <= 12; i++) {
      monthList.add(String.valueOf(i));
    }
    ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item, monthList);
    binding.monthInput.setAdapter(monthAdapter);

    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    ArrayList<String> yearList = new ArrayList<>();
    // Newest first: with current year Y the list runs from Y down to Y-100, 101 entries.
    for (int i = currentYear; i >= currentYear - 100; i--) {
      yearList.add(String.valueOf(i));
    }
    ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item, yearList);
    binding.yearInput.setAdapter(yearAdapter);

    binding.dayInput.setOnClickListener(v -> binding.dayInput.showDropDown());
    binding.monthInput.setOnClickListener(v -> binding.monthInput.showDropDown());
    binding.yearInput.setOnClickListener(v -> binding.yearInput.showDropDown());

    binding.dayInput.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        binding.dayInput.showDropDown();
      }
    });

    binding.monthInput.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        binding.monthInput.showDropDown();
      }
    });

    binding.yearInput.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        binding.yearInput.showDropDown();
      }
    });

    // Each listener gets the same list its adapter shows, so position maps to the clicked text.
    binding.dayInput.setOnItemClickListener(new DayItemClickListener(this, dayList));
    binding.monthInput.setOnItemClickListener(new MonthItemClickListener(this, monthList));
    binding.yearInput.setOnItemClickListener(new YearItemClickListener(this, yearList));
  }

  private int getSelectedDay() {
    // Blank or non-numeric text reads as 0, the same "not chosen" marker the fields use.
    String text = binding.dayInput.getText().toString();
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  // Month currently shown in the month field, also read by YearItemClickListener
  int getSelectedMonth() {
    String text = binding.monthInput.getText().toString();
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private int getSelectedYear() {
    String text = binding.yearInput.getText().toString();
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Update day dropdown options based on the selected month and year
   */
  public final void updateDayOptions(int selectedMonth, int selectedYear) {
    // An unset month (0) leaves the day list unchanged.
    if (selectedMonth <= 0) {
      return;
    }

    // Determine the number of days in the month
    int daysInMonth;
    switch (selectedMonth) {
      case 2: // February
        // A year passed in wins over the year field text. Without either, February gets 28 days.
        if (selectedYear > 0) {
          daysInMonth = isLeapYear(selectedYear) ? 29 : 28;
        } else {
          // If no year was passed, fall back to the year shown in the year field
          int tempYear = getSelectedYear();
          if (tempYear > 0) {
            daysInMonth = isLeapYear(tempYear) ? 29 : 28;
          } else {
            daysInMonth = 28; // Default to non-leap year
          }
        }
        break;
      case 4:
      case 6:
      case 9:
      case 11: // April, June, September, November
        daysInMonth = 30;
        break;
      default: // January, March, May, July, August, October, December
        daysInMonth = 31;
        break;
    }

    // Create a new day list with an updated count
    ArrayList<String> dayList = new ArrayList<>();
    for (int i = 1; i <= daysInMonth; i++) {
      dayList.add(String.valueOf(i));
    }

    // Update the Day dropdown adapter
    ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item, dayList);
    binding.dayInput.setAdapter(dayAdapter);

    // Always show dropdown on click for day field
    binding.dayInput.setOnClickListener(v -> binding.dayInput.showDropDown());

    // Ensure dropdown shows when field gets focus
    binding.dayInput.setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        binding.dayInput.showDropDown();
      }
    });

    // The new adapter needs a listener bound to the new list. The old listener would index into
    // the previous list.
    binding.dayInput.setOnItemClickListener(new DayItemClickListener(this, dayList));

    // If the currently selected day is greater than the number of days in the new month,
    // automatically select the maximum day available
    int currentDay = getSelectedDay();
    // Clamps, e.g., day 31 to 30 when switching to April. setText with false updates the field
    // without filtering the dropdown.
    if (currentDay > daysInMonth) {
      day = daysInMonth;
      binding.dayInput.setText(String.valueOf(day), false);
    }
  }

  /**
   * Reports each failing field through validationListener and only clears the layout errors. Both
   * listeners then receive the final result.
   */
  public final void validateDate() {
    // Reset trạng thái lỗi
    binding.dayInputLayout.setError(null);
    binding.monthInputLayout.setError(null);
    binding.yearInputLayout.setError(null);

    boolean isValid = true;
    // Get current date for future date check
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    int currentMonth = calendar.get(Calendar.MONTH) + 1; // 0-11 to 1-12
    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Check if year is selected
    if (year == 0) {
      String error = getContext().getString(R.string.year_required);
      isValid = false;

      // Sử dụng listener cho gợi ý
      if (validationListener != null) {
        validationListener.onYearError(error);
      }
    }
    // Nếu chưa, kiểm tra năm có hợp lệ không
    else if (year < minYear || year > maxYear) {
      String error = getContext().getString(R.string.year_out_of_range, minYear, maxYear);
      isValid = false;

      // Sử dụng listener cho gợi ý
      if (validationListener != null) {
        validationListener.onYearError(error);
      }
    }

    // Kiểm tra tháng được chọn hay chưa
    if (month == 0) {
      String error = getContext().getString(R.string.month_required);
      isValid = false;

      // Sử dụng listener cho gợi ý
      if (validationListener != null) {
        validationListener.onMonthError(error);
      }
    }
    // Nếu chưa, kiểm tra tháng có hợp lệ không
    else if (month < 1 || month > 12) {
      String error = getContext().getString(R.string.month_invalid);
      isValid = false;
      // Sử dụng listener cho gợi ý
      if (validationListener != null) {
        validationListener.onMonthError(error);
      }
    }

    // Kiểm tra ngày được chọn hay chưa
    if (day == 0) {
      String error = getContext().getString(R.string.day_required);
      isValid = false;
      // Sử dụng listener cho gợi ý
      if (validationListener != null) {
        validationListener.onDayError(error);
      }
    }
    // Nếu chưa, kiểm tra ngày có hợp lệ không
    else if (month != 0 && year != 0) {
      // Kiểm tra số ngày tối đa của tháng
      int maxDaysInMonth;
      // February follows isLeapYear: 2000 allows 29 days, 1900 only 28.
      switch (month) {
        case 2: // Tháng 2
          maxDaysInMonth = isLeapYear(year) ? 29 : 28;
          break;
        case 4:
        case 6:
        case 9:
        case 11: // Tháng 4, 6, 9, 11
          maxDaysInMonth = 30;
          break;
        default: // Các tháng còn lại
          maxDaysInMonth = 31;
          break;
      }

      if (day < 1 || day > maxDaysInMonth) {
        // The day error message is formatted with the month number.
        String error = getContext().getString(R.string.day_invalid, month);
        isValid = false;
        // Sử dụng listener cho gợi ý
        if (validationListener != null) {
          validationListener.onDayError(error);
        }
      }
    }

    // Only validate other rules if basic date validation passed
    if (isValid && year != 0 && month != 0 && day != 0) {
      // Check if date is in the future
      if (year > currentYear ||
          (year == currentYear && month > currentMonth) ||
          (year == currentYear && month == currentMonth && day > currentDay)) {

        String error = getContext().getString(R.string.future_date);
        isValid = false;
        // Sử dụng listener cho gợi ý
        if (validationListener != null) {
          validationListener.onDayError(error);
        }
      }
    }

    // Only check age if all fields are valid
    if (isValid && minimumAge > 0 && year != 0 && month != 0 && day != 0) {
      int age = calculateAge(year, month, day);
      if (age < minimumAge) {
        String error = getContext().getString(R.string.below_minimum_age, minimumAge);
        isValid = false;

        // Sử dụng listener cho gợi ý
        if (validationListener != null) {
          // An age failure is reported on the year field, not the day field.
          validationListener.onYearError(error);
        }
      }
    }

    if (dateChangedListener != null) {
      dateChangedListener.onDateChanged(day, month, year, isValid);
    }

    // onValidationSuccess fires only when valid, and before onDateChanged.
    if (validationListener != null) {
      if (isValid) {
        validationListener.onValidationSuccess();
      }
      validationListener.onDateChanged(day, month, year, isValid);
    }
  }

  public static boolean isLeapYear(int year) {
    // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
    return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
  }

  public void setOnDateChangedListener(OnDateChangedListener listener) {
    this.dateChangedListener = listener;
  }

  public void setOnDateValidationListener(OnDateValidationListener listener) {
    this.validationListener = listener;
  }


  public void setMinimumAge(int age) {
    this.minimumAge = age;
  }

  /**
   * Checks if the given date is valid without showing any UI feedback
   * Supports users who are 100+ years old
   *
   * @return true if the date is valid and all validation rules pass
   */
  public final boolean isDateValid() {
    // Get current date for future date check
    Calendar calendar = Calendar.getInstance();
    // Mirrors validateDate's rules without calling any listener. When a rule changes, both methods
    // must change together.
    int currentYear = calendar.get(Calendar.YEAR);
    int currentMonth = calendar.get(Calendar.MONTH) + 1; // 0-11 to 1-12
    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    // Check if year is valid
    boolean isValid = true;

    // Kiểm tra năm
    if (year == 0 || year < minYear || year > maxYear) {
      isValid = false;
    }

    // Kiểm tra tháng
    if (month == 0 || month < 1 || month > 12) {
      isValid = false;
    }

    // 날짜 검증
    if (day == 0 || (month != 0 && year != 0)) {
      // Also entered when day is 0, so an unset day always ends invalid.
      int maxDaysInMonth;
      switch (month) {
        case 2:
          maxDaysInMonth = isLeapYear(year) ? 29 : 28;
          break;
        case 4:
        case 6:
        case 9:
        case 11:
          maxDaysInMonth = 30;
          break;
        default:
          maxDaysInMonth = 31;
          break;
      }

      if (day < 1 || day > maxDaysInMonth) {
        if (day != 0) { // Chỉ đặt isValid thành false khi ngày được đặt.
          isValid = false;
        } else if (isValid) {
          isValid = false; // Ngày = 0 và trước đó là true → đặt thành false.
        }
      }
    }

    // Kiểm tra ngày tương lai
    if (isValid) {
      if (year != 0 && month != 0 && day != 0) {
        if (year > currentYear ||
            (year == currentYear && month > currentMonth) ||
            (year == currentYear && month == currentMonth && day > currentDay)) {
          isValid = false;
        }
      }
    }

    // 최소 연령 확인 (18세 기본)
    if (isValid && minimumAge > 0) {
      if (year != 0 && month != 0 && day != 0) {
        int age = calculateAge(year, month, day);
        if (age < minimumAge) {
          isValid = false;
        }
      }
    }

    return isValid;
  }

  /**
   * Calculate age from birth date
   */
  private int calculateAge(int birthYear, int birthMonth, int birthDay) {
    // Whole years only. The age drops by one until this year's birthday is reached. A 29 February
    // birth counts as reached on 1 March in non-leap years.
    Calendar today = Calendar.getInstance();
    int currentYear = today.get(Calendar.YEAR);
    int currentMonth = today.get(Calendar.MONTH) + 1;
    int currentDay = today.get(Calendar.DAY_OF_MONTH);

    int age = currentYear - birthYear;

    // The birthday itself counts as reached, so the age increases on that day.
    if (currentMonth < birthMonth || (currentMonth == birthMonth && currentDay < birthDay)) {
      age--;
    }

    return age;
  }

  /**
   * Returns {day, month, year} in that order, or null when invalid. Callers must handle null.
   */
  public int[] getSelectedDate() {
    // Kiểm tra ngày hiện tại để xác nhận trước khi trả về
    if (isDateValid()) {
      return new int[]{day, month, year};
    }
    return null;
  }

}
