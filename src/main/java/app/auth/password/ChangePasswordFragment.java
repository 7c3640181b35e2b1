/*
 * Lets the user set a new password after OTP verification, inside an OtpDialogFragment parent.
 * onCreateView builds the binding, reads the OTP token from the arguments and attaches watchers
 * and click listeners. Pressing the change button shows a loader on the parent and hands
 * changePassword to a single background thread, which calls the authentication SDK and parses its
 * JSON reply. Results come back to the main thread through postIfAttached, which drops them if the
 * fragment has left its activity, and then handleChangePasswordResult or handleError hides the
 * loader and shows a message or moves on to login.
 */
package app.auth.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import databinding.ChangePasswordBinding;

import views.ViewFinder;

import logging.AppLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import vn.jalvania.sdk.auth.R;

import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;

/**
 * ChangePasswordFragment handles password change functionality
 * Shows Password + Confirm Password inputs and uses the OTP verification token to change password
 */
public class ChangePasswordFragment extends LocalizedFragment {

    /**
     * Used both as the log tag and as the tag when other screens show this fragment.
     */
    public static final String TAG = ChangePasswordFragment.class.getName();
    
    public ChangePasswordBinding binding;
    /**
     * Stays empty when the fragment has no arguments or no "verify_otp_token" entry; the empty
     * value is still sent with the change request.
     */
    public String verifyToken = "";
    /**
     * One worker thread, so repeated clicks run their change requests one after another rather
     * than at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Look up every required child view; the last id tried is reported if one is missing
        int id = R.id.btn_back;
        LinearLayout btnBack = ViewFinder.findChildView(view, id);
        if (btnBack != null) {
            id = R.id.btn_change_password;
            TextView btnChangePassword = ViewFinder.findChildView(view, id);
            if (btnChangePassword != null) {
                id = R.id.et_password;
                EditText etPassword = ViewFinder.findChildView(view, id);
                if (etPassword != null) {
                    id = R.id.et_confirm_password;
                    EditText etConfirmPassword = ViewFinder.findChildView(view, id);
                    if (etConfirmPassword != null) {
                        id = R.id.til_password;
                        TextInputLayout tilPassword = ViewFinder.findChildView(view, id);
                        if (tilPassword != null) {
                            id = R.id.til_confirm_password;
                            TextInputLayout tilConfirmPassword = ViewFinder.findChildView(view, id);
                            if (tilConfirmPassword != null) {
                                id = R.id.tv_title;
                                // tv_title is only checked for presence and is not kept in the
                                // binding.
                                if (ViewFinder.findChildView(view, id) != null) {
                                    binding = new ChangePasswordBinding((ConstraintLayout) view, btnBack, btnChangePassword,
                                            etPassword, etConfirmPassword, tilPassword, tilConfirmPassword);

                                    // Get data from arguments
                                    Bundle args = getArguments();
                                    if (args != null) {
                                        verifyToken = args.getString("verify_otp_token", "");
                                    }

                                    // Password watcher
                                    binding.etPassword.addTextChangedListener(new PasswordStrengthWatcher(this));

                                    // Confirm password watcher
                                    binding.etConfirmPassword.addTextChangedListener(new ConfirmPasswordWatcher(this));

                                    // Must run after binding is assigned, since the listeners are
                                    // set on binding's views.
                                    setupClickListeners();

                                    return binding.rootView;
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the lookup that failed, so the message names the first missing view; for
        // example, if et_password is absent, id is R.id.et_password and its resource name is
        // reported.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void setupClickListeners() {
        // Each handler expects the parent to be an OtpDialogFragment; with no parent the click
        // does nothing.
        binding.btnBack.setOnClickListener(v -> {
            // Navigate back to appropriate previous screen
            OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
            if (dialogFragment != null) {
                Bundle args = getArguments();
                if (args != null && "verify_otp".equals(args.getString("step"))) {
                    // If this came from OTP verification, go back to OTP screen
                    OtpFragment otpFragment = new OtpFragment();
                    // The same arguments bundle is passed on, so the OTP screen gets back the data
                    // it had before.
                    otpFragment.setArguments(args);
                    dialogFragment.showFragment(
                        otpFragment,
                        OtpFragment.TAG,
                        false
                    );
                } else {
                    // Otherwise go to account input
                    dialogFragment.showFragment(
                        new IdentifierInputFragment(),
                        IdentifierInputFragment.TAG,
                        false
                    );
                }
            }
        });

        // Change password button
        binding.btnChangePassword.setOnClickListener(v -> {
            // The parent is captured on the main thread at click time and passed to the worker,
            // which then hides this same dialog's loader.
            OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
            if (dialogFragment != null) {
                // Show loading
                dialogFragment.setLoadingMessage(getString(R.string.change_password_loading));
            }

            // Perform password change in background
            executor.execute(() -> {
                // Runs off the main thread; any UI work it does goes back through postIfAttached.
                changePassword(dialogFragment);
            });
        });
    }

    /**
     * Called on the executor thread; every outcome, including failure, ends in a main-thread task
     * that hides the loader, unless the fragment has been detached by then.
     */
    public final void changePassword(@Nullable OtpDialogFragment dialogFragment) {
        try {
            JalvaNiaIdController controller = JalvaNiaIdController.shared();
            if (controller == null) {
                String errorMsg = getString(R.string.error_id_token_not_initialized);
                OtpDialogFragment parentDialog = (OtpDialogFragment) getParentFragment();
                // Hiding the loader and showing the message go through postIfAttached so that they
                // touch the UI only on the main thread.
                postIfAttached(() -> {
                    if (dialogFragment != null) {
                        dialogFragment.hideLoadingDialog();
                    }
                    if (parentDialog != null) {
                        parentDialog.showMessageDialog(errorMsg);
                    }
                });
                return;
            }

            // Get password values from binding
            String password = binding.etPassword.getText().toString().trim();
            String confirmPassword = binding.etConfirmPassword.getText().toString().trim();

            String appKey = controller.getConfig().getAppKey();
            boolean isDebug = controller.isDebug();
            String response = JalvaNiaIdAuthentication.changePassword(
                appKey, verifyToken, password, confirmPassword, isDebug);

            JSONObject json = new JSONObject(response);
            // A reply without "success" counts as a failure.
            boolean success = json.optBoolean("success", false);

            postIfAttached(() -> handleChangePasswordResult(dialogFragment, success, json));

        } catch (Exception e) {
            AppLogger.error(TAG, "changePassword error", e);
            // Any exception, such as a failed call or a reply that is not valid JSON, ends in the
            // generic error message.
            postIfAttached(() -> handleError(dialogFragment));
        }
    }

    /**
     * Attachment is checked before posting and again when the task runs, because the fragment can
     * detach or the activity can start finishing in between; in either case the task is dropped
     * silently.
     */
    public final void postIfAttached(Runnable task) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && isAdded()) {
            activity.runOnUiThread(() -> {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    task.run();
                }
            });
        }
    }

    public final void handleChangePasswordResult(@Nullable OtpDialogFragment dialogFragment,
                                            boolean success,
                                            JSONObject json) {
        if (dialogFragment != null) {
            // The loader is hidden first so that it never stays on screen behind the result
            // dialog.
            dialogFragment.hideLoadingDialog();
        }
        // A hosting ChangePasswordActivity is told about the result on both paths, with an empty
        // error string when the reply has none.
        if (getActivity() instanceof ChangePasswordActivity) {
            ((ChangePasswordActivity) getActivity()).onChangePasswordResult(success, json.optString("error", ""));
        }
        
        if (success) {
            // Password changed successfully, show success message and navigate
            if (dialogFragment != null) {
                    dialogFragment.showActionDialog(
                    "Đổi mật khẩu thành công",
                    () -> {
                        // Login is shown only after the user acts on the success dialog.
                        dialogFragment.showFragment(
                                new LoginFragment(),
                                LoginFragment.TAG,
                                true
                        );
                    });
            }
        } else {
            // Show error message
            String error = json.optString("error", "Đổi mật khẩu thất bại");
            OtpDialogFragment parentFragment = (OtpDialogFragment) getParentFragment();
            if (parentFragment != null) {
                parentFragment.showMessageDialog(error);
            }
        }
    }

    public final void handleError(@Nullable OtpDialogFragment dialogFragment) {
        if (dialogFragment != null) {
            dialogFragment.hideLoadingDialog();
        }
        
        // Show error message
        OtpDialogFragment parentFragment = (OtpDialogFragment) getParentFragment();
        if (parentFragment != null) {
            // Fixed text because the exception gives nothing meant for the user.
            parentFragment.showMessageDialog("Có lỗi xảy ra. Vui lòng thử lại");
        }
    }

    @Override
    public final void onDestroy() {
        // Lets a call already queued finish, then ends the worker thread.
        executor.shutdown();
        super.onDestroy();
    }
}
