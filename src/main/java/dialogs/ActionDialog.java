package dialogs;

import android.content.Context;

/**
 * A message dialog whose OK closes it and then runs the given action.
 */
public final class ActionDialog extends MessageDialog {

    public ActionDialog(Context context, String message, Runnable onOkClick) {
        super(context, message);
        binding.okButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (onOkClick != null) onOkClick.run();
        });
    }
}
