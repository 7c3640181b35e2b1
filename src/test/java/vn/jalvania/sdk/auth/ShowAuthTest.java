/*
 * Checks the entry point: opening auth shows the dialog on the guest screen with its view binding
 * in place, and reports exactly one "opened" event to the callback.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.password.GuestLoginFragment;
import app.auth.password.OtpDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ShowAuthTest extends AuthTestSupport {

    @Test
    public void showAuthOpensTheDialogOnTheGuestScreen() {
        OtpDialogFragment dialog = openAuth();
        assertNotNull(dialog);
        GuestLoginFragment guest = screen(dialog, GuestLoginFragment.TAG);
        assertNotNull(guest.binding);
        assertEquals("[opened]", callback.events.toString());
    }
}
