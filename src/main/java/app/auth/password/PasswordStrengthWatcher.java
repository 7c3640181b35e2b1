/*
 * Checks the change-password screen's new password in stages, empty, under 8 characters, then
 * missing a character class, stopping at the first failure and clearing the error only when all
 * pass.
 */
package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

import vn.jalvania.sdk.auth.R;

public final class PasswordStrengthWatcher extends AbstractTextWatcher {

    public final ChangePasswordFragment fragment;

    public PasswordStrengthWatcher(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String password = editable.toString();

        if (password.isEmpty()) {
            fragment.binding.tilPassword.setError(fragment.getString(R.string.error_password_empty));
            return;
        }

        if (password.length() < 8) {
            fragment.binding.tilPassword.setError(fragment.getString(R.string.error_password_too_short));
            return;
        }

        // Requires lower case, upper case, digit and special character
        if (!password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#$%^&+=!~*()\\-_:;\"',.<>?/{}\\[\\]|\\\\]).{8,}$")) {
            // Example: "Password1" is long enough but has no special character from the listed
            // set, so it gets the weak-password error.
            fragment.binding.tilPassword.setError(fragment.getString(R.string.error_password_weak));
            return;
        }

        fragment.binding.tilPassword.setError(null);
        fragment.binding.tilPassword.setErrorEnabled(false);
    }
}
