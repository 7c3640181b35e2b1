/*
 * Checks the identifier field as the user edits it. Blank text after trimming gets the required
 * error. Text that passes neither the email check nor the phone check from InputValidator gets the
 * invalid-phone-or-email error. Text that passes either check clears and disables the error.
 */
package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;
import utils.InputValidator;

import vn.jalvania.sdk.auth.R;

public final class IdentifierWatcher extends AbstractTextWatcher {
    public final IdentifierInputFragment fragment;

    public IdentifierWatcher(IdentifierInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void validate(Editable s) {
        String identifier = s.toString().trim();
        // Trimming first means "   " counts as empty and gets the required message, not the
        // invalid one.
        if (identifier.isEmpty()) {
            fragment.binding.identifierInputLayout.setError(fragment.getString(R.string.identifier_required));
            fragment.binding.identifierInputLayout.setErrorEnabled(true);
        } else if (!(InputValidator.isValidEmail(identifier) || InputValidator.isValidPhone(identifier))) {
            fragment.binding.identifierInputLayout.setError(fragment.getString(R.string.invalid_phone_or_email));
            fragment.binding.identifierInputLayout.setErrorEnabled(true);
        } else {
            fragment.binding.identifierInputLayout.setError(null);
            fragment.binding.identifierInputLayout.setErrorEnabled(false);
        }
    }
}
