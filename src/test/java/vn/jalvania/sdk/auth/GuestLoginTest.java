/*
 * Drives the guest screen of the auth dialog under Robolectric, using the helpers inherited from
 * AuthTestSupport. Each test opens the dialog, finds the GuestLoginFragment by its tag, clicks its
 * views, then waits for the RecordingCallback or the dialog to change. Results are read from three
 * places: the fields the callback records, the controller's session state, and the message dialog
 * shown on failure. The last test calls the fragment's error mapping directly with status, code
 * and text triples.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.password.GuestLoginFragment;
import app.auth.password.LoginFragment;
import app.auth.password.OtpDialogFragment;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends AuthTestSupport {

    @Test
    public void guestLoginStoresTheSessionAndClosesTheDialog() {
        OtpDialogFragment dialog = openAuth();
        GuestLoginFragment guest = screen(dialog, GuestLoginFragment.TAG);
        guest.binding.guestLoginButton.performClick();
        // The login finishes asynchronously, so the test polls until the callback's loginType is
        // set. That field is the only completion signal it uses.
        await(() -> callback.loginType != null);

        assertEquals(LoginType.GUEST, callback.loginType);
        assertTrue(callback.username, callback.username.startsWith("guest_"));
        assertTrue(controller.isLogin());
        assertEquals(callback.accessToken, controller.getAccessToken());
        // The expiry is compared with the wall clock, so it must be a future epoch time in
        // milliseconds, not a duration.
        assertTrue(controller.getTokenExpiry() > System.currentTimeMillis());
        // A null dialog() shows that a successful guest login closes the auth dialog by itself.
        assertNull(dialog());

        // The same device gets the same guest account back.
        String first = callback.username;
        GuestLoginFragment again = screen(openAuth(), GuestLoginFragment.TAG);
        // The callback still holds GUEST from the first login, so the field is cleared first.
        // Without that, the await below would pass at once and compare the old username.
        callback.loginType = null;
        again.binding.guestLoginButton.performClick();
        await(() -> callback.loginType != null);
        assertEquals(first, callback.username);
    }

    @Test
    public void closeCancelsAndTheLinkOpensLogin() {
        GuestLoginFragment guest = screen(openAuth(), GuestLoginFragment.TAG);
        guest.binding.closeButton.performClick();
        idle();
        assertNull(dialog());

        OtpDialogFragment dialog = openAuth();
        guest = screen(dialog, GuestLoginFragment.TAG);
        guest.binding.loginLayout.performClick();
        idle();
        assertNotNull(screen(dialog, LoginFragment.TAG));
        // Opening the dialog records "opened" and the close button records "cancelled". Switching
        // to the login screen through the link records nothing, so exactly these three events
        // appear.
        assertEquals("[opened, cancelled, opened]", callback.events.toString());
    }

    @Test
    public void refusedGuestLoginShowsTheServiceMessage() {
        // An empty ANDROID_ID makes the service refuse guest login. The message asserted next is
        // the service's own text, shown unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        OtpDialogFragment dialog = openAuth();
        GuestLoginFragment guest = screen(dialog, GuestLoginFragment.TAG);
        guest.binding.guestLoginButton.performClick();
        assertEquals("A device id is required", awaitMessage(dialog));
        assertTrue(controller.getAccessToken() == null && !controller.isLogin());

        // With a loading message set, the check at the end expects the handler to hide the loading
        // dialog even after a body that is not JSON, and to show error_invalid_response.
        dialog.setLoadingMessage("Loading");
        guest.handleLoginResponse("not json");
        idle();
        assertEquals(guest.getString(R.string.error_invalid_response), dialog.messageDialog.binding.messageText.getText().toString());
        assertFalse(dialog.loadingDialog.isShowing());
    }

    @Test
    public void errorCodesWinOverStatuses() {
        GuestLoginFragment guest = screen(openAuth(), GuestLoginFragment.TAG);
        // The error code is checked before the status. 500 with ACCOUNT_DISABLED gives the
        // disabled message, and status 0 with a known code still maps by code. Status 0 with no
        // code means no connection. 429 with server text returns that text. 418 with nothing to go
        // on falls back to error_unknown.
        assertEquals(guest.getString(R.string.error_account_disabled), guest.getErrorMessage(500, "ACCOUNT_DISABLED", "x"));
        assertEquals(guest.getString(R.string.error_invalid_credentials), guest.getErrorMessage(0, "USERNAME_PASSWORD_INVALID", ""));
        assertEquals(guest.getString(R.string.error_no_connection), guest.getErrorMessage(0, "", ""));
        assertEquals(guest.getString(R.string.error_forbidden), guest.getErrorMessage(403, "", ""));
        assertEquals(guest.getString(R.string.error_internal), guest.getErrorMessage(503, "OTHER", ""));
        assertEquals("server text", guest.getErrorMessage(429, "", "server text"));
        assertEquals(guest.getString(R.string.error_unknown), guest.getErrorMessage(418, "", ""));
    }
}
