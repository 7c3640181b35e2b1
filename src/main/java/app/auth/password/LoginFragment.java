/*
 * Builds the username/password login screen shown inside a parent OtpDialogFragment, prefills it
 * from SecureStorage and validates each field when it loses focus. A login click checks for empty
 * fields, shows the parent's loading message and runs performLogin on a single worker thread.
 * performLogin calls JalvaNiaIdAuthentication.login and posts the raw response back to the main
 * looper. On the main thread, onLoginResult hides the loading dialog and handleLoginResponse
 * parses the JSON, encrypts the access token, saves or clears the stored credentials according to
 * the checkbox, then passes the session to the shared controller and dismisses the parent. Error
 * responses are turned into messages by resolveErrorMessage.
 */
package app.auth.password;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import databinding.LoginBinding;

import views.ViewFinder;

import utils.InputValidator;

import logging.AppLogger;

import storage.SecureStorage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import vn.jalvania.sdk.auth.R;

import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

/**
 * LoginFragment - Login with username/email and password
 * Handles login, forgot password navigation, and registration navigation
 */
public class LoginFragment extends LocalizedFragment {
    /**
     * Fully qualified class name, used as the log tag in every AppLogger call here.
     */
    public static final String TAG = LoginFragment.class.getName();

    /**
     * Null until onCreateView finds every required view; all listeners and handlers below
     * dereference it.
     */
    public LoginBinding binding;
    /**
     * One worker thread, so login calls run one at a time in click order; it is shut down in
     * onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Blur validation only reports errors while the matching flag is true; the flag is set when
     * the field gains focus or when a saved value is prefilled into it.
     */
    public boolean usernameFocused = false;
    public boolean passwordFocused = false;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Bind the required views; a missing one aborts with its resource name
        int id;
        // Labeled block: each failed lookup breaks out with id still holding the missing view's
        // id, which the code after the block uses to name it; title_text is only checked for
        // presence and is not kept in the binding.
        bind: {
            id = R.id.title_text;
            if (ViewFinder.findChildViewById(view, id) == null) break bind;
            id = R.id.layout_guest_login;
            LinearLayout layoutGuestLogin = ViewFinder.findChildViewById(view, id);
            if (layoutGuestLogin == null) break bind;
            id = R.id.tv_forgot_password;
            AppCompatTextView tvForgotPassword = ViewFinder.findChildViewById(view, id);
            if (tvForgotPassword == null) break bind;
            id = R.id.btn_login;
            AppCompatTextView btnLogin = ViewFinder.findChildViewById(view, id);
            if (btnLogin == null) break bind;
            id = R.id.tv_register;
            AppCompatTextView tvRegister = ViewFinder.findChildViewById(view, id);
            if (tvRegister == null) break bind;
            id = R.id.cb_remember_password;
            CheckBox cbRememberPassword = ViewFinder.findChildViewById(view, id);
            if (cbRememberPassword == null) break bind;
            id = R.id.til_password;
            TextInputLayout tilPassword = ViewFinder.findChildViewById(view, id);
            if (tilPassword == null) break bind;
            id = R.id.til_username;
            TextInputLayout tilUsername = ViewFinder.findChildViewById(view, id);
            if (tilUsername == null) break bind;
            id = R.id.et_password;
            EditText etPassword = ViewFinder.findChildViewById(view, id);
            if (etPassword == null) break bind;
            id = R.id.et_username;
            EditText etUsername = ViewFinder.findChildViewById(view, id);
            if (etUsername == null) break bind;

            // The cast requires the layout's root to be a ConstraintLayout.
            binding = new LoginBinding((ConstraintLayout) view, layoutGuestLogin, tvForgotPassword, btnLogin,
                    tvRegister, cbRememberPassword, tilPassword, tilUsername, etPassword, etUsername);
            // Must run after binding is assigned, because every listener is attached through it.
            setupListeners();

            // Load saved credentials if available
            try {
                // When storage is not initialized, the fields keep whatever text and checkbox
                // state the layout defines.
                if (SecureStorage.initialized) {
                    SecureStorage store = SecureStorage.getInstance();
                    String u = store.getString("saved_username", "");
                    String p = store.getString("saved_password", "");
                    String saved = store.getString("save_password_enabled", null);
                    // parseBoolean returns false for null or any text other than "true"
                    // (case-insensitive), so a missing flag leaves the box unchecked.
                    boolean remember = Boolean.parseBoolean(saved);

                    binding.cbRememberPassword.setChecked(remember);

                    if (u != null && !u.isEmpty()) {
                        binding.etUsername.setText(u);
                        // Marks the field as visited so a later blur validates the prefilled
                        // value.
                        usernameFocused = true;
                    }

                    if (p != null && !p.isEmpty()) {
                        binding.etPassword.setText(p);
                        passwordFocused = true;
                    }
                }
            } catch (Exception ex) {
                // Any storage failure is only logged; the view is still returned, possibly with
                // some fields already filled.
                AppLogger.error(TAG, "Failed to load saved credentials", ex);
            }

            return binding.rootView;
        }

        // Reached only through a break; getResourceName returns the full "package:type/name" form
        // of the missing id.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // ==================== Setup ====================

    public final void setupListeners() {
        // Back
        binding.layoutGuestLogin.setOnClickListener(v -> {
            FragmentManager fm = getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            }
        });

        // Focus validation
        binding.etUsername.setOnFocusChangeListener(this::validateUsername);
        // Both validators ignore focus gain except to set their flag, and do their checks when
        // focus is lost.
        binding.etPassword.setOnFocusChangeListener(this::validatePassword);

        // Text change watchers
        binding.etUsername.addTextChangedListener(new AccountInputWatcher(this));
        binding.etPassword.addTextChangedListener(new PasswordWatcher(this));

        // Forgot password → IdentifierInputFragment
        binding.tvForgotPassword.setOnClickListener(v -> {
            // A parent of another type throws ClassCastException; a null parent makes the click do
            // nothing.
            OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();
            if (parent != null) {
                parent.showFragment(new IdentifierInputFragment(), IdentifierInputFragment.TAG, true);
            }
        });

        // Guest login
        binding.layoutGuestLogin.setOnClickListener(v -> {
            // Passes false as the last argument, where the forgot-password and register links pass
            // true.
            OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();
            if (parent != null) {
                parent.showFragment(new GuestLoginFragment(), GuestLoginFragment.TAG, false);
            }
        });

        // Register link → RegisterFragment
        binding.tvRegister.setOnClickListener(v -> {
            OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();
            if (parent != null) {
                parent.showFragment(new RegisterFragment(), RegisterFragment.TAG, true);
            }
        });

        // Login button
        binding.btnLogin.setOnClickListener(this::onLoginClick);
    }

    // ==================== Validation ====================

    public final void validateUsername(View v, boolean hasFocus) {
        // Gaining focus only sets the flag; the value is checked when focus leaves.
        if (hasFocus) {
            usernameFocused = true;
            return;
        }

        if (usernameFocused) {
            String u = binding.etUsername.getText().toString().trim();
            if (u.isEmpty()) {
                binding.tilUsername.setError(getString(R.string.username_not_null));
            } else if (!u.contains("@")) {
                if (!InputValidator.isValidUsername(u)) {
                    binding.tilUsername.setError(getString(R.string.username_invalid));
                } else {
                    binding.tilUsername.setError(null);
                    // Disabling the error also removes the space the layout reserves for the
                    // message, not just its text.
                    binding.tilUsername.setErrorEnabled(false);
                }
            } else if (!InputValidator.isValidEmail(u)) {
                binding.tilUsername.setError(getString(R.string.email_invalid));
            } else {
                binding.tilUsername.setError(null);
                binding.tilUsername.setErrorEnabled(false);
            }
        }
    }

    public final void validatePassword(View v, boolean hasFocus) {
        if (hasFocus) {
            passwordFocused = true;
            return;
        }
        // Same pattern as validateUsername, with one rule for the whole value.
        if (passwordFocused) {
            String p = binding.etPassword.getText().toString().trim();
            if (p.isEmpty()) {
                binding.tilPassword.setError(getString(R.string.password_not_null));
            } else if (!p.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#$%^&+=!~*()\\-_:;\"',.<>?/{}\\[\\]|\\\\]).{8,}$")) {
                binding.tilPassword.setError(getString(R.string.password_invalid));
            } else {
                binding.tilPassword.setError(null);
                binding.tilPassword.setErrorEnabled(false);
            }
        }
    }

    // ==================== Login ====================

    /**
     * Login button click — validate → call API on background thread
     */
    public final void onLoginClick(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty.
        String username = binding.etUsername.getText().toString().trim();
        String password = binding.etPassword.getText().toString().trim();

        boolean valid = true;

        if (username.isEmpty()) {
            // Only emptiness is checked on submit; the format rules of the blur validators are not
            // applied here.
            binding.tilUsername.setError(getString(R.string.username_is_required));
            valid = false;
        } else {
            binding.tilUsername.setError(null);
        }

        if (password.isEmpty()) {
            binding.tilPassword.setError(getString(R.string.password_not_null));
            valid = false;
        } else {
            binding.tilPassword.setError(null);
        }

        // Both fields are checked before returning, so both errors can show at once.
        if (!valid) return;

        String message = getString(R.string.logging_in);
        // The loading message is shown only when the parent is an OtpDialogFragment; onLoginResult
        // hides it again.
        if (getParentFragment() instanceof OtpDialogFragment) {
            ((OtpDialogFragment) getParentFragment()).setLoadingMessage(message);
        }

        // The lambda captures the trimmed strings, so the worker thread never reads the views.
        executor.execute(() -> performLogin(username, password));
    }

    /**
     * Background thread — calls JalvaNiaIdAuthentication.login()
     */
    public final void performLogin(String username, String password) {
        String clientId = "";
        String clientSecret = "";
        String scope = "openid";

        // Runs on the executor thread; the login call blocks until it returns a response string,
        // which is then handed to the main looper.
        JalvaNiaIdController controller = JalvaNiaIdController.shared();
        JalvaNiaIdConfig config = controller.getConfig();
        // A null config or a null server IP both fall back to an empty string.
        String serverIp = (config != null && config.getServerIp() != null)
                ? config.getServerIp() : "";

        // Call login API (background thread)
        String response = JalvaNiaIdAuthentication.login(
            clientId, clientSecret, username, password, scope,
            serverIp, controller.isDebug()
        );

        // Back to main thread to update UI
        new Handler(Looper.getMainLooper()).post(() -> onLoginResult(response));
    }

    /**
     * Main thread — receive login response and handle result
     */
    public final void onLoginResult(String response) {
        // A result that arrives after the fragment was detached is dropped.
        if (!isAdded()) return;
        // Hides the loading dialog started in onLoginClick before the response is examined.
        if (getParentFragment() instanceof OtpDialogFragment) {
            ((OtpDialogFragment) getParentFragment()).hideLoadingDialog();
        }

        // Runs on the main thread, so it may read views and show dialogs directly.
        handleLoginResponse(response);
    }

    /**
     * Static, so it relies only on SecureStorage; it writes the three keys that onCreateView reads
     * back, storing the flag as the string "true" so parseBoolean restores a checked box. Nothing
     * is written when storage is not initialized, and a failure is only logged.
     */
    public static void saveCredentials(String username, String password) {
        try {
            if (SecureStorage.initialized) {
                SecureStorage store = SecureStorage.getInstance();
                store.putString("saved_username", username);
                store.putString("saved_password", password);
                store.putString("save_password_enabled", String.valueOf(true));
                AppLogger.debug(TAG, "Credentials saved securely");
            }
        } catch (Exception ex) {
            AppLogger.error(TAG, "Failed to save credentials", ex);
        }
    }

    /**
     * Handle login API response
     */
    public final void handleLoginResponse(String response) {
        JalvaNiaIdController controller = JalvaNiaIdController.shared();
        OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();

        // A null or empty response shows the same account_invalid message as unparseable JSON.
        if (response == null || response.isEmpty()) {
            if (parent != null) {
                parent.showMessageDialog(getString(R.string.account_invalid));
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(response);

            // Missing fields fall back to failure values: success false, statusCode -1, empty
            // error texts.
            boolean success = json.optBoolean("success", false);
            int statusCode = json.optInt("statusCode", -1);
            String errorCode = json.optString("errorCode", "");
            String error = json.optString("error", "");
            String dataStr = json.optString("data", null);

            // Both conditions are required; a body with success true and statusCode 201 takes the
            // error branch and is resolved by resolveErrorMessage.
            if (success && statusCode == 200) {
                // ===== Login successful =====
                JSONObject data = new JSONObject(dataStr);
                String accessToken = data.optString("access_token", "");
                String refreshToken = data.optString("refresh_token", "");
                int expiresIn = data.optInt("expires_in", 0);

                // Encrypt accessToken
                String result = InputValidator.encryptToken(accessToken);

                // An empty encryption result stops here, before any credentials are saved or
                // cleared and before the session is passed on.
                if (TextUtils.isEmpty(result)) {
                    if (parent != null) parent.showMessageDialog(getString(R.string.encrypt_error));
                    return;
                }

                // Save credentials if remember is checked
                String username = binding.etUsername.getText().toString().trim();
                String password = binding.etPassword.getText().toString().trim();
                // The checkbox state at the moment the response arrives decides whether
                // credentials are saved or removed.
                if (binding.cbRememberPassword.isChecked()) {
                    saveCredentials(username, password);
                } else {
                    // Clear saved credentials if not remembering
                    try {
                        if (SecureStorage.initialized) {
                            SecureStorage store = SecureStorage.getInstance();
                            store.remove("saved_username");
                            store.remove("saved_password");
                            store.remove("save_password_enabled");
                            AppLogger.debug(TAG, "Saved credentials cleared");
                        }
                    } catch (Exception ex) {
                        AppLogger.error(TAG, "Failed to clear saved credentials", ex);
                    }
                }

                // Notify callback + dismiss dialog (on main thread)
                if (!isAdded() || getActivity() == null) return;
                // The runnable runs on a later loop pass, so the fragment is checked again inside
                // it. With expires_in 3600, the expiry becomes now + 3,600,000 ms.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!isAdded() || getActivity() == null) return;

                    // Stores the session and notifies onLoginSuccess with the encrypted token, the
                    // raw access token, the refresh token, LoginType.ACCOUNT and the expiry in epoch
                    // ms, which is 0 when expires_in is absent.
                    controller.handleAuthResult(true, accessToken, refreshToken, result,
                            expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0,
                            LoginType.ACCOUNT, true);

                    // The loading dialog is hidden again before the parent is dismissed.
                    if (parent != null) {
                        parent.hideLoadingDialog();
                        parent.dismissSafely();
                    }
                });

            } else {
                // ===== Login error — message by errorCode, fallback by statusCode =====
                String errorMessage = resolveErrorMessage(statusCode, errorCode, error);
                // The login failed: the message comes from errorCode, then statusCode, with server
                // text taking priority.
                if (parent != null) parent.showMessageDialog(errorMessage);
            }

        } catch (JSONException e) {
            // Any malformed JSON, including an unparseable data object on success, shows
            // account_invalid.
            if (parent != null) parent.showMessageDialog(getString(R.string.account_invalid));
        }
    }

    /**
     * Resolve error message by errorCode → string resource
     */
    public final String resolveErrorMessage(int statusCode, String errorCode, String error) {
        // The errorCode is matched first, and a non-empty server error text always wins over the
        // local string. For example, "ACCOUNT_DISABLED" with an empty error gives
        // account_disabled, and an unmatched code falls through to the statusCode switch.
        switch (errorCode) {
            case "USERNAME_PASSWORD_INVALID": return error.isEmpty() ? getString(R.string.username_password_invalid) : error;
            case "USERNAME_AND_PASSWORD_REQUIRED": return error.isEmpty() ? getString(R.string.username_and_password_required) : error;
            case "ACCOUNT_DISABLED": return error.isEmpty() ? getString(R.string.account_disabled) : error;
            case "TOKEN_GENERATION_FAILED": return error.isEmpty() ? getString(R.string.token_generation_failed) : error;
            case "INTERNAL_ERROR": return error.isEmpty() ? getString(R.string.internal_error) : error;
        }
        switch (statusCode) {
            // Status 0 is mapped to the no-internet message.
            case 0: return error.isEmpty() ? getString(R.string.no_internet) : error;
            case 400: return error.isEmpty() ? getString(R.string.bad_request) : error;
            case 403: return error.isEmpty() ? getString(R.string.access_denied) : error;
            case 423: return error.isEmpty() ? getString(R.string.account_disabled) : error;
            case 429: return error.isEmpty() ? getString(R.string.too_many_requests) : error;
            case 500: case 502: case 503: case 504:
                return error.isEmpty() ? getString(R.string.internal_error) : error;
            // Also covers -1, the value used when the response has no statusCode.
            default: return error.isEmpty() ? getString(R.string.unknown_error) : error;
        }
    }

    /**
     * A login still running may post a result after this point; onLoginResult drops it once the
     * fragment is no longer added.
     */
    @Override
    public final void onDestroy() {
        // Lets a call already queued finish, then ends the worker thread.
        executor.shutdown();
        super.onDestroy();
    }
}
