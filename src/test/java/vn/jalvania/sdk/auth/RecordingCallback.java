/*
 * Implements OnAuthCallback by appending one short line per event to events and keeping the latest
 * login fields and error for tests to read. Nothing in the class resets these fields, so a test
 * that waits on one, such as loginType, must clear it itself before the next login.
 */
package vn.jalvania.sdk.auth;

import java.util.ArrayList;
import java.util.List;

import vn.jalvania.sdk.auth.callback.OnAuthCallback;
import vn.jalvania.sdk.auth.entities.enums.LoginType;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/** Records what the SDK reports to the host, one line per event. */
public class RecordingCallback implements OnAuthCallback {
    public final List<String> events = new ArrayList<>();
    public String username;
    public String accessToken;
    /**
     * Stays null until a login succeeds. Tests poll it as the signal that a login finished.
     */
    public LoginType loginType;
    public JalvaNiaIdException error;

    @Override
    public void onLoginSuccess(String username, String accessToken, String refreshToken, LoginType loginType, long expiresAt) {
        this.username = username;
        this.accessToken = accessToken;
        this.loginType = loginType;
        // Lines read like "login GUEST". The refresh token and expiry are not kept.
        events.add("login " + loginType);
    }

    @Override
    public void onAuthCancelled() {
        events.add("cancelled");
    }

    @Override
    public void onAuthScreenOpened() {
        events.add("opened");
    }

    @Override
    public void onRegisterSuccess(String accessToken, String refreshToken, String tokenTypeName, long tokenExpiresAt) {
        // Only the event is recorded. The registration tokens are dropped.
        events.add("registered");
    }

    @Override
    public void onError(JalvaNiaIdException exception) {
        error = exception;
        // Keeps the exception and logs its code, e.g. "error " followed by the code.
        events.add("error " + exception.code);
    }
}
