/*
 * Counts down a one-element counter shared with its OtpFragment, once per second. Each run
 * decrements it, shows the value on the UI thread and reposts itself while above zero. At zero it
 * enables the verify button only when the OTP text passes the fragment's check.
 */
package app.auth.password;

public final class CountdownTicker implements Runnable {
    public final OtpFragment owner;
    public final int[] remaining;

    public CountdownTicker(OtpFragment owner, int[] remaining) {
        this.owner = owner;
        this.remaining = remaining;
    }

    @Override
    public final void run() {
        remaining[0]--;
        // A detached fragment ends the chain here, after the counter was already decremented.
        if (owner.getActivity() == null) return;
        owner.getActivity().runOnUiThread(() -> owner.showCountdown(remaining[0]));
        if (remaining[0] > 0) {
            owner.binding.countdownText.postDelayed(this, 1000);
        } else {
            owner.getActivity().runOnUiThread(() -> {
                String t = owner.binding.otpInput.getText().toString().trim();
                boolean valid = owner.validateOtpText(t);
                owner.binding.verifyOtpButton.setEnabled(valid);
            });
        }
    }
}
