package vn.jalvania.sdk.auth.ui.common.datepicker;

/**
 * Interface for date validation callbacks
 */
public interface OnDateValidationListener {

  /**
   * Called when day validation fails
   *
   * @param errorMessage Error description for the day field
   */
  void onDayError(String errorMessage);

  /**
   * Called when month validation fails
   *
   * @param errorMessage Error description for the month field
   */
  void onMonthError(String errorMessage);

  /**
   * Called when year validation fails
   *
   * @param errorMessage Error description for the year field
   */
  void onYearError(String errorMessage);

  /**
   * Called when date is changed, with validation result
   *
   * @param day     The selected day
   * @param month   The selected month
   * @param year    The selected year
   * @param isValid true if the date is valid, false otherwise
   */
  void onDateChanged(int day, int month, int year, boolean isValid);

  /**
   * Called when all validations pass
   */
  void onValidationSuccess();
}
