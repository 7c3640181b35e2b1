package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

import res.StringRes;

public final class ConfirmPasswordMatchWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public ConfirmPasswordMatchWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String passwordText = fragment.binding.passwordInput.getText().toString();
        String confirmText = editable.toString();

        if (!confirmText.equals(passwordText)) {
            fragment.binding.confirmPasswordLayout.setError(fragment.getString(StringRes.error_password_mismatch));
        } else {
            fragment.binding.confirmPasswordLayout.setError(null);
            fragment.binding.confirmPasswordLayout.setErrorEnabled(false);
        }
    }
}
