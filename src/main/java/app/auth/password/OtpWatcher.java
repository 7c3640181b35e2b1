/*
 * Validates the register screen's OTP as typed, showing the OTP error label for an empty or
 * malformed value and hiding it for a valid one.
 */
package app.auth.password;

import android.text.Editable;
import android.view.View;

import utils.AbstractTextWatcher;

import vn.jalvania.sdk.auth.R;

public final class OtpWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public OtpWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String otp = editable.toString().trim();

        if (otp.isEmpty()) {
            fragment.binding.tvOtpError.setText(fragment.getString(R.string.error_otp_empty));
            fragment.binding.tvOtpError.setVisibility(View.VISIBLE);
        } else if (otp.matches("^\\d{6}$")) {
            fragment.binding.tvOtpError.setVisibility(View.GONE);
        } else {
            fragment.binding.tvOtpError.setText(fragment.getString(R.string.error_otp_invalid));
            fragment.binding.tvOtpError.setVisibility(View.VISIBLE);
        }
    }
}
