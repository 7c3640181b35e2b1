/*
 * Requires the register screen's full name to contain at least two words, setting the full-name
 * layout error otherwise and clearing it once satisfied.
 */
package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

import vn.jalvania.sdk.auth.R;

public final class FullNameWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public FullNameWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        // Not trimmed, so spaces alone pass the empty check; trimming then splitting on whitespace
        // runs yields one empty token, so the invalid-name error follows.
        String fullName = editable.toString();

        if (fullName.isEmpty()) {
            fragment.binding.ilFullname.setError(fragment.getString(R.string.error_full_name_empty));
        } else if (!fullName.isEmpty() && fullName.trim().split("\\s+").length >= 2) {
            // A full name needs at least two words
            fragment.binding.ilFullname.setError(null);
            fragment.binding.ilFullname.setErrorEnabled(false);
        } else {
            fragment.binding.ilFullname.setError(fragment.getString(R.string.error_full_name_invalid));
        }
    }
}
