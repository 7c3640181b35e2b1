package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import databinding.DialogLoadingBinding;

import java.lang.ref.WeakReference;

import vn.jalvania.sdk.auth.R;

/**
 * Non-cancelable dialog with one message line, shown while a request runs. OtpDialogFragment
 * sets its text, shows it, hides it and clears its fields when it is destroyed.
 */
public final class LoadingDialog {
    public final WeakReference<Context> contextRef;
    public Dialog dialog;
    public DialogLoadingBinding binding;
    public boolean destroyed = false;

    public LoadingDialog(Context context) {
        contextRef = new WeakReference<>(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        binding = new DialogLoadingBinding((LinearLayout) root, root.findViewById(R.id.message_text));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(false);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
