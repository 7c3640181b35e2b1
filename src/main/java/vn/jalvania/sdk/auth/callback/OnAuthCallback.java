package vn.jalvania.sdk.auth.callback;

import vn.jalvania.sdk.auth.entities.enums.LoginType;

/**
 * Receives authentication results.
 */
public interface OnAuthCallback extends JalvaNiaIdBaseCallback {
    /**
     * Login reports the refresh token and the expiry in epoch ms, while registration reports the
     * expiry as tokenExpiresAt.
     */
    void onLoginSuccess(
            String username,
            String accessToken,
            String refreshToken,
            LoginType loginType,
            long expiresAt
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
