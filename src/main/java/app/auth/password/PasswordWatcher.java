/*
 * Checks a LoginFragment's password field after each edit and sets its error. The trimmed text
 * must be non-empty and match the strength pattern; otherwise the required or invalid message
 * shows.
 */
package app.auth.password;

import android.text.Editable;
import android.text.TextWatcher;

import vn.jalvania.sdk.auth.R;

public final class PasswordWatcher implements TextWatcher {
    public final LoginFragment fragment;

    public PasswordWatcher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String pass = s.toString().trim();
        if (pass.isEmpty()) {
            fragment.binding.tilPassword.setError(fragment.getString(R.string.password_required));
        }
        // At least 8 characters with lower case, upper case, digit and special character
        else if (!pass.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#$%^&+=!~*()\\-_:;\"',.<>?/{}\\[\\]|\\\\]).{8,}$")) {
            fragment.binding.tilPassword.setError(fragment.getString(R.string.password_invalid));
        }
        else {
            // Example: "Abcdef1!" passes and clears the error. "abcdef1!" fails because it has no
            // upper case letter.
            fragment.binding.tilPassword.setError(null);
            fragment.binding.tilPassword.setErrorEnabled(false);
        }
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
