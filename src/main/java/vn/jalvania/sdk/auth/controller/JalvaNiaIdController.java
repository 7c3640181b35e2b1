/*
 * Holds one shared, process-wide controller that keeps the SDK configuration, opens the sign-in
 * dialog and the change-password screen, fetches user details, and stores login state.
 * Configuration is built once by AuthConfigBuilder. Each chained setter copies the current config
 * back into a builder through toConfigBuilder, changes one field and builds a replacement config
 * in updateConfig. Login state lives in PreferenceManager under the keys access_token,
 * refresh_token, user_id, login_time, token_expiry and the logged-in flag. setLoginStatus, isLogin
 * and clearLoginData all read and write those keys. initialize must run before any setter or API
 * call, because every path checks that config is non-null first.
 */
package vn.jalvania.sdk.auth.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;

import storage.PreferenceManager;

import storage.SecureStorage;

import app.auth.password.ChangePasswordActivity;
import app.auth.password.OtpDialogFragment;

import utils.DeviceIdProvider;

import utils.InputValidator;

import java.util.Locale;

import org.json.JSONObject;

import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;

import vn.jalvania.sdk.auth.R;

import builder.AuthConfigBuilder;

import function.ConfigUpdater;

import logging.AppLogger;

import vn.jalvania.sdk.auth.callback.OnAuthCallback;
import vn.jalvania.sdk.auth.callback.OnChangePasswordCallback;
import vn.jalvania.sdk.auth.callback.OnLogoutCallback;
import vn.jalvania.sdk.auth.callback.OnUserInfoCallback;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.LoginType;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.UiMode;
import vn.jalvania.sdk.auth.entities.response.UserInfo;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/**
 * Entry point of the SDK; callers reach it through initialize or shared, and UI screens report
 * back through the handle* methods, which forward to the registered callbacks.
 */
public class JalvaNiaIdController {

    /**
     * Declared volatile so the double-checked locking in initialize publishes a fully constructed
     * controller to other threads; it stays null until initialize succeeds.
     */
    public static volatile JalvaNiaIdController instance;

    /**
     * Null only if construction failed partway; it is replaced wholesale by updateConfig rather
     * than changed field by field, and nearly every public method returns early or throws when it
     * is null.
     */
    public JalvaNiaIdConfig config;
    /**
     * Used by showAuth(Activity) and by handleAuthResult, handleAuthCancellation and
     * handleAuthError; cleanup sets it back to null.
     */
    public OnAuthCallback authCallback;

    public JalvaNiaIdController(Context context, String appKey, String appSecret) {
        // Initialize config through builder
        AuthConfigBuilder builder = new AuthConfigBuilder();
        // Stores the application context so the long-lived static controller does not keep a
        // passed-in Activity alive.
        builder.context = context.getApplicationContext();
        builder.appKey = appKey;
        builder.appSecret = appSecret;
        // Debug mode starts off; all builder fields not set here keep AuthConfigBuilder's
        // defaults.
        builder.debugMode = false;
        this.config = builder.build();

        // Initialize secure storage if needed
        try {
            // The initialized flag keeps SecureStorage from being set up again when a second
            // controller is constructed; any failure is swallowed, so the controller still works
            // with its config.
            if (!SecureStorage.initialized) {
                SecureStorage.initialize(context);
            }

            // Turns AppLogger debug output on globally, independently of the config's debugMode,
            // which is false at this point.
            AppLogger.debugEnabled = true;
        } catch (Exception e) {
            // Storage initialization failures are ignored
        }
    }

    /**
     * Initialize SDK with basic credentials
     */
    public static JalvaNiaIdController initialize(Context context, String appKey, String appSecret)
            throws JalvaNiaIdException {
        // The context is checked first because the appKey and appSecret error messages are loaded
        // from string resources through it; each failure carries its own error code.
        if (context == null) {
            throw new JalvaNiaIdException(10001, "Context cannot be null");
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new JalvaNiaIdException(
                    10002,
                    context.getString(R.string.WFAUTH_app_key_sdk_invalid));
        }

        if (TextUtils.isEmpty(appSecret)) {
            throw new JalvaNiaIdException(
                    10003,
                    context.getString(R.string.WFAUTH_app_secret_sdk_invalid));
        }

        // A later call with different keys returns the existing controller unchanged. For example,
        // initialize(ctx, "A", "s1") followed by initialize(ctx, "B", "s2") still uses key "A".
        // Only a missing config is rebuilt from the new arguments.
        if (instance == null) {
            synchronized (JalvaNiaIdController.class) {
                if (instance == null) {
                    instance = new JalvaNiaIdController(context, appKey, appSecret);
                }
            }
        } else {
            // Create config if the existing instance has none
            if (instance.config == null) {
                AuthConfigBuilder builder = new AuthConfigBuilder();
                builder.context = context.getApplicationContext();
                builder.appKey = appKey;
                builder.appSecret = appSecret;
                builder.debugMode = false;
                instance.config = builder.build();
            }
        }

        return instance;
    }

    /**
     * Get shared instance
     */
    public static JalvaNiaIdController shared() {
        // Returns null until initialize has completed once.
        return instance;
    }

    // ===== INSTANCE METHOD CHAINING =====

    /**
     * Set UI Mode dynamically
     */
    public JalvaNiaIdController setUiMode(UiMode uiMode) {
        // A null mode is ignored, so the previous value is kept; the same applies to orientation
        // and language below.
        if (uiMode != null) {
            updateConfig(builder -> builder.uiMode = uiMode);
        }
        return this;
    }

    /**
     * Enable/disable debug mode
     */
    public JalvaNiaIdController setDebug(boolean debug) {
        updateConfig(builder -> builder.debugMode = debug);
        return this;
    }

    /**
     * Set screen orientation
     */
    public JalvaNiaIdController setOrientation(OrientationMode orientation) {
        if (orientation != null) {
            updateConfig(builder -> builder.screenOrientation = orientation);
        }
        return this;
    }

    /**
     * Set language display
     */
    public JalvaNiaIdController setLanguageDisplay(Language language) {
        // Changes both the stored config and the process-wide locale used for resource lookup.
        if (language != null) {
            updateConfig(builder -> builder.language = language);
            // Also update the SDK's current locale
            setCurrentLocale(language);
        }
        return this;
    }

    /**
     * Set current locale for SDK context
     */
    private void setCurrentLocale(Language language) {
        // Does nothing without a context or with an empty language code. Locale.setDefault affects
        // the whole process, not only SDK screens. On API 24 and above the locale is set through
        // setLocale and applied via a configuration context; older versions assign the locale
        // field directly. Any failure is only logged.
        Context context = getContext();
        if (context != null && language != null) {
            String languageCode = language.getCode();
            if (!TextUtils.isEmpty(languageCode)) {
                try {
                    // Update Locale
                    Locale locale = new Locale(languageCode);
                    Locale.setDefault(locale);

                    // Update Context Configuration
                    Resources resources = context.getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    // Works on a copy so the Resources' live Configuration is not edited before
                    // updateConfiguration applies it.
                    Configuration configuration = new Configuration(resources.getConfiguration());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        configuration.setLocale(locale);
                        // Create a new context with updated configuration
                        Context updatedContext = context.createConfigurationContext(configuration);
                        // Update resources
                        updatedContext.getApplicationContext().getResources().updateConfiguration(configuration, metrics);
                    } else {
                        configuration.locale = locale;
                        resources.updateConfiguration(configuration, metrics);
                    }

                    AppLogger.d("Tech3CIdController", "Locale updated to: " + languageCode);
                } catch (Exception e) {
                    AppLogger.e("Tech3CIdController", "Error updating locale", e);
                }
            }
        }
    }

    /**
     * Set require OTP
     */
    public JalvaNiaIdController setIsRequireOtp(boolean requireOtp) {
        // Alias of setRequireOtp.
        setRequireOtp(requireOtp);
        return this;
    }

    /**
     * Enable/disable maintenance check
     */
    public JalvaNiaIdController setEnableMaintenanceCheck(boolean enable) {
        updateConfig(builder -> builder.enableMaintenanceCheck = enable);
        return this;
    }

    /**
     * Set IP address for maintenance check
     */
    public JalvaNiaIdController setIpMaintenanceCheck(String ip) {
        // The value is stored as given, including null or an empty string; no format check happens
        // here.
        updateConfig(builder -> builder.serverIp = ip);
        return this;
    }

    /**
     * Set maintenance check URL
     */
    public JalvaNiaIdController setMaintenanceCheckUrl(String url) {
        updateConfig(builder -> builder.maintenanceCheckUrl = url);
        return this;
    }

    /**
     * Enable/disable guest login
     */
    public JalvaNiaIdController setEnableGuestLogin(boolean enableGuestLogin) {
        updateConfig(builder -> builder.enableGuestLogin = enableGuestLogin);
        return this;
    }

    /**
     * Disable exit login
     */
    public JalvaNiaIdController setDisableExitLogin(boolean disableExitLogin) {
        updateConfig(builder -> builder.disableExitLogin = disableExitLogin);
        return this;
    }

    /**
     * Require OTP verification
     */
    public JalvaNiaIdController setRequireOtp(boolean requireOtp) {
        updateConfig(builder -> builder.requireOtp = requireOtp);
        return this;
    }

    /**
     * Get current orientation mode
     */
    public OrientationMode orientation() {
        // Alias of getOrientation, so it yields AUTO when no config exists.
        return getOrientation();
    }

    /**
     * Set auth callback
     */
    public JalvaNiaIdController setOnAuthCallback(OnAuthCallback callback) {
        this.authCallback = callback;
        return this;
    }

    // ===== PUBLIC API METHODS =====

    /**
     * Show authentication UI
     */
    public void showAuth(Activity activity, OnAuthCallback callback) {
        // Checks run in order: config present, then InputValidator on the context. Any failure
        // goes to the catch block. A JalvaNiaIdException is passed to the callback as is; any
        // other exception is wrapped with code 10708.
        try {
            if (this.config == null) {
                throw new JalvaNiaIdException(10001, "Config not initialized");
            }

            if (!InputValidator.isValid(getContext())) {
                throw new JalvaNiaIdException(
                        10103, getContext().getString(R.string.WFAUTH_key_sdk_invalid));
            }

            // Show authentication dialog
            OtpDialogFragment otpFragment = new OtpDialogFragment();
            // Uses the framework fragment manager of the given Activity; a null activity ends in
            // the catch block and is reported as 10708.
            otpFragment.show(activity.getFragmentManager(), "AUTH_DIALOG");
            // Notify callback about successful screen opening
            if (callback != null) {
                // Called right after show() returns, not after the dialog has actually appeared on
                // screen.
                callback.onAuthScreenOpened();
            }

            AppLogger.d("Tech3CIdController", "Auth screen opened successfully");

        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Failed to start auth activity", e);

            if (callback != null) {
                JalvaNiaIdException authException;
                if (e instanceof JalvaNiaIdException) {
                    authException = (JalvaNiaIdException) e;
                } else {
                    authException = new JalvaNiaIdException(
                            10708, getContext().getString(R.string.WFAUTH_AUTH_FAILED));
                }
                callback.onError(authException);
            }
        }
    }

    /**
     * Show authentication UI using the registered auth callback
     */
    public void showAuth(Activity activity) {
        // With no callback registered, errors from showAuth are only logged.
        showAuth(activity, authCallback);
    }

    /**
     * Logout without callback
     */
    public void logout() {
        logout(null);
    }

    /**
     * Logout and clear all stored login data
     */
    public void logout(OnLogoutCallback callback) {
        AppLogger.d("Tech3CIdController", "Starting logout process");

        // Both helpers catch and log their own exceptions, and clearLoginData returns after a
        // warning when config is null. In that case onLogoutSuccess is still called.
        try {
            // Clear all cookies
            clearCookies();

            // Clear all login data including tokens
            clearLoginData();

            AppLogger.d("Tech3CIdController", "Logout completed successfully");

            if (callback != null) {
                callback.onLogoutSuccess();
            }
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error during logout", e);

            // The catch path tries the same cleanup once more before reporting code 10900 with the
            // original message.
            try {
                clearCookies();
                clearLoginData();
            } catch (Exception ex) {
                AppLogger.e("Tech3CIdController", "Error during cleanup", ex);
            }

            if (callback != null) {
                callback.onError(new JalvaNiaIdException(
                        10900, "Error occurred during logout: " + e.getMessage()));
            }
        }
    }

    public void changePassword(OnChangePasswordCallback callback) {
        try {
            // Checks run in order: config, login, then InputValidator. isLogin can itself erase
            // stored login data when the token is empty or expired.
            if (this.config == null) {
                throw new JalvaNiaIdException(10001, "Config not initialized");
            }

            if (!isLogin()) {
                throw new JalvaNiaIdException(
                        10800, getContext().getString(R.string.WFAUTH_NOT_LOGGED_IN));
            }

            if (!InputValidator.isValid(getContext())) {
                throw new JalvaNiaIdException(
                        10103, getContext().getString(R.string.WFAUTH_key_sdk_invalid));
            }

            // The callback is handed over through a static field on the activity, because an
            // Intent cannot carry this object. It must be set before startActivity so the activity
            // can find it.
            ChangePasswordActivity.callback = callback;
            // Starting from the application context, not an Activity, requires
            // FLAG_ACTIVITY_NEW_TASK on Android.
            getContext().startActivity(new Intent(getContext(), ChangePasswordActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            AppLogger.d("Tech3CIdController", "Change password activity started successfully");

        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Failed to start change password activity", e);

            if (callback != null) {
                JalvaNiaIdException changePasswordException;
                if (e instanceof JalvaNiaIdException) {
                    changePasswordException = (JalvaNiaIdException) e;
                } else {
                    changePasswordException = new JalvaNiaIdException(
                            10708,
                            getContext().getString(R.string.WFAUTH_AUTH_FAILED));
                }
                callback.onError(changePasswordException);
            }
        }
    }

    public void changePassword() {
        changePassword(null);
    }

    public void getUserInfo(OnUserInfoCallback callback) {
        try {
            if (this.config == null) {
                throw new JalvaNiaIdException(10001, "Config not initialized");
            }

            if (!isLogin()) {
                throw new JalvaNiaIdException(
                        10800, getContext().getString(R.string.WFAUTH_NOT_LOGGED_IN));
            }

            if (!InputValidator.isValid(getContext())) {
                throw new JalvaNiaIdException(
                        10103, getContext().getString(R.string.WFAUTH_key_sdk_invalid));
            }

            // Token, user ID and debug flag are read on the calling thread before the worker
            // starts, so the worker never touches preferences.
            String accessToken = getAccessToken();
            String userId = getUserId();
            boolean debug = isDebug();
            // The native call blocks, so it runs off the main thread; the result is posted back.
            new Thread(() -> {
                UserInfo userInfo = null;
                try {
                    // A reply without success=true, or any parse or call failure, leaves userInfo
                    // null, which is reported as error 10708.
                    JSONObject json = new JSONObject(JalvaNiaIdAuthentication.getUserInfo(accessToken, userId, debug));
                    if (json.optBoolean("success", false)) {
                        // optString returns text whether data is a nested object or a JSON-encoded
                        // string, and both forms parse here. Missing fields give empty strings in
                        // UserInfo.
                        JSONObject data = new JSONObject(json.optString("data", ""));
                        userInfo = new UserInfo(data.optString("username"), data.optString("full_name"),
                                data.optString("email"), data.optString("phone"));
                    }
                } catch (Exception e) {
                    AppLogger.e("Tech3CIdController", "Failed to get user info", e);
                }
                // An effectively final copy that the posted lambda can capture.
                UserInfo result = userInfo;
                // success is exactly result != null, and an error is always supplied when the
                // result is null. From this call, handleUserInfoResult therefore reaches either
                // onUserInfoReceived or onError, never onUserInfoCancelled. The callback runs on
                // the main thread.
                new Handler(Looper.getMainLooper()).post(() -> handleUserInfoResult(result != null, result,
                        result != null ? null : new JalvaNiaIdException(10708,
                                getContext().getString(R.string.WFAUTH_error_get_user_info)), callback));
            }).start();
            // Logged as soon as the worker thread starts, before any result exists.
            AppLogger.d("Tech3CIdController", "Get user info activity started successfully");

        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Failed to start get user info activity", e);

            if (callback != null) {
                JalvaNiaIdException userInfoException;
                if (e instanceof JalvaNiaIdException) {
                    userInfoException = (JalvaNiaIdException) e;
                } else {
                    userInfoException = new JalvaNiaIdException(
                            10708,
                            getContext().getString(R.string.WFAUTH_error_get_user_info));
                }
                callback.onError(userInfoException);
            }
        }
    }

    public void getUserInfo() {
        getUserInfo(null);
    }

    /**
     * Clean up resources
     */
    public void cleanup() {
        try {
            // Only the registered callback is dropped; config, the shared instance and stored
            // tokens remain.
            authCallback = null;
            AppLogger.d("Tech3CIdController", "JalvaNiaIdController cleanup completed");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error during cleanup", e);
        }
    }

    public void handleAuthResult(boolean success, String accessToken, String refreshToken, String userId, long expiresAt, LoginType loginType, boolean enableCallback) {
        // A failed result does nothing here. Tokens are stored whether or not enableCallback is
        // set, so a caller can save a login without notifying the callback.
        if (success) {
            // Update login status with token info
            setLoginStatus(true, accessToken, refreshToken, userId, expiresAt);

            // Notify callback
            if (authCallback != null && enableCallback) {
                // Runs even if setLoginStatus took its clearing branch because accessToken was
                // empty.
                authCallback.onLoginSuccess(userId, accessToken,refreshToken, loginType, expiresAt);
            }
        }
    }

    /**
     * Handle authentication cancellation
     */
    public void handleAuthCancellation(String reason, String provider) {
        // Notify callback
        if (authCallback != null) {
            // The callback is notified before logging. A null provider or one named "jalvania" or
            // "email" skips the social-login log line.
            authCallback.onAuthCancelled();
        }

        // Providers other than "jalvania" and "email" are logged as social logins.
        if (provider != null && !provider.equals("jalvania") && !provider.equals("email")) {
            AppLogger.d("Tech3CIdController", "Social login cancelled for provider: " + provider);
        }

        AppLogger.d("Tech3CIdController", "Auth cancelled: " + reason);
    }

    /**
     * Handle authentication error
     */
    public void handleAuthError(String errorMessage, JalvaNiaIdException exception) {
        // Notify callback
        if (authCallback != null) {
            // The exception goes to the callback unchanged and may be null if the caller passed
            // null.
            authCallback.onError(exception);
        }

        AppLogger.e("Tech3CIdController", "Auth error in " + errorMessage, exception);
    }

    /**
     * Handle user info retrieval result
     */
    public void handleUserInfoResult(boolean success, UserInfo userInfo, JalvaNiaIdException error, OnUserInfoCallback callback) {
        // Priority is success with a non-null user, then error, then cancellation; with a null
        // callback the result is dropped.
        if (callback != null) {
            if (success && userInfo != null) {
                callback.onUserInfoReceived(userInfo);
            } else if (error != null) {
                callback.onError(error);
            } else {
                callback.onUserInfoCancelled();
            }
        }
    }

    /**
     * Handle change password result
     */
    public void handleChangePasswordResult(boolean success, JalvaNiaIdException error, OnChangePasswordCallback callback) {
        if (callback != null) {
            // Success wins even when an error is also passed.
            if (success) {
                callback.onPasswordChanged();
            } else if (error != null) {
                callback.onError(error);
            } else {
                callback.onPasswordChangeCancelled();
            }
        }
    }

    // ===== SETTER AND GETTER METHODS =====

    /**
     * Set login status and save to preferences
     */
    public void setLoginStatus(boolean isLoggedIn, String accessToken, String refreshToken, String userId) {
        // Passing 0 means token_expiry is not written, so any expiry stored by an earlier login is
        // kept as it was.
        setLoginStatus(isLoggedIn, accessToken, refreshToken, userId, 0);
    }

    /**
     * Set login status and save to preferences with expiry
     */
    public void setLoginStatus(boolean isLoggedIn, String accessToken, String refreshToken, String userId, long expiresAt) {
        try {
            if (this.config == null) {
                AppLogger.w("Tech3CIdController", "Config not initialized, cannot set login status");
                return;
            }

            // Initialize is called before each getInstance, so these methods do not depend on any
            // other code having set up the manager first.
            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();

            // A login needs both the flag and a non-empty token. isLoggedIn=true with an empty
            // token falls into the clearing branch.
            if (isLoggedIn && !TextUtils.isEmpty(accessToken)) {
                prefManager.setLoggedIn(true);
                prefManager.putString("access_token", accessToken);
                // Device clock in epoch milliseconds at the moment of storing.
                prefManager.putLong("login_time", System.currentTimeMillis());

                // Empty refresh token or user ID leaves the previously stored value untouched
                // instead of clearing it.
                if (!TextUtils.isEmpty(refreshToken)) {
                    prefManager.putString("refresh_token", refreshToken);
                }

                if (!TextUtils.isEmpty(userId)) {
                    prefManager.putString("user_id", userId);
                }

                // Compared with System.currentTimeMillis in isLogin and isTokenExpired, so it must
                // be epoch milliseconds. For example, now + 3600000 keeps the token valid for one
                // hour.
                if (expiresAt > 0) {
                    prefManager.putLong("token_expiry", expiresAt);
                }

                AppLogger.d("Tech3CIdController", "Login status set to true with tokens");
            } else {
                // Clear all login data
                prefManager.setLoggedIn(false);
                // These keys and reset values must match clearLoginData. An expiry of 0 reads back
                // as no expiry at all.
                prefManager.putString("access_token", null);
                prefManager.putString("refresh_token", null);
                prefManager.putString("user_id", null);
                prefManager.putLong("login_time", 0L);
                prefManager.putLong("token_expiry", 0L);

                AppLogger.d("Tech3CIdController", "Login status cleared");
            }
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error setting login status", e);
        }
    }

    /**
     * Get current config
     */
    public JalvaNiaIdConfig getConfig() {
        return config;
    }

    /**
     * Replace current config
     */
    public void updateConfig(JalvaNiaIdConfig config) {
        // Null is ignored, so this method cannot clear the config.
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * Get screen orientation
     */
    public OrientationMode getOrientation() {
        // Falls back to AUTO when no config exists.
        return config != null ? config.getScreenOrientation() : OrientationMode.AUTO;
    }

    /**
     * Get access token
     */
    public String getAccessToken() {
        // Returns null both when config is missing and when the read fails, so callers cannot tell
        // these cases apart from a token that was never stored; the other getters below follow the
        // same pattern.
        if (this.config == null) {
            return null;
        }

        try {
            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();
            return prefManager.getString("access_token");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error getting access token", e);
            return null;
        }
    }

    /**
     * Get refresh token
     */
    public String getRefreshToken() {
        if (this.config == null) {
            return null;
        }

        try {
            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();
            return prefManager.getString("refresh_token");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error getting refresh token", e);
            return null;
        }
    }

    /**
     * Get user ID
     */
    public String getUserId() {
        if (this.config == null) {
            return null;
        }

        try {
            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();
            return prefManager.getString("user_id");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error getting user ID", e);
            return null;
        }
    }

    /**
     * Returns 0 when no config exists, when the read fails, or when no expiry was stored.
     */
    public long getTokenExpiry() {
        if (this.config == null) {
            return 0;
        }

        try {
            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();
            return prefManager.getLong("token_expiry");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error getting token expiry", e);
            return 0;
        }
    }

    /**
     * Returns 0 when no config exists or on failure; otherwise the epoch-millisecond time written
     * by setLoginStatus.
     */
    public long getLoginTime() {
        if (this.config == null) {
            return 0;
        }

        try {
            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();
            return prefManager.getLong("login_time");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error getting login time", e);
            return 0;
        }
    }

    public boolean isTokenExpired() {
        long expiry = getTokenExpiry();
        if (expiry <= 0) {
            return false; // No expiry time set, assume valid
        }

        // The comparison is inclusive: expiry 1000 with now 1000 counts as expired. Unlike
        // isLogin, this method never clears stored data.
        return System.currentTimeMillis() >= expiry;
    }

    // ===== UTILITY METHODS =====

    /**
     * Get current device ID
     */
    public String getDeviceId() throws JalvaNiaIdException {
        // Throws instead of returning null, unlike the token getters.
        if (this.config == null) {
            throw new JalvaNiaIdException(10001, "Config not initialized");
        }
        return DeviceIdProvider.getDeviceId(this.config.getContext());
    }

    /**
     * Get current onAuth callback
     */
    public OnAuthCallback getOnAuthCallback() {
        return this.authCallback;
    }

    /**
     * Get current context
     */
    public Context getContext() {
        // Null without a config. Methods that call getContext().getString check config first, so
        // they don't dereference null.
        return config != null ? config.getContext() : null;
    }

    /**
     * Check if user is logged in
     */
    public boolean isLogin() {
        // A read with side effects. An empty token or an expired token wipes all stored login data
        // through setLoginStatus before false is returned. Any exception also yields false.
        try {
            if (this.config == null) {
                AppLogger.d("Tech3CIdController", "Config not initialized, user not logged in");
                return false;
            }

            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();

            PreferenceManager.checkInitialized();
            boolean isLoggedIn;
            // The flag is read straight from the preferences under the manager's own lock, and
            // checkInitialized() has to run first so that prefs is set.
            synchronized (prefManager.lock) {
                isLoggedIn = prefManager.prefs.getBoolean("is_logged_in", false);
            }

            if (!isLoggedIn) {
                AppLogger.d("Tech3CIdController", "User login flag is false");
                return false;
            }

            String accessToken = prefManager.getString("access_token");

            if (TextUtils.isEmpty(accessToken)) {
                AppLogger.d("Tech3CIdController", "Access token is empty, user not logged in");
                // Clear invalid login status
                setLoginStatus(false, null, null, null);
                return false;
            }

            // An expiry of 0 or less means no expiry; for example, a login stored through the
            // four-argument setLoginStatus leaves 0 here unless an earlier value was kept.
            long expiry = prefManager.getLong("token_expiry");
            if (expiry > 0 && System.currentTimeMillis() >= expiry) {
                AppLogger.d("Tech3CIdController", "Access token has expired");
                // Clear expired tokens
                setLoginStatus(false, null, null, null);
                return false;
            }

            AppLogger.d("Tech3CIdController", "User is logged in with valid token");
            return true;

        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error checking login status", e);
            return false;
        }
    }

    /**
     * Disable exit login button
     */
    public boolean isDisableExitLogin() {
        // False when no config exists.
        return config != null && config.isDisableExitLogin();
    }

    /**
     * Check if debug mode is enabled
     */
    public boolean isDebug() {
        // Reflects the config's debugMode, not AppLogger.debugEnabled, and is false without a
        // config.
        return config != null && config.isDebugMode();
    }

    /**
     * Update config using builder pattern
     */
    public final void updateConfig(ConfigUpdater<AuthConfigBuilder> updater) {
        // Every setter goes through here. When config is null, toConfigBuilder() throws, the
        // change is only logged, and setter calls made before initialize() have no effect. Only
        // JalvaNiaIdException is caught; anything else thrown by the updater reaches the caller.
        try {
            AuthConfigBuilder builder = toConfigBuilder();
            updater.accept(builder);
            // The config is replaced only after the updater has run, so an updater that throws
            // leaves the previous config in place.
            this.config = builder.build();
        } catch (JalvaNiaIdException e) {
            AppLogger.e("Tech3CIdController", "Error updating config", e);
        }
    }

    /**
     * Convert current config to builder for updates
     */
    public final AuthConfigBuilder toConfigBuilder() throws JalvaNiaIdException {
        // Copies the current config into a fresh builder. A config field not copied here falls
        // back to AuthConfigBuilder's default on the next setter call, so new config fields must
        // be added to this list.
        if (this.config == null) {
            throw new JalvaNiaIdException(10001, "Config not initialized");
        }

        AuthConfigBuilder builder = new AuthConfigBuilder();
        builder.context = this.config.getContext();
        builder.appKey = this.config.getAppKey();
        builder.appSecret = this.config.getAppSecret();
        builder.uiMode = this.config.getUiMode();
        builder.dialogSize = this.config.getDialogSize();
        builder.debugMode = this.config.isDebugMode();
        builder.timeoutSeconds = this.config.getTimeoutSeconds();
        builder.environment = this.config.getEnvironment();
        builder.language = this.config.getLanguage();
        builder.screenOrientation = this.config.getScreenOrientation();
        builder.requireOtp = this.config.isRequireOtp();
        builder.enableGuestLogin = this.config.isEnableGuestLogin();
        builder.enableAppleLogin = this.config.isEnableAppleLogin();
        builder.enableFaceBookLogin = this.config.isEnableFaceBookLogin();
        builder.enableGoogleLogin = this.config.isEnableGoogleLogin();
        builder.disableExitLogin = this.config.isDisableExitLogin();
        builder.maintenanceCheckUrl = this.config.getMaintenanceCheckUrl();
        builder.serverIp = this.config.getServerIp();
        builder.enableMaintenanceCheck = this.config.isEnableMaintenanceCheck();
        return builder;
    }

    // ===== HELPER METHODS =====

    /**
     * Clear all cookies
     */
    public static void clearCookies() {
        try {
            // Static so it can run without a controller. removeAllCookies is asynchronous and
            // takes no completion callback here; flush writes the cookie store to persistent
            // storage.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();

            AppLogger.d("Tech3CIdController", "Cookies cleared successfully");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error clearing cookies", e);
        }
    }

    /**
     * Clear all login related data
     */
    public void clearLoginData() {
        // Resets the same keys and values as the clearing branch of setLoginStatus, then clears
        // cookies. Logout therefore clears cookies twice.
        try {
            if (this.config == null) {
                AppLogger.w("Tech3CIdController", "Config not initialized, cannot clear login data");
                return;
            }

            PreferenceManager.initialize(this.config.getContext());
            PreferenceManager prefManager = PreferenceManager.getInstance();

            // Clear login status
            prefManager.setLoggedIn(false);

            // Clear tokens
            prefManager.putString("access_token", null);
            prefManager.putString("refresh_token", null);

            // Clear user data
            prefManager.putString("user_id", null);

            // Clear timestamps
            prefManager.putLong("login_time", 0L);
            prefManager.putLong("token_expiry", 0L);

            // Clear cookies
            clearCookies();

            AppLogger.d("Tech3CIdController", "All login data cleared");
        } catch (Exception e) {
            AppLogger.e("Tech3CIdController", "Error clearing login data", e);
        }
    }

}
