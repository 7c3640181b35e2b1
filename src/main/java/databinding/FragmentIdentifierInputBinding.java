/*
 * Holds the views of the identifier input screen. The continue action is a TextView and the way
 * back is a LinearLayout container, so clicks are set on them as plain views.
 */
package databinding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of fragment_identifier_input, bound by IdentifierInputFragment.
 */
public final class FragmentIdentifierInputBinding {
    public final ConstraintLayout root;
    public final LinearLayout backToLoginLayout;
    public final TextView continueButton;
    public final EditText identifierInput;
    /**
     * Wraps identifierInput and is where its hint or error can be set.
     */
    public final TextInputLayout identifierInputLayout;

    public FragmentIdentifierInputBinding(ConstraintLayout root, LinearLayout backToLoginLayout,
            TextView continueButton, EditText identifierInput, TextInputLayout identifierInputLayout) {
        this.root = root;
        this.backToLoginLayout = backToLoginLayout;
        this.continueButton = continueButton;
        this.identifierInput = identifierInput;
        this.identifierInputLayout = identifierInputLayout;
    }
}
