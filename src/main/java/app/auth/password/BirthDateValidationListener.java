package app.auth.password;

import android.view.View;

import vn.jalvania.sdk.auth.ui.common.datepicker.OnDateValidationListener;

public final class BirthDateValidationListener implements OnDateValidationListener {

    public final RegisterFragment fragment;

    public BirthDateValidationListener(RegisterFragment loginRegisterFragment) {
        this.fragment = loginRegisterFragment;
    }

    @Override
    public void onDateChanged(int day, int month, int year, boolean isValid) {
        if (isValid) {
            fragment.binding.tvBirthDateError.setVisibility(View.GONE);
            fragment.binding.tvBirthDateError.setText("");
        }
    }

    @Override
    public void onDayError(String str) {
        fragment.binding.tvBirthDateError.setText(str);
        fragment.binding.tvBirthDateError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMonthError(String str) {
        fragment.binding.tvBirthDateError.setText(str);
        fragment.binding.tvBirthDateError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onValidationSuccess() {
        fragment.binding.tvBirthDateError.setVisibility(View.GONE);
        fragment.binding.tvBirthDateError.setText("");
    }

    @Override
    public void onYearError(String str) {
        fragment.binding.tvBirthDateError.setText(str);
        fragment.binding.tvBirthDateError.setVisibility(View.VISIBLE);
    }
}
