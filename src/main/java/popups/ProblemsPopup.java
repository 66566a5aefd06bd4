/*
 * Dialog telling the user about a server problem, with a yes button and an optional no button
 * (no text null = no second button). The buttons go to the callback.
 */
package popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProblemsPopup {

    /**
     * Receives the button presses; no() can only fire when a non-null no text was passed to the
     * constructor.
     */
    public interface ProblemsPopupCallback {
        void yes();

        void no();
    }

    private AlertDialog dialog;
    private ProblemsPopupCallback callback;

    public ProblemsPopup(Context context, String title, String message, String yesText, String noText) {
        // Not cancelable, so back or a tap outside does not close it; only a button press or
        // dismiss() does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The callback is read at click time, so setCallback may be called after
                        // the constructor or even after show(); with no callback set, a press only
                        // closes the dialog.
                        if (callback != null) callback.yes();
                    }
                });
        if (noText != null) {
            builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callback != null) callback.no();
                }
            });
        }
        // Built once here; show() and dismiss() both act on this same dialog instance.
        dialog = builder.create();
    }

    public void setCallback(ProblemsPopupCallback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
