package app.auth.password;

import android.text.Editable;
import android.view.View;

import utils.InputValidator;
import utils.AbstractTextWatcher;

import res.StringRes;

public final class PhoneWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public PhoneWatcher(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public void validate(Editable editable) {
        String str = editable.toString().trim();

        if (str.isEmpty()) {
            fragment.binding.phoneError.setVisibility(View.VISIBLE);
            fragment.binding.phoneError.setText(fragment.getString(StringRes.error_phone_empty));
            return;
        }

        if (!InputValidator.isValidPhone(str)) {
            fragment.binding.phoneError.setVisibility(View.VISIBLE);
            fragment.binding.phoneError.setText(fragment.getString(StringRes.error_phone_invalid));
            return;
        }

        fragment.binding.phoneError.setVisibility(View.GONE);
    }
}
