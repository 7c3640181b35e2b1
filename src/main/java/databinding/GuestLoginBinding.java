/*
 * Typed views of the guest login layout, held for GuestLoginFragment: a RelativeLayout section, a
 * plain Button and an ImageButton.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of fragment_guest_login, bound by GuestLoginFragment.
 */
public final class GuestLoginBinding {
    public final ConstraintLayout root;
    public final RelativeLayout loginLayout;
    public final Button guestLoginButton;
    public final ImageButton closeButton;

    public GuestLoginBinding(ConstraintLayout root, RelativeLayout loginLayout, Button guestLoginButton,
            ImageButton closeButton) {
        this.root = root;
        this.loginLayout = loginLayout;
        this.guestLoginButton = guestLoginButton;
        this.closeButton = closeButton;
    }
}
