package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.auth.password.GuestLoginFragment;
import app.auth.password.LoginFragment;
import app.auth.password.OtpDialogFragment;
import keystore.AndroidKeyStoreProvider;
import storage.PreferenceManager;
import storage.SecureStorage;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;

/**
 * Shared set-up: a fresh SDK (the singletons are process-wide), a device id, the key store
 * stand-in, and a plain Activity with a Material theme as the host.
 */
public abstract class AuthTestSupport {
    protected Activity activity;
    protected JalvaNiaIdController controller;
    protected final RecordingCallback callback = new RecordingCallback();

    @Before
    public void resetSdk() throws Exception {
        JalvaNiaIdController.instance = null;
        PreferenceManager.instance = null;
        PreferenceManager.initialized = false;
        SecureStorage.instance = null;
        SecureStorage.initialized = false;
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        var activityController = Robolectric.buildActivity(Activity.class);
        activityController.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        activity = activityController.setup().get();
        controller = JalvaNiaIdController.initialize(activity, "app-key", "app-secret");
        controller.setOnAuthCallback(callback);
    }

    /** showAuth, then the dialog's first screen is up. */
    protected OtpDialogFragment openAuth() {
        controller.showAuth(activity);
        idle();
        return dialog();
    }

    protected OtpDialogFragment dialog() {
        return (OtpDialogFragment) activity.getFragmentManager().findFragmentByTag("AUTH_DIALOG");
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T screen(OtpDialogFragment dialog, String tag) {
        return (T) dialog.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The screen the dialog shows now. */
    protected static Fragment current(OtpDialogFragment dialog) {
        return dialog.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** From the guest screen, the link to the login screen. */
    protected static LoginFragment openLogin(OtpDialogFragment dialog) {
        ((GuestLoginFragment) screen(dialog, GuestLoginFragment.TAG)).binding.loginLayout.performClick();
        idle();
        return screen(dialog, LoginFragment.TAG);
    }

    /** Fills the login screen and presses Log in; returns once the host heard of the login. */
    protected void logIn(LoginFragment login, String user, String password, boolean remember) {
        type(login.binding.etUsername, user);
        type(login.binding.etPassword, password);
        login.binding.cbRememberPassword.setChecked(remember);
        callback.loginType = null;
        login.binding.btnLogin.performClick();
        await(() -> callback.loginType != null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background calls post their results). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The text of the message dialog the SDK shows last, once there is one. */
    protected static String awaitMessage(OtpDialogFragment dialog) {
        await(() -> dialog.messageDialog != null && dialog.messageDialog.binding != null);
        return dialog.messageDialog.binding.messageText.getText().toString();
    }

    /** Waits for the dialog that shows the message, then presses its OK. */
    protected static void pressOk(String expectedMessage) {
        await(() -> ShadowDialog.getLatestDialog() != null && expectedMessage.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();
    }

    protected static void type(TextView view, String text) {
        view.setText(text);
    }

    /** The last code the native stand-in "sent" to id, read from its outbox. */
    protected static String sentCode(String id) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(System.getenv("JALVANIA_OUTBOX")));
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] parts = lines.get(i).split(" ");
            if (parts[1].equals(id)) return parts[2];
        }
        throw new AssertionError("no code sent to " + id);
    }

    /** An account made straight through the sign-in service, for screens that need one. */
    protected static String registerAccount(String password) throws Exception {
        String email = uniqueEmail();
        JalvaNiaIdAuthentication.requestOtpRegister(email, false);
        String body = JalvaNiaIdAuthentication.register("Test User", email, "", "1", "1", "1990",
                sentCode(email), password, password, "email", "", false);
        assertTrue(body, body.contains("\"success\":true"));
        return email;
    }

    protected static String uniqueEmail() {
        return "user" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }
}
