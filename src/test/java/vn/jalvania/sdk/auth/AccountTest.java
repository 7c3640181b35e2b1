/*
 * Tests the signed-in account APIs on top of AuthTestSupport. Both getUserInfo and changePassword
 * first report error 10800 when no one is logged in, then work after an account is registered and
 * logged in. Both callbacks append one tag per event to a single results list. Assertions
 * therefore index that list, and await waits for it to reach a given size.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.password.ChangePasswordActivity;
import app.auth.password.ChangePasswordFragment;
import app.auth.password.LoginFragment;
import app.auth.password.OtpDialogFragment;
import vn.jalvania.sdk.auth.callback.OnChangePasswordCallback;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.callback.OnUserInfoCallback;
import vn.jalvania.sdk.auth.entities.response.UserInfo;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AuthTestSupport {
    /**
     * Shared by both callbacks; each test uses only one, so its entries follow the order of that
     * test's calls.
     */
    private final List<String> results = new ArrayList<>();
    private UserInfo userInfo;

    /**
     * Errors are recorded as code plus message, so one string comparison checks both.
     */
    private final OnUserInfoCallback userInfoCallback = new OnUserInfoCallback() {
        @Override public void onUserInfoReceived(UserInfo info) { userInfo = info; results.add("info"); }
        @Override public void onUserInfoCancelled() { results.add("cancelled"); }
        @Override public void onError(JalvaNiaIdException e) { results.add("error " + e.code + " " + e.getMessage()); }
    };

    private final OnChangePasswordCallback passwordCallback = new OnChangePasswordCallback() {
        @Override public void onPasswordChanged() { results.add("changed"); }
        @Override public void onPasswordChangeCancelled() { results.add("cancelled"); }
        @Override public void onError(JalvaNiaIdException e) { results.add("error " + e.code + " " + e.getMessage()); }
    };

    /**
     * Registers a fresh account and logs in through the auth dialog's login screen. It returns the
     * email, which the service then reports as the username.
     */
    private String loggedInAccount() throws Exception {
        String email = registerAccount("Passw0rd!");
        logIn(openLogin(openAuth()), email, "Passw0rd!", false);
        return email;
    }

    @Test
    public void getUserInfoReturnsTheLoggedInAccount() throws Exception {
        controller.getUserInfo(userInfoCallback);
        // Read without await, so the not-logged-in error is expected to be reported synchronously.
        assertEquals("error 10800 " + activity.getString(R.string.WFAUTH_NOT_LOGGED_IN), results.get(0));

        String email = loggedInAccount();
        controller.getUserInfo(userInfoCallback);
        // Size 2 because entry 0 is the earlier not-logged-in error.
        await(() -> results.size() == 2);
        assertEquals(email, userInfo.getUsername());
        assertEquals("Test User", userInfo.getFullName());
        assertEquals(email, userInfo.getEmail());
        assertEquals("", userInfo.getPhone());

        // A token the service does not know.
        controller.setLoginStatus(true, "unknown-token", null, null);
        controller.getUserInfo(userInfoCallback);
        await(() -> results.size() == 3);
        // A token the service rejects maps to code 10708 with the get-user-info message.
        assertEquals("error 10708 " + activity.getString(R.string.WFAUTH_error_get_user_info), results.get(2));
    }

    @Test
    public void changePasswordOpensItsScreenAndReportsEachResult() throws Exception {
        controller.changePassword(passwordCallback);
        // remove(0) empties the list, so the later results index from 0 again.
        assertEquals("error 10800 " + activity.getString(R.string.WFAUTH_NOT_LOGGED_IN), results.remove(0));

        String email = loggedInAccount();
        controller.changePassword(passwordCallback);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), started.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric only records started intents, so the test builds the activity from the
        // recorded one.
        ChangePasswordActivity host = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        idle();
        OtpDialogFragment dialog = (OtpDialogFragment) host.getFragmentManager().findFragmentByTag("CHANGE_PASSWORD_DIALOG");
        ChangePasswordFragment change = (ChangePasswordFragment) current(dialog);
        // ChangePasswordActivity puts the session access token into the fragment's arguments under
        // verify_otp_token.
        assertEquals(controller.getAccessToken(), change.verifyToken);

        // Without a controller the screen says so.
        JalvaNiaIdController.instance = null;
        change.binding.btnChangePassword.performClick();
        assertEquals(change.getString(R.string.error_id_token_not_initialized), awaitMessage(dialog));
        // Restored at once, because the later steps and handleChangePasswordResult go through the
        // controller again.
        JalvaNiaIdController.instance = controller;

        type(change.binding.etPassword, "N3wPassw0rd!");
        type(change.binding.etConfirmPassword, "Other0ne!!");
        change.binding.btnChangePassword.performClick();
        await(() -> results.size() == 1);
        // A mismatched confirmation reaches the callback as 10708, the code that
        // onChangePasswordResult gives every failure, carrying the error text it was passed.
        assertEquals("error 10708 The passwords differ", results.get(0));

        type(change.binding.etConfirmPassword, "N3wPassw0rd!");
        change.binding.btnChangePassword.performClick();
        await(() -> results.size() == 2);
        // Only the confirmation was retyped; etPassword still holds the new password from before.
        assertEquals("changed", results.get(1));

        // OK leads to the login screen; logging in with the new password closes it all.
        pressOk("Đổi mật khẩu thành công");
        logIn((LoginFragment) current(dialog), email, "N3wPassw0rd!", false);
        // HostedDialog finishes the activity when it detaches, so isFinishing turning true shows
        // that the dialog closed after the login.
        await(host::isFinishing);
    }
}
