/*
 * Validates the register screen's email as typed, showing a separate error label with an empty or
 * invalid message, or hiding it when InputValidator accepts the address.
 */
package app.auth.password;

import android.text.Editable;
import android.view.View;

import utils.InputValidator;
import utils.AbstractTextWatcher;

import vn.jalvania.sdk.auth.R;

public final class EmailWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public EmailWatcher(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public void validate(Editable editable) {
        // Trimmed first, so whitespace alone counts as empty.
        String email = editable.toString().trim();

        if (email.isEmpty()) {
            fragment.binding.tvEmailError.setText(fragment.getString(R.string.error_email_empty));
            fragment.binding.tvEmailError.setVisibility(View.VISIBLE);
        } else if (InputValidator.isValidEmail(email)) {
            // Only visibility changes here; the old text stays in the hidden label until the next
            // error overwrites it.
            fragment.binding.tvEmailError.setVisibility(View.GONE);
        } else {
            fragment.binding.tvEmailError.setText(fragment.getString(R.string.error_email_invalid));
            fragment.binding.tvEmailError.setVisibility(View.VISIBLE);
        }
    }
}
