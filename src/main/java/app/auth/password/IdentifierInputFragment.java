/*
 * Collects an email address or phone number, checks it, and moves the parent dialog to the OTP
 * step with the value passed as the "identifier" argument. onCreateView binds the layout and
 * prefills the field from that same argument key. It then wires the click listeners and a text
 * watcher. Every navigation and error message goes through the enclosing OtpDialogFragment.
 */
package app.auth.password;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import databinding.FragmentIdentifierInputBinding;

import utils.InputValidator;

import vn.jalvania.sdk.auth.R;

import views.ViewFinder;

public class IdentifierInputFragment extends LocalizedFragment {
  public static final String TAG = IdentifierInputFragment.class.getName();
  public FragmentIdentifierInputBinding binding;

  public final void setupListeners() {
    // Returning to login replaces this screen without adding a back-stack entry, unlike the
    // forward step to OTP.
    binding.backToLoginLayout.setOnClickListener(v -> {
      OtpDialogFragment parent = (OtpDialogFragment) getParentFragment();
      if (parent != null) {
        parent.showFragment(new LoginFragment(), LoginFragment.TAG, false);
      }
    });

    binding.continueButton.setOnClickListener(this::onContinueClicked);
  }

  public final void onContinueClicked(View v) {
    String identifier = binding.identifierInput.getText().toString().trim();

    // Each error branch shows its message only when the parent is an OtpDialogFragment. It then
    // returns and leaves the field as typed.
    if (identifier.isEmpty()) {
      // Show error message for empty input
      String errorMessage = getString(R.string.identifier_required);
      Fragment parent = getParentFragment();
      if (parent instanceof OtpDialogFragment) {
        ((OtpDialogFragment) parent).showMessageDialog(errorMessage);
      }
      return;
    }

    // Validate input format
    if (identifier.contains("@") && !InputValidator.isValidEmail(identifier)) {
      // Invalid email format
      String errorMessage = getString(R.string.identifier_invalid_email);
      Fragment parent = getParentFragment();
      if (parent instanceof OtpDialogFragment) {
        ((OtpDialogFragment) parent).showMessageDialog(errorMessage);
      }
      return;
    } else if (!identifier.contains("@") && !InputValidator.isValidPhone(identifier)) {
      // Invalid phone format
      String errorMessage = getString(R.string.identifier_invalid_phone);
      Fragment parent = getParentFragment();
      if (parent instanceof OtpDialogFragment) {
        ((OtpDialogFragment) parent).showMessageDialog(errorMessage);
      }
      return;
    }
    // Reached only when the input passes: a value containing "@" must pass the email check and any
    // other value the phone check, so "user@" fails as an email, not as a phone.
    OtpDialogFragment dialogFragment = (OtpDialogFragment) getParentFragment();
    if(dialogFragment != null) {
      OtpFragment otpFragment = new OtpFragment();
      Bundle bundle = new Bundle();
      bundle.putString("identifier", identifier);
      otpFragment.setArguments(bundle);
      // Passing true adds the OTP screen to the child back stack under its tag, so popping that
      // entry brings this screen back.
      dialogFragment.showFragment(otpFragment, OtpFragment.TAG, true);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_identifier_input, container, false);

    // Bind the required views; fail with the missing view's resource name
    int id = R.id.title_text;
    // id is advanced before each lookup, so when a lookup returns null the exception below names
    // that view's resource. title_text and subtitle_text are only checked for presence and are not
    // kept in the binding.
    if (ViewFinder.findChildView(view, id) != null) {
      id = R.id.back_to_login_layout;
      LinearLayout backToLoginLayout = ViewFinder.findChildView(view, id);
      if (backToLoginLayout != null) {
        id = R.id.continue_button;
        TextView continueButton = ViewFinder.findChildView(view, id);
        if (continueButton != null) {
          id = R.id.identifier_input;
          EditText identifierInput = ViewFinder.findChildView(view, id);
          if (identifierInput != null) {
            id = R.id.identifier_input_layout;
            TextInputLayout identifierInputLayout = ViewFinder.findChildView(view, id);
            if (identifierInputLayout != null) {
              id = R.id.subtitle_text;
              if (ViewFinder.findChildView(view, id) != null) {
                binding = new FragmentIdentifierInputBinding((ConstraintLayout) view, backToLoginLayout,
                    continueButton, identifierInput, identifierInputLayout);

                // Get arguments and prefill identifier if available
                Bundle args = getArguments();
                if (args != null) {
                  // This runs only when arguments exist; a missing key gives an empty string,
                  // which leaves the field empty.
                  String identifier = args.getString("identifier", "");
                  binding.identifierInput.setText(identifier);
                }

                // Listeners are attached only after binding is assigned, since setupListeners
                // dereferences it.
                setupListeners();
                // Add text watcher
                binding.identifierInput.addTextChangedListener(new IdentifierWatcher(this));
                return binding.root;
              }
            }
          }
        }
      }
    }
    // Reached only when a lookup failed; id still holds the view that was not found.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
