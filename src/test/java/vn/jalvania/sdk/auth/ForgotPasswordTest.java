/*
 * Walks the forgot-password path inside the auth dialog: from the guest screen to login, then the
 * forgot link, the identifier screen, the code screen, the change-password screen and back to
 * login. Accounts are registered through the sign-in service and codes are read from the outbox
 * with sentCode, so the whole exchange runs end to end. The other tests cover identifier checks,
 * and how send and verify failures and raw status codes become messages.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.password.ChangePasswordFragment;
import app.auth.password.IdentifierInputFragment;
import app.auth.password.LoginFragment;
import app.auth.password.OtpDialogFragment;
import app.auth.password.OtpFragment;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AuthTestSupport {
    /**
     * Set by openForgot; later read by the assertions and by the message helpers.
     */
    private OtpDialogFragment dialog;

    private IdentifierInputFragment openForgot() {
        dialog = openAuth();
        openLogin(dialog).binding.tvForgotPassword.performClick();
        idle();
        // current returns whatever screen fills the container, so this cast fails if the forgot
        // link leads anywhere else.
        return (IdentifierInputFragment) current(dialog);
    }

    private OtpFragment continueWith(String identifier) {
        IdentifierInputFragment input = openForgot();
        type(input.binding.identifierInput, identifier);
        input.binding.continueButton.performClick();
        idle();
        return (OtpFragment) current(dialog);
    }

    @Test
    public void resetThePasswordWithACodeThenLogIn() throws Exception {
        // The reset needs an existing account; an unknown address only gets user_not_found, as the
        // last test shows.
        String email = registerAccount("Passw0rd!");
        OtpFragment otp = continueWith(email);
        assertEquals(email, otp.binding.identifierText.getText().toString());
        assertEquals(otp.getString(R.string.title_email), otp.binding.titleText.getText().toString());

        otp.binding.sendOtpButton.performClick();
        // Sending runs off the main thread, so the test waits for the code section to appear; the
        // countdown then starts at 300 seconds.
        await(() -> otp.binding.otpSection.getVisibility() == View.VISIBLE);
        assertTrue(otp.binding.countdownText.getText().toString().contains("300"));
        type(otp.binding.otpInput, sentCode(email));
        // A well-formed code enables the verify button.
        assertTrue(otp.binding.verifyOtpButton.isEnabled());
        otp.binding.verifyOtpButton.performClick();
        // The change-password screen comes up only after the success message is dismissed.
        pressOk(otp.getString(R.string.otp_verified));

        ChangePasswordFragment change = (ChangePasswordFragment) current(dialog);
        assertTrue(change.verifyToken.startsWith("vt."));
        type(change.binding.etPassword, "N3wPassw0rd!");
        type(change.binding.etConfirmPassword, "N3wPassw0rd!");
        change.binding.btnChangePassword.performClick();
        pressOk("Đổi mật khẩu thành công");

        // After the change the dialog returns to login, and logging in with the new password shows
        // the change took effect.
        LoginFragment login = (LoginFragment) current(dialog);
        logIn(login, email, "N3wPassw0rd!", false);
        assertEquals(LoginType.ACCOUNT, callback.loginType);
    }

    @Test
    public void identifierIsCheckedBeforeContinuing() {
        IdentifierInputFragment input = openForgot();
        var layout = input.binding.identifierInputLayout;
        input.binding.continueButton.performClick();
        // An empty identifier is refused with a message dialog; an invalid one also gets an inline
        // error while it is typed.
        assertEquals(input.getString(R.string.identifier_required), awaitMessage(dialog));
        type(input.binding.identifierInput, "abc");
        assertEquals(input.getString(R.string.invalid_phone_or_email), layout.getError().toString());
        input.binding.continueButton.performClick();
        // Input without an @ is checked as a phone number, and input with one as an email.
        assertEquals(input.getString(R.string.identifier_invalid_phone), awaitMessage(dialog));
        type(input.binding.identifierInput, "bad@x");
        input.binding.continueButton.performClick();
        assertEquals(input.getString(R.string.identifier_invalid_email), awaitMessage(dialog));
        type(input.binding.identifierInput, "0912345678");
        // A valid phone number clears the inline error.
        assertEquals(null, layout.getError());
        input.binding.backToLoginLayout.performClick();
        idle();
        assertTrue(current(dialog) instanceof LoginFragment);
    }

    @Test
    public void sendAndVerifyFailuresAreMapped() throws Exception {
        OtpFragment unknown = continueWith(uniqueEmail());
        unknown.binding.sendOtpButton.performClick();
        assertEquals(unknown.getString(R.string.user_not_found), awaitMessage(dialog));

        // A second request while a code is pending still moves on to the code step.
        String email = registerAccount("Passw0rd!");
        // Requests a code directly first, so the screen's own request meets a code that is still
        // pending.
        JalvaNiaIdAuthentication.forgotPassword("", email, false);
        OtpFragment otp = continueWith(email);
        otp.binding.sendOtpButton.performClick();
        await(() -> otp.binding.otpSection.getVisibility() == View.VISIBLE);
        assertEquals(otp.getString(R.string.otp_already_sent), awaitMessage(dialog));

        type(otp.binding.otpInput, "12a");
        assertEquals(otp.getString(R.string.otp_invalid), otp.binding.otpInputLayout.getError().toString());
        // Non-digits mark the field invalid and keep verify disabled; an empty field is only
        // flagged when verify is pressed.
        assertFalse(otp.binding.verifyOtpButton.isEnabled());
        type(otp.binding.otpInput, "");
        otp.binding.verifyOtpButton.performClick();
        assertEquals(otp.getString(R.string.otp_required), otp.binding.otpInputLayout.getError().toString());

        // Chooses a code that cannot match the one actually sent.
        String wrong = sentCode(email).equals("000000") ? "111111" : "000000";
        type(otp.binding.otpInput, wrong);
        // Cleared so that awaitMessage waits for the verify result instead of returning the
        // earlier already-sent message.
        dialog.messageDialog = null;
        otp.binding.verifyOtpButton.performClick();
        assertEquals("M\u00e3 OTP kh\u00f4ng ch\u00ednh x\u00e1c.", awaitMessage(dialog));

        // The 300 s countdown ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // Six simulated minutes outlast the countdown, and the end text replaces the number.
        assertEquals(otp.getString(R.string.otp_countdown_ended), otp.binding.countdownText.getText().toString());

        // A specific server code wins first. Otherwise a 404 shows the server's message, or
        // user_not_found when that message is empty; 429 ignores the message; an unlisted status
        // such as 418 with nothing else falls back to unknown_error.
        assertEquals(otp.getString(R.string.account_locked), otp.resolveErrorMessage(403, "ACCOUNT_LOCKED", "x"));
        assertEquals("x", otp.resolveErrorMessage(404, "OTHER", "x"));
        assertEquals(otp.getString(R.string.user_not_found), otp.resolveErrorMessage(404, "OTHER", ""));
        assertEquals(otp.getString(R.string.too_many_requests), otp.resolveErrorMessage(429, "", "x"));
        assertEquals(otp.getString(R.string.unknown_error), otp.resolveErrorMessage(418, "", ""));
        // localizeError maps 404 with USER_NOT_FOUND to a fixed text, 401 to unauthorized and 503
        // to server_error, the last even when a message is given.
        assertEquals("Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi d\u00f9ng.", otp.localizeError(404, "USER_NOT_FOUND", ""));
        assertEquals(otp.getString(R.string.unauthorized), otp.localizeError(401, "OTHER", ""));
        assertEquals(otp.getString(R.string.server_error), otp.localizeError(503, "", "ignored"));
    }
}
