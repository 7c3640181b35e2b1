/*
 * Runs the code step of password recovery inside a parent OtpDialogFragment. It first asks the
 * server to send a code to a phone number or email, then checks a six-digit code and, on success,
 * hands a verification token to ChangePasswordFragment. Server calls run on one background
 * executor thread; their responses are parsed into an error code and message and posted back to
 * the UI thread. The parent dialog owns the loading, message and action dialogs and the fragment
 * swaps, while identifier and step, read from the arguments in onCreateView, decide which section
 * shows first.
 */
package app.auth.password;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import databinding.OtpFragmentBinding;

import com.google.android.material.textfield.TextInputLayout;

import views.ViewFinder;

import utils.InputValidator;

import logging.AppLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import vn.jalvania.sdk.auth.R;

import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.response.OTPVerificationResponse;

public class OtpFragment extends LocalizedFragment {
    public static final String TAG = OtpFragment.class.getName();
    public OtpFragmentBinding binding;
    /**
     * Stays empty when there are no arguments, and an empty value makes the send button show the
     * required error instead of calling the server.
     */
    public String identifier = "";
    /**
     * Only the value "otp" opens the code section directly in onCreateView; any other value shows
     * the request section.
     */
    public String step = "input_phone";
    /**
     * A single worker thread runs both server calls one after another in the order queued, keeping
     * blocking network work off the UI thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp, container, false);

        // Look up every required child view; a missing one ends in the exception below
        int id = R.id.edit_identifier_layout;
        // id is set before each lookup, so when a lookup returns null and the block is left, id
        // still names the view that was missing.
        lookup: {
            LinearLayout editIdentifierLayout = ViewFinder.findChildViewById(view, id);
            if (editIdentifierLayout == null) break lookup;
            id = R.id.change_identifier_text;
            TextView changeIdentifierText = ViewFinder.findChildViewById(view, id);
            if (changeIdentifierText == null) break lookup;
            id = R.id.send_otp_button;
            TextView sendOtpButton = ViewFinder.findChildViewById(view, id);
            if (sendOtpButton == null) break lookup;
            id = R.id.verify_otp_button;
            TextView verifyOtpButton = ViewFinder.findChildViewById(view, id);
            if (verifyOtpButton == null) break lookup;
            id = R.id.otp_input;
            EditText otpInput = ViewFinder.findChildViewById(view, id);
            if (otpInput == null) break lookup;
            id = R.id.request_otp_section;
            LinearLayout requestOtpSection = ViewFinder.findChildViewById(view, id);
            if (requestOtpSection == null) break lookup;
            id = R.id.otp_input_layout;
            TextInputLayout otpInputLayout = ViewFinder.findChildViewById(view, id);
            if (otpInputLayout == null) break lookup;
            id = R.id.identifier_text;
            TextView identifierText = ViewFinder.findChildViewById(view, id);
            if (identifierText == null) break lookup;
            id = R.id.otp_section;
            LinearLayout otpSection = ViewFinder.findChildViewById(view, id);
            if (otpSection == null) break lookup;
            id = R.id.title_text;
            TextView titleText = ViewFinder.findChildViewById(view, id);
            if (titleText == null) break lookup;
            id = R.id.description_text;
            TextView descriptionText = ViewFinder.findChildViewById(view, id);
            if (descriptionText == null) break lookup;
            id = R.id.countdown_text;
            TextView countdownText = ViewFinder.findChildViewById(view, id);
            if (countdownText == null) break lookup;

            // The binding is built only once all twelve views are found; the cast requires the
            // layout root to be a ConstraintLayout.
            binding = new OtpFragmentBinding((ConstraintLayout) view, editIdentifierLayout, changeIdentifierText,
                    sendOtpButton, verifyOtpButton, otpInput, requestOtpSection, otpInputLayout, identifierText,
                    otpSection, titleText, descriptionText, countdownText);

            // Get arguments
            Bundle args = getArguments();
            // Without arguments, identifier and step keep their defaults and the title and
            // description keep whatever the layout holds.
            if (args != null) {
                identifier = args.getString("identifier", "");
                binding.identifierText.setText(identifier);
                step = args.getString("step", "input_phone");

                // Update text based on type
                if (InputValidator.isValidEmail(identifier)) {
                    binding.titleText.setText(getString(R.string.title_email));
                    binding.descriptionText.setText(getString(R.string.description_email));
                } else {
                    // Any identifier that fails the email check, including malformed text, gets
                    // the phone wording.
                    binding.titleText.setText(getString(R.string.title_phone));
                    binding.descriptionText.setText(getString(R.string.description_phone));
                }
            }

            // Same switch as showOtpStep except that the loading dialog is not touched, since no
            // request was made here.
            if ("otp".equals(step)) {
                // Go directly to OTP step when OTP already sent
                binding.requestOtpSection.setVisibility(View.GONE);
                binding.otpSection.setVisibility(View.VISIBLE);
                binding.otpInput.addTextChangedListener(new OtpInputWatcher(this));
                // Start countdown timer when showing OTP step
                final int[] countdownSeconds = {300};
                // countdownSeconds is a one-element array so CountdownTicker shares the same
                // counter; the first tick is posted one second after the initial 300 is shown.
                binding.countdownText.setVisibility(View.VISIBLE);
                showCountdown(countdownSeconds[0]);
                CountdownTicker countdownRunnable = new CountdownTicker(this, countdownSeconds);
                binding.countdownText.postDelayed(countdownRunnable, 1000);
            } else {
                // Show request OTP section by default
                binding.requestOtpSection.setVisibility(View.VISIBLE);
                binding.otpSection.setVisibility(View.GONE);
            }

            // Listeners are wired only after binding exists, since every handler reads its views
            // through it.
            bindListeners();
            return binding.root;
        }
        // Reached only by leaving the lookup block; getResourceName turns the failing id into its
        // resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Wires the four clickable views; the send and verify paths both start background work whose
     * results come back through runOnUiThread.
     */
    public final void bindListeners() {
        binding.editIdentifierLayout.setOnClickListener(this::onEditIdentifierClick);
        binding.changeIdentifierText.setOnClickListener(this::onChangeIdentifierClick);
        binding.verifyOtpButton.setOnClickListener(v -> {
            // An invalid code stops here with an error on the field; submitOtp checks the same
            // rules again before queuing.
            if (!isOtpFieldValid()) return;
            submitOtp();
        });

        binding.sendOtpButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(identifier)) {
                showError(getString(R.string.identifier_required));
                return;
            }
            // The loading dialog is shown before the request is queued; each result branch below
            // that reaches the UI thread hides it again.
            OtpDialogFragment dialogFragment2 = (OtpDialogFragment) getParentFragment();
            if (dialogFragment2 != null) dialogFragment2.setLoadingMessage(getString(R.string.loading));
            executor.execute(() -> {
                // Blocking call on the worker thread; the first argument is passed as an empty
                // string and the debug flag comes from the shared controller.
                String responseJsonStr = JalvaNiaIdAuthentication.forgotPassword(
                    "", identifier, JalvaNiaIdController.shared().isDebug());
                try {
                    JSONObject response = new JSONObject(responseJsonStr);
                    boolean success = response.optBoolean("success", false);
                    int statusCode = response.optInt("statusCode", 0);
                    // Absent fields fall back to false, 0 and empty strings, so a sparse response
                    // still lands in the error branch.
                    String dataStr = response.optString("data", "");
                    String errorStr = response.optString("error", "");

                    String errorCode = "";
                    String message = dataStr;

                    // data may hold a JSON object with error_code and message; for example
                    // {"error_code":"USER_NOT_FOUND","message":"x"} gives errorCode
                    // USER_NOT_FOUND. If data is not JSON, the raw text stays as the message and
                    // errorCode stays empty.
                    if (!dataStr.isEmpty()) {
                        try {
                            JSONObject dataJson = new JSONObject(dataStr);
                            errorCode = dataJson.optString("error_code", "");
                            // A JSON data object without a message field replaces the raw text
                            // with an empty message, which lets resolveErrorMessage fall back to
                            // the status code.
                            message = dataJson.optString("message", "");
                        } catch (JSONException e) {
                            AppLogger.e(TAG, "Failed to parse forgot password error data", e);
                        }
                    }

                    // Check error field if error_code is empty
                    if (errorCode.isEmpty() && !errorStr.isEmpty()) {
                        // The top-level error text then serves as the code, so an error of
                        // OTP_ALREADY_SENT still reaches the already-sent branch.
                        errorCode = errorStr;
                    }

                    Activity mainActivity = getActivity();
                    // Checked on the worker thread: when the fragment has lost its activity or the
                    // activity is finishing, the result is dropped with no UI change.
                    if (mainActivity == null || mainActivity.isFinishing()) return;

                    if (success) {
                        mainActivity.runOnUiThread(() -> showOtpStep());
                    } else if ("OTP_ALREADY_SENT".equals(errorCode)) {
                        // A code already sent is not treated as a failure: the user sees a notice
                        // and is moved to the code step just as on success.
                        mainActivity.runOnUiThread(() -> showOtpAlreadySent());
                    } else {
                        // The message is resolved before posting, so the UI lambda only has to
                        // show it.
                        String finalMessage = resolveErrorMessage(statusCode, errorCode, message);
                        mainActivity.runOnUiThread(() -> {
                            // The fragment may detach between posting and running, so attachment
                            // is checked again on the UI thread.
                            if (!isAdded() || getActivity() == null) return;
                            OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
                            if (dialogFragment != null) dialogFragment.hideLoadingDialog();
                            showError(finalMessage);
                        });
                    }
                } catch (JSONException e) {
                    // Reached when the whole response is not a JSON object; the user sees the
                    // invalid-response message.
                    Activity mainActivity = getActivity();
                    if (mainActivity == null || mainActivity.isFinishing()) return;
                    mainActivity.runOnUiThread(() -> {
                        if (!isAdded() || getActivity() == null) return;
                        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
                        if (dialogFragment != null) dialogFragment.hideLoadingDialog();
                        showError(getString(R.string.invalid_response));
                    });
                }
            });
        });
    }

    /**
     * Opens IdentifierInputFragment prefilled with the identifier from the arguments and also
     * resets the identifier field to that value; nothing happens without a parent dialog or
     * arguments.
     */
    public final void onEditIdentifierClick(View v) {
        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
        if (dialogFragment != null && getArguments() != null) {
            identifier = getArguments().getString("identifier", "");
            IdentifierInputFragment fragment = new IdentifierInputFragment();
            Bundle args = new Bundle();
            args.putString("identifier", identifier);
            fragment.setArguments(args);
            dialogFragment.showFragment(fragment, IdentifierInputFragment.TAG, false);
        }
    }

    /**
     * Same swap as onEditIdentifierClick, but it reads the identifier into a local and leaves the
     * field unchanged.
     */
    public final void onChangeIdentifierClick(View v) {
        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
        if (dialogFragment != null && getArguments() != null) {
            String identifier = getArguments().getString("identifier", "");
            IdentifierInputFragment fragment = new IdentifierInputFragment();
            Bundle args = new Bundle();
            args.putString("identifier", identifier);
            fragment.setArguments(args);
            dialogFragment.showFragment(fragment, IdentifierInputFragment.TAG, false);
        }
    }

    // OTP field validation while typing; returns whether the code is complete and valid
    public final boolean validateOtpText(String text) {
        // An empty field clears any error and reports invalid without showing a message, so the
        // button just stays disabled.
        if (text.isEmpty()) {
            binding.otpInputLayout.setError(null);
            binding.otpInputLayout.setErrorEnabled(false);
            return false;
        }


        // Example: "1234" shows the invalid message and returns false while the user is still
        // typing.
        if (text.length() < 6) {
            if (text.length() > 0) {
                binding.otpInputLayout.setError(getString(R.string.otp_invalid));
                return false;
            }
            return false;
        }

        if (text.length() == 6) {
            // All six characters must be digits: "12a456" shows the invalid message, while
            // "123456" clears and disables the error and returns true.
            if (!text.matches("\\d{6}")) {
                binding.otpInputLayout.setError(getString(R.string.otp_invalid));
                return false;
            }
            binding.otpInputLayout.setError(null);
            binding.otpInputLayout.setErrorEnabled(false);
            return true;
        }

        // Longer input such as "1234567" is flagged as invalid.
        if (text.length() > 6) {
            binding.otpInputLayout.setError(getString(R.string.otp_invalid));
            return false;
        }

        return false;
    }

    // Update button state based on OTP validity
    public final void updateSubmitButton() {
        // Trimmed so that leading or trailing spaces do not count toward the six digits.
        String text = binding.otpInput.getText().toString().trim();
        boolean isValid = validateOtpText(text);

        // Only an exact six-digit code enables the button; the half alpha marks the disabled state
        // visually.
        binding.verifyOtpButton.setEnabled(isValid);

        // Change button appearance based on state
        if (isValid) {
            binding.verifyOtpButton.setAlpha(1.0f);
        } else {
            binding.verifyOtpButton.setAlpha(0.5f);
        }
    }

    /**
     * The check used on submit. Unlike validateOtpText, an empty field shows the required message
     * rather than staying silent. The length test runs before the digit test, so both "12345" and
     * "1234567" get the invalid message.
     */
    public final boolean isOtpFieldValid() {
        String otpCode = binding.otpInput.getText().toString().trim();
        if (TextUtils.isEmpty(otpCode)) {
            binding.otpInputLayout.setError(getString(R.string.otp_required));
            return false;
        }

        if (otpCode.length() != 6) {
            binding.otpInputLayout.setError(getString(R.string.otp_invalid));
            return false;
        }

        if (!otpCode.matches("\\d{6}")) {
            binding.otpInputLayout.setError(getString(R.string.otp_invalid));
            return false;
        }

        binding.otpInputLayout.setError(null);
        binding.otpInputLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Checks the code again, shows the loading dialog, then queues the server check on the worker
     * thread, passing along the parent dialog looked up here on the UI thread.
     */
    public final void submitOtp() {
        if (!isOtpFieldValid()) return;
        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
        if (dialogFragment != null) dialogFragment.setLoadingMessage(getString(R.string.loading));
        executor.execute(() -> verifyOtpOnServer(dialogFragment));
    }

    /**
     * Runs on the worker thread. A success response goes to handleVerifySuccess and any other to
     * handleVerifyFailure, and each of those posts its UI work itself.
     */
    public final void verifyOtpOnServer(OtpDialogFragment dialogFragment) {
        try {
            JalvaNiaIdController controller = JalvaNiaIdController.shared();
            if (controller == null) {
                // With no shared controller the user gets the not-initialized message through the
                // normal failure path, and no server call is made.
                handleVerifyFailure(errorResponse(getString(R.string.sdk_not_initialized)));
                return;
            }

            boolean isDebug = controller.isDebug();
            // identifier is the field set from the arguments, while otp is read trimmed from the
            // input.
            String otp = binding.otpInput.getText().toString().trim();

            String responseJsonStr = JalvaNiaIdAuthentication.verifyOtp(identifier, otp, isDebug);
            JSONObject response = new JSONObject(responseJsonStr);

            boolean success = response.optBoolean("success", false);

            if (success) {
                handleVerifySuccess(response);
            } else {
                handleVerifyFailure(response);
            }

        } catch (JSONException e) {
            // Response text that is not JSON ends here and shows the invalid-response message.
            AppLogger.e(TAG, "Error parsing OTP verification response", e);
            if (getActivity() != null) {
                getActivity()
                    .runOnUiThread(
                        () -> {
                            if (dialogFragment != null) dialogFragment.hideLoadingDialog();
                            handleVerifyFailure(errorResponse(getString(R.string.invalid_response)));
                        });
            }
        } catch (Exception e) {
            // Any other exception, such as one thrown by the network call, shows the generic
            // server error.
            AppLogger.e(TAG, "Error verifying OTP", e);
            if (getActivity() != null) {
                getActivity()
                    .runOnUiThread(
                        () -> {
                            if (dialogFragment != null) dialogFragment.hideLoadingDialog();
                            handleVerifyFailure(errorResponse(getString(R.string.server_error)));
                        });
            }
        } finally {
            // Runs after every outcome, so the loading dialog is hidden after success as well as
            // after failure.
            Activity activity = getActivity();
            if (activity != null) {
                activity
                    .runOnUiThread(
                        () -> {
                            if (dialogFragment != null) dialogFragment.hideLoadingDialog();
                        });
            }
        }
    }

    /**
     * The token and the identifier shown on screen are read here and captured, so the action
     * callback can build its arguments later.
     */
    public final void handleVerifySuccess(JSONObject response) {
        try {
            String dataStr = response.optString("data", "");
            // dataStr is the text of the data field, which is itself parsed as JSON to get the
            // token; see parseVerificationResponse.
            OTPVerificationResponse verificationResponse = parseVerificationResponse(dataStr);

            String verifyOTPToken = verificationResponse.getVerifyOTPToken();
            String phoneOrEmail = binding.identifierText.getText().toString().trim();

            OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
            if (dialogFragment != null && getActivity() != null) {
                getActivity()
                    .runOnUiThread(
                        () -> {
                            // The next fragment opens only when the user acts on the verified
                            // dialog, carrying verify_otp_token and phone_or_email.
                            dialogFragment.showActionDialog(getString(R.string.otp_verified), () -> {
                                Bundle bundle = new Bundle();
                                bundle.putString("verify_otp_token", verifyOTPToken);
                                bundle.putString("phone_or_email", phoneOrEmail);

                                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                                changePasswordFragment.setArguments(bundle);
                                dialogFragment.showFragment(changePasswordFragment, ChangePasswordFragment.TAG, true);
                            });
                        });
            }

        } catch (Exception e) {
            // Any failure here, including one from parsing, is turned into the invalid-response
            // message through the failure path.
            AppLogger.e(TAG, "Error handling OTP verification success", e);
            handleVerifyFailure(errorResponse(getString(R.string.invalid_response)));
        }
    }

    /**
     * Message mapping for verify failures: a known error code returns fixed literal text, an
     * unknown code returns fallbackMessage when it is non-empty, and every other case falls to the
     * status code. Example: code "FOO" with an empty message and status 429 returns
     * too_many_requests; an empty code with status 0 returns unknown_error.
     */
    public final String localizeError(int statusCode, String errorCode, String fallbackMessage) {
        if (!errorCode.isEmpty()) {
            switch (errorCode) {
                case "INVALID_OTP":
                    return "M\u00e3 OTP kh\u00f4ng ch\u00ednh x\u00e1c.";
                case "OTP_NOT_FOUND":
                    return "Kh\u00f4ng t\u00ecm th\u1ea5y m\u00e3 OTP. Vui l\u00f2ng y\u00eau c\u1ea7u m\u00e3 m\u1edbi.";
                case "OTP_EXPIRED":
                    return "M\u00e3 OTP \u0111\u00e3 h\u1ebft h\u1ea1n. Vui l\u00f2ng y\u00eau c\u1ea7u m\u00e3 m\u1edbi.";
                case "TOO_MANY_ATTEMPTS":
                    return "Qu\u00e1 nhi\u1ec1u l\u1ea7n th\u1eed sai. Vui l\u00f2ng y\u00eau c\u1ea7u m\u00e3 OTP m\u1edbi.";
                case "VERIFICATION_FAILED":
                    return "X\u00e1c th\u1ef1c th\u1ea5t b\u1ea1i. Vui l\u00f2ng th\u1eed l\u1ea1i.";
                case "USER_NOT_FOUND":
                    return "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi d\u00f9ng.";
                case "PHONE_OR_EMAIL_REQUIRED":
                    return "Vui l\u00f2ng nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i ho\u1eb7c email.";
                case "ACCOUNT_LOCKED":
                    return "T\u00e0i kho\u1ea3n \u0111\u00e3 b\u1ecb kh\u00f3a. Vui l\u00f2ng li\u00ean h\u1ec7 h\u1ed7 tr\u1ee3.";
                // Only a non-empty fallback stops here; break leads on to the status code switch.
                default:
                    if (!fallbackMessage.isEmpty()) {
                        return fallbackMessage;
                    }
                    break;
            }
        }

        // Status codes 500, 502, 503 and 504 share the server error; 0 and any other unlisted code
        // give unknown_error.
        switch (statusCode) {
            case 400:
                return getString(R.string.bad_request);
            case 401:
                return getString(R.string.unauthorized);
            case 403:
                return getString(R.string.forbidden);
            case 404:
                return getString(R.string.user_not_found);
            case 429:
                return getString(R.string.too_many_requests);
            case 500:
            case 502:
            case 503:
            case 504:
                return getString(R.string.server_error);
            default:
                return getString(R.string.unknown_error);
        }
    }

    /**
     * Builds a failure response shaped like a server one for handleVerifyFailure. Trace:
     * errorResponse("X") has data "X", which is not JSON, so the message stays "X". errorCode then
     * takes error "X", also not JSON, so it stays "X". localizeError has no case for "X" and
     * returns the message "X".
     */
    public static JSONObject errorResponse(String errorMessage) {
        try {
            JSONObject error = new JSONObject();
            error.put("success", false);
            error.put("error", errorMessage);
            // Also the data text, so handleVerifyFailure shows it as the message.
            error.put("data", errorMessage);
            // A status of 0 means that an empty message would end in unknown_error.
            error.put("statusCode", 0);
            return error;
        } catch (JSONException ex) {
            AppLogger.e(TAG, "Error creating error response", ex);
            // An empty object makes handleVerifyFailure read status 0 and empty strings, which end
            // in unknown_error.
            return new JSONObject();
        }
    }

    /**
     * Expects data text shaped like {"data":"<token>"} and returns an OTPVerificationResponse
     * holding that token. Empty, non-JSON or token-less input yields one holding an empty string.
     */
    public static OTPVerificationResponse parseVerificationResponse(String dataStr) {
        try {
            if (dataStr.isEmpty()) {
                return new OTPVerificationResponse("");
            }

            JSONObject data = new JSONObject(dataStr);

            // An inner data field that is present but empty falls through to the empty result.
            if (data.has("data")) {
                String jwtToken = data.optString("data", "");
                if (!jwtToken.isEmpty()) {
                    OTPVerificationResponse verificationResponse = new OTPVerificationResponse(jwtToken);
                    AppLogger.d(TAG, "Successfully extracted JWT token for changePassword API");
                    return verificationResponse;
                }
            }

        } catch (JSONException e) {
            AppLogger.e(TAG, "Error parsing verification data JSON", e);
        }

        return new OTPVerificationResponse("");
    }

    /**
     * Messages go through the parent dialog; with no parent attached, nothing is shown.
     */
    public final void showError(String message) {
        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
        if (dialogFragment != null) {
            dialogFragment.showMessageDialog(message);
        }
    }

    /**
     * Message mapping for the send-code request, with its own code table and the same status
     * fallback as localizeError. A code with no case and a non-empty defaultMessage returns that
     * message. Example: "ACCOUNT_LOCKED" returns account_locked; an empty code with status 404
     * returns user_not_found.
     */
    public final String resolveErrorMessage(int statusCode, String errorCode, String defaultMessage) {
        // If we have an error code, try to map it to a localized message
        if (!errorCode.isEmpty()) {
            switch (errorCode) {
                case "PHONE_OR_EMAIL_REQUIRED":
                    return getString(R.string.phone_or_email_required);
                case "INVALID_PHONE_OR_EMAIL":
                    return getString(R.string.invalid_phone_or_email);
                case "USER_NOT_FOUND":
                    return getString(R.string.user_not_found);
                case "ACCOUNT_LOCKED":
                    return getString(R.string.account_locked);
                case "OTP_ALREADY_SENT":
                    return getString(R.string.otp_already_sent);
                default:
                    // An empty default leaves the switch, since default is its last branch, and
                    // the status code decides.
                    if (!defaultMessage.isEmpty()) {
                        return defaultMessage;
                    }
            }
        }

        // Fallback to status code mapping
        switch (statusCode) {
            case 400:
                return getString(R.string.bad_request);
            case 401:
                return getString(R.string.unauthorized);
            case 403:
                return getString(R.string.forbidden);
            case 404:
                return getString(R.string.user_not_found);
            case 429:
                return getString(R.string.too_many_requests);
            case 500:
            case 502:
            case 503:
            case 504:
                return getString(R.string.server_error);
            default:
                return getString(R.string.unknown_error);
        }
    }

    /**
     * Called on the UI thread after a successful send; the attachment check stops view access once
     * the fragment has gone.
     */
    public final void showOtpStep() {
        if (!isAdded() || getActivity() == null) return;

        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
        if (dialogFragment != null) dialogFragment.hideLoadingDialog();

        // Switch to OTP verification UI
        binding.requestOtpSection.setVisibility(View.GONE);
        binding.otpSection.setVisibility(View.VISIBLE);
        // The watcher is attached only when the code section shows, so typing drives validation
        // from then on.
        binding.otpInput.addTextChangedListener(new OtpInputWatcher(this));

        // Start countdown timer (300 seconds)
        final int[] countdownSeconds = {300};
        binding.countdownText.setVisibility(View.VISIBLE);
        showCountdown(countdownSeconds[0]);
        CountdownTicker countdownRunnable = new CountdownTicker(this, countdownSeconds);
        binding.countdownText.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Shows the remaining seconds with the number in bold and the highlight colour. A value of 0
     * shows the ended text, and a negative value leaves the text as it is.
     */
    public final void showCountdown(Integer seconds) {
        if (seconds > 0) {
            // The label depends only on an "@" in the identifier, not on the email check used for
            // the title.
            String target = identifier.contains("@") ? getString(R.string.email_label) : getString(R.string.phone_label);
            String full = getString(R.string.otp_countdown, target, seconds);
            String sub = String.valueOf(seconds);

            // find last index of countdown
            int start = full.lastIndexOf(sub);
            // Example: with seconds 45, sub is "45" and start is the last place "45" occurs in the
            // formatted text, so end is start plus 2. Searching from the end skips matching digits
            // that appear earlier in the text.
            int end = start + sub.length();

            SpannableStringBuilder sb = new SpannableStringBuilder(full);
            // When the number is not found, start is -1 and the text is shown without styling.
            if (start >= 0) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(getActivity(), R.color.highlight)
                ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            binding.countdownText.setText(sb);
        } else if (seconds == 0) {
            binding.countdownText.setText(getString(R.string.otp_countdown_ended));
        }
    }

    /**
     * Same switch as showOtpStep, but the already-sent notice is shown first through the parent
     * dialog.
     */
    public final void showOtpAlreadySent() {
        if (!isAdded() || getActivity() == null) return;

        OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
        if (dialogFragment != null) dialogFragment.hideLoadingDialog();

        // Show OTP already sent message and switch to OTP mode
        showError(getString(R.string.otp_already_sent));

        // Switch to OTP verification UI
        binding.requestOtpSection.setVisibility(View.GONE);
        binding.otpSection.setVisibility(View.VISIBLE);
        binding.otpInput.addTextChangedListener(new OtpInputWatcher(this));

        // Start countdown timer (300 seconds)
        final int[] countdownSeconds = {300};
        binding.countdownText.setVisibility(View.VISIBLE);
        showCountdown(countdownSeconds[0]);
        CountdownTicker countdownRunnable = new CountdownTicker(this, countdownSeconds);
        binding.countdownText.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Parses a failure response into a code and a message and shows the localized result. It is
     * called from the worker thread and from UI-thread lambdas, and in either case it posts the
     * dialog through runOnUiThread.
     */
    public final void handleVerifyFailure(JSONObject response) {
        try {
            int statusCode = response.optInt("statusCode", 0);
            String dataStr = response.optString("data", "");
            String topLevelError = response.optString("error", "");

            String errorCode = "";
            String message = dataStr;

            // Same data parsing as the send path: a JSON object supplies error_code and message,
            // and any other text stays as the message.
            if (!dataStr.isEmpty()) {
                try {
                    JSONObject dataJson = new JSONObject(dataStr);
                    errorCode = dataJson.optString("error_code", "");
                    message = dataJson.optString("message", "");
                } catch (JSONException e) {
                    AppLogger.e(TAG, "Failed to parse OTP verification error data", e);
                }
            }

            if (errorCode.isEmpty() && !topLevelError.isEmpty()) {
                // The raw error text stands as the code when it is not a JSON object
                errorCode = topLevelError;
                // When error is itself a JSON object, its error_code and message replace both
                // values; for example {"error_code":"OTP_EXPIRED"} gives OTP_EXPIRED and an empty
                // message.
                try {
                    JSONObject errorJson = new JSONObject(topLevelError);
                    errorCode = errorJson.optString("error_code", "");
                    message = errorJson.optString("message", "");
                } catch (JSONException e) {
                    AppLogger.e(TAG, "Failed to parse main error object", e);
                }
            }

            // An unknown code with an empty message gets the status text; see localizeError.
            String errorMessage = localizeError(statusCode, errorCode, message);

            getActivity().runOnUiThread(() -> showError(errorMessage));

        } catch (Exception e) {
            // Any failure while parsing falls back to the generic verification-failed message.
            AppLogger.e(TAG, "Error handling OTP verification failure", e);
            getActivity().runOnUiThread(() -> showError(getString(R.string.otp_verification_failed)));
        }
    }

    @Override
    public final void onDestroy() {
        // Lets a call already queued finish, then ends the worker thread.
        executor.shutdown();
        super.onDestroy();
    }
}
