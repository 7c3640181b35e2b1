/*
 * Drives a sign-up form hosted inside an OtpDialogFragment. onCreateView looks up every view,
 * builds the binding, then wires the channel radios, buttons and text watchers. The user picks
 * email or ZALO through sendType, asks the parent for a code, and a resend countdown starts once
 * the request succeeds. submitRegistration checks all fields locally, then calls
 * JalvaNiaIdAuthentication.register on a single worker thread and posts the body back to the main
 * thread. handleRegisterResponse either offers navigation to LoginFragment or turns the server's
 * error fields into a localized message through errorMessage.
 */
package app.auth.password;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import binding.RegisterBinding;

import views.ViewFinder;

import utils.InputValidator;

import logging.AppLogger;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import vn.jalvania.sdk.auth.R;

import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.entities.enums.OtpSendType;
import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

public class RegisterFragment extends LocalizedFragment {
    /**
     * Full class name, used as the log tag for every AppLogger call here.
     */
    public static final String TAG = RegisterFragment.class.getName();
    /**
     * Null until onCreateView finishes; apart from showError, the methods dereference it without
     * checking.
     */
    public RegisterBinding binding;
    /**
     * One worker thread, so register calls run one at a time in submit order; onDestroy shuts it
     * down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * At most one countdown exists: startResendCountdown cancels the old one before replacing it,
     * and onDestroyView cancels and clears it.
     */
    public CountDownTimer resendTimer;
    /**
     * Picks which contact field submitRegistration validates and which error label showFieldError
     * uses; stays ZALO if neither radio is checked.
     */
    public OtpSendType sendType = OtpSendType.ZALO;
    /**
     * Read only by the resend click, which does nothing while this is false; it starts false.
     */
    public boolean resendEnabled = false;

    // Helper method to get user-friendly error message based on status code and error
    public final String errorMessage(int statusCode, String errorCode, String errorMessage) {
        // errorCode -> nội dung lỗi cụ thể (nghiệp vụ)
        switch (errorCode) {
            case "RECAPTCHA_VERIFICATION_FAILED":
                return getString(R.string.recaptcha_verification_failed);
            case "EMAIL_REQUIRED":
                return getString(R.string.email_required);
            case "EMAIL_INVALID":
                return getString(R.string.email_invalid);
            case "EMAIL_EXISTS":
                return getString(R.string.email_exists);
            case "PHONE_INVALID":
                return getString(R.string.phone_invalid);
            case "PHONE_EXISTS":
                return getString(R.string.phone_exists);
            case "PHONE_REQUIRED":
                return getString(R.string.phone_required);
            case "INVALID_OTP":
                return getString(R.string.invalid_otp);
            case "WEAK_PASSWORD":
                return getString(R.string.weak_password);
            case "PASSWORD_REQUIRED":
                return getString(R.string.password_required);
            case "PASSWORD_MISMATCH":
                return getString(R.string.passwords_do_not_match);
            default:
                // Xử lý theo statusCode nếu không có errorCode đặc biệt
                switch (statusCode) {
                    // handleErrorResponse defaults a missing statusCode to 0, so a reply with no
                    // status and no code shows network_error.
                    case 0:
                        return getString(R.string.network_error);
                    case 400:
                        return errorMessage.isEmpty() ? getString(R.string.invalid_input) : errorMessage;
                    case 409:
                        return getString(R.string.conflict_error);
                    case 429:
                        return getString(R.string.too_many_requests);
                    case 500:
                    case 502:
                    case 503:
                    case 504:
                        return getString(R.string.server_error);
                    // Any other status, such as 401 or 200, shows the server's text, or
                    // unknown_error when it is empty.
                    default:
                        return errorMessage.isEmpty() ? getString(R.string.unknown_error) : errorMessage;
                }
        }
    }

    /**
     * Field checks only clear isValid, so every bad field is marked in one pass. Birth-date and
     * age failures return at once, before isValid is read; the terms box is checked last. All
     * values are read once here and captured by the background call.
     */
    public final void submitRegistration() {
        String fullname = binding.etFullname.getText().toString().trim();
        String phone = binding.etPhone.getText().toString().trim();
        String email = binding.etEmail.getText().toString().trim();
        String otp = binding.etOtp.getText().toString().trim();
        // Passwords are not trimmed, so surrounding spaces count toward the length and must match
        // in the confirmation.
        String password = binding.etPassword.getText().toString();
        String confirmPassword = binding.etConfirmPassword.getText().toString();

        boolean isValid = true;

        // ===== Full name validation =====
        // At least two words are required
        if (fullname.isEmpty() || fullname.trim().split("\\s+").length < 2) {
            binding.ilFullname.setError(getString(R.string.full_name_required));
            isValid = false;
        } else {
            binding.ilFullname.setError(null);
        }

        // ===== Email / Phone validation =====
        if (sendType == OtpSendType.EMAIL) {
            if (email.isEmpty() || !InputValidator.isValidEmail(email)) {
                binding.tvEmailError.setVisibility(View.VISIBLE);
                binding.tvEmailError.setText(getString(R.string.email_invalid));
                isValid = false;
            } else {
                binding.tvEmailError.setVisibility(View.GONE);
            }
        } else {
            if (phone.isEmpty() || !InputValidator.isValidPhone(phone)) {
                binding.tvPhoneError.setVisibility(View.VISIBLE);
                binding.tvPhoneError.setText(getString(R.string.phone_invalid));
                isValid = false;
            } else {
                binding.tvPhoneError.setVisibility(View.GONE);
            }
        }

        // ===== OTP validation =====
        if (otp.isEmpty() || !otp.matches("^\\d{6}$")) {
            binding.tvOtpError.setVisibility(View.VISIBLE);
            binding.tvOtpError.setText(getString(R.string.invalid_otp));
            isValid = false;
        } else {
            binding.tvOtpError.setVisibility(View.GONE);
        }

        // ===== Password complexity validation =====
        if (password.isEmpty() || password.length() < 8) {
            binding.ilPassword.setError(getString(R.string.weak_password));
            isValid = false;
        } else {
            if (!password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[@#$%^&+=!~*()\\-_:;\"',.<>?/{}\\[\\]|\\\\]).{8,}$")) {
                binding.ilPassword.setError(getString(R.string.weak_password));
                isValid = false;
            } else {
                binding.ilPassword.setError(null);
            }
        }

        // ===== Password confirm validation =====
        if (!password.equals(confirmPassword)) {
            binding.ilConfirmPassword.setError(getString(R.string.passwords_do_not_match));
            isValid = false;
        } else {
            binding.ilConfirmPassword.setError(null);
        }

        // ===== BirthDate validation =====
        String day, month, year;
        // The array holds day, month and year at indexes 0, 1 and 2, with month counted from 1.
        int[] selectedDate = binding.regisDatebirth.getSelectedDate();
        if (selectedDate == null) {
            binding.tvBirthDateError.setText(getString(R.string.invalid_birth_date));
            binding.tvBirthDateError.setVisibility(View.VISIBLE);
            showError(getString(R.string.invalid_birth_date));
            // Returning here skips form_invalid, though field errors already set above stay
            // visible.
            return;
        } else {
            binding.tvBirthDateError.setVisibility(View.GONE);
        }

        if (!binding.regisDatebirth.isDateValid()) {
            binding.tvBirthDateError.setText(getString(R.string.invalid_birth_date));
            binding.tvBirthDateError.setVisibility(View.VISIBLE);
            showError(getString(R.string.invalid_birth_date));
            return;
        }

        // Kept as strings for the register call; the ints below drive the age check.
        day = String.valueOf(selectedDate[0]);
        month = String.valueOf(selectedDate[1]);
        year = String.valueOf(selectedDate[2]);


        // Check 18 tuổi
        int birthDay = selectedDate[0];      // ngày
        int birthMonth = selectedDate[1];      // tháng
        int birthYear = selectedDate[2];
        // Tính toán tuổi
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(Calendar.YEAR, birthYear);
        // Calendar months count from 0, hence the minus one.
        birthDate.set(Calendar.MONTH, birthMonth - 1);
        birthDate.set(Calendar.DAY_OF_MONTH, birthDay);

        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

        // Age is the year difference, less one if this year's birthday is still ahead. Born on 10
        // June, on 9 June eighteen years later: difference 18, same month and day 9 < 10, so age
        // 17 and the form is rejected; a day later age is 18.
        if (today.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) < birthDate.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        boolean isAdult = age >= 18;
        if (!isAdult) {
            binding.tvBirthDateError.setVisibility(View.VISIBLE);
            binding.tvBirthDateError.setText(getString(R.string.age_must_be_18_or_older));
            showError(getString(R.string.age_must_be_18_or_older));
            return;
        }

        // Reached only with a valid adult birth date, so field errors show as the general
        // form_invalid message.
        if (!isValid) {
            showError(getString(R.string.form_invalid));
            return;
        }

        if (!binding.chkTerms.isChecked()) {
            showError(getString(R.string.must_accept_terms));
            return;
        }

        // ===== Call API =====
        OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();
        if (parent == null) return;

        // Reuses the sign-up button text as the loading message; the loading dialog is hidden in
        // handleRegisterResponse or in the failure branch below.
        parent.setLoadingMessage(getString(R.string.button_signup));

        // Backend call (background)
        executor.execute(() -> {
            try {
                String body = JalvaNiaIdAuthentication.register(
                        fullname,
                        email,
                        phone,
                        day,
                        month,
                        year,
                        otp,
                        password,
                        confirmPassword,
                        sendType.getValue(),
                        "",
                        JalvaNiaIdController.shared().isDebug());

                // Parse response
                new Handler(Looper.getMainLooper()).post(() -> handleRegisterResponse(parent, body));

            } catch (Exception e) {
                // Any exception from the call, network or otherwise, becomes the generic
                // unknown_error dialog and is not logged.
                new Handler(Looper.getMainLooper()).post(() -> {
                    parent.hideLoadingDialog();
                    parent.showMessageDialog(getString(R.string.unknown_error));
                });
            }
        });
    }

    /**
     * Hides loading through the parent captured at submit time, then again through the current
     * parent if there still is one. Success needs all three: success true, a 2xx statusCode and
     * non-empty data. For example {"success":true,"statusCode":200,"data":""} goes to
     * handleErrorResponse, where status 200 maps to the server text or unknown_error.
     */
    public final void handleRegisterResponse(OtpDialogFragment parent, String body) {
        parent.hideLoadingDialog();
        if (getParentFragment() instanceof OtpDialogFragment)
            ((OtpDialogFragment) getParentFragment()).hideLoadingDialog();
        // A response that arrives after the fragment was detached is dropped.
        if (!isAdded()) return;
        try {
            JSONObject jsonResponse = new JSONObject(body);

            boolean success = jsonResponse.optBoolean("success", false);
            // A missing statusCode becomes -1 here, failing the 2xx test; handleErrorResponse
            // reads it again with 0 as the default.
            int statusCode = jsonResponse.optInt("statusCode", -1);
            String data = jsonResponse.optString("data", "");

            if (success && statusCode >= 200 && statusCode < 300 && !data.isEmpty()) {
                showSuccessNavigation();
            } else {
                handleErrorResponse(jsonResponse);
            }

        } catch (Exception e) {
            // A body that is not JSON is logged and shown as the generic unknown error. The loading
            // dialog is already hidden.
            AppLogger.error(TAG, "Failed to process registration response", e);
            parent.showMessageDialog(getString(R.string.unknown_error));
        }
    }

    /**
     * Every general error reuses the birth-date error label, so server messages also appear under
     * the date field. Does nothing when no binding was built or the fragment has no activity.
     */
    public final void showError(String message) {
        if (binding == null || getActivity() == null) return;

        binding.tvBirthDateError.setVisibility(View.VISIBLE);
        binding.tvBirthDateError.setText(message);
    }

    /**
     * data is itself a JSON string; its error_code picks the message. For example data
     * {"error_code":"PHONE_EXISTS"} gives phone_exists whatever the status. data that is not JSON
     * is logged and the code stays empty, so the status mapping decides.
     */
    public final void handleErrorResponse(JSONObject jsonResponse) {
        try {
            int statusCode = jsonResponse.optInt("statusCode", 0);
            String errorMessage = jsonResponse.optString("error", "");
            String data = jsonResponse.optString("data", "");
            String errorCode = "";

            // Lấy error_code từ data (nếu là JSON object)
            if (!data.isEmpty()) {
                try {
                    JSONObject dataObj = new JSONObject(data);
                    errorCode = dataObj.optString("error_code", "");
                } catch (JSONException e) {
                    AppLogger.error(TAG, "Error parsing data JSON", e);
                }
            }

            // Map errorCode -> message
            errorMessage = errorMessage(statusCode, errorCode, errorMessage);

            // Hiển thị lên UI
            showError(errorMessage);
            // The message goes to the date label and to a dialog, or a long Toast when the host is
            // not an OtpDialogFragment.
            if (getParentFragment() instanceof OtpDialogFragment)
                ((OtpDialogFragment) getParentFragment()).showMessageDialog(errorMessage);
            else
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            // Any other failure takes the same two outputs with unknown_error.
            AppLogger.error(TAG, "Error handling registration failure", e);
            showError(getString(R.string.unknown_error));
            String unknown = getString(R.string.unknown_error);
            if (getParentFragment() instanceof OtpDialogFragment)
                ((OtpDialogFragment) getParentFragment()).showMessageDialog(unknown);
            else
                Toast.makeText(getActivity(), unknown, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The channel comes from the argument, but showFieldError chooses its label from sendType, so
     * the two should agree. An empty target shows the enter_email or enter_phone_number prompt; a
     * badly formed email or phone shows the invalid message and no request is made.
     */
    public final void sendOtp(OtpSendType otpSendType) {
        String target = (otpSendType == OtpSendType.EMAIL)
                ? binding.etEmail.getText().toString().trim()
                : binding.etPhone.getText().toString().trim();
        if (target.isEmpty()) {
            showFieldError(getString(otpSendType == OtpSendType.EMAIL ? R.string.enter_email : R.string.enter_phone_number));
            return;
        }

        // Validate format
        if (otpSendType == OtpSendType.EMAIL && !InputValidator.isValidEmail(target)) {
            showFieldError(getString(R.string.email_invalid));
            return;
        }
        if (otpSendType == OtpSendType.ZALO && !InputValidator.isValidPhone(target)) {
            showFieldError(getString(R.string.phone_invalid));
            return;
        }

        // Backend call (background)
        OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();
        // With no host fragment nothing is sent and no loading message is set.
        if (parent == null) return;
        parent.setLoadingMessage(getString(R.string.button_signup));

        // Only the target string goes to requestOtp; the first callback starts the resend
        // countdown, the second only hides the loading dialog.
        parent.requestOtp(
                target,
                () -> startResendCountdown(parent),
                () -> parent.hideLoadingDialog());
    }

    /**
     * Without an OtpDialogFragment host, success shows nothing. The action lambda reads
     * getParentFragment again when the user confirms, not when the dialog is built.
     */
    public final void showSuccessNavigation() {
        if (getParentFragment() instanceof OtpDialogFragment) {
            ((OtpDialogFragment) getParentFragment()).showActionDialog(getString(R.string.success_register), () -> {
                LoginFragment loginFragment = new LoginFragment();
                ((OtpDialogFragment) getParentFragment())
                        .showFragment(loginFragment, LoginFragment.TAG, false);
            });
        }
    }

    /**
     * Clears the current channel's error, replaces any running timer so only one counts down, and
     * shows the resend button disabled. It also ends the loading that sendOtp began and confirms
     * with otp_sent.
     */
    public final void startResendCountdown(OtpDialogFragment parent) {
        // Hide error messages when starting countdown
        if (sendType == OtpSendType.EMAIL) {
            binding.tvEmailError.setVisibility(View.GONE);
        } else if (sendType == OtpSendType.ZALO) {
            binding.tvPhoneError.setVisibility(View.GONE);
        }

        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        binding.btnResendOtp.setVisibility(View.VISIBLE);
        binding.btnResendOtp.setEnabled(false);

        resendTimer = new ResendTimer(this).start();
        parent.hideLoadingDialog();
        Toast.makeText(getActivity(), R.string.otp_sent, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message under the current channel's field and hides the other channel's label,
     * then repeats it in a dialog if hosted by an OtpDialogFragment.
     */
    public final void showFieldError(String message) {
        if (sendType == OtpSendType.EMAIL) {
            binding.tvEmailError.setText(message);
            binding.tvEmailError.setVisibility(View.VISIBLE);
            binding.tvPhoneError.setVisibility(View.GONE);
        } else if (sendType == OtpSendType.ZALO) {
            binding.tvPhoneError.setText(message);
            binding.tvPhoneError.setVisibility(View.VISIBLE);
            binding.tvEmailError.setVisibility(View.GONE);
        }
        Fragment parent = getParentFragment();
        if (parent instanceof OtpDialogFragment) {
            ((OtpDialogFragment) parent).showMessageDialog(message);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_register must be a ConstraintLayout, because the binding casts it.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Every required view must exist; the first missing one is reported by its id
        int id;
        bind:
        {
            // id is set before each lookup, so after a break it still names the first view that
            // was not found.
            id = R.id.tv_title;
            TextView tvTitle = ViewFinder.findChildView(view, id);
            if (tvTitle == null) break bind;
            id = R.id.btn_back;
            TextView btnBack = ViewFinder.findChildView(view, id);
            if (btnBack == null) break bind;
            id = R.id.btn_resend_otp;
            AppCompatTextView btnResendOtp = ViewFinder.findChildView(view, id);
            if (btnResendOtp == null) break bind;
            id = R.id.btn_sendswitch_email;
            AppCompatTextView btnSendswitchEmail = ViewFinder.findChildView(view, id);
            if (btnSendswitchEmail == null) break bind;
            id = R.id.btn_sendswitch_zalo;
            AppCompatTextView btnSendswitchZalo = ViewFinder.findChildView(view, id);
            if (btnSendswitchZalo == null) break bind;
            id = R.id.layout_otp_row;
            LinearLayout layoutOtpRow = ViewFinder.findChildView(view, id);
            if (layoutOtpRow == null) break bind;
            id = R.id.tv_birth_date_label;
            TextView tvBirthDateLabel = ViewFinder.findChildView(view, id);
            if (tvBirthDateLabel == null) break bind;
            id = R.id.btn_signup;
            AppCompatTextView btnSignup = ViewFinder.findChildView(view, id);
            if (btnSignup == null) break bind;
            id = R.id.chk_terms;
            CheckBox chkTerms = ViewFinder.findChildView(view, id);
            if (chkTerms == null) break bind;
            id = R.id.regis_datebirth;
            CustomDatePicker regisDatebirth = ViewFinder.findChildView(view, id);
            if (regisDatebirth == null) break bind;
            id = R.id.et_email;
            EditText etEmail = ViewFinder.findChildView(view, id);
            if (etEmail == null) break bind;
            id = R.id.et_fullname;
            EditText etFullname = ViewFinder.findChildView(view, id);
            if (etFullname == null) break bind;
            id = R.id.et_otp;
            TextInputEditText etOtp = ViewFinder.findChildView(view, id);
            if (etOtp == null) break bind;
            id = R.id.et_password;
            EditText etPassword = ViewFinder.findChildView(view, id);
            if (etPassword == null) break bind;
            id = R.id.et_phone;
            EditText etPhone = ViewFinder.findChildView(view, id);
            if (etPhone == null) break bind;
            id = R.id.et_confirm_password;
            EditText etConfirmPassword = ViewFinder.findChildView(view, id);
            if (etConfirmPassword == null) break bind;
            id = R.id.il_email;
            TextInputLayout ilEmail = ViewFinder.findChildView(view, id);
            if (ilEmail == null) break bind;
            id = R.id.il_password;
            TextInputLayout ilPassword = ViewFinder.findChildView(view, id);
            if (ilPassword == null) break bind;
            id = R.id.il_confirm_password;
            TextInputLayout ilConfirmPassword = ViewFinder.findChildView(view, id);
            if (ilConfirmPassword == null) break bind;
            id = R.id.il_fullname;
            TextInputLayout ilFullname = ViewFinder.findChildView(view, id);
            if (ilFullname == null) break bind;
            id = R.id.il_phone;
            TextInputLayout ilPhone = ViewFinder.findChildView(view, id);
            if (ilPhone == null) break bind;
            id = R.id.il_otp;
            TextInputLayout ilOtp = ViewFinder.findChildView(view, id);
            if (ilOtp == null) break bind;
            id = R.id.rg_send_method;
            RadioGroup rgSendMethod = ViewFinder.findChildView(view, id);
            if (rgSendMethod == null) break bind;
            id = R.id.rb_email;
            RadioButton rbEmail = ViewFinder.findChildView(view, id);
            if (rbEmail == null) break bind;
            id = R.id.rb_phone;
            RadioButton rbPhone = ViewFinder.findChildView(view, id);
            if (rbPhone == null) break bind;
            id = R.id.tv_terms;
            TextView tvTerms = ViewFinder.findChildView(view, id);
            if (tvTerms == null) break bind;
            id = R.id.tv_birth_date_error;
            TextView tvBirthDateError = ViewFinder.findChildView(view, id);
            if (tvBirthDateError == null) break bind;
            id = R.id.tv_email_error;
            TextView tvEmailError = ViewFinder.findChildView(view, id);
            if (tvEmailError == null) break bind;
            id = R.id.tv_otp_error;
            TextView tvOtpError = ViewFinder.findChildView(view, id);
            if (tvOtpError == null) break bind;
            id = R.id.tv_phone_error;
            TextView tvPhoneError = ViewFinder.findChildView(view, id);
            if (tvPhoneError == null) break bind;

            // Arguments are passed by position and must follow RegisterBinding's constructor
            // order; several views found above are checked but not stored.
            binding = new RegisterBinding(
                    (ConstraintLayout) view,
                    btnBack,
                    btnResendOtp,
                    btnSendswitchEmail,
                    btnSendswitchZalo,
                    btnSignup,
                    chkTerms,
                    regisDatebirth,
                    etEmail,
                    etFullname,
                    etOtp,
                    etPassword,
                    etPhone,
                    etConfirmPassword,
                    ilPassword,
                    ilConfirmPassword,
                    ilFullname,
                    rgSendMethod,
                    rbEmail,
                    rbPhone,
                    tvBirthDateError,
                    tvEmailError,
                    tvOtpError,
                    tvPhoneError);
            // Needs binding set first; setupViews also sets sendType from the radios before any
            // listener can fire.
            setupViews();
            bindListeners();

            // Thêm TextWatcher để xử lý validate
            binding.etFullname.addTextChangedListener(new FullNameWatcher(this));
            // Each watcher gets this fragment, so it may read binding and sendType while the user
            // types.
            binding.etPhone.addTextChangedListener(new PhoneWatcher(this));
            binding.etEmail.addTextChangedListener(new EmailWatcher(this));
            binding.etOtp.addTextChangedListener(new OtpWatcher(this));
            binding.etPassword.addTextChangedListener(new SignUpPasswordWatcher(this));
            binding.etConfirmPassword.addTextChangedListener(new ConfirmPasswordMatchWatcher(this));

            return binding.root;
        }
        // Reached only through a break; getResourceName yields the package-qualified id name for
        // the error text.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        // Lets a call already queued finish, then ends the worker thread.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Stops the countdown together with the view; only startResendCountdown creates a new one.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Assumes binding is set and runs once per created view.
     */
    public final void bindListeners() {
        binding.btnSignup.setOnClickListener(v -> submitRegistration());


        // Listener for date validation
        binding.regisDatebirth.setOnDateValidationListener(new BirthDateValidationListener(this));

        // Goes back to LoginFragment without saving the form; with no parent the tap is ignored.
        binding.btnBack.setOnClickListener(v -> {
            OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();
            if (parent != null) {
                LoginFragment loginFragment = new LoginFragment();
                parent.showFragment(loginFragment, LoginFragment.TAG, false);
            }
        });


        // Each send button fixes its own channel; updateSendType shows only the one that matches
        // the radio.
        binding.btnSendswitchEmail.setOnClickListener(v -> {
            sendOtp(OtpSendType.EMAIL);
        });
        binding.btnSendswitchZalo.setOnClickListener(v -> {
            sendOtp(OtpSendType.ZALO);
        });

        // Ignored until resendEnabled is true. An empty target shows the prompt for the current
        // channel; a filled one sends the code again as the send buttons do.
        binding.btnResendOtp.setOnClickListener(v -> {
            if (resendEnabled) {
                String target = (sendType == OtpSendType.EMAIL)
                        ? binding.etEmail.getText().toString().trim()
                        : binding.etPhone.getText().toString().trim();

                if (target.isEmpty()) {
                    if (sendType == OtpSendType.EMAIL) {
                        String emptyMsg = getString(R.string.enter_email);
                        showFieldError(emptyMsg);
                    } else {
                        String emptyMsg = getString(R.string.enter_phone_number);
                        showFieldError(emptyMsg);
                    }
                } else {
                    sendOtp(sendType);
                }
            }
        });
    }

    /**
     * The resend button stays hidden until the first successful code request; each radio change
     * reruns updateSendType.
     */
    public final void setupViews() {
        updateSendType();
        // Hide resend button initially
        binding.btnResendOtp.setVisibility(View.GONE);
        binding.rgSendMethod.setOnCheckedChangeListener((group, checkedId) -> {
            updateSendType();
        });
    }

    /**
     * The phone radio maps to ZALO. Only the matching send button is shown and the OTP hint names
     * the channel. If neither radio is checked, sendType and the button visibility keep their
     * previous state.
     */
    public final void updateSendType() {
        if (binding.rbPhone.isChecked()) {
            sendType = OtpSendType.ZALO;
            binding.btnSendswitchEmail.setVisibility(View.GONE);
            binding.btnSendswitchZalo.setVisibility(View.VISIBLE);
            binding.etOtp.setHint(getString(R.string.otp_code_with_note_zalo));
        } else if (binding.rbEmail.isChecked()) {
            sendType = OtpSendType.EMAIL;
            binding.btnSendswitchZalo.setVisibility(View.GONE);
            binding.btnSendswitchEmail.setVisibility(View.VISIBLE);
            binding.etOtp.setHint(getString(R.string.otp_code_with_note_email));
        }
    }

}
