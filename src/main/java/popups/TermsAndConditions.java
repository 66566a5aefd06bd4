/*
 * Dialog with the terms and conditions text.
 */
package popups;

import android.app.Activity;
import android.app.AlertDialog;

import net.midalor.evaristo.R;

public class TermsAndConditions {

    /**
     * Builds and shows the dialog in one step; the close button has no listener, so pressing it
     * only dismisses the dialog.
     */
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.terms_conditions_title)
                .setMessage(R.string.terms_conditions_text)
                .setPositiveButton("Fechar", null)
                .show();
    }
}
