/*
 * Exercises the registration screen, which is reached from the login screen's register link inside
 * the auth dialog. Tests fill the form, send a one-time code and read the delivered code back,
 * then submit and log in with the new account. Other tests cover the resend cooldown and timer,
 * the error mappings of both the dialog and the fragment, and the checks that run while typing and
 * on submit. The dialog field is shared across each test, so messages can be awaited and the
 * dialog's lastOtpRequestTime reset between sends.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.password.LoginFragment;
import app.auth.password.OtpDialogFragment;
import app.auth.password.RegisterFragment;
import vn.jalvania.sdk.auth.entities.enums.LoginType;
import vn.jalvania.sdk.auth.entities.enums.OtpSendType;
import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AuthTestSupport {

    /**
     * Set by openRegister. Holds the dialog that owns the fragment, its message dialog and the
     * code-request cooldown.
     */
    private OtpDialogFragment dialog;

    /**
     * Reaches the register screen the way a user would: open auth, go to the login screen, click
     * the register link, then run the looper so the transaction completes.
     */
    private RegisterFragment openRegister() {
        dialog = openAuth();
        openLogin(dialog).binding.tvRegister.performClick();
        idle();
        return (RegisterFragment) current(dialog);
    }

    /** Picks a birth date in the dropdowns as a user does: year, month, then day. */
    static void pickDate(CustomDatePicker picker, int yearsAgo, int month, int day) {
        // Month and day are 1-based and shifted to 0-based dropdown positions, so month 5 becomes
        // position 4. yearsAgo is used as the year position unchanged.
        choose(picker.binding.yearInput, yearsAgo);
        choose(picker.binding.monthInput, month - 1);
        choose(picker.binding.dayInput, day - 1);
    }

    static void choose(AutoCompleteTextView field, int position) {
        // Calls the field's item-click listener directly, with a null parent and view, so the
        // picker's listener must work without them.
        field.getOnItemClickListener().onItemClick(null, null, position, 0);
    }

    /**
     * Fills a valid email registration. The code may be empty when the test sends the real code
     * later.
     */
    private void fill(RegisterFragment reg, String email, String code) {
        type(reg.binding.etFullname, "Nguyen Van A");
        reg.binding.rbEmail.setChecked(true);
        type(reg.binding.etEmail, email);
        type(reg.binding.etOtp, code);
        type(reg.binding.etPassword, "Passw0rd!");
        type(reg.binding.etConfirmPassword, "Passw0rd!");
        pickDate(reg.binding.regisDatebirth, 30, 5, 15);
        reg.binding.chkTerms.setChecked(true);
    }

    private void sendCode(RegisterFragment reg) {
        reg.binding.btnSendswitchEmail.performClick();
        // The resend button becomes visible only once sending has finished, so it serves as the
        // completion signal.
        await(() -> reg.binding.btnResendOtp.getVisibility() == View.VISIBLE);
    }

    @Test
    public void registerWithTheSentCodeThenLogIn() throws Exception {
        RegisterFragment reg = openRegister();
        String email = uniqueEmail();
        fill(reg, email, "");
        // Checking the email radio button must set the fragment's sendType to EMAIL.
        assertEquals(OtpSendType.EMAIL, reg.sendType);
        sendCode(reg);
        type(reg.binding.etOtp, sentCode(email));
        reg.binding.btnSignup.performClick();
        // The success message is confirmed, after which the dialog shows the login screen.
        pressOk(reg.getString(R.string.success_register));
        LoginFragment login = (LoginFragment) current(dialog);
        logIn(login, email, "Passw0rd!", false);
        assertEquals(LoginType.ACCOUNT, callback.loginType);
        assertTrue(controller.isLogin());
    }

    @Test
    public void sendingStartsTheCooldownAndTheResendTimer() throws Exception {
        RegisterFragment reg = openRegister();
        String email = uniqueEmail();
        fill(reg, email, "");
        sendCode(reg);
        // Right after a send, the resend button is disabled while its timer runs.
        assertFalse(reg.binding.btnResendOtp.isEnabled());

        // OtpDialogFragment refuses a second request within 10 s.
        reg.binding.btnSendswitchEmail.performClick();
        // The pattern accepts any remaining wait from 1 to 10 seconds, so the check holds whatever
        // time has passed since the first send.
        assertTrue(awaitMessage(dialog), dialog.messageDialog.binding.messageText.getText().toString().matches("Vui lòng đợi ([1-9]|10) giây.*"));

        // After 5 minutes the resend button comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(reg.binding.btnResendOtp.isEnabled());
        assertEquals(reg.getString(R.string.resend), reg.binding.btnResendOtp.getText().toString());

        // With the address filled, Resend sends a new code and restarts the timer.
        dialog.lastOtpRequestTime = 0; // the cooldown reads the wall clock: as if 10 s had passed
        reg.binding.btnResendOtp.performClick();
        await(() -> !reg.binding.btnResendOtp.isEnabled());
        // The outbox file holds one "OTP <email> <code>" line per code sent, so two lines for this
        // address prove that the resend really sent again.
        assertEquals(2, Files.readAllLines(Path.of(System.getenv("JALVANIA_OUTBOX"))).stream()
                .filter(line -> line.startsWith("OTP " + email + " ")).count());

        // A registered address is refused by the service, and mapped by the dialog.
        String taken = registerAccount("Passw0rd!");
        type(reg.binding.etEmail, taken);
        // Cleared so the wait reads the refusal message, not the earlier cooldown message.
        dialog.messageDialog = null;
        dialog.lastOtpRequestTime = 0; // the cooldown reads the wall clock: as if 10 s had passed
        reg.binding.btnSendswitchEmail.performClick();
        assertEquals(reg.getString(R.string.error_user_already_exists), awaitMessage(dialog));
    }

    @Test
    public void otpRequestErrorsAreMapped() {
        RegisterFragment reg = openRegister();
        // The dialog's mapping: a known code wins. 400 shows the server text if any, else
        // error_bad_request. 504 shows error_server even when there is text. 429 maps to
        // too-many-requests. Status 0 means a network error even with text. 404 shows the text if
        // any, else error_generic.
        assertEquals(reg.getString(R.string.error_otp_send_limit_exceeded), dialog.getErrorMessage(400, "OTP_SEND_LIMIT_EXCEEDED", "x"));
        assertEquals(reg.getString(R.string.error_invalid_phone_format), dialog.getErrorMessage(0, "INVALID_PHONE_FORMAT", ""));
        assertEquals("text", dialog.getErrorMessage(400, "", "text"));
        assertEquals(reg.getString(R.string.error_bad_request), dialog.getErrorMessage(400, "", ""));
        assertEquals(reg.getString(R.string.error_server), dialog.getErrorMessage(504, "", "text"));
        assertEquals(reg.getString(R.string.error_too_many_requests), dialog.getErrorMessage(429, "", ""));
        assertEquals(reg.getString(R.string.error_network), dialog.getErrorMessage(0, "", "text"));
        assertEquals("text", dialog.getErrorMessage(404, "", "text"));
        assertEquals(reg.getString(R.string.error_generic), dialog.getErrorMessage(404, "", ""));

        // A refused registration shows the message for the service's code.
        fill(reg, uniqueEmail(), "000000");
        reg.binding.btnSignup.performClick();
        assertEquals(reg.getString(R.string.invalid_otp), awaitMessage(dialog));
        // tvBirthDateError doubles as the form-wide error line, so the refusal also appears there.
        assertEquals(reg.getString(R.string.invalid_otp), reg.binding.tvBirthDateError.getText().toString());
        // The fragment's own mapping differs from the dialog's. Status 0 gives network_error, 400
        // returns the text, 409 without a code gives conflict_error even with text, 500 gives
        // server_error, and 418 gives unknown_error.
        assertEquals(reg.getString(R.string.email_exists), reg.errorMessage(409, "EMAIL_EXISTS", ""));
        assertEquals(reg.getString(R.string.passwords_do_not_match), reg.errorMessage(400, "PASSWORD_MISMATCH", ""));
        assertEquals(reg.getString(R.string.network_error), reg.errorMessage(0, "", "x"));
        assertEquals("x", reg.errorMessage(400, "", "x"));
        assertEquals(reg.getString(R.string.conflict_error), reg.errorMessage(409, "", "x"));
        assertEquals(reg.getString(R.string.server_error), reg.errorMessage(500, "", "x"));
        assertEquals(reg.getString(R.string.unknown_error), reg.errorMessage(418, "", ""));

        // A refusal that comes back after the dialog closed is dropped.
        dialog.dismiss();
        idle();
        // There is no assertion here. A refusal arriving after dismissal must be ignored without
        // throwing.
        reg.handleRegisterResponse(dialog, "{\"success\":false,\"statusCode\":409}");
    }

    @Test
    public void fieldsAreCheckedWhileTyping() {
        RegisterFragment reg = openRegister();
        var b = reg.binding;
        // An empty name and a single word are rejected, and a three-word name clears the error.
        type(b.etFullname, "");
        assertEquals(reg.getString(R.string.error_full_name_empty), b.ilFullname.getError().toString());
        type(b.etFullname, "Nguyen");
        assertEquals(reg.getString(R.string.error_full_name_invalid), b.ilFullname.getError().toString());
        type(b.etFullname, "Nguyen Van A");
        assertEquals(null, b.ilFullname.getError());

        // A blank phone counts as empty and letters are invalid. A valid number hides the error
        // line entirely, with visibility GONE.
        type(b.etPhone, " ");
        assertEquals(reg.getString(R.string.error_phone_empty), b.tvPhoneError.getText().toString());
        type(b.etPhone, "abc");
        assertEquals(reg.getString(R.string.error_phone_invalid), b.tvPhoneError.getText().toString());
        type(b.etPhone, "0912345678");
        assertEquals(View.GONE, b.tvPhoneError.getVisibility());
        type(b.etEmail, "x@");
        assertEquals(reg.getString(R.string.error_email_invalid), b.tvEmailError.getText().toString());
        // The code must have six characters: "12345" is rejected and "123456" is accepted.
        type(b.etOtp, "12345");
        assertEquals(reg.getString(R.string.error_otp_invalid), b.tvOtpError.getText().toString());
        type(b.etOtp, "123456");
        assertEquals(View.GONE, b.tvOtpError.getVisibility());

        // "Short1!" has seven characters and fails on length. "longpassword1" is long enough but
        // weak. A confirmation that differs by one character reports a mismatch.
        type(b.etPassword, "Short1!");
        assertEquals(reg.getString(R.string.error_password_too_short), b.ilPassword.getError().toString());
        type(b.etPassword, "longpassword1");
        assertEquals(reg.getString(R.string.error_password_weak), b.ilPassword.getError().toString());
        type(b.etPassword, "Passw0rd!");
        assertEquals(null, b.ilPassword.getError());
        type(b.etConfirmPassword, "Passw0rd?");
        assertEquals(reg.getString(R.string.error_password_mismatch), b.ilConfirmPassword.getError().toString());
    }

    @Test
    public void submitChecksDateAgeFormAndTerms() {
        RegisterFragment reg = openRegister();
        var b = reg.binding;
        // With nothing filled, the birth date is checked first, and only its message is asserted.
        b.btnSignup.performClick();
        assertEquals(reg.getString(R.string.invalid_birth_date), b.tvBirthDateError.getText().toString());

        pickDate(b.regisDatebirth, 30, 5, 15);
        b.btnSignup.performClick();
        // Once a date is given, the form check fails and puts form_invalid in the shared line. The
        // field errors use submit-time texts, which differ from the typing ones.
        assertEquals(reg.getString(R.string.form_invalid), b.tvBirthDateError.getText().toString());
        assertEquals(reg.getString(R.string.full_name_required), b.ilFullname.getError().toString());
        assertEquals(reg.getString(R.string.phone_invalid), b.tvPhoneError.getText().toString());

        fill(reg, uniqueEmail(), "123456");
        reg.binding.chkTerms.setChecked(false);
        b.btnSignup.performClick();
        // With everything else valid, the unticked terms box is the remaining error, reported in
        // the shared line.
        assertEquals(reg.getString(R.string.must_accept_terms), b.tvBirthDateError.getText().toString());

        // With the picker's own age check off, the form's 18+ rule still holds.
        b.regisDatebirth.setMinimumAge(0);
        pickDate(b.regisDatebirth, 10, 1, 1);
        b.btnSignup.performClick();
        // With the picker's minimum age at 0, a date ten years back is accepted by the picker and
        // rejected by the form's own age rule.
        assertEquals(reg.getString(R.string.age_must_be_18_or_older), b.tvBirthDateError.getText().toString());
    }

    @Test
    public void sendChecksTheAddressFirst() {
        RegisterFragment reg = openRegister();
        reg.binding.rbEmail.setChecked(true);
        // sendOtp validates the address before sending: an empty email gives enter_email and a
        // malformed one gives email_invalid.
        reg.sendOtp(OtpSendType.EMAIL);
        assertEquals(reg.getString(R.string.enter_email), reg.binding.tvEmailError.getText().toString());
        type(reg.binding.etEmail, "not-an-email");
        reg.sendOtp(OtpSendType.EMAIL);
        assertEquals(reg.getString(R.string.email_invalid), reg.binding.tvEmailError.getText().toString());
        reg.binding.rbPhone.setChecked(true);
        // Selecting the phone radio button switches sendType to ZALO.
        assertEquals(OtpSendType.ZALO, reg.sendType);
        type(reg.binding.etPhone, "12ab");
        reg.sendOtp(OtpSendType.ZALO);
        assertEquals(reg.getString(R.string.phone_invalid), reg.binding.tvPhoneError.getText().toString());
        // Failed sends never reveal the resend button.
        assertEquals(View.GONE, reg.binding.btnResendOtp.getVisibility());
        // The birth-date picker's latest selectable year is the current calendar year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), reg.binding.regisDatebirth.maxYear);
    }
}
