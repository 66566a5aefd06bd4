/*
 * Debug logging, plus sending a text (a logcat dump or a ticket's JSON) by e-mail.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Logger {

    private static final String TAG = "FRED";

    public static void print(String msg, String tag) {
        Log.d(tag, msg);
    }

    public static void printDebug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The log of this process, as "logcat -d" prints it.
     */
    public static String getLogCatDetails() throws IOException {
        Process process;
        try {
            process = Runtime.getRuntime().exec("logcat -d -v time");
        } catch (IOException e) {
            // No logcat program to run (off a device): the report still goes, saying so.
            return "logcat unavailable: " + e.getMessage() + "\n";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder log = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            log.append(line).append('\n');
        }
        reader.close();
        return log.toString();
    }

    /**
     * Writes the text to a file in the external files dir and opens a mail to support with it
     * attached; a text that is not a logcat dump also goes in the mail body.
     */
    public static void sendMail(Context context, String body, boolean isLogCat) throws IOException {
        File file = new File(context.getExternalFilesDir(null), isLogCat ? "logcat.txt" : "ticket.json");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(body.getBytes());
        } finally {
            fos.close();
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, (isLogCat ? "[Android Logs " : "[Android Ticket ") + AppUtils.getVersion(context) + "]");
        if (!isLogCat)
            i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            context.startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
