/*
 * Dialog button listener that logs the user out when the positive button is pressed, using the
 * static context that TabsFragmentActivity sets in its onCreate.
 */
package net.midalor.evaristo;

import android.content.DialogInterface;

import popups.MPopupWindow;

import utils.MidalorSession;

/**
 * Handles the button clicked in the logout confirm dialog.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener
{
    final MPopupWindow.MPopupInterface host;

    LogoutConfirmListener(MPopupWindow.MPopupInterface host)
    {
        super();
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            // Every other button value falls through to default and does nothing.
            case DialogInterface.BUTTON_POSITIVE:
                // Log the user out
            	MidalorSession.logout(TabsFragmentActivity.context);
                break;
            default:
                break;
        }
    }
}
