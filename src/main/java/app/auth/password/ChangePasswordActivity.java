package app.auth.password;

import android.app.Activity;
import android.os.Bundle;

import vn.jalvania.sdk.auth.callback.OnChangePasswordCallback;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;
import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/**
 * Started by JalvaNiaIdController.changePassword: shows OtpDialogFragment on ChangePasswordFragment
 * with the session's access token as its token, reports each result the service gives to the
 * callback, and closes with the dialog.
 */
public class ChangePasswordActivity extends Activity {
    /** Set by the controller before it starts this activity. */
    public static OnChangePasswordCallback callback;

    /** The auth dialog of this activity: when it closes, the activity closes too. */
    public static class HostedDialog extends OtpDialogFragment {
        @Override
        public void onDetach() {
            Activity activity = getActivity();
            super.onDetach();
            if (activity != null && !activity.isChangingConfigurations()) activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        OtpDialogFragment dialog = new HostedDialog();
        dialog.show(getFragmentManager(), "CHANGE_PASSWORD_DIALOG");
        getFragmentManager().executePendingTransactions();
        Bundle args = new Bundle();
        args.putString("verify_otp_token", JalvaNiaIdController.shared().getAccessToken());
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        dialog.showFragment(fragment, ChangePasswordFragment.TAG, true);
    }

    public void onChangePasswordResult(boolean success, String error) {
        JalvaNiaIdController.shared().handleChangePasswordResult(success,
                success ? null : new JalvaNiaIdException(10708, error), callback);
    }
}
