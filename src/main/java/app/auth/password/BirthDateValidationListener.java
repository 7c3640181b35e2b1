/*
 * Shows and clears the register screen's single birth-date error label in response to date-picker
 * validation callbacks: each day, month or year error writes its message and makes the label
 * visible, while a valid date or overall success hides and empties it.
 */
package app.auth.password;

import android.view.View;

import vn.jalvania.sdk.auth.ui.common.datepicker.OnDateValidationListener;

public final class BirthDateValidationListener implements OnDateValidationListener {

    public final RegisterFragment fragment;

    public BirthDateValidationListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateChanged(int day, int month, int year, boolean isValid) {
        // An invalid change does nothing here; the label is only set by the per-field error
        // callbacks, so the last reported message stays on screen.
        if (isValid) {
            fragment.binding.tvBirthDateError.setVisibility(View.GONE);
            fragment.binding.tvBirthDateError.setText("");
        }
    }

    @Override
    public void onDayError(String message) {
        fragment.binding.tvBirthDateError.setText(message);
        fragment.binding.tvBirthDateError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMonthError(String message) {
        fragment.binding.tvBirthDateError.setText(message);
        fragment.binding.tvBirthDateError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onValidationSuccess() {
        fragment.binding.tvBirthDateError.setVisibility(View.GONE);
        fragment.binding.tvBirthDateError.setText("");
    }

    @Override
    public void onYearError(String message) {
        fragment.binding.tvBirthDateError.setText(message);
        fragment.binding.tvBirthDateError.setVisibility(View.VISIBLE);
    }
}
