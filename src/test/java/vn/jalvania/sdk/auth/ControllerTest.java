/*
 * Tests the controller singleton that AuthTestSupport resets and initializes before each test: the
 * argument checks on initialize, the config setters and the builder round trip, the display
 * language, how showAuth reports errors, and how the session is stored, expired and cleared. Each
 * test starts with controller built from "app-key" and "app-secret" and with callback attached, so
 * callback's event list shows what the host heard. Failures are compared by the numeric code on
 * JalvaNiaIdException, plus the localized message in a few places.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.password.GuestLoginFragment;
import builder.AuthConfigBuilder;
import vn.jalvania.sdk.auth.callback.OnLogoutCallback;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.DialogSize;
import vn.jalvania.sdk.auth.entities.enums.Environment;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.LoginType;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.UiMode;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest extends AuthTestSupport {

    /**
     * Fails unless the call throws JalvaNiaIdException, then returns its code; a different
     * exception type, or no exception, fails the test.
     */
    private static int codeOf(ThrowingRunnable call) {
        return assertThrows(JalvaNiaIdException.class, call::run).code;
    }

    /**
     * Lets a lambda or a method reference such as controller::toConfigBuilder throw checked
     * exceptions; a value-returning method still fits this void method, and its result is dropped.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void initializeChecksContextKeyAndSecret() throws Exception {
        // Each bad argument has its own code: null context 10001, empty key 10002, null secret
        // 10003.
        assertEquals(10001, codeOf(() -> JalvaNiaIdController.initialize(null, "k", "s")));
        JalvaNiaIdException noKey = assertThrows(JalvaNiaIdException.class,
                () -> JalvaNiaIdController.initialize(activity, "", "s"));
        assertEquals(10002, noKey.code);
        assertEquals(activity.getString(R.string.WFAUTH_app_key_sdk_invalid), noKey.getMessage());
        assertEquals(10003, codeOf(() -> JalvaNiaIdController.initialize(activity, "k", null)));
        // Later calls hand back the one controller.
        assertSame(controller, JalvaNiaIdController.initialize(activity, "other", "other"));
        assertSame(controller, JalvaNiaIdController.shared());
    }

    @Test
    public void settersRebuildTheConfig() {
        // Each setter returns the controller so calls chain; the last call, setOrientation(null),
        // leaves LANDSCAPE in place, which shows that null is ignored.
        controller.setDebug(true).setDisableExitLogin(true).setOrientation(OrientationMode.LANDSCAPE)
                .setUiMode(UiMode.DARK).setIsRequireOtp(true).setEnableGuestLogin(true)
                .setEnableMaintenanceCheck(true).setIpMaintenanceCheck("127.0.0.1")
                .setMaintenanceCheckUrl("http://localhost/status").setOrientation(null);
        assertTrue(controller.isDebug());
        assertTrue(controller.isDisableExitLogin());
        assertEquals(OrientationMode.LANDSCAPE, controller.orientation());
        assertEquals(UiMode.DARK, controller.getConfig().getUiMode());
        assertTrue(controller.getConfig().isRequireOtp());
        assertTrue(controller.getConfig().isEnableGuestLogin());
        assertTrue(controller.getConfig().isEnableMaintenanceCheck());
        assertEquals("127.0.0.1", controller.getConfig().getServerIp());
        assertEquals("http://localhost/status", controller.getConfig().getMaintenanceCheckUrl());

        // updateConfig(config) replaces the whole config; null is ignored.
        AuthConfigBuilder builder = new AuthConfigBuilder();
        // A bare builder needs only a context; every other field takes its default.
        builder.context = activity.getApplicationContext();
        controller.updateConfig(builder.build());
        controller.updateConfig((vn.jalvania.sdk.auth.config.JalvaNiaIdConfig) null);
        // Debug off, orientation AUTO and English are those defaults, so the config was replaced,
        // not merged, and the null call after it kept the new config.
        assertFalse(controller.isDebug());
        assertEquals(OrientationMode.AUTO, controller.orientation());
        assertEquals(Language.ENGLISH, controller.getConfig().getLanguage());
    }

    @Test
    public void everySetterKeepsTheOtherFields() throws Exception {
        DialogSize size = new DialogSize.Builder().percent(0.5f, 0.6f).build();
        // The lambda edits a builder filled from the current config, so fields it leaves alone,
        // such as the key and secret from initialize, carry over.
        controller.updateConfig(b -> {
            b.uiMode = UiMode.DARK;
            b.dialogSize = size;
            b.timeoutSeconds = 42;
            b.environment = Environment.STAGING;
            b.enableAppleLogin = true;
            b.enableFaceBookLogin = true;
            b.enableGoogleLogin = true;
            b.serverIp = "127.0.0.1";
        });
        // A plain setter after the lambda must rebuild from the full config; the copy below shows
        // that the eight fields set above survive.
        controller.setDebug(true);
        AuthConfigBuilder copy = controller.toConfigBuilder();
        assertEquals(UiMode.DARK, copy.uiMode);
        assertSame(size, copy.dialogSize);
        assertEquals(42, copy.timeoutSeconds);
        assertEquals(Environment.STAGING, copy.environment);
        assertTrue(copy.enableAppleLogin && copy.enableFaceBookLogin && copy.enableGoogleLogin && copy.debugMode);
        assertEquals("127.0.0.1", copy.serverIp);
        assertEquals("app-key", copy.appKey);
        assertEquals("app-secret", copy.appSecret);

        // Without a config, toConfigBuilder refuses and setters change nothing.
        controller.config = null;
        // With no config, toConfigBuilder and getDeviceId both fail with 10001, while setDebug
        // returns quietly and creates no config.
        assertEquals(10001, codeOf(controller::toConfigBuilder));
        controller.setDebug(true);
        assertNull(controller.getConfig());
        assertEquals(10001, codeOf(controller::getDeviceId));
    }

    @Test
    public void languageSetsTheLocaleAndTheScreensFollowIt() {
        // This also sets the process-wide default Locale, so the test switches back to English at
        // its end; otherwise later tests would start in Vietnamese.
        controller.setLanguageDisplay(Language.VIETNAMESE);
        assertEquals("vi", Locale.getDefault().getLanguage());
        GuestLoginFragment guest = screen(openAuth(), GuestLoginFragment.TAG);
        // The dialog is created after the switch, so its screens' resources carry the new locale.
        assertEquals("vi", guest.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        controller.setLanguageDisplay(Language.ENGLISH);
    }

    @Test
    public void showAuthReportsItsErrorsToTheCallback() {
        // showAuth reports errors through the callback and does not throw; a null activity gives
        // 10708.
        controller.showAuth(null, callback);
        assertEquals(10708, callback.error.code);
        // An empty secret set after initialize is only caught by showAuth, as 10103.
        controller.updateConfig(b -> b.appSecret = "");
        controller.showAuth(activity, callback);
        assertEquals(10103, callback.error.code);
        assertEquals(activity.getString(R.string.WFAUTH_key_sdk_invalid), callback.error.getMessage());
        controller.config = null;
        controller.showAuth(activity, callback);
        assertEquals(10001, callback.error.code);
        // Three calls produce three error events in call order and nothing else.
        assertEquals("[error 10708, error 10103, error 10001]", callback.events.toString());
    }

    @Test
    public void sessionIsStoredReadAndCleared() {
        assertFalse(controller.isLogin());
        long expiry = System.currentTimeMillis() + 60_000;
        // The arguments are success, access token, refresh token, user id, expiry in epoch
        // milliseconds, login type and whether to tell the host.
        controller.handleAuthResult(true, "access", "refresh", "user-1", expiry, LoginType.ACCOUNT, true);
        assertEquals("[login ACCOUNT]", callback.events.toString());
        assertTrue(controller.isLogin());
        assertEquals("access", controller.getAccessToken());
        assertEquals("refresh", controller.getRefreshToken());
        assertEquals("user-1", controller.getUserId());
        assertEquals(expiry, controller.getTokenExpiry());
        assertTrue(controller.getLoginTime() > 0);
        assertFalse(controller.isTokenExpired());

        // Cancellation and error each add one event and leave the stored session as it was.
        controller.handleAuthCancellation("closed", "email");
        controller.handleAuthError("test", new JalvaNiaIdException(1, "x"));
        assertEquals("[login ACCOUNT, cancelled, error 1]", callback.events.toString());
        // A failed result stores nothing, and the unchanged event list below shows it adds no
        // event either.
        controller.handleAuthResult(false, "other", null, null, 0, LoginType.GUEST, true);
        assertEquals("access", controller.getAccessToken());
        // Without enableCallback the session is stored and the host is not told.
        controller.handleAuthResult(true, "silent", null, null, 0, LoginType.GUEST, false);
        assertEquals("silent", controller.getAccessToken());
        assertEquals("[login ACCOUNT, cancelled, error 1]", callback.events.toString());
    }

    @Test
    public void isLoginClearsAnEmptyOrExpiredSession() {
        // The expiry is one millisecond in the past, so isLogin sees an expired token and clears
        // the session: both tokens read back null and the expiry reads back 0.
        controller.setLoginStatus(true, "access", "refresh", "user-1", System.currentTimeMillis() - 1);
        assertTrue(controller.isTokenExpired());
        assertFalse(controller.isLogin());
        assertNull(controller.getAccessToken());
        assertNull(controller.getRefreshToken());
        assertEquals(0, controller.getTokenExpiry());

        // Logged in with no token is a logout; a session without expiry stays valid.
        controller.setLoginStatus(true, "access", null, null);
        controller.setLoginStatus(true, "", null, null);
        assertFalse(controller.isLogin());
        // The four-argument overload sets no expiry, and isTokenExpired treats that as never
        // expiring.
        controller.setLoginStatus(true, "access", null, null);
        assertTrue(controller.isLogin());
        assertFalse(controller.isTokenExpired());
    }

    @Test
    public void logoutClearsTheSession() {
        controller.setLoginStatus(true, "access", "refresh", "user-1", 0);
        // A one-element array lets the anonymous callback set a flag; it is read as soon as logout
        // returns, so onLogoutSuccess must already have run.
        final boolean[] done = {false};
        controller.logout(new OnLogoutCallback() {
            @Override public void onLogoutSuccess() { done[0] = true; }
            @Override public void onError(JalvaNiaIdException exception) { }
        });
        assertTrue(done[0]);
        assertFalse(controller.isLogin());
        assertNull(controller.getUserId());
    }

    @Test
    public void deviceIdAndCleanup() throws Exception {
        // AuthTestSupport writes a random ANDROID_ID for each test, and getDeviceId must return
        // that same value.
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                controller.getDeviceId());
        // cleanup removes the host callback and keeps the config.
        controller.cleanup();
        assertNull(controller.getOnAuthCallback());
        assertEquals("app-key", controller.getConfig().getAppKey());
    }
}
