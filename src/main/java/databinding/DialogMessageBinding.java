/*
 * Shared by MessageDialog and ActionDialog. ActionDialog replaces okButton's click listener, and
 * MessageDialog.release clears it and drops this binding.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of dialog_message, bound by MessageDialog and ActionDialog.
 */
public final class DialogMessageBinding {
    public final LinearLayout root;
    public final TextView messageText;
    public final Button okButton;

    public DialogMessageBinding(LinearLayout root, TextView messageText, Button okButton) {
        this.root = root;
        this.messageText = messageText;
        this.okButton = okButton;
    }
}
