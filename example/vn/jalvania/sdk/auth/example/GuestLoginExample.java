/*
 * Drives a guest sign-in end to end under Robolectric. It builds a plain host Activity and gives
 * the device an ANDROID_ID and the keystore provider. It then initializes the controller with an
 * app key, a secret and a callback, opens the auth dialog and clicks its guest button. Finally it
 * pumps the main looper until a callback that ends the flow sets done, or about five seconds pass.
 * The looper must be idled after showAuth so that the dialog fragment is attached before it is
 * looked up by tag.
 */
package vn.jalvania.sdk.auth.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import keystore.AndroidKeyStoreProvider;
import vn.jalvania.sdk.auth.R;
import vn.jalvania.sdk.auth.callback.OnAuthCallback;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.LoginType;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/**
 * The host's part, run under Robolectric (mvn -B test -Dtest=GuestLoginExample): a plain Activity
 * with a Material theme opens the SDK's dialog, the user presses "Play as guest", and the host
 * prints what its callback received. The sign-in service behind it is the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginExample {
    /**
     * Set by the callbacks and read by the polling loop; volatile so a write from any thread is
     * seen by the loop.
     */
    private volatile boolean done;

    @Test
    public void guestLogin() throws Exception {
        // What a device has: an ANDROID_ID and the AndroidKeyStore provider.
        Activity activity = startHostActivity();
        // DeviceIdProvider reads this ANDROID_ID as the device id it sends for guest login.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-0001");
        AndroidKeyStoreProvider.install();

        // The callback is set before showAuth, so every event of the flow reaches it.
        JalvaNiaIdController.initialize(activity, "example-app-key", "example-app-secret")
                .setOnAuthCallback(new OnAuthCallback() {
                    @Override
                    public void onLoginSuccess(String username, String accessToken, String refreshToken,
                            LoginType loginType, long expiresAt) {
                        System.out.println("onLoginSuccess(" + loginType + ") username=" + username
                                + " accessToken=" + accessToken + " expiresAt(ms)=" + expiresAt);
                        // Success, cancel and error each end the wait; onAuthScreenOpened and
                        // onRegisterSuccess leave done unset.
                        done = true;
                    }

                    @Override
                    public void onAuthCancelled() {
                        System.out.println("onAuthCancelled");
                        done = true;
                    }

                    @Override
                    public void onAuthScreenOpened() {
                        System.out.println("onAuthScreenOpened");
                    }

                    @Override
                    public void onRegisterSuccess(String accessToken, String refreshToken, String tokenTypeName,
                            long tokenExpiresAt) {
                        System.out.println("onRegisterSuccess");
                    }

                    @Override
                    public void onError(JalvaNiaIdException exception) {
                        System.out.println("onError " + exception.code + ": " + exception.getMessage());
                        done = true;
                    }
                });
        JalvaNiaIdController.shared().showAuth(activity);
        // DialogFragment.show only posts its transaction; idling the main looper runs it, so
        // findFragmentByTag can find AUTH_DIALOG.
        shadowOf(Looper.getMainLooper()).idle();

        // The user presses "Play as guest".
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AUTH_DIALOG");
        // getDialog is non-null here only because the idle above let the fragment create its
        // dialog.
        dialog.getDialog().findViewById(R.id.btn_guest_login).performClick();
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, and leaves early once done
        // is set; each pass idles the looper so main-thread posts such as the callback run.
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Printed even when the wait ran out, since nothing here asserts the outcome.
        System.out.println("logged in: " + JalvaNiaIdController.shared().isLogin());
    }

    private static Activity startHostActivity() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup because Material views in the SDK layouts need a
        // MaterialComponents theme to inflate; setup then runs create, start and resume.
        host.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        return host.setup().get();
    }
}
