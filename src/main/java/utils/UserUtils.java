/*
 * Returns the device user's name from UserManager, or an empty string on Android releases before
 * 4.2, where the version check skips that call.
 */
package utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public class UserUtils {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String getSystemUserName(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            return "";
        }
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um.getUserName();
    }
}
