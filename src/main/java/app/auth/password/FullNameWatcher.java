package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

import res.StringRes;

public final class FullNameWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public FullNameWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String str = editable.toString();
        String string;

        if (str.isEmpty()) {
            fragment.binding.fullNameLayout.setError(fragment.getString(StringRes.error_full_name_empty));
        } else if (!str.isEmpty() && str.trim().split("\\s+").length >= 2) {
            // A full name needs at least two words
            fragment.binding.fullNameLayout.setError(null);
            fragment.binding.fullNameLayout.setErrorEnabled(false);
        } else {
            string = fragment.getString(StringRes.error_full_name_invalid);
            fragment.binding.fullNameLayout.setError(string);
        }
    }
}
