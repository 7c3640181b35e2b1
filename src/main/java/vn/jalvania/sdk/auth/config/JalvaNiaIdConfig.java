/*
 * Holds an app's authentication settings as a fixed set of values, read once from a builder's
 * fields in the constructor and never reassigned. Callers can read each value either through its
 * public final field or its matching getter, and both give the same value. Later changes to the
 * builder's fields don't reach a config already built, though object values such as the Context
 * are shared, not copied.
 */
package vn.jalvania.sdk.auth.config;

import android.content.Context;

import builder.AuthConfigBuilder;

import vn.jalvania.sdk.auth.entities.enums.DialogSize;
import vn.jalvania.sdk.auth.entities.enums.Environment;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.UiMode;

/**
 * Configuration snapshot copied from an {@link AuthConfigBuilder}.
 */
public class JalvaNiaIdConfig {

    public final String serverIp;
    /**
     * Kept for as long as this config lives, so the config keeps whatever Context it was given
     * reachable.
     */
    public final Context context;
    public final String appKey;
    public final String appSecret;
    public final boolean debugMode;
    public final boolean disableExitLogin;
    /**
     * Taken as given with no range check, so zero or negative values reach readers unchanged.
     */
    public final int timeoutSeconds;
    public final Environment environment;
    public final Language language;
    public final OrientationMode screenOrientation;
    public final boolean enableAppleLogin;
    public final boolean enableGuestLogin;
    public final boolean enableFaceBookLogin;
    public final boolean enableGoogleLogin;
    public final UiMode uiMode;
    public final DialogSize dialogSize;
    public final boolean requireOtp;
    public final boolean enableMaintenanceCheck;
    /**
     * Stored independently of enableMaintenanceCheck: nothing here requires a URL when the check
     * is enabled, or ignores one when it's off.
     */
    public final String maintenanceCheckUrl;

    /**
     * No validation: nulls and any values pass straight through, and a null builder throws
     * NullPointerException on the first field read.
     */
    public JalvaNiaIdConfig(AuthConfigBuilder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.debugMode = builder.debugMode;
        this.disableExitLogin = builder.disableExitLogin;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.environment = builder.environment;
        this.language = builder.language;
        this.screenOrientation = builder.screenOrientation;
        this.enableAppleLogin = builder.enableAppleLogin;
        this.enableGuestLogin = builder.enableGuestLogin;
        this.enableFaceBookLogin = builder.enableFaceBookLogin;
        this.enableGoogleLogin = builder.enableGoogleLogin;
        this.uiMode = builder.uiMode;
        this.dialogSize = builder.dialogSize;
        this.requireOtp = builder.requireOtp;
        this.enableMaintenanceCheck = builder.enableMaintenanceCheck;
        this.maintenanceCheckUrl = builder.maintenanceCheckUrl;
        // Assigned last, though declared first; order doesn't matter, as each field is read from
        // the builder on its own.
        this.serverIp = builder.serverIp;

    }

    /**
     * Each getter returns its public field as it stands, with no defaulting.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public Context getContext() {
        return context;
    }

    public DialogSize getDialogSize() {
        return dialogSize;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Language getLanguage() {
        return language;
    }

    public String getMaintenanceCheckUrl() {
        return maintenanceCheckUrl;
    }

    public OrientationMode getScreenOrientation() {
        return screenOrientation;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public UiMode getUiMode() {
        return uiMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isDisableExitLogin() {
        return disableExitLogin;
    }

    public boolean isEnableAppleLogin() {
        return enableAppleLogin;
    }

    public boolean isEnableFaceBookLogin() {
        return enableFaceBookLogin;
    }

    public boolean isEnableGoogleLogin() {
        return enableGoogleLogin;
    }

    public boolean isEnableGuestLogin() {
        return enableGuestLogin;
    }

    public boolean isEnableMaintenanceCheck() {
        return enableMaintenanceCheck;
    }

    public boolean isRequireOtp() {
        return requireOtp;
    }
}
