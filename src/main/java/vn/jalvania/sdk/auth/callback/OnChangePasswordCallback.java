/*
 * Receives the outcome of a password change: completed or cancelled.
 */
package vn.jalvania.sdk.auth.callback;

public interface OnChangePasswordCallback extends JalvaNiaIdBaseCallback {
    void onPasswordChanged();
    void onPasswordChangeCancelled();
}
