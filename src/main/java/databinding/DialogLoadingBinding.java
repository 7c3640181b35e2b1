/*
 * Gives LoadingDialog its root layout and the single message line whose text it sets.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of dialog_loading, bound by LoadingDialog.
 */
public final class DialogLoadingBinding {
    public final LinearLayout root;
    public final TextView messageText;

    public DialogLoadingBinding(LinearLayout root, TextView messageText) {
        this.root = root;
        this.messageText = messageText;
    }
}
