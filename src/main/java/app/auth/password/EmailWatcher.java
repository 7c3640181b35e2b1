package app.auth.password;

import android.text.Editable;
import android.view.View;

import utils.InputValidator;
import utils.AbstractTextWatcher;

import res.StringRes;

public final class EmailWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public EmailWatcher(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public void validate(Editable editable) {
        String str = editable.toString().trim();
        String string;

        if (str.isEmpty()) {
            fragment.binding.emailError.setText(fragment.getString(StringRes.error_email_empty));
            fragment.binding.emailError.setVisibility(View.VISIBLE);
        } else if (InputValidator.isValidEmail(str)) {
            fragment.binding.emailError.setVisibility(View.GONE);
        } else {
            string = fragment.getString(StringRes.error_email_invalid);
            fragment.binding.emailError.setText(string);
            fragment.binding.emailError.setVisibility(View.VISIBLE);
        }
    }
}
