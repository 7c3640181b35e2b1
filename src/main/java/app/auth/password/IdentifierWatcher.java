package app.auth.password;

import android.text.Editable;

import input.AbstractTextWatcher;
import input.InputValidator;

import res.StringRes;

/**
 * Validates the identifier field on each edit in IdentifierInputFragment.
 */
public final class IdentifierWatcher extends AbstractTextWatcher {
    public final IdentifierInputFragment fragment;

    public IdentifierWatcher(IdentifierInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAfterTextChanged(Editable s) {
        // Trimmed before testing; the error stays until InputValidator accepts the text as an
        // email or a phone number, then it is cleared and disabled.
        String identifier = s.toString().trim();
        if (identifier.isEmpty()) {
            fragment.binding.identifierInputLayout.setError(fragment.getString(StringRes.identifierRequired));
            fragment.binding.identifierInputLayout.setErrorEnabled(true);
        } else if (!(InputValidator.isValidEmail(identifier) || InputValidator.isValidPhone(identifier))) {
            fragment.binding.identifierInputLayout.setError(fragment.getString(StringRes.invalidPhoneOrEmail));
            fragment.binding.identifierInputLayout.setErrorEnabled(true);
        } else {
            fragment.binding.identifierInputLayout.setError(null);
            fragment.binding.identifierInputLayout.setErrorEnabled(false);
        }
    }
}
