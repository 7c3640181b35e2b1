package vn.jalvania.sdk.auth.callback;

import vn.jalvania.sdk.auth.entities.enums.LoginType;

/**
 * Receives authentication results.
 */
public interface OnAuthCallback extends JalvaNiaIdBaseCallback {
    /**
     * Login reports expiry as the String expiresAt, while registration reports it as the long
     * tokenExpiresAt.
     */
    void onLoginSuccess(
            String username,
            String accessToken,
            String expiresAt,
            LoginType loginType,
            long loginTime
    );
    void onAuthCancelled();
    void onAuthScreenOpened();
    void onRegisterSuccess(
            String accessToken,
            String refreshToken,
            String tokenTypeName,
            long tokenExpiresAt
    );
}
