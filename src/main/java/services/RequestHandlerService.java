/*
 * Android service that keeps one in-memory ticket list per timeline source, fills those lists from
 * HTTP responses, and tells the screens about each result through a local broadcast whose action
 * is the request type's name. requestTimeline builds the URL, adding a filter query from the
 * unselected tags, and sends it asynchronously; on success the body is posted to the main-thread
 * handler, where handleResults parses it, merges it into the matching Network, inserts gap tickets
 * and broadcasts flags such as valid, reset, save and the error markers. A 401 response runs
 * reNewToken and repeats the request with the original arguments. The service also polls an
 * updates endpoint every 30 seconds to raise sync notifications, streams the contact list in a
 * background task, and copies like and read flags across its lists. Other classes reach it through
 * the static instance published in onCreate.
 */
package services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import fragments.BaseNetworkFragment;
import fragments.UnSelectedTags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.contactsnew.Contact;
import models.contactsnew.Contacts;
import models.misc.SyncState;
import models.organization.MyOrganizationObject;
import models.organization.TagType;
import models.timeline.SessionData;
import models.timelinenew.Body;
import models.timelinenew.Gaps;
import models.timelinenew.Ticket;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.MidalorSettings;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import notifications.SyncNotification;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import utils.MidalorHttpClient;
import utils.Parser;
import utils.Storage;

import webServices.Endpoints;

public class RequestHandlerService extends Service {

    /**
     * Assigned only in onCreate, so getInstance returns null until the service has been created.
     */
    public static RequestHandlerService mInstace;
    private Context context;
    /**
     * One Network per RequestType, all created in onCreate. The getters hand out these same
     * objects, so callers read and change the lists that handleResults merges into.
     */
    private Network comboObject;
    private Network facebookObject;
    private Network twitterObject;
    private Network linkedInObject;
    private Network rssObject;
    private Network entityObject;
    private Network bookMarkObject;
    private Network readListObject;
    /**
     * Filled by AsyncTaskGetContacts; its editing flag is set while a load is running.
     */
    private Contacts contacts;

    /**
     * Replaced by every requestTimeline call, so cancelRequest reaches only the client of the
     * latest request.
     */
    MidalorHttpClient client;
    /**
     * Created in onCreate, which runs on the main thread, so every runnable posted here, including
     * the merging in handleResults, runs on the main thread.
     */
    private Handler handler;
    /**
     * The current ping loop, kept so stopPingServer can remove its pending run.
     */
    private Runnable runnable;

    /**
     * Error codes compared with the codes in the parsed response's errors list. NODATA and NOMORE
     * also make an invalid paging block acceptable.
     */
    private static int ERROR_TOKEN_EXPIRED = 2;
    private static int ERROR_API = 4;
    private static int ERROR_INVALID_ARGUMENTS = 6;
    private static int ERROR_API_UNKNOWN = 11;
    private static int ERROR_TROTTLED = 12;
    private static int ERROR_NODATA = 13;
    private static int ERROR_NOMORE = 15;

    /**
     * Counts error 102 answers in a row. It is shared by every request type and returns to 0 after
     * the second such answer or after any normal completion.
     */
    int numTries = 0;

    /**
     * Binding is not offered: returning null means clients use getInstance instead of a binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("FRED", "Service bind");
        return null;
    }

    public static RequestHandlerService getInstance() {
        return mInstace;
    }

    /**
     * The enum names double as broadcast actions and are accepted by getNetworByTag, so renaming a
     * constant changes what the receivers must listen for.
     */
    public enum RequestType {COMBO, FACEBOOK, LINKEDIN, TWITTER, RSS, ENTITY, BOOKMARK, READLIST }

    /**
     * onSuccess runs after the new session is stored; onFailure runs when the token request fails
     * at the HTTP level.
     */
    public interface RenewCallback {
        void onSuccess();
        void onFailure();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as the context for toasts, string resources and HTTP calls.
        context = this;

        comboObject = new Network();
        rssObject = new Network();
        facebookObject = new Network();
        linkedInObject = new Network();
        twitterObject = new Network();
        entityObject = new Network();
        bookMarkObject = new Network();
        readListObject = new Network();
        contacts = new Contacts();

        Log.d("FRED", "RequestHandlerService is running");
        mInstace = this;

        handler = new Handler();
        // A failure here is ignored; requestTimeline makes a fresh client before each request
        // anyway.
        try {
            client = new MidalorHttpClient();
        } catch (Exception e) {

        }
        // Initial bookmark load as a refresh. Because reset is true, the filter is applied only if
        // the passed tags object already has unselected user tags.
        try {
            requestTimeline(context, RequestType.BOOKMARK, true, Endpoints.BOOKMARKS_TIMELINE, new UnSelectedTags());
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels with interruption, and only on the client stored by the last requestTimeline call or
     * by onCreate.
     */
    public void cancelRequest(){
        client.cancelRequests(context,true);
    }

    /**
     * Sends one timeline request and routes its answer. Paging requests (reset false) are filtered
     * whenever any filter is active; a null query disables filtering in both modes because each
     * branch checks it before use.
     */
    public void requestTimeline(final Context c,final RequestType rt, final Boolean reset, final String url, final UnSelectedTags query) throws SocketTimeoutException {


        String fUrl = url;
        // A refresh is only filtered when some user tags are unselected
        if((!reset || (query != null && query.getUnselectedTagsUser().size()!=0)) && query != null && query.filterCount()!=0){
            // Clauses are joined with AND; the first flag keeps a leading AND out. Example: a
            // simple format tag "video" and a state tag "read" give "(tags.format != 'video') AND
            // (tags.state != 'read')".
            String querystring = "";
            boolean first = true;
            for(TagType t : query.getUnselectedTagsFormat()){
                // A simple tag adds one clause, a group tag adds one clause per member tag.
                if(t.getType() == MyOrganizationObject.Type.SIMPLE){
                    if(first) first = false; else querystring += " AND ";
                    querystring += "(tags.format != '" + t.getName() + "')";
                }else{
                    for(String s : t.getGroupTags()){
                        if(first) first = false; else querystring += " AND ";
                        querystring += "(tags.format != '" + s + "')";
                    }
                }
            }
            for(TagType t : query.getUnselectedTagsState()){
                if(first) first = false; else querystring += " AND ";
                querystring += "(tags.state != '" + t.getName() + "')";
            }
            // User tags add equality clauses, unlike the other groups, which add inequality
            // clauses.
            for(TagType t : query.getUnselectedTagsUser()){
                if(first) first = false; else querystring += " AND ";
                querystring += "(tags.entity.user = '" + t.getName() + "')";
            }
            for(TagType t : query.getUnselectedTagsEntity()){
                if(t.getType() == MyOrganizationObject.Type.SIMPLE){
                    if(first) first = false; else querystring += " AND ";
                    querystring += "(tags.entity != '" + t.getName() + "')";
                }else{
                    for(String s : t.getGroupTags()){
                        if(first) first = false; else querystring += " AND ";
                        querystring += "(tags.entity != '" + s + "')";
                    }
                }
            }
            // Appended with "&", so the incoming URL must already carry a query string. UTF-8 is
            // supported on every Java platform, so the catch is not reached in practice.
            try {
                fUrl += "&query=(" + URLEncoder.encode(querystring, "UTF-8") + ")";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Log.d("FRED","Request: "+ fUrl);




        // A new client per request; it also replaces the field that cancelRequest uses.
        client = new MidalorHttpClient();
        client.get(context, fUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                Log.d("FRED", "request onFailure");
                // The connectivity check only chooses between a toast and a log line; the status
                // code still decides what follows.
                if (!utils.Network.haveNetworkConnection(c)) {
                    runToastOnUiThread("No internet connection");
                } else {
                    Log.d("FRED", "timeout connection: " + error.getMessage());
                }
                // On 401 the token is renewed and the request repeated with the original url, so
                // the filter query is rebuilt rather than appended twice.
                if (statusCode == 401) {

                    reNewToken(new RenewCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                requestTimeline(c, rt, reset, url, query);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Even if the retry throws, listeners still get a valid=false
                                // broadcast, so no screen waits forever.
                                Intent intent = new Intent(rt.name());
                                intent.putExtra("valid", false);
                                LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onFailure() {
                            Intent intent = new Intent(rt.name());
                            intent.putExtra("valid",false);
                            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
                        }
                    });
                } else {
                    // Every other failure ends with a toast and a valid=false broadcast that
                    // carries no reset or save extras.
                    runToastOnUiThread("Connection error");
                    Intent intent = new Intent(rt.name());
                    intent.putExtra("valid",false);
                    LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
                }
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                // Parsing and list merging run on the main thread, where the pager and lists read
                // these Network lists, so none sees a list change before its broadcast.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        handleResults(c, responseBody, rt, reset, query, url);
                    }
                });
            }
        });
    }

    /**
     * Parses one response and merges it into the list for rt. Rejected responses broadcast
     * valid=false and leave every list unchanged; accepted ones end in one broadcast, except on
     * the first code 102 answer, which schedules a retry instead.
     */
    private void handleResults(final Context c,final byte[] responseBody, final RequestType rt,boolean reset, final UnSelectedTags query,final String url) {
        // Decodes with the platform default charset.
        String response = new String(responseBody);
        Log.d("FRED", "request onSuccess : " + rt.toString());
        Boolean valid = true;
        // A null parse result is answered with valid=false and nothing is merged.
        Body recentObject = Parser.getTimelineObjectV2(c, response);
        if(recentObject == null){
            Log.d("FRED", "Response Empty or null:\n" + response);
            valid = false;
            Intent intent = new Intent(rt.name());
            intent.putExtra("valid",valid);
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
            return;
        }
        // Only for logging; any exception from reading the count is ignored.
        try {
            Log.d("FRED", "Recent count: " + recentObject.getResponse().size());
        } catch (Exception e) {

        }
        // A present but invalid paging block is rejected unless some error has ERROR_NODATA or
        // ERROR_NOMORE. Example: invalid paging with errors [12] gives valid=false and a return;
        // with [15] the merge goes on. A null paging block skips this check.
        if (recentObject.getPaging() != null  && !recentObject.getPaging().isValid()) {
            boolean isNormal = false;
            if (recentObject.getErrors().size() != 0)
                for (models.timelinenew.Error e : recentObject.getErrors()) {
                    if (e.getCode() == ERROR_NODATA || e.getCode() == ERROR_NOMORE) {
                        isNormal = true;
                        break;
                    }
                }
            if (!isNormal) {
                Log.e("FRED", "Server Error");
                valid = false;
                Intent intent = new Intent(rt.name());
                intent.putExtra("valid", valid);
                LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
                return;
            }
        }
        // Each case of the switch assigns intent, which the error loop and the final broadcast
        // then extend.
        Intent intent = null;
        switch (rt) {
            case COMBO:

                // Combo refresh replaces the list; its paging cursor comes from the Facebook
                // paging entry only.
                if (reset) {
                    comboObject.getNetw().clear();
                }
                comboObject.getNetw().addAll(recentObject.getResponse());
                comboObject.setUntil(recentObject.getPaging().getFacebook().getUntil());
                intent = new Intent(RequestType.COMBO.name());
                intent.putExtra("valid", valid);
                intent.putExtra("reset", reset);
                // removeDuplicates keeps the earliest entry for each id, so when appending, the
                // copy already in the list wins, and when prepending, the new copy wins.
                comboObject.removeDuplicates();
                break;
            case RSS:
                // A refresh whose count is exactly 25 replaces the list; any other refresh puts
                // the new items at the top; paging appends. Example: 40 items and a refresh with 3
                // new ones and count 3 give 43 items, the new three first.
                if(reset && recentObject.getPaging().getFeedly().getCount()==25){
                    rssObject.getNetw().clear();
                    rssObject.getNetw().addAll(recentObject.getResponse());
                }else if (reset) {
                    rssObject.getNetw().addAll(0, recentObject.getResponse());
                } else {
                    rssObject.getNetw().addAll(recentObject.getResponse());
                }
                // Cursors move only when the response has an until value; since changes only on
                // refresh.
                if (recentObject.getPaging().getFeedly().getUntil() != null) {
                    rssObject.setUntil(recentObject.getPaging().getFeedly().getUntil());
                    if (reset) rssObject.setSince(recentObject.getPaging().getFeedly().getSince());
                }
                intent = new Intent(RequestType.RSS.name());
                intent.putExtra("valid", valid);
                intent.putExtra("reset", reset);
                rssObject.removeDuplicates();
                // Paging with no filters, or with one filter while user tags are unselected,
                // records the whole list size as the unfiltered count.
                if(query.filterCount()==0||(query.filterCount()==1&&query.getUnselectedTagsUser().size()!=0)) {
                    if (!reset){
                        rssObject.setNumberOfUnfiltered(rssObject.getNetw().size());
                    }

                }
                // On refresh, count 25 resets the unfiltered count to 25, otherwise the count is
                // added: 40 before and count 3 give 43.
                if (reset) {
                    if (recentObject.getPaging().getFeedly().getCount() == 25)
                        rssObject.setNumberOfUnfiltered(25);
                    else
                        rssObject.setNumberOfUnfiltered(rssObject.getNumberOfUnfiltered() + recentObject.getPaging().getFeedly().getCount());
                }
                // The source name must match both the key used by getGapBySource and a tag known
                // to getNetworByTag.
                constructGap( recentObject, "RSS");
                break;
            case ENTITY:
                if (reset) {
                    entityObject.getNetw().clear();
                }
                entityObject.getNetw().addAll(recentObject.getResponse());
                String until = null;

                // The until cursor comes from the first paging entry present, in the order
                // Facebook, LinkedIn, Twitter, Feedly; with no paging it becomes null.
                if (recentObject.getPaging() != null) {
                    if (recentObject.getPaging().getFacebook() != null) until = recentObject.getPaging().getFacebook().getUntil();
                    else if (recentObject.getPaging().getLinkedin() != null) until = recentObject.getPaging().getLinkedin().getUntil();
                    else if (recentObject.getPaging().getTwitter() != null) until = recentObject.getPaging().getTwitter().getUntil();
                    else if (recentObject.getPaging().getFeedly() != null) until = recentObject.getPaging().getFeedly().getUntil();

                }
                entityObject.setUntil(until);
                intent = new Intent(RequestType.ENTITY.name());
                intent.putExtra("valid", valid);
                intent.putExtra("reset", reset);
                entityObject.removeDuplicates();
                // The unfiltered count is only recorded when no filter is active.
                if(query.filterCount()==0) entityObject.setNumberOfUnfiltered(entityObject.getNetw().size());
                constructGap( recentObject, "Entity");
                break;
            case TWITTER:
                // Same refresh, prepend and append rules as RSS, with Twitter's paging entry.
                if(reset && recentObject.getPaging().getTwitter().getCount()==25){
                    twitterObject.getNetw().clear();
                    twitterObject.getNetw().addAll(recentObject.getResponse());
                }
                else if (reset) {
                    twitterObject.getNetw().addAll(0, recentObject.getResponse());
                } else {
                    twitterObject.getNetw().addAll(recentObject.getResponse());
                }
                if (recentObject.getPaging().getTwitter().getUntil() != null) {
                    twitterObject.setUntil(recentObject.getPaging().getTwitter().getUntil());
                    if (reset) twitterObject.setSince(recentObject.getPaging().getTwitter().getSince());
                }

                intent = new Intent(RequestType.TWITTER.name());
                intent.putExtra("valid", valid);
                intent.putExtra("reset", reset);
                twitterObject.removeDuplicates();
                // Only paging without filters sets the unfiltered count to the list size;
                // refreshes use the count arithmetic below.
                if(query.filterCount()==0&&!reset) twitterObject.setNumberOfUnfiltered(twitterObject.getNetw().size());
                if (reset) {
                    if (recentObject.getPaging().getTwitter().getCount() == 25)
                        twitterObject.setNumberOfUnfiltered(25);
                    else
                        twitterObject.setNumberOfUnfiltered(twitterObject.getNumberOfUnfiltered() + recentObject.getPaging().getTwitter().getCount());
                }
                constructGap( recentObject, "Twitter");
                break;
            case FACEBOOK:
                // Same merge and counting rules as RSS and Twitter, using Facebook's paging entry.
                if(reset && recentObject.getPaging().getFacebook().getCount()==25){
                    facebookObject.getNetw().clear();
                    facebookObject.getNetw().addAll(recentObject.getResponse());
                }else if (reset) {
                    facebookObject.getNetw().addAll(0, recentObject.getResponse());
                } else {
                    facebookObject.getNetw().addAll(recentObject.getResponse());
                }
                if (recentObject.getPaging().getFacebook().getUntil() != null) {
                    facebookObject.setUntil(recentObject.getPaging().getFacebook().getUntil());
                    if (reset) facebookObject.setSince(recentObject.getPaging().getFacebook().getSince());
                }
                intent = new Intent(RequestType.FACEBOOK.name());
                intent.putExtra("valid", valid);
                intent.putExtra("reset", reset);
                facebookObject.removeDuplicates();
                if(query.filterCount()==0&&!reset) facebookObject.setNumberOfUnfiltered(facebookObject.getNetw().size());
                if (reset) {
                    if (recentObject.getPaging().getFacebook().getCount() == 25)
                        facebookObject.setNumberOfUnfiltered(25);
                    else
                        facebookObject.setNumberOfUnfiltered(facebookObject.getNumberOfUnfiltered() + recentObject.getPaging().getFacebook().getCount());
                }
                constructGap( recentObject, "Facebook");
                break;
            case LINKEDIN:
                // Same merge and counting rules, using LinkedIn's paging entry.
                if(reset && recentObject.getPaging().getLinkedin().getCount()==25){
                    linkedInObject.getNetw().clear();
                    linkedInObject.getNetw().addAll(recentObject.getResponse());
                }else if (reset) {
                    linkedInObject.getNetw().addAll(0, recentObject.getResponse());
                } else {
                    linkedInObject.getNetw().addAll(recentObject.getResponse());
                }
                if (recentObject.getPaging().getLinkedin().getUntil() != null) {
                    linkedInObject.setUntil(recentObject.getPaging().getLinkedin().getUntil());
                    if (reset) linkedInObject.setSince(recentObject.getPaging().getLinkedin().getSince());
                }
                intent = new Intent(RequestType.LINKEDIN.name());
                intent.putExtra("valid", valid);
                intent.putExtra("reset", reset);
                linkedInObject.removeDuplicates();
                if(query.filterCount()==0&&!reset) linkedInObject.setNumberOfUnfiltered(linkedInObject.getNetw().size());
                if (reset) {
                    if (recentObject.getPaging().getLinkedin().getCount() == 25)
                        linkedInObject.setNumberOfUnfiltered(25);
                    else
                        linkedInObject.setNumberOfUnfiltered(linkedInObject.getNumberOfUnfiltered() + recentObject.getPaging().getLinkedin().getCount());
                }
                constructGap( recentObject, "LinkedIn");
                break;
            case BOOKMARK:
                // Bookmarks are cleared on refresh and appended on paging, with no count-based
                // branch.
                if (reset) {
                    bookMarkObject.getNetw().clear();
                }
                bookMarkObject.getNetw().addAll(recentObject.getResponse());
                // Without a bookmark paging entry there is no further page.
                bookMarkObject.setUntil(recentObject.getPaging() != null && recentObject.getPaging().getBookmark() != null ? recentObject.getPaging().getBookmark().getUntil() : null);
                intent = new Intent(RequestType.BOOKMARK.name());
                intent.putExtra("valid",valid);
                intent.putExtra("reset", reset);
                bookMarkObject.removeDuplicates();
                if(query.filterCount()==0) bookMarkObject.setNumberOfUnfiltered(bookMarkObject.getNetw().size());
                constructGap( recentObject, "Bookmark");
                break;
            // Read list is cleared on refresh; it gets no gap tickets.
            case READLIST:
                if (reset) {
                    readListObject.getNetw().clear();
                }
                readListObject.getNetw().addAll(recentObject.getResponse());
                // comma-separated "until" values of every source present in the paging
                String until_str = "";
                if( recentObject.getPaging() != null )  {
                    if(recentObject.getPaging().getFacebook() != null) until_str = recentObject.getPaging().getFacebook().getUntil();
                    if(recentObject.getPaging().getLinkedin() != null) until_str += (StringUtils.isNotEmpty(until_str)?",":"") + recentObject.getPaging().getLinkedin().getUntil();
                    if(recentObject.getPaging().getTwitter() != null) until_str += (StringUtils.isNotEmpty(until_str)?",":"") + recentObject.getPaging().getTwitter().getUntil();
                    if(recentObject.getPaging().getFeedly() != null) until_str += (StringUtils.isNotEmpty(until_str)?",":"")+ recentObject.getPaging().getFeedly().getUntil();
                }
                // Example: a Facebook until of "100" and a Twitter until of "200" store "100,200".
                readListObject.setUntil(until_str);
                intent = new Intent(RequestType.READLIST.name());
                intent.putExtra("valid",valid);
                intent.putExtra("reset", reset);
                readListObject.removeDuplicates();
                if(query.filterCount()==0) readListObject.setNumberOfUnfiltered(readListObject.getNetw().size());
                break;
        }
        Log.d("FRED", "Errors number: " + recentObject.getErrors().size());

        // The first error with a listed code decides the flag and ends the loop; unknown codes are
        // passed over.
        if (recentObject.getErrors().size() != 0) {
            for (models.timelinenew.Error e : recentObject.getErrors()) {
                Log.d("FRED","error code: "+e.getCode());
                if (e.getCode() == ERROR_NODATA) {
                    intent.putExtra("nodata", true);
                    break;
                } else if (e.getCode() == ERROR_NOMORE) {
                    intent.putExtra("eop", true);
                    break;
                } else if (e.getCode() == ERROR_INVALID_ARGUMENTS) {
                    intent.putExtra("sww", true);
                    break;
                } else if (e.getCode() == ERROR_TROTTLED) {
                    intent.putExtra("throttled", true);
                    break;
                } else if( e.getCode() == ERROR_TOKEN_EXPIRED){
                    switch (rt) {
                        case COMBO:
                        case LINKEDIN:
                        case TWITTER:
                        case RSS:
                            // insert an "expired" ticket at the top of the affected source
                            switch (rt) {
                                case RSS:
                                    Ticket tf = new Ticket("expired", "Feedly_error", "expired", e.getMessage());
                                    getRssObject().addItem(tf, 0);
                                    break;
                                case TWITTER:
                                    Ticket tt = new Ticket("expired", "Twitter_error", "expired", e.getMessage());
                                    getTwitterObject().addItem(tt, 0);
                                    break;
                                case LINKEDIN:
                                    Ticket tl = new Ticket("expired", "LinkedIn_error", "expired", e.getMessage());
                                    getLinkedInObject().addItem(tl, 0);
                                    break;
                            }

                    }
                } else if( e.getCode() == 102){
                    Log.d("FRED","CODE 102 - indexing");
                    numTries +=1;
                    if(numTries == 2){
                        numTries = 0;
                        // second try: deliver what has been received so far
                        intent.putExtra("save", reset);
                        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
                        return;
                    }
                    // Both runnables run on the main looper; the retry fires about 3000 ms later.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String urlt;
                                    // A URL without since gets the list's stored since cursor.
                                    // Example: ".../timeline?x=1" with since "abc" becomes
                                    // ".../timeline?x=1&since=abc".
                                    if(url.contains("since"))
                                        urlt = url;
                                    else
                                        urlt = url+"&since="+getNetworByTag(rt.name()).getSince();

                                    try {
                                        requestTimeline(c, rt, reset, urlt, query);
                                    } catch (SocketTimeoutException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },3000);
                        }
                    });
                    return;
                }
            }
        }
        // Normal completion resets the 102 counter; save repeats the reset flag so receivers know
        // whether this was a refresh.
        numTries = 0;
        intent.putExtra("save", reset);
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    /**
     * Loads contacts in the background. The editing flag is cleared in onPostExecute when the task
     * returns "OK", which doInBackground returns after each caught failure too, so the flag clears
     * even when loading stopped part way.
     */
    public void requestContacts(final Context c, String url) {
        Log.d("FRED","requestCOntatfs");
        contacts.setEditingContacts(true);
        new AsyncTaskGetContacts(){
            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                if(str.equals("OK")){
                    contacts.setEditingContacts(false);
                }
            }
        }.execute(new String[][]{{url}});

    }

    /**
     * Starts a loop that requests the updates endpoint right away and then every 30 seconds. Each
     * call overwrites runnable, and stopPingServer removes only the runnable stored by the latest
     * call.
     */
    public void pingServer() {
        final MidalorHttpClient client = new MidalorHttpClient();
        runnable = new Runnable() {
            @Override
            public void run() {
                String src = "";
                try {
                    // The current tab picks the source parameter; if the activity or its
                    // communicator is not ready the NullPointerException is caught and all sources
                    // are requested.
                    String tg = ((ComunicatorInterface) TabsFragmentActivity.context).getComunnicator().getCurrentTab();

                    if (tg.equals("Facebook")) src = "?source=facebook";
                    else if (tg.equals("LinkedIn")) src = "?source=linkedin";
                    else if (tg.equals("Twitter")) src = "?source=twitter";
                    else if (tg.equals("RSS")) src = "?source=feedly";
                } catch (NullPointerException e) {
                    Log.e("FRED","NOT READY FOR UPDATE SOURCES(too earlier)");
                }
                String request = context.getString(R.string.end_point) + "/updates" + src;
                // Allows 40 seconds per ping before onFailure is called.
                client.setTimeout(40000);
                client.get(request, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d("DEBUG", "PING SUCCESS");
                        try {
                            JSONObject jObj;
                            // The "response" object is mapped to SyncState and only its contacts
                            // and feed parts are copied into the shared sync state. A parse error
                            // is printed and the checks below run on the state as it stood.
                            jObj = new JSONObject(new String(responseBody));

                            jObj = jObj.getJSONObject("response");
                            Gson gson = new Gson();
                            SyncState mSync = gson.fromJson(jObj.toString(), SyncState.class);
                            MidalorApplication.getInstance().getmSyncState().setContacts(mSync.getContacts());
                            MidalorApplication.getInstance().getmSyncState().setFeed(mSync.getFeed());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("FRED","States: " +
                                "ISNOTIFYnEED: "+ MidalorApplication.getInstance().getmSyncState().isNeedFacebookNotify() +
                                " Face: " + MidalorApplication.getInstance().getmSyncState().isFacebookSync()

                        );
                        // Each notification shows once: its need flag is cleared right after
                        // showing it.
                        if (MidalorApplication.getInstance().getmSyncState().isNeedFacebookNotify() && MidalorApplication.getInstance().getmSyncState().isFacebookSync()) {
                            SyncNotification notif = new SyncNotification(context);
                            notif.setTexts("Facebook syncing is complete", "Go try it out now!");
                            notif.show();
                            MidalorApplication.getInstance().getmSyncState().setNeedFacebookNotify(false);
                        }
                        if (MidalorApplication.getInstance().getmSyncState().isNeedTwitterNotify() && MidalorApplication.getInstance().getmSyncState().getFeed().isTwitter()) {
                            SyncNotification notif = new SyncNotification(context);
                            notif.setTexts("Twitter syncing is complete", "Go try it out now!");
                            notif.show();
                            MidalorApplication.getInstance().getmSyncState().setNeedTwitterNotify(false);
                        }
                        if (MidalorApplication.getInstance().getmSyncState().isNeedLinkedinNotify() && MidalorApplication.getInstance().getmSyncState().getFeed().isLinkedin()) {
                            SyncNotification notif = new SyncNotification(context);
                            notif.setTexts("Linkedin syncing is complete", "Go try it out now!");
                            notif.show();
                            MidalorApplication.getInstance().getmSyncState().setNeedLinkedinNotify(false);
                        }
                        // Feedly needs both the feed and contacts parts synced, and it also asks
                        // for a refresh.
                        if (MidalorApplication.getInstance().getmSyncState().isNeedFeedlyNotify() && MidalorApplication.getInstance().getmSyncState().getFeed().isFeedly() && MidalorApplication.getInstance().getmSyncState().getContacts().isFeedly()) {
                            SyncNotification notif = new SyncNotification(context);
                            notif.setTexts("Feedly syncing is complete", "Go try it out now!");
                            notif.show();
                            MidalorApplication.getInstance().getmSyncState().setNeedFeedlyNotify(false);
                            MidalorApplication.getInstance().getmSyncState().setRefreshNeeded(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.e("FRED", "PING FAILURE");
                        // A 401 renews the token without a callback; the next ping uses whatever
                        // session is current then.
                        if (statusCode == 401) {
                            reNewToken(null);
                        }

                    }
                });
                // Rescheduled as soon as the request is sent, not after its answer, so pings keep
                // coming every 30 seconds whatever the outcome.
                handler.postDelayed(this, 30000);
            }
        };
        handler.post(runnable);
    }

    public void stopPingServer() {
        handler.removeCallbacks(runnable);
    }

    /**
     * For each gap reported for this source, walks the list from the top to the first ticket
     * created before the gap's end and inserts a gap ticket in front of it, unless that ticket or
     * a neighbour is already a gap. Example: created times [500, 400, 300] and a gap ending at 450
     * give [500, gap, 400, 300].
     */
    private void constructGap(Body recentObject, String source ) {
        if (recentObject.getGaps() != null) {
            if (recentObject.getGaps().getGapBySource(source) != null)
                for (Gaps.Gap g : recentObject.getGaps().getGapBySource(source)) {
                    for (int i = 0; i < getNetworByTag(source).getNetw().size(); i++) {
                        if(getNetworByTag(source).getNetw().get(i).getCreated() != null)
                        if (getNetworByTag(source).getNetw().get(i).getCreated().getUnix() < g.getTo()) {
                            try {
                                if (getNetworByTag(source).getNetw().get(i).getContentType().equals("gap")) break;
                                if (getNetworByTag(source).getNetw().get(i - 1).getContentType().equals("gap"))
                                    break;
                                if (getNetworByTag(source).getNetw().get(i + 1).getContentType().equals("gap"))
                                    break;
                            } catch (Exception e) {
                                // neighbours outside the list are ignored
                            }
                            // The gap ticket takes its first two fields from the gap's from value,
                            // converted to text.
                            Ticket gapTicket = new Ticket(g.getFrom() + "", g.getFrom() + "", "gap", "");
                            getNetworByTag(source).getNetw().add(i, gapTicket);
                            break;
                        }
                    }
                }
        }
    }

    /**
     * Exchanges the stored id token, with the current Facebook access token if any, for a new session. On
     * success the new id token is copied to the static holders and to storage, and the Facebook
     * token is carried over from the old session. The callback may be null.
     */
    public void reNewToken( final RenewCallback callback) {
        Log.d("FRED", "reNewToken");
        // A separate client with a 40 second timeout, independent of the one that requestTimeline
        // replaces.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.setUserAgent("Android");
        JSONObject jsonParams = new JSONObject();
        try {
            // Without a Facebook token (a user signed in by email) the exchange token goes alone.
            if (AccessToken.getCurrentAccessToken() != null) jsonParams.put("accessToken", AccessToken.getCurrentAccessToken().getToken());
            jsonParams.put("exchangeToken", MidalorApplication.getInstance().getSessionData().getIdtoken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the entity cannot be built it stays null and the post goes out without a body.
        StringEntity postEntity = null;
        try {
            postEntity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!MidalorSettings.PROD) Log.d("FRED", "refreshToken request");
        client.post(context, getString(R.string.end_point) + "/refreshToken", postEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure shows a toast; the body log is wrapped because the body or the error
                // can be null.
                Toast.makeText(context, "Connection error", Toast.LENGTH_LONG).show();
                try {
                    Log.d("FRED", "httpcode: " + statusCode + "\nmessage:" + error.getMessage() + "\n responde: " + new String(responseBody));
                } catch (Exception e) {}
                if(callback!=null) callback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Log.d("FRED", "refreshToken success");
                Gson gson = new GsonBuilder().create();
                SessionData sessionD = gson.fromJson(response, SessionData.class);
                // The new id token goes to both static holders before the session is stored, so
                // code reading either one picks up the new token.
                TabsFragmentActivity.userToken = sessionD.getResponse().getSession_data().getIdtoken();
                BaseNetworkFragment.UID = sessionD.getResponse().getSession_data().getIdtoken();
                sessionD.getResponse().getSession_data().setFacebookToken(MidalorApplication.getInstance().getSessionData().getFacebookToken());
                MidalorApplication.getInstance().setSession(sessionD);
                if (sessionD != null && sessionD.getResponse() != null) {
                    Storage.storeMidalorToken(context, sessionD.getResponse().getSession_data().getIdtoken());
                }
                // The callback runs only after the new token is stored, so a repeated request
                // reads the renewed token.
                if(callback!=null) callback.onSuccess();
            }
        });
    }

    /**
     * Posts to a Handler created on the calling thread, which must have a Looper; the toast shows
     * on that thread's next turn.
     */
    private void runToastOnUiThread(final String message) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets the liked flag on every ticket with this id in six lists: combo, Facebook, LinkedIn,
     * Twitter, RSS and bookmarks. The entity and read lists are not touched.
     */
    public void setLikedStatusOfAllPosts(String id, boolean like) {
        for (Ticket r : getComboObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setLiked(like);
        for (Ticket r : getFacebookObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setLiked(like);
        for (Ticket r : getLinkedInObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setLiked(like);
        for (Ticket r : getTwitterObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setLiked(like);
        for (Ticket r : getRssObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setLiked(like);
        for (Ticket r : getBookMarkObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setLiked(like);
    }

    /**
     * Updates the read flag on the same lists as setLikedStatusOfAllPosts.
     */
    public void setReadStatusOfAllPosts(String id, boolean read) {
        for (Ticket r : getComboObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setRead(read);
        for (Ticket r : getFacebookObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setRead(read);
        for (Ticket r : getLinkedInObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setRead(read);
        for (Ticket r : getTwitterObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setRead(read);
        for (Ticket r : getRssObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setRead(read);
        for (Ticket r : getBookMarkObject().getNetw())
            if (r.getId().equals(id)) r.getTags().setRead(read);
    }

    /**
     * Maps both the enum names and the screen tags onto the same list. Unknown tags return null.
     */
    public Network getNetworByTag(String TAG) {
        // Matching is exact and case-sensitive; "All" is the screen tag for the combo list.
        if (TAG.equals("All") || TAG.equals("COMBO"))
            return getComboObject();
        else if (Arrays.asList(new String[]{"FACEBOOK", "Facebook", "FacebookFragment"}).contains(TAG))
            return getFacebookObject();
        else if (Arrays.asList(new String[]{"TWITTER", "Twitter", "TwitterFragment"}).contains(TAG))
            return getTwitterObject();
        else if (Arrays.asList(new String[]{"LINKEDIN", "LinkedIn", "LinkedInFragment"}).contains(TAG))
            return getLinkedInObject();
        else if (Arrays.asList(new String[]{"RSS", "FeedlyFragment"}).contains(TAG))
            return getRssObject();
        else if (Arrays.asList(new String[]{"BOOKMARK", "Bookmark", "BookMarksFragment"}).contains(TAG))
            return getBookMarkObject();
        else if (Arrays.asList(new String[]{"ENTITY", "Entity", ".EntityActivity", "EntityFragment"}).contains(TAG))
            return getEntityObject();
        else if (Arrays.asList(new String[]{"READLIST", "readlist", "ReadListFragment"}).contains(TAG))
            return getReadListObject();
        else
            return null;
    }

    /**
     * Streams the "response" array contact by contact instead of loading the whole body. The list
     * is cleared only once the array is reached, then sorted by name. Other top-level keys are
     * skipped.
     */
    private class AsyncTaskGetContacts extends AsyncTask<String[], String, String> {

        @Override
        protected String doInBackground(String[]... uri) {

            int count = 0;
            try {

                Log.d("FRED","START REQUEST");
                Gson gson = new GsonBuilder().create();
                // The request carries an auth header built from the session's current id token.
                HttpRequest request = HttpRequest.get(uri[0][0]).header("MidaLor", "MidaLor " + MidalorApplication.getInstance().getSessionData().getIdtoken());
                Log.d("FRED","REQUEST RECEIVED");
                // The reader streams from the open response, so contacts are added while the body
                // is still arriving.
                JsonReader reader = new JsonReader(request.reader());
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("response")) {
                        reader.beginArray();
                        contacts.getContacts().clear();
                        while (reader.hasNext()) {
                            Contact c = gson.fromJson(reader, Contact.class);
                            contacts.addContact(c);
                            count++;
                        }
                        // Sorting happens only after the whole array is read; if parsing stops
                        // part way, the contacts added so far stay in arrival order.
                        contacts.orderByName();
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                reader.close();
            } catch (IOException e) {
                e.getStackTrace();
                Log.e("FRED",e.getMessage()+":"+e.getCause());
            } catch (JsonSyntaxException e) {
                Log.e("FRED",e.getMessage()+" : contact:"+count);
                e.getStackTrace();
            } catch (IllegalStateException e) {
                Log.e("FRED",e.getMessage()+" : contact:"+count);
                e.getStackTrace();
            } catch (RuntimeException e) {
                Log.e("FRED",e.getMessage()+" : contact:"+count);
                e.getStackTrace();
            }
            // Reached after every caught exception too, so "OK" is returned whatever happened.
            Log.d("FRED","FINISH: "+contacts.getContacts().size());
            return "OK";
        }


    }
    public Network getComboObject() {
        return comboObject;
    }

    public Network getFacebookObject() {
        return facebookObject;
    }

    public Network getLinkedInObject() {
        return linkedInObject;
    }

    public Network getTwitterObject() {
        return twitterObject;
    }

    public Network getRssObject() {
        return rssObject;
    }

    public Network getBookMarkObject() {
        return bookMarkObject;
    }

    public Network getEntityObject() {
        return entityObject;
    }

    public Network getReadListObject() {
        return readListObject;
    }


    public Context getContext() {
        return context;
    }

    public Contacts getContacts() {
        return contacts;
    }

    /**
     * One source's state: its ticket list, the until and since cursors sent back to the server,
     * and the unfiltered count set by handleResults. As an inner class each instance holds a
     * reference to the service.
     */
    public class Network {
        int numberOfUnfiltered;
        int page;
        String until;
        String since;
        ArrayList<Ticket> netw = new ArrayList<>();

        public String getSince() {
            return since;
        }

        public void setSince(String since) {
            this.since = since;
        }

        public int getNumberOfUnfiltered() {
            return numberOfUnfiltered;
        }

        public void setNumberOfUnfiltered(int numberOfUnfiltered) {
            this.numberOfUnfiltered = numberOfUnfiltered;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public ArrayList<Ticket> getNetw() {
            return netw;
        }

        public String getUntil() {
            return until;
        }

        public void setNetw(ArrayList<Ticket> netw) {
            this.netw = netw;
        }

        public void setUntil(String until) {
            this.until = until;
        }

        /**
         * Inserts at pos and shifts later items down; pos must be between 0 and the list size.
         */
        public void addItem(Ticket r, int pos) {
            netw.add(pos, r);
        }

        /**
         * The index steps back after each removal so the item shifted into slot i is checked too.
         * Example: [a, null, null, b] becomes [a, b].
         */
        public void removeNull() {
            for (int i = 0; i < netw.size(); i++) {
                if (netw.get(i) == null) {
                    netw.remove(i);
                    i--;
                }
            }
        }

        /**
         * Nulls go first so the id comparisons below never see a null ticket. For each position
         * every later ticket with the same id is removed, which keeps the earliest copy.
         */
        public void removeDuplicates() {
            removeNull();
            for (int i = 0; i < netw.size(); i++) {
                for (int j = i + 1; j < netw.size(); j++) {
                    if (netw.get(i).getId().equals(netw.get(j).getId())) {
                        Log.d("FRED", "Duplicate removed");
                        netw.remove(j);
                        j--;
                    }
                }
            }
        }

        /**
         * Looks only at the first n entries and drops expired tickets among them, so it can return
         * fewer than n. Example: n = 10 on a list of 4 with one expired ticket returns 3; n of 0
         * or less returns an empty list.
         */
        public List<Ticket> getNetworkLimited(int n) {
            List<Ticket> filterList = new ArrayList<>();
            if (netw != null)
                for (int i = 0, num = n >= netw.size() ? netw.size() : n; i < num; i++) {
                    if (!netw.get(i).getContentType().equals("expired")) filterList.add(netw.get(i));
                }
            return filterList;
        }

    }
}
