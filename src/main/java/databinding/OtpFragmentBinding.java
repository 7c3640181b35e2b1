/*
 * Holds the OTP screen's views. One section holds the request controls and another holds the code
 * input with its verify button; around them are the identifier text with its change link, a title,
 * a description and a countdown line.
 */
package databinding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of fragment_otp, bound by OtpFragment.
 */
public final class OtpFragmentBinding {
    public final ConstraintLayout root;
    public final LinearLayout editIdentifierLayout;
    public final TextView changeIdentifierText;
    public final TextView sendOtpButton;
    public final TextView verifyOtpButton;
    public final EditText otpInput;
    public final LinearLayout requestOtpSection;
    public final TextInputLayout otpInputLayout;
    public final TextView identifierText;
    public final LinearLayout otpSection;
    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView countdownText;

    /**
     * All thirteen views are matched by position only, and many share the TextView or LinearLayout
     * type, so the argument order must follow the field order exactly.
     */
    public OtpFragmentBinding(ConstraintLayout root, LinearLayout editIdentifierLayout,
            TextView changeIdentifierText, TextView sendOtpButton, TextView verifyOtpButton,
            EditText otpInput, LinearLayout requestOtpSection, TextInputLayout otpInputLayout,
            TextView identifierText, LinearLayout otpSection, TextView titleText,
            TextView descriptionText, TextView countdownText) {
        this.root = root;
        this.editIdentifierLayout = editIdentifierLayout;
        this.changeIdentifierText = changeIdentifierText;
        this.sendOtpButton = sendOtpButton;
        this.verifyOtpButton = verifyOtpButton;
        this.otpInput = otpInput;
        this.requestOtpSection = requestOtpSection;
        this.otpInputLayout = otpInputLayout;
        this.identifierText = identifierText;
        this.otpSection = otpSection;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.countdownText = countdownText;
    }
}
