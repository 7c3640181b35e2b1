/*
 * Holds the registration screen's views as final fields, so RegisterFragment reaches each one
 * without a new lookup. The constructor stores every argument in its field with no checks, so the
 * caller must pass views already found in the layout.
 */
package binding;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import vn.jalvania.sdk.auth.ui.common.datepicker.CustomDatePicker;

/**
 * Views of fragment_register, bound by RegisterFragment.
 */
public final class RegisterBinding {
    public final ConstraintLayout root;
    public final TextView btnBack;
    public final AppCompatTextView btnResendOtp;
    public final AppCompatTextView btnSendswitchEmail;
    public final AppCompatTextView btnSendswitchZalo;
    public final AppCompatTextView btnSignup;
    public final CheckBox chkTerms;
    /**
     * The birth date input is a CustomDatePicker, a compound view with its own DatePickerBinding,
     * not a plain EditText.
     */
    public final CustomDatePicker regisDatebirth;
    public final EditText etEmail;
    public final EditText etFullname;
    /**
     * etOtp is typed as TextInputEditText, while the other text inputs are plain EditText.
     */
    public final TextInputEditText etOtp;
    public final EditText etPassword;
    public final EditText etPhone;
    public final EditText etConfirmPassword;
    /**
     * Only password, confirm password and full name have TextInputLayout wrappers here; email,
     * phone, OTP and birth date have the separate error TextViews listed below instead.
     */
    public final TextInputLayout ilPassword;
    public final TextInputLayout ilConfirmPassword;
    public final TextInputLayout ilFullname;
    /**
     * The group and both of its radio buttons are held, so either the group or a single button can
     * be read or changed.
     */
    public final RadioGroup rgSendMethod;
    public final RadioButton rbEmail;
    public final RadioButton rbPhone;
    public final TextView tvBirthDateError;
    public final TextView tvEmailError;
    public final TextView tvOtpError;
    public final TextView tvPhoneError;

    /**
     * Arguments are matched by position only. Swapping two of the same type, such as etPassword
     * and etConfirmPassword, or two of the error TextViews, still compiles and binds the wrong
     * views.
     */
    public RegisterBinding(ConstraintLayout root, TextView btnBack, AppCompatTextView btnResendOtp,
            AppCompatTextView btnSendswitchEmail, AppCompatTextView btnSendswitchZalo,
            AppCompatTextView btnSignup, CheckBox chkTerms, CustomDatePicker regisDatebirth,
            EditText etEmail, EditText etFullname, TextInputEditText etOtp, EditText etPassword,
            EditText etPhone, EditText etConfirmPassword, TextInputLayout ilPassword,
            TextInputLayout ilConfirmPassword, TextInputLayout ilFullname, RadioGroup rgSendMethod,
            RadioButton rbEmail, RadioButton rbPhone, TextView tvBirthDateError, TextView tvEmailError,
            TextView tvOtpError, TextView tvPhoneError) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnResendOtp = btnResendOtp;
        this.btnSendswitchEmail = btnSendswitchEmail;
        this.btnSendswitchZalo = btnSendswitchZalo;
        this.btnSignup = btnSignup;
        this.chkTerms = chkTerms;
        this.regisDatebirth = regisDatebirth;
        this.etEmail = etEmail;
        this.etFullname = etFullname;
        this.etOtp = etOtp;
        this.etPassword = etPassword;
        this.etPhone = etPhone;
        this.etConfirmPassword = etConfirmPassword;
        this.ilPassword = ilPassword;
        this.ilConfirmPassword = ilConfirmPassword;
        this.ilFullname = ilFullname;
        this.rgSendMethod = rgSendMethod;
        this.rbEmail = rbEmail;
        this.rbPhone = rbPhone;
        this.tvBirthDateError = tvBirthDateError;
        this.tvEmailError = tvEmailError;
        this.tvOtpError = tvOtpError;
        this.tvPhoneError = tvPhoneError;
    }
}
