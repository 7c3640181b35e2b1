/*
 * Validates the account field of a LoginFragment as the user types and shows the result as an
 * error on that fragment's username input layout. After each edit the trimmed text is checked:
 * empty text is reported as required, text containing "@" is checked as an email, and anything
 * else is checked as a phone number. The watcher reads owner.binding on every edit, so the
 * fragment's binding must be set before text can change.
 */
package app.auth.password;

import android.text.Editable;
import android.text.TextWatcher;

import utils.InputValidator;

import vn.jalvania.sdk.auth.R;

/**
 * Text watcher for account input validation
 */
public final class AccountInputWatcher implements TextWatcher {
    public final LoginFragment owner;

    public AccountInputWatcher(LoginFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not needed
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not needed
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Trimming means input of only spaces counts as empty, and leading or trailing spaces
        // never fail the email or phone check.
        String account = s.toString().trim();
        
        if (account.isEmpty()) {
            owner.binding.tilUsername.setError(owner.getString(R.string.error_account_required));
        } else if (account.contains("@")) {
            // Validate as email
            if (!InputValidator.isValidEmail(account)) {
                owner.binding.tilUsername.setError(owner.getString(R.string.error_lbl_email_invalid));
            } else {
                owner.binding.tilUsername.setError(null);
                // Clearing the text alone leaves the error area reserved; disabling it also
                // removes that space once the input is valid.
                owner.binding.tilUsername.setErrorEnabled(false);
            }
        } else {
            // Validate as phone number
            if (!InputValidator.isValidPhone(account)) {
                owner.binding.tilUsername.setError(owner.getString(R.string.error_phone_invalid));
            } else {
                owner.binding.tilUsername.setError(null);
                owner.binding.tilUsername.setErrorEnabled(false);
            }
        }
    }
}
