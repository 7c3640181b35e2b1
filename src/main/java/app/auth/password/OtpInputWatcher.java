/*
 * Forwards each edit to the OTP fragment: the trimmed text is validated first, then the submit
 * button state is refreshed.
 */
package app.auth.password;

import android.text.Editable;

import utils.AbstractTextWatcher;

public final class OtpInputWatcher extends AbstractTextWatcher {
  public final OtpFragment fragment;

  public OtpInputWatcher(OtpFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void validate(Editable s) {
    String currentText = s.toString().trim();
    fragment.validateOtpText(currentText);
    fragment.updateSubmitButton();
  }
}
