/*
 * E-mail helpers: the device owner's address for prefilling, and address validation.
 */
package utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class Email {

    /**
     * The first account name on the device that is an e-mail address, or "" when there is none.
     */
    public static String getPrimaryMail(Context context) {
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (isValid(account.name))
                return account.name;
        }
        return "";
    }

    public static boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
