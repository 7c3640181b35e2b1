package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import databinding.DialogMessageBinding;

import java.lang.ref.WeakReference;

import vn.jalvania.sdk.auth.R;

/**
 * Shows one message; OK closes it. The caller shows it and calls release() when done with it.
 */
public class MessageDialog {
    public final WeakReference<Context> contextRef;
    public Dialog dialog;
    public DialogMessageBinding binding;

    public MessageDialog(Context context, String message) {
        contextRef = new WeakReference<>(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        binding = new DialogMessageBinding((LinearLayout) root, root.findViewById(R.id.message_text),
                root.findViewById(R.id.ok_button));
        binding.messageText.setText(message);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        binding.okButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Drops the listeners and the references, so nothing keeps the context alive.
     */
    public void release() {
        if (binding != null) {
            binding.okButton.setOnClickListener(null);
            binding = null;
        }
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog = null;
        }
    }
}
