/*
 * Counts down five minutes for RegisterFragment's resend button, showing the time left as mm:ss
 * each second, then re-enables the button and sets the host's resendEnabled flag.
 */
package app.auth.password;

import android.os.CountDownTimer;

import vn.jalvania.sdk.auth.R;

/**
 * CountDownTimer for 5-minute resend cooldown
 */
public final class ResendTimer extends CountDownTimer {
    public final RegisterFragment host;

    public ResendTimer(RegisterFragment host) {
        super(300000L, 1000L);
        this.host = host;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates: 299500 ms becomes 299 s, shown as "04:59".
        int t = (int) (millisUntilFinished / 1000);
        host.binding.btnResendOtp.setText(String.format("%02d:%02d", t / 60, t % 60));
    }

    @Override
    public final void onFinish() {
        host.resendEnabled = true;
        host.binding.btnResendOtp.setText(host.getString(R.string.resend));
        host.binding.btnResendOtp.setEnabled(true);
    }
}
