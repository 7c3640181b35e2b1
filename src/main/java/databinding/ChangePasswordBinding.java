/*
 * Groups the change-password screen's views so that ChangePasswordFragment reaches them as fields.
 * AccountTest also types into the two password inputs and clicks btnChangePassword through this
 * object.
 */
package databinding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of fragment_change_password, bound by ChangePasswordFragment.
 */
public final class ChangePasswordBinding {
    public final ConstraintLayout rootView;
    /**
     * The back control is a LinearLayout container, not a button.
     */
    public final LinearLayout btnBack;
    public final TextView btnChangePassword;
    public final EditText etPassword;
    public final EditText etConfirmPassword;
    /**
     * These layouts wrap the two password EditTexts and are where their hints or errors can be
     * set.
     */
    public final TextInputLayout tilPassword;
    public final TextInputLayout tilConfirmPassword;

    public ChangePasswordBinding(ConstraintLayout rootView, LinearLayout btnBack, TextView btnChangePassword,
            EditText etPassword, EditText etConfirmPassword, TextInputLayout tilPassword,
            TextInputLayout tilConfirmPassword) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnChangePassword = btnChangePassword;
        this.etPassword = etPassword;
        this.etConfirmPassword = etConfirmPassword;
        this.tilPassword = tilPassword;
        this.tilConfirmPassword = tilConfirmPassword;
    }
}
