package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

import res.StringRes;

public final class ConfirmPasswordWatcher extends AbstractTextWatcher {

    public final ChangePasswordFragment fragment;

    public ConfirmPasswordWatcher(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String str = editable.toString();

        if (str.isEmpty()) {
            fragment.binding.confirmPasswordLayout.setError(fragment.getString(StringRes.error_password_empty));
            return;
        }

        if (str.length() < 8) {
            fragment.binding.confirmPasswordLayout.setError(fragment.getString(StringRes.error_password_too_short));
            return;
        }

        if (!str.equals(fragment.binding.newPasswordInput.getText().toString())) {
            fragment.binding.confirmPasswordLayout.setError(fragment.getString(StringRes.error_password_mismatch));
            return;
        }

        fragment.binding.confirmPasswordLayout.setError(null);
        fragment.binding.confirmPasswordLayout.setErrorEnabled(false);
    }
}
