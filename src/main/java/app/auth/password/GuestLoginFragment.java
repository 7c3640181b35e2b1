/*
 * Runs the guest sign-in screen inside a parent OtpDialogFragment: inflating the layout checks
 * that all required views exist and wires three click handlers. The guest button queues
 * startGuestLogin on a single worker thread, which derives a hex MD5 credential from the device
 * id, calls the blocking guestLogin request and hands the raw JSON to handleLoginResponse. That
 * method parses the reply and posts every dialog change back to the UI thread, either storing the
 * session and closing the dialog or showing a message from getErrorMessage. The executor is shared
 * state and is shut down in onDestroy.
 */
package app.auth.password;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import databinding.GuestLoginBinding;

import views.ViewFinder;

import utils.DeviceIdProvider;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import vn.jalvania.sdk.auth.R;

import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.LoginType;

public class GuestLoginFragment extends LocalizedFragment {
    public static final String TAG = GuestLoginFragment.class.getName();

    /**
     * Assigned in onCreateView once all required views are found; the click handlers are set on
     * its views, so it is null before that.
     */
    public GuestLoginBinding binding;
    /**
     * One worker thread, so repeated taps on the guest button run their logins one after another,
     * not in parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A known errorCode wins over everything; otherwise statusCode picks a fallback string that is
     * used only when the server's errorMessage is empty. Example: errorCode ACCOUNT_DISABLED with
     * status 429 gives the account-disabled text, while an unknown errorCode with status 429 and
     * an empty message gives the too-many-requests text.
     */
    public final String getErrorMessage(int statusCode, String errorCode, String errorMessage) {
        switch (errorCode) {
            case "ACCOUNT_DISABLED":
                return getString(R.string.error_account_disabled);
            case "TOKEN_GENERATION_FAILED":
                return getString(R.string.error_token_generation_failed);
            case "USER_CREATION_FAILED":
                return getString(R.string.error_user_creation_failed);
            case "INTERNAL_ERROR":
                return getString(R.string.error_internal);
            case "ACCOUNT_ALREADY_LINKED":
                return getString(R.string.error_account_already_linked);
            case "USERNAME_PASSWORD_INVALID":
                return getString(R.string.error_invalid_credentials);
        }

        switch (statusCode) {
            // Status 0 maps to no connection; a reply without statusCode arrives as -1 and falls
            // to the default branch.
            case 0:
                return errorMessage.isEmpty() ? getString(R.string.error_no_connection) : errorMessage;
            case 400:
                return errorMessage.isEmpty() ? getString(R.string.error_bad_request) : errorMessage;
            case 403:
                return errorMessage.isEmpty() ? getString(R.string.error_forbidden) : errorMessage;
            case 423:
                return errorMessage.isEmpty() ? getString(R.string.error_account_disabled) : errorMessage;
            case 429:
                return errorMessage.isEmpty() ? getString(R.string.error_too_many_requests) : errorMessage;
            case 500:
            case 502:
            case 503:
            case 504:
                return errorMessage.isEmpty() ? getString(R.string.error_internal) : errorMessage;
            default:
                return errorMessage.isEmpty() ? getString(R.string.error_unknown) : errorMessage;
        }
    }

    /**
     * Called on the worker thread with the raw reply; fields are read with defaults so absent keys
     * don't throw. Each posted block re-checks isAdded and getActivity because the fragment can be
     * detached between posting and running.
     */
    public final void handleLoginResponse(String jsonResponse) {
        var tech3cidController = JalvaNiaIdController.shared();

        // A null or empty reply shows the invalid-response message without parsing.
        if (jsonResponse == null || jsonResponse.isEmpty()) {
            final var activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    if (isAdded() && getActivity() != null) {
                        // Expects the parent fragment to be the hosting OtpDialogFragment; with no
                        // parent nothing is shown.
                        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
                        if (dialogFragment != null) {
                            dialogFragment.hideLoadingDialog();
                            dialogFragment.showMessageDialog(getString(R.string.error_invalid_response));
                        }
                    }
                });
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonResponse);
            boolean success = json.optBoolean("success", false);
            int statusCode = json.optInt("statusCode", -1);
            String errorCode = json.optString("errorCode", "");
            String errorMessage = json.optString("error", "");
            String dataString = json.optString("data", null);

            final var activity = getActivity();
            // If the activity is gone or finishing, the reply is dropped with no UI change.
            if (activity == null || activity.isFinishing()) return;

            // Both the flag and status 200 are required; success true with any other status goes
            // to the error path.
            if (success && statusCode == 200) {
                JSONObject data = new JSONObject(dataString);
                final String username = data.optString("username", "");
                final String accessToken = data.optString("access_token", "");
                final String refreshToken = data.optString("refresh_token", "");
                final int expiresIn = data.optInt("expires_in", 0);

                // Example: expires_in 3600 gives an expiry of now plus 3,600,000 ms; the 1000L
                // keeps the product in long, and 0 or a negative value stores 0.
                activity.runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null) return;
                    OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();

                    if (dialogFragment != null) {
                        dialogFragment.hideLoadingDialog();
                    }

                    // Stores the session (expiry in epoch ms) and notifies onLoginSuccess.
                    tech3cidController.handleAuthResult(true, accessToken, refreshToken, username,
                            expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0,
                            LoginType.GUEST, true);

                    // Dismissed last, after the loading dialog is hidden and the session is handed
                    // over.
                    if (dialogFragment != null) dialogFragment.dismiss();
                });

            } else {
                // Resolved here on the worker thread and captured as a final value for the UI
                // block.
                final String finalMessage = getErrorMessage(statusCode, errorCode, errorMessage);
                activity.runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null) return;
                    OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
                    if (dialogFragment != null) {
                        dialogFragment.hideLoadingDialog();
                        dialogFragment.showMessageDialog(finalMessage);
                    }
                });
            }
        } catch (JSONException e) {
            // Malformed JSON, or a data string that isn't a JSON object, ends in the same
            // invalid-response message as an empty reply.
            final var activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    if (isAdded() && getActivity() != null) {
                        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
                        if (dialogFragment != null) {
                            dialogFragment.hideLoadingDialog();
                            dialogFragment.showMessageDialog(getString(R.string.error_invalid_response));
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the worker thread: gathers the device id and server address, builds the credential,
     * then blocks on guestLogin and passes its reply straight to handleLoginResponse.
     */
    public final void startGuestLogin() {
        final var config = JalvaNiaIdController.shared().getConfig();
        final var deviceId = DeviceIdProvider.getDeviceId(getActivity());
        // A missing config or server address becomes an empty string rather than null.
        final var serverIp = config != null && config.getServerIp() != null ? config.getServerIp() : "";
        // Guest credential is the MD5 of the device id with a salt appended
        final var param = deviceId + "GUEST_LOGIN_SALT_PLACEHOLDER";
        String md5Hash;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(param.getBytes());
            // Signum 1 reads the 16-byte digest as a non-negative number, so toString(16) yields
            // no minus sign.
            BigInteger number = new BigInteger(1, messageDigest);
            md5Hash = number.toString(16);

            // Pad with leading zeros if needed
            while (md5Hash.length() < 32) {
                // toString drops leading zeros; a digest starting with byte 0x0a gives 31 digits,
                // so one 0 is prepended to reach the fixed 32.
                md5Hash = "0" + md5Hash;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 algorithm not found", e);
        }

        final var response = JalvaNiaIdAuthentication.guestLogin(deviceId, md5Hash, serverIp,
                JalvaNiaIdController.shared().isDebug());
        handleLoginResponse(response);
    }

    /**
     * Must run after binding is assigned, since each handler is set on a bound view.
     */
    public final void setupClickListeners() {
        binding.loginLayout.setOnClickListener(v -> {
            OtpDialogFragment dialog = (OtpDialogFragment) getParentFragment();
            if (dialog != null) {
                dialog.showFragment(new LoginFragment(), LoginFragment.TAG, true);
            }
        });

        binding.guestLoginButton.setOnClickListener(v -> {
            OtpDialogFragment dialog = (OtpDialogFragment) getParentFragment();
            if (dialog == null) return;

            // The loading message is set on the UI thread before the request is queued;
            // handleLoginResponse hides it later.
            dialog.setLoadingMessage(getString(R.string.guest_login_loading));
            executor.execute(this::startGuestLogin);
        });

        binding.closeButton.setOnClickListener(v -> {
            DialogFragment dialog = (OtpDialogFragment) getParentFragment();
            var tech3cidController = JalvaNiaIdController.shared();

            // Cancellation is reported only when a parent dialog was found and dismissed, and only
            // if a callback is registered.
            if (dialog != null) {
                dialog.dismiss();

                if (tech3cidController.getOnAuthCallback() != null) {
                    tech3cidController.getOnAuthCallback().onAuthCancelled();
                }
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guest_login, container, false);
        // id always holds the last ID looked up, so when a check fails the exception below names
        // that missing view.
        int id = R.id.layout_login;
        RelativeLayout loginLayout = ViewFinder.findChildViewById(v, id);
        if (loginLayout != null) {
            id = R.id.layout_content;
            if (ViewFinder.findChildViewById(v, id) != null) {
                id = R.id.layout_header;
                if (ViewFinder.findChildViewById(v, id) != null) {
                    id = R.id.layout_actions;
                    if (ViewFinder.findChildViewById(v, id) != null) {
                        id = R.id.btn_guest_login;
                        Button guestLoginButton = ViewFinder.findChildViewById(v, id);
                        if (guestLoginButton != null) {
                            id = R.id.btn_close;
                            ImageButton closeButton = ViewFinder.findChildViewById(v, id);
                            if (closeButton != null) {
                                id = R.id.layout_buttons;
                                if (ViewFinder.findChildViewById(v, id) != null) {
                                    id = R.id.scroll_view;
                                    if (ViewFinder.findChildViewById(v, id) != null) {
                                        id = R.id.tv_title;
                                        if (ViewFinder.findChildViewById(v, id) != null) {
                                            id = R.id.tv_description;
                                            if (ViewFinder.findChildViewById(v, id) != null) {
                                                id = R.id.divider_left;
                                                if (ViewFinder.findChildViewById(v, id) != null) {
                                                    id = R.id.divider_right;
                                                    if (ViewFinder.findChildViewById(v, id) != null) {
                                                        // Only the root, login layout and two buttons are
                                                        // kept; the other lookups exist solely to fail early
                                                        // if the layout lacks them.
                                                        binding = new GuestLoginBinding((ConstraintLayout) v,
                                                                loginLayout, guestLoginButton, closeButton);

                                                        setupClickListeners();

                                                        return binding.root;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the ID into its resource
        // name for the message.
        String resourceName = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        // Lets a call already queued finish, then ends the worker thread.
        executor.shutdown();
        super.onDestroy();
    }
}
