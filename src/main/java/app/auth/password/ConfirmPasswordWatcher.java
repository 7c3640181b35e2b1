/*
 * Validates the change-password screen's confirm field in order: empty, shorter than 8 characters,
 * then not equal to the password field; the first failing check sets its error and returns, and
 * only a value that passes all three clears it.
 */
package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

import vn.jalvania.sdk.auth.R;

public final class ConfirmPasswordWatcher extends AbstractTextWatcher {

    public final ChangePasswordFragment fragment;

    public ConfirmPasswordWatcher(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String confirmPassword = editable.toString();

        if (confirmPassword.isEmpty()) {
            fragment.binding.tilConfirmPassword.setError(fragment.getString(R.string.error_password_empty));
            return;
        }

        // Example: a 7-character entry gets the too-short error even when it matches the password,
        // because length is checked before equality.
        if (confirmPassword.length() < 8) {
            fragment.binding.tilConfirmPassword.setError(fragment.getString(R.string.error_password_too_short));
            return;
        }

        if (!confirmPassword.equals(fragment.binding.etPassword.getText().toString())) {
            fragment.binding.tilConfirmPassword.setError(fragment.getString(R.string.error_password_mismatch));
            return;
        }

        fragment.binding.tilConfirmPassword.setError(null);
        fragment.binding.tilConfirmPassword.setErrorEnabled(false);
    }
}
