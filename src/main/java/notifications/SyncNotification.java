/*
 * Status-bar notification telling that a network finished syncing; a tap opens the app.
 */
package notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import net.midalor.evaristo.R;
import net.midalor.evaristo.main;

public class SyncNotification {
    /**
     * Public so code elsewhere can refer to this notification by the same fixed id that show()
     * posts under.
     */
    public static final int NOTIFICATION_ID = 2;

    private Context context;
    private String title;
    private String text;

    public SyncNotification(Context context) {
        this.context = context;
    }

    /**
     * show() reads these fields at the moment it is called, so call this first; without it the
     * title and text are null.
     */
    public void setTexts(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public void show() {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification starts the main activity; the request code and flags passed are
        // both 0.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, main.class), 0);

        // The text goes into the collapsed line and also into BigTextStyle, so the expanded
        // notification shows all of it instead of a single cut line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.logo).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);

        mBuilder.setContentIntent(contentIntent);
        // One id for all of them: a newer sync message replaces the one shown.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
