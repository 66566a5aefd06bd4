/*
 * Turns a timeline JSON response string into a Body of tickets, paging, gaps and errors, and warns
 * the user through toasts. The deprecated method hands the whole string to Gson at once, so any
 * parse error loses the page. getTimelineObjectV2 first splits the object with org.json, then
 * converts each part with Gson on its own, so a bad ticket or a missing key drops only that piece.
 * Both return null for null or empty-page input, and both cast the Context to Activity on some
 * paths, so an Activity must be passed.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import models.timelinenew.Body;
import models.timelinenew.Gaps;
import models.timelinenew.Paging;
import models.timelinenew.Ticket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    /**
     * Returns null for null input, for the three empty-page strings and on any JsonParseException;
     * the last two cases also hide the activity's indeterminate progress indicator.
     */
    @Deprecated
    public static Body getTimelineObject(Context context, String response){
        if(response == null){
            Toast.makeText(context,"bad return", Toast.LENGTH_LONG).show();
            return null;
        }else if(response.equals("[]") || response.equals("\"Empty page\"") || response.equals(" []")){
            ((Activity) context).setProgressBarIndeterminateVisibility(false);
            return null;
        }

        Gson gson = new GsonBuilder().create();
        Body b = null;
        try {
            b = gson.fromJson(response, Body.class);
        }catch (JsonParseException e){
            Toast.makeText(context,"malformed object :(", Toast.LENGTH_LONG).show();
            Toast.makeText(context,e.getMessage(), Toast.LENGTH_LONG).show();

            Logger.print(response, "FRED");
            Log.d("FRED",e.getMessage());
            ((Activity) context).setProgressBarIndeterminateVisibility(false);

            return null;
        }
        return b;
    }

    /**
     * Returns null only for null or empty-page input, text that is not a JSON object, or a missing
     * "response" array; other faults leave a field null or an item out instead of failing the
     * page.
     */
    public static Body getTimelineObjectV2(final Context context, String response){
        boolean errors = false;

        if(response == null){
            Toast.makeText(context,"bad return", Toast.LENGTH_LONG).show();
            return null;
        }else if(response.equals("[]") || response.equals("\"Empty page\"") || response.equals(" []")){
            ((Activity) context).setProgressBarIndeterminateVisibility(false);
            return null;
        }

        Body b = new Body();

        JSONObject obj = null;

        try {
            obj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();//error parsing
        }



        JSONArray tickets = null;
        JSONArray errorS = null;
        JSONObject paging = null;
        JSONObject gaps = null;

        // Each key has its own catch, so a missing "response", "paging", "errors" or "gaps" key
        // only leaves its own variable null and the later lookups still run.
        try {

            try {
                tickets = obj.getJSONArray("response");
            } catch (JSONException e) {
                Logger.print(e.getMessage(), "FRED");
            }

            try {
                paging = obj.getJSONObject("paging");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                errorS = obj.getJSONArray("errors");
            } catch (JSONException e) {
               e.printStackTrace();
            }

            try {
                gaps = obj.getJSONObject("gaps");
            } catch (JSONException e) {
                Log.d("FRED","no gaps");
            }
        }catch (Exception e){
            // obj is null when the response could not be parsed at all
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "There's something wrong, try again later!", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        // Conversion failures are swallowed here, which leaves p or gapsObj null in the returned
        // Body.
        Gson gson = new Gson();

        Paging p = null;
        if(paging != null){
            try{
                p = gson.fromJson(paging.toString(),Paging.class);
            }catch (Exception e){}
        }

        Gaps gapsObj = null;
        if(gaps != null){
            try{
                gapsObj = gson.fromJson(gaps.toString(),Gaps.class);
            }catch (Exception e){}
        }

        Ticket t;
        List<Ticket> tlst = new ArrayList<>();

        if(tickets == null){
            Toast.makeText(context,"request error", 300).show();
            return null;
        }

        // If the third of five elements is malformed, only that one is skipped: the list ends with
        // four tickets, errors is set for the toast below, and the element's index and JSON are
        // logged.
        for(int i = 0; i < tickets.length(); i++) {
            try {
                t = gson.fromJson(tickets.get(i).toString(), Ticket.class);
                tlst.add(t);
            } catch (JsonSyntaxException e) {
                errors = true;

                Log.e("FRED","TICKET "+i+" "+e.getMessage());
                try {
                    Log.e("FRED",tickets.get(i).toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // A missing errors key becomes "[]", so the read loop below adds nothing and lerr stays
        // empty.
        List<models.timelinenew.Error> lerr = new ArrayList<>();
        InputStream in = null;
        try {
            in = new ByteArrayInputStream((errorS != null ? errorS.toString() : "[]").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        InputStreamReader isr  = new InputStreamReader(in);
        JsonReader reader = new JsonReader(isr);
        // Read failures are swallowed; Error objects read before a failure stay in lerr, and close
        // is reached only when the whole array reads cleanly.
        try {
            reader.beginArray();
            models.timelinenew.Error err;
            while (reader.hasNext()) {
                err = gson.fromJson(reader, models.timelinenew.Error.class);
                lerr.add(err);
            }

            reader.endArray();
            reader.close();
        }catch (IOException io){
            io.getStackTrace();
        }catch (JsonSyntaxException e){
        }catch (IllegalStateException e){
            Log.e("FRED",e.getMessage());
            Log.e("FRED", reader.toString());
        }catch (RuntimeException e){
        }

        if(errors) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "There are some malformed objects", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Paging and gaps may be null here; both lists are non-null but may be empty.
        b.setErrors(lerr);
        b.setPaging(p);
        b.setResponse(tlst);
        b.setGaps(gapsObj);

        return b;
    }

}
