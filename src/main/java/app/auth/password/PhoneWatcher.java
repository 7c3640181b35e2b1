/*
 * Validates the register screen's phone number as typed, showing the phone error label with an
 * empty or invalid message and hiding it once InputValidator accepts the trimmed value.
 */
package app.auth.password;

import android.text.Editable;
import android.view.View;

import utils.InputValidator;
import utils.AbstractTextWatcher;

import vn.jalvania.sdk.auth.R;

public final class PhoneWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public PhoneWatcher(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public void validate(Editable editable) {
        String phone = editable.toString().trim();

        if (phone.isEmpty()) {
            fragment.binding.tvPhoneError.setVisibility(View.VISIBLE);
            fragment.binding.tvPhoneError.setText(fragment.getString(R.string.error_phone_empty));
            return;
        }

        if (!InputValidator.isValidPhone(phone)) {
            fragment.binding.tvPhoneError.setVisibility(View.VISIBLE);
            fragment.binding.tvPhoneError.setText(fragment.getString(R.string.error_phone_invalid));
            return;
        }

        // Hiding leaves the last error text in place; it is overwritten before the label is shown
        // again.
        fragment.binding.tvPhoneError.setVisibility(View.GONE);
    }
}
