package app.auth.password;

import android.text.Editable;
import android.view.View;

import utils.AbstractTextWatcher;

import res.StringRes;

public final class OtpWatcher extends AbstractTextWatcher {

    public final RegisterFragment fragment;

    public OtpWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void validate(Editable editable) {
        String str = editable.toString().trim();
        String string;

        if (str.isEmpty()) {
            fragment.binding.otpError.setText(fragment.getString(StringRes.error_otp_empty));
            fragment.binding.otpError.setVisibility(View.VISIBLE);
        } else if (str.matches("^\\d{6}$")) {
            fragment.binding.otpError.setVisibility(View.GONE);
        } else {
            string = fragment.getString(StringRes.error_otp_invalid);
            fragment.binding.otpError.setText(string);
            fragment.binding.otpError.setVisibility(View.VISIBLE);
        }
    }
}
