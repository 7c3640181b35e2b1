package vn.jalvania.sdk.auth.callback;

/**
 * Reports the end of logout(); a failure arrives through onError.
 */
public interface OnLogoutCallback extends JalvaNiaIdBaseCallback {
    void onLogoutSuccess();
}
