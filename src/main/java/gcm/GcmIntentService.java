package gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import net.midalor.evaristo.R;
import net.midalor.evaristo.main;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	private static final String TAG = "GCMIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// The wake lock is released below in every case, including no or empty extras and ignored
		// message types.
		if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Only regular GCM
			 * messages are handled; send errors and deleted-message notices
			 * are ignored.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Ignored.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// Ignored.
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				JSONObject gcmMessage;
				try {
					// A missing "evaristo" extra (read as "") or malformed JSON ends handling
					// here. Only JSONException is caught, and the raw payload is still logged below.
					gcmMessage = new JSONObject(extras.getString("evaristo", ""));
					switch (getType(gcmMessage)) {
					case NOTIFICATION:
						sendNotification(gcmMessage.getString("message"),
								gcmMessage.getString("title"));
						break;
					case UPDATE:

						// Only the exact zone "CATEGORIES" sets the flag. A missing "zone" key
						// throws and is caught above.
						if (gcmMessage.getString("zone")
								.equals("CATEGORIES")) {
							GCMUpdateStates.getInstance()
									.setCategoriesNeedUpdate(true);
						}
						break;

					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i(TAG, "Received: " + extras.getString("evaristo"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	enum GCMType {

		NOTIFICATION, UPDATE, UNKNOWN
	}

	/**
	 * The "type" value must match exactly and is case-sensitive. Any other value gives UNKNOWN,
	 * which is ignored. A missing "type" key throws JSONException, which the caller catches.
	 */
	private GCMType getType(JSONObject jsonObject) throws JSONException {

		return jsonObject.getString("type").equals("NOTIFICATION") ? GCMType.NOTIFICATION
				: jsonObject.getString("type").equals("UPDATE") ? GCMType.UPDATE
						: GCMType.UNKNOWN;
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg, String title) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, main.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.logo).setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		// Every notification uses the same ID, so each new message replaces the one already shown
		// instead of stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
