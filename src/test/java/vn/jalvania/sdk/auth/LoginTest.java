/*
 * Covers the password login screen: the session and host callback after a successful login, the
 * remembered-user prefill, field validation, refused logins and the links to other screens.
 * Accounts are created through registerAccount, and the fragment is reached with openLogin on a
 * dialog from openAuth. Login outcomes are read from the RecordingCallback, the controller and the
 * SecureStorage singleton. Error mapping is also exercised directly, through resolveErrorMessage
 * and handleLoginResponse.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.password.GuestLoginFragment;
import app.auth.password.IdentifierInputFragment;
import app.auth.password.LoginFragment;
import app.auth.password.OtpDialogFragment;
import app.auth.password.RegisterFragment;
import storage.SecureStorage;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AuthTestSupport {

    /**
     * Turns a TextInputLayout error into a String, or null when no error is set, so assertEquals
     * compares text and not CharSequence objects.
     */
    private static String error(com.google.android.material.textfield.TextInputLayout layout) {
        return layout.getError() == null ? null : layout.getError().toString();
    }

    @Test
    public void loginStoresTheSessionAndRemembersTheUser() throws Exception {
        // registerAccount returns the email it registered. The same password is used to log in.
        String email = registerAccount("Passw0rd!");
        logIn(openLogin(openAuth()), email, "Passw0rd!", true);

        assertEquals(LoginType.ACCOUNT, callback.loginType);
        // The host gets the encrypted token first, then the raw one.
        assertEquals(callback.accessToken, SecureStorage.decrypt(callback.username));
        assertTrue(controller.isLogin());
        assertEquals(callback.accessToken, controller.getAccessToken());
        assertNull(dialog());
        SecureStorage store = SecureStorage.getInstance();
        // A ticked remember box stores the email under "saved_username" in the encrypted store.
        assertEquals(email, store.getString("saved_username", ""));

        // The saved user fills the next login screen; logging in unticked forgets it.
        LoginFragment next = openLogin(openAuth());
        assertEquals(email, next.binding.etUsername.getText().toString());
        assertEquals("Passw0rd!", next.binding.etPassword.getText().toString());
        assertTrue(next.binding.cbRememberPassword.isChecked());
        // Logging in with the box unticked removes both "saved_username" and
        // "save_password_enabled". A null default therefore comes back for each of them.
        logIn(next, email, "Passw0rd!", false);
        assertNull(store.getString("saved_username", null));
        assertNull(store.getString("save_password_enabled", null));
    }

    @Test
    public void fieldsAreCheckedWhileTypingAndOnFocusLoss() {
        LoginFragment login = openLogin(openAuth());
        var user = login.binding.tilUsername;
        var pass = login.binding.tilPassword;

        // The expected messages show that whitespace counts as empty, input containing @ is judged
        // as an email, and other input is judged as a phone number; "0912345678" clears the error.
        type(login.binding.etUsername, " ");
        assertEquals(login.getString(R.string.error_account_required), error(user));
        type(login.binding.etUsername, "bad@");
        assertEquals(login.getString(R.string.error_lbl_email_invalid), error(user));
        type(login.binding.etUsername, "abc");
        assertEquals(login.getString(R.string.error_phone_invalid), error(user));
        type(login.binding.etUsername, "0912345678");
        assertNull(error(user));

        type(login.binding.etPassword, "");
        assertEquals(login.getString(R.string.password_required), error(pass));
        // An all-lowercase password with a digit and a symbol is rejected, while the mixed-case
        // "Passw0rd!" is accepted.
        type(login.binding.etPassword, "password1!");
        assertEquals(login.getString(R.string.password_invalid), error(pass));
        type(login.binding.etPassword, "Passw0rd!");
        assertNull(error(pass));

        // Focus loss checks a touched field with the username rule.
        type(login.binding.etUsername, "no spaces allowed");
        // The call with true mimics gaining focus and the call with false mimics losing it. The
        // focus-loss messages (username_invalid, username_not_null) differ from the ones shown
        // while typing.
        login.validateUsername(null, true);
        login.validateUsername(null, false);
        assertEquals(login.getString(R.string.username_invalid), error(user));
        type(login.binding.etUsername, "");
        login.validateUsername(null, false);
        assertEquals(login.getString(R.string.username_not_null), error(user));

        // The button needs both fields.
        type(login.binding.etPassword, "");
        // Submitting empty fields sets a third set of messages, and no login reaches the callback.
        // The events list is passed as the assertion text to help diagnose a failure.
        login.binding.btnLogin.performClick();
        assertEquals(login.getString(R.string.username_is_required), error(user));
        assertEquals(login.getString(R.string.password_not_null), error(pass));
        assertTrue(callback.events.toString(), callback.loginType == null);
    }

    @Test
    public void refusedLoginShowsTheMappedMessage() throws Exception {
        String email = registerAccount("Passw0rd!");
        OtpDialogFragment dialog = openAuth();
        LoginFragment login = openLogin(dialog);
        type(login.binding.etUsername, email);
        type(login.binding.etPassword, "Wrong0ne!");
        login.binding.btnLogin.performClick();
        // The wrong password yields the service's message text, and the controller stays logged
        // out.
        assertEquals("Wrong username or password", awaitMessage(dialog));
        assertFalse(controller.isLogin());

        // A token the key store can't encrypt stops the login at its message.
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // The alias must be the storage's master-key name. Once the entry is removed, encrypting
        // the new token fails and the login stops at encrypt_error.
        keys.deleteEntry("jalvania_sdk_master_key");
        type(login.binding.etPassword, "Passw0rd!");
        // The old message dialog is cleared so the wait below reads the new message, not the
        // earlier one.
        dialog.messageDialog = null;
        login.binding.btnLogin.performClick();
        assertEquals(login.getString(R.string.encrypt_error), awaitMessage(dialog));
        idle();
        assertFalse(controller.isLogin());
        assertTrue(callback.events.toString(), callback.loginType == null);

        // A null response body maps to account_invalid.
        login.handleLoginResponse(null);
        assertEquals(login.getString(R.string.account_invalid), awaitMessage(dialog));
        // Codes win over statuses: 500 with ACCOUNT_DISABLED maps by code. INTERNAL_ERROR with
        // text returns the text. Status 0 without a code gives no_internet. 423 without a code
        // maps to account_disabled, 502 with an unknown code to internal_error, and -1 to
        // unknown_error.
        assertEquals(login.getString(R.string.username_password_invalid), login.resolveErrorMessage(401, "USERNAME_PASSWORD_INVALID", ""));
        assertEquals(login.getString(R.string.account_disabled), login.resolveErrorMessage(500, "ACCOUNT_DISABLED", ""));
        assertEquals("text", login.resolveErrorMessage(0, "INTERNAL_ERROR", "text"));
        assertEquals(login.getString(R.string.no_internet), login.resolveErrorMessage(0, "", ""));
        assertEquals(login.getString(R.string.account_disabled), login.resolveErrorMessage(423, "", ""));
        assertEquals(login.getString(R.string.internal_error), login.resolveErrorMessage(502, "OTHER", ""));
        assertEquals(login.getString(R.string.unknown_error), login.resolveErrorMessage(-1, "", ""));

        // A result that comes back after the dialog closed is dropped.
        dialog.dismiss();
        idle();
        // There is no assertion here. A late failure result must be handled after dismissal
        // without throwing.
        login.onLoginResult("{\"success\":false,\"statusCode\":503}");
    }

    @Test
    public void linksOpenRegisterForgotPasswordAndGuest() {
        OtpDialogFragment dialog = openAuth();
        openLogin(dialog).binding.tvRegister.performClick();
        idle();
        assertTrue(current(dialog) instanceof RegisterFragment);

        // Each link replaces the current screen, so a new dialog is opened before each check.
        dialog = openAuthFresh();
        openLogin(dialog).binding.tvForgotPassword.performClick();
        idle();
        assertTrue(current(dialog) instanceof IdentifierInputFragment);

        dialog = openAuthFresh();
        openLogin(dialog).binding.layoutGuestLogin.performClick();
        idle();
        assertTrue(current(dialog) instanceof GuestLoginFragment);
    }

    /**
     * Dismisses the current dialog and runs the looper before opening another, so each link is
     * checked from a fresh login screen.
     */
    private OtpDialogFragment openAuthFresh() {
        dialog().dismiss();
        idle();
        return openAuth();
    }
}
