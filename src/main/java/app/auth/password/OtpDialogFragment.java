/*
 * Hosts the authentication flow as a non-cancelable dialog whose child screens are swapped into
 * one container, starting with a guest-login screen. Child screens call back into it to navigate,
 * show message or action popups, and request OTP codes. An OTP request is throttled to one per 10
 * seconds and runs on a single background thread. Its result is posted back to the main thread,
 * where server error codes and HTTP statuses are mapped to localized messages. The loading,
 * message and action dialogs are held in fields so later calls can replace them and onDestroy can
 * tear them down.
 */
package app.auth.password;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import databinding.DialogLoadingBinding;

import dialogs.ActionDialog;
import dialogs.LoadingDialog;
import dialogs.MessageDialog;

import logging.AppLogger;

import storage.SecureStorage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import vn.jalvania.sdk.auth.R;

import vn.jalvania.sdk.auth.JalvaNiaIdAuthentication;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;

public class OtpDialogFragment extends DialogFragment {
  public static final String TAG = OtpDialogFragment.class.getName();
  public LoadingDialog loadingDialog;
  public MessageDialog messageDialog;
  public ActionDialog actionDialog;
  /**
   * One worker thread, so OTP requests run one at a time in submission order.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Zero lets the first request through, since the elapsed time is then the whole epoch time.
   */
  public long lastOtpRequestTime = 0;

  /**
   * errorCode is matched first, so a known code wins over any status; otherwise the status picks a
   * message, and anything unmatched falls through to the server's text. Example: status 404 with
   * error "Not found" returns "Not found", while status 400 with an empty error returns the
   * bad-request string.
   */
  public final String getErrorMessage(int statusCode, String errorCode, String errorMessage) {
    switch (errorCode) {
      case "USER_ALREADY_EXISTS":
        return getString(R.string.error_user_already_exists);

      case "OTP_SEND_LIMIT_EXCEEDED":
        return getString(R.string.error_otp_send_limit_exceeded);

      case "INVALID_EMAIL_FORMAT":
        return getString(R.string.error_invalid_email_format);

      case "INVALID_PHONE_FORMAT":
        return getString(R.string.error_invalid_phone_format);

      default:
        switch (statusCode) {
          case 400:
            return errorMessage.isEmpty() ? getString(R.string.error_bad_request) : errorMessage;

          case 500:
          case 502:
          case 503:
          case 504:
            return getString(R.string.error_server);

          case 429:
            return getString(R.string.error_too_many_requests);

          case 0: // Network error
            return getString(R.string.error_network);
        }
    }
    // Reached for statuses not listed above; an empty server message gives the generic string.
    return errorMessage.isEmpty() ? getString(R.string.error_generic) : errorMessage;
  }

  /**
   * Closes the whole flow from any thread. It re-posts itself to the main thread, hides the
   * loading dialog, empties the child back stack, then dismisses with state loss allowed. Each
   * stage sits in its own try, so a failure in one still lets the next run.
   */
  public final void dismissSafely() {
    Activity activity = getActivity();
    if (activity == null) return;

    if (Looper.myLooper() != Looper.getMainLooper()) {
      new Handler(Looper.getMainLooper()).post(this::dismissSafely);
      return;
    }

    // Checked after the thread hop, since the fragment may have been removed by the time the
    // posted call runs.
    if (!isAdded() || isRemoving() || isDetached()) return;

    try {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.hide();
      }
    } catch (Throwable ignored) {
    }

    try {
      FragmentManager fm = getChildFragmentManager();
      if (fm != null) {
        fm.executePendingTransactions();
        // A null name with the inclusive flag pops every entry, including the first screen added
        // in onCreate.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.executePendingTransactions();
      }
    } catch (Throwable ignored) {
    }

    try {
      // Allowing state loss lets the dismissal happen even after the activity has saved its state.
      dismissAllowingStateLoss();
      FragmentManager parentFm = getFragmentManager();
      if (parentFm != null) {
        parentFm.executePendingTransactions();
      }
    } catch (Throwable ignored) {
    }
  }

  /**
   * Replaces whatever is in the container and fades in both directions; the same four animations
   * also play when a back-stack entry is popped. The commit is asynchronous, so the new screen
   * appears on a later main-loop pass.
   */
  public final void showFragment(LocalizedFragment fragment, String tag, boolean addToBackStack) {
    FragmentTransaction t = getChildFragmentManager().beginTransaction();
    t.setCustomAnimations(
        android.R.animator.fade_in,
        android.R.animator.fade_out,
        android.R.animator.fade_in,
        android.R.animator.fade_out
    );
    t.replace(R.id.fragment_container, fragment, tag);
    if (addToBackStack) t.addToBackStack(tag);
    t.commit();
  }

  public final void showMessageDialog(String message) {
    // At most one message dialog is on screen: an open one is dismissed before the new one is
    // built.
    if (messageDialog != null && messageDialog.dialog != null && messageDialog.dialog.isShowing()) {
      try {
        messageDialog.dialog.dismiss();
      } catch (Exception ignored) {
      }
    }

    Context context = getActivity();
    MessageDialog dialog = null;
    if (context != null) {
      dialog = new MessageDialog(context, message);
    }

    if (dialog != null && dialog.dialog != null && dialog.contextRef.get() != null
        && !dialog.dialog.isShowing()) {
      Context dialogContext = null;
      Window window = null;
      try {
        // The dialog is shown before its window is read for resizing. If showing throws, the
        // dialog is released and resizing is skipped because window stays null.
        dialog.dialog.show();
        Window dialogWindow = dialog.dialog.getWindow();
        if (dialogWindow != null) {
          dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
          dialogContext = dialog.contextRef.get();
          if (dialogContext != null && dialog.dialog != null) {
            window = dialog.dialog.getWindow();
          }
        }
      } catch (Exception e) {
        dialog.release();
      }
      if (dialogContext != null && window != null) {
        try {
          int widthPixels = dialogContext.getResources().getDisplayMetrics().widthPixels;
          boolean isPortrait = dialogContext.getResources().getConfiguration().orientation
              == Configuration.ORIENTATION_PORTRAIT;
          // Width is 90% of the screen in portrait and 35% in landscape, so a 1080-pixel-wide
          // portrait screen gives 972 pixels.
          WindowManager.LayoutParams attributes = window.getAttributes();
          if (attributes != null) {
            // Narrower dialog in landscape
            attributes.width = (int) (widthPixels * (isPortrait ? 0.9 : 0.35));
            window.setAttributes(attributes);
          }
        } catch (Exception ignored) {
        }
      }
    }
    // Stored even when no dialog could be built, which leaves the field null when there is no
    // activity.
    messageDialog = dialog;
  }

  /**
   * The shown dialog is kept in actionDialog, so onDestroy can dismiss it.
   */
  public final void showActionDialog(String message, Runnable onOkClick) {
    // Unlike showMessageDialog, an already open action dialog is not dismissed first.
    if (getActivity() == null || getActivity().isFinishing()) return;

    Context context = getActivity();
    ActionDialog dialog = context == null ? null : new ActionDialog(context, message, onOkClick);
    if (dialog == null || dialog.dialog == null || dialog.contextRef.get() == null
        || dialog.dialog.isShowing()) {
      return;
    }

    Context dialogContext;
    Window window;
    try {
      dialog.dialog.show();
      // Stored only after show succeeds, so a dialog that failed to show is never held.
      actionDialog = dialog;
      dialogContext = dialog.contextRef.get();
      if (dialogContext == null || dialog.dialog == null) return;
      window = dialog.dialog.getWindow();
      if (window == null) return;
    } catch (Exception e) {
      // Release listeners and references if the dialog could not be shown
      if (dialog.binding != null) {
        // Clears the button listener and the dialog references so the failed dialog holds neither
        // onOkClick nor its views.
        dialog.binding.okButton.setOnClickListener(null);
        dialog.binding = null;
      }
      if (dialog.dialog != null) {
        dialog.dialog.setOnDismissListener(null);
        dialog.dialog = null;
      }
      return;
    }

    try {
      // Same sizing as showMessageDialog: 90% of screen width in portrait, 35% in landscape.
      int widthPixels = dialogContext.getResources().getDisplayMetrics().widthPixels;
      boolean isPortrait = dialogContext.getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_PORTRAIT;
      WindowManager.LayoutParams attributes = window.getAttributes();
      if (attributes != null) {
        attributes.width = (int) (widthPixels * (isPortrait ? 0.9 : 0.35));
        window.setAttributes(attributes);
      }
    } catch (Exception ignored) {
    }
  }


  /**
   * Shared OTP response logic
   */
  public final void handleOtpResponse(boolean success, Runnable onSuccess, JSONObject response, Runnable onComplete) {
    // onSuccess runs only on success and onComplete only on failure, so a caller needing cleanup
    // after success must do it inside onSuccess.
    if (success) {
      if (onSuccess != null) onSuccess.run();
    } else {
      try {
        // Missing fields default to status 0 and empty strings, which getErrorMessage maps to the
        // network message.
        int statusCode = response.optInt("statusCode", 0);
        String errorCode = response.optString("errorCode", "");
        String errorMessage = response.optString("error", "");

        String message = getErrorMessage(statusCode, errorCode, errorMessage);
        showMessageDialog(message);
      } catch (Exception e) {
        // Any failure while building the message, such as a null response, falls back to the
        // generic string.
        AppLogger.error(TAG, "Error handling OTP failure", e);
        showMessageDialog(getString(R.string.error_generic));
      }
      if (onComplete != null) onComplete.run();
    }
  }

  public final void hideLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.hide();
    }
  }

  /**
   * Updates the loading text, then shows the loading dialog if it is hidden, so one call both
   * changes and displays it. Nothing happens once onDestroy has marked the dialog destroyed or its
   * context is gone.
   */
  public final void setLoadingMessage(String message) {
    if (loadingDialog != null && loadingDialog.contextRef.get() != null && !loadingDialog.destroyed) {
      LoadingDialog dialog = loadingDialog;
      if (dialog.destroyed) {
        AppLogger.warn("LoadingDialog", "LoadingDialog is destroyed, cannot set message");
      } else {
        try {
          DialogLoadingBinding binding = dialog.binding;
          if (binding != null) {
            binding.messageText.setText(message);
            AppLogger.debug("LoadingDialog", "LoadingDialog message set: " + message);
          }
        } catch (Exception e) {
          AppLogger.error("LoadingDialog", "Error setting LoadingDialog message", e);
        }
      }

      if (dialog.destroyed) {
        AppLogger.warn("LoadingDialog", "LoadingDialog is destroyed, cannot show");
      } else if (dialog.contextRef.get() == null) {
        AppLogger.warn("LoadingDialog", "Context is null, cannot show LoadingDialog");
      } else {
        try {
          Dialog shownDialog = dialog.dialog;
          if (shownDialog != null && !shownDialog.isShowing()) {
            dialog.dialog.show();
            AppLogger.debug("LoadingDialog", "LoadingDialog shown successfully");
          }
        } catch (Exception e) {
          AppLogger.error("LoadingDialog", "Error showing LoadingDialog", e);
        }
      }
    }
  }


  public final void requestOtp(String identifier, Runnable onSuccess, Runnable onComplete) {
    long currentTime = System.currentTimeMillis();
    long timeSinceLastRequest = currentTime - lastOtpRequestTime;

    // Check spam trước khi gọi API
    if (timeSinceLastRequest < 10000) {
      // Rounded up, so after 3500 ms the user sees 7 seconds and after 9500 ms sees 1.
      long remainingTime = (10000 - timeSinceLastRequest + 999) / 1000;
      // The wait message and onComplete are posted to the main thread, so they run after this call
      // returns, as they do on the asynchronous path.
      new Handler(Looper.getMainLooper()).post(() -> {
        showMessageDialog("Vui lòng đợi " + remainingTime + " giây trước khi gửi lại.");
        if (onComplete != null) onComplete.run();
      });
      return;
    }

    // Recorded before the call is made, so a failed request also starts the 10-second cooldown.
    lastOtpRequestTime = currentTime;

    executor.execute(() -> {
      try {
        // Blocking call on the worker thread; its text is parsed as JSON and read for a boolean
        // success flag that defaults to false.
        String response = JalvaNiaIdAuthentication.requestOtpRegister(identifier, JalvaNiaIdController.shared().isDebug());
        JSONObject jsonResponse = new JSONObject(response);
        boolean success = jsonResponse.optBoolean("success", false);

        // Handing the result through runIfAdded drops it if the dialog was closed while the
        // request was in flight.
        runIfAdded(() -> handleOtpResponse(success, onSuccess, jsonResponse, onComplete));

      } catch (JSONException e) {
        AppLogger.error(TAG, "Error parsing OTP response", e);
        // Malformed JSON gets its own message and any other exception gets the generic one; both
        // still run onComplete.
        new Handler(Looper.getMainLooper()).post(() -> {
          showMessageDialog(getString(R.string.error_invalid_response));
          if (onComplete != null) onComplete.run();
        });
      } catch (Exception e) {
        AppLogger.error(TAG, "Error sending OTP", e);
        new Handler(Looper.getMainLooper()).post(() -> {
          showMessageDialog(getString(R.string.error_generic));
          if (onComplete != null) onComplete.run();
        });
      }
    });
  }

  public final void runIfAdded(Runnable action) {
    // Checked twice: once before posting, and again inside the post because the fragment can be
    // detached before the queued runnable executes.
    if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
      action.run();
    });
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // Storage setup runs only while its initialized flag is false; a failure is logged and the
      // dialog still opens.
      if (!SecureStorage.initialized) {
        SecureStorage.initialize(getActivity());
        AppLogger.debug(TAG, "SecureStorage initialized successfully");
      }
    } catch (Exception e) {
      AppLogger.error(TAG, "Failed to initialize SecureStorage", e);
    }
    loadingDialog = new LoadingDialog(getActivity());
    setCancelable(false);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AuthDialog);

    FragmentManager fm = getChildFragmentManager();
    // The guest-login screen is added only on a fresh start with an empty child back stack, so
    // after a restore the saved screens are kept instead of a new one being stacked on top.
    if (savedInstanceState == null && fm.getBackStackEntryCount() == 0) {
      showFragment(new GuestLoginFragment(), GuestLoginFragment.TAG, true);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_auth, container, false);
  }

  @Override
  public final void onDestroy() {
    if (loadingDialog != null) {
      AppLogger.debug("LoadingDialog", "Destroying LoadingDialog");

      // Mark as destroyed first
      loadingDialog.destroyed = true;

      // Hide dialog safely
      loadingDialog.hide();

      // Clear references
      if (loadingDialog.dialog != null) {
        loadingDialog.dialog = null;
      }
      if (loadingDialog.binding != null) {
        loadingDialog.binding = null;
      }

      AppLogger.debug("LoadingDialog", "LoadingDialog destroyed successfully");
      // Clearing the field makes later hideLoadingDialog and setLoadingMessage calls do nothing.
      loadingDialog = null;
    }
    if (messageDialog != null) {
      if (messageDialog.dialog != null && messageDialog.dialog.isShowing()) {
        try {
          messageDialog.dialog.dismiss();
        } catch (Exception ignored) {}
      }
      messageDialog.release();
      messageDialog = null;
    }
    if (actionDialog != null && actionDialog.dialog != null && actionDialog.dialog.isShowing()) {
      actionDialog.dialog.dismiss();
    }
    actionDialog = null;
    // Lets a request already queued finish, then ends the worker thread.
    executor.shutdown();
    super.onDestroy();
  }

  @Override
  public final void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Determine orientation
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Tablet means the screen-size bucket is large or bigger.
        boolean isTablet = (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Set width and height based on orientation and device type
        float widthPercentage = isTablet ? (isPortrait ? 0.5f : 0.4f) : (isPortrait ? 0.9f : 0.4f);
        float heightPercentage = isTablet ? (isPortrait ? 0.4f : 0.5f) : (isPortrait ? 0.4f : 0.9f);

        // Resulting sizes: phone portrait 90% wide by 40% tall, phone landscape 40% by 90%, tablet
        // portrait 50% by 40%, tablet landscape 40% by 50%. A 1080 by 2340 phone in portrait gets
        // 972 by 936.
        int dialogWidth = (int) (displayMetrics.widthPixels * widthPercentage);
        int dialogHeight;

        // For very small screens, ensure the dialog isn't too short
        if (isTablet && displayMetrics.heightPixels <= 540) {
          // For very small screens, especially when orientation changes
          dialogHeight = (int) (displayMetrics.heightPixels * 0.7f); // Use 70% of screen height
        } else {
          // For normal screens
          dialogHeight = (int) (displayMetrics.heightPixels * heightPercentage);
        }

        // Applied in onStart, so the size is recomputed each time the dialog becomes visible, such
        // as after a rotation.
        window.setLayout(dialogWidth, dialogHeight);
      }
    }
  }
}
