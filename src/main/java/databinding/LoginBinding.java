/*
 * Holds the login form's views for LoginFragment. These are the username and password EditTexts
 * with their TextInputLayout wrappers, the remember-password check box, and AppCompatTextViews
 * that serve as the login, register and forgot-password controls.
 */
package databinding;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of fragment_login, bound by LoginFragment.
 */
public final class LoginBinding {
    public final ConstraintLayout rootView;
    /**
     * The guest option is a LinearLayout container, not a button.
     */
    public final LinearLayout layoutGuestLogin;
    public final AppCompatTextView tvForgotPassword;
    public final AppCompatTextView btnLogin;
    public final AppCompatTextView tvRegister;
    public final CheckBox cbRememberPassword;
    /**
     * The two layouts and the two EditTexts each come in password-then-username order in the
     * constructor; swapping a same-typed pair still compiles and binds the wrong views.
     */
    public final TextInputLayout tilPassword;
    public final TextInputLayout tilUsername;
    public final EditText etPassword;
    public final EditText etUsername;

    public LoginBinding(ConstraintLayout rootView, LinearLayout layoutGuestLogin,
            AppCompatTextView tvForgotPassword, AppCompatTextView btnLogin, AppCompatTextView tvRegister,
            CheckBox cbRememberPassword, TextInputLayout tilPassword, TextInputLayout tilUsername,
            EditText etPassword, EditText etUsername) {
        this.rootView = rootView;
        this.layoutGuestLogin = layoutGuestLogin;
        this.tvForgotPassword = tvForgotPassword;
        this.btnLogin = btnLogin;
        this.tvRegister = tvRegister;
        this.cbRememberPassword = cbRememberPassword;
        this.tilPassword = tilPassword;
        this.tilUsername = tilUsername;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
    }
}
