/*
 * Checks on the register screen that the confirm-password text equals the password field's current
 * text, setting a mismatch error on the confirm layout or clearing it.
 */
package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

import vn.jalvania.sdk.auth.R;

public final class ConfirmPasswordMatchWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public ConfirmPasswordMatchWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String passwordText = fragment.binding.etPassword.getText().toString();
        String confirmText = editable.toString();

        // The comparison is exact and untrimmed, so an empty confirm field passes when the
        // password field is empty too.
        if (!confirmText.equals(passwordText)) {
            fragment.binding.ilConfirmPassword.setError(fragment.getString(R.string.error_password_mismatch));
        } else {
            fragment.binding.ilConfirmPassword.setError(null);
            fragment.binding.ilConfirmPassword.setErrorEnabled(false);
        }
    }
}
