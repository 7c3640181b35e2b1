/*
 * Collects SDK settings in public mutable fields that callers set directly, for example through a
 * ConfigUpdater; build() passes the builder itself to the JalvaNiaIdConfig constructor.
 */
package builder;

import android.content.Context;

import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.entities.enums.DialogSize;
import vn.jalvania.sdk.auth.entities.enums.Environment;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.UiMode;

/**
 * Mutable set of config fields; build() takes a {@link JalvaNiaIdConfig} snapshot of them.
 */
public final class AuthConfigBuilder {
    public String serverIp;
    public Context context;
    public String appKey;
    public String appSecret;
    public boolean debugMode;
    public boolean disableExitLogin;
    /**
     * Unset primitives default to 0 or false, and environment, uiMode and dialogSize stay null
     * unless a caller sets them.
     */
    public int timeoutSeconds;
    public Environment environment;
    // Read by LocalizedFragment and orientation() without a null check.
    public Language language = Language.ENGLISH;
    /**
     * Defaults to AUTO, so an untouched builder still yields an orientation.
     */
    public OrientationMode screenOrientation = OrientationMode.AUTO;
    public boolean enableAppleLogin;
    public boolean enableGuestLogin;
    public boolean enableFaceBookLogin;
    public boolean enableGoogleLogin;
    public UiMode uiMode;
    public DialogSize dialogSize;
    public boolean requireOtp;
    public boolean enableMaintenanceCheck;
    public String maintenanceCheckUrl;

    public JalvaNiaIdConfig build() {
        // Each call creates a new config object.
        return new JalvaNiaIdConfig(this);
    }
}
