// Stand-in for the unserved library me.leefeng.promptlibrary, written for this app
// (only the members the app calls). Short messages are Toasts, since callers often finish the
// activity right after; the delayed message and the alert with buttons are AlertDialogs.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class PromptDialog {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void showWarn(String text) {
        toast(text);
    }

    public void showSuccess(String text) {
        toast(text);
    }

    // The flag is not used by this stand-in.
    public void showError(String text, boolean flag) {
        toast(text);
    }

    public void showSuccessDelay(String text, long delay) {
        if (activity.isFinishing()) {
            toast(text);
            return;
        }
        open(new AlertDialog.Builder(activity).setMessage(text).create());
        handler.postDelayed(closer, delay);
    }

    public void showWarnAlert(String text, PromptButton... buttons) {
        AlertDialog d = new AlertDialog.Builder(activity).setMessage(text).setCancelable(false).create();
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int i = 0; i < buttons.length && i < which.length; i++) {
            final PromptButton button = buttons[i];
            d.setButton(which[i], button.text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int w) {
                    if (button.listener != null) button.listener.onClick(button);
                }
            });
        }
        open(d);
    }

    public void dismiss() {
        handler.removeCallbacks(closer);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    private void open(AlertDialog d) {
        dismiss();
        dialog = d;
        d.show();
    }

    private void toast(String text) {
        Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
