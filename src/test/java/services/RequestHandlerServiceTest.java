package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import fragments.Timelines;
import fragments.UnSelectedTags;
import models.contactsnew.Contact;
import models.timeline.SessionData;
import models.timelinenew.Ticket;
import net.midalor.evaristo.MidalorApplication;
import services.RequestHandlerService.RequestType;
import support.AppTestCase;
import webServices.Endpoints;

/** The rules the timeline lists rest on, through the service against the backend stand-in. */
public class RequestHandlerServiceTest extends AppTestCase {

    /**
     * Unlike Runnable, run may throw checked exceptions, so a step's lambda can call throwing code
     * and broadcast passes the exception on to the test.
     */
    private interface Step {
        void run() throws Exception;
    }

    private RequestHandlerService service;
    private Context app;

    @Before
    public void startService() throws Exception {
        signedIn();
        app = MidalorApplication.getInstance();
        // It loads the bookmarks as it starts.
        broadcast(app, RequestType.BOOKMARK, () -> service = Robolectric.buildService(RequestHandlerService.class).create().get());
    }

    /** Runs the step and returns the service's next broadcast for that list. */
    private static Intent broadcast(Context c, RequestType type, Step step) throws Exception {
        List<Intent> got = new ArrayList<>();
        // The receiver is registered before the step runs, so a broadcast sent during the step is
        // not missed. It unregisters itself on its first intent, so only that one lands in got and
        // later broadcasts of the same list are ignored.
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }, new IntentFilter(type.name()));
        step.run();
        // Idling the main looper while waiting matters because the service's HTTP answers, and the
        // broadcasts that follow them, are delivered there.
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    private Intent request(RequestType type, boolean reset, String url, UnSelectedTags query) throws Exception {
        return broadcast(app, type, () -> service.requestTimeline(app, type, reset, url, query));
    }

    @Test
    public void aShortFirstPageGoesOnTopAndItsNewCopiesReplaceTheOld() throws Exception {
        Timelines.connect("twitter");
        List<String> all = List.of("tw-1", "tw-2", "tw-3", "tw-4", "tw-5", "tw-6", "tw-7");
        request(RequestType.TWITTER, true, Endpoints.TWITTER_TIMELINE, new UnSelectedTags());
        assertEquals(all, Timelines.ids(service.getTwitterObject().getNetw()));

        // This ticket is added only locally and stands for an older page. After the second reset
        // request it must stay below the fresh first page.
        service.getTwitterObject().getNetw().add(new Ticket("older", "older", "status", ""));
        Timelines.like("tw-1");
        request(RequestType.TWITTER, true, Endpoints.TWITTER_TIMELINE, new UnSelectedTags());
        List<String> merged = new ArrayList<>(all);
        merged.add("older");
        assertEquals(merged, Timelines.ids(service.getTwitterObject().getNetw()));
        // tw-1 as the server sends it now
        assertTrue(service.getTwitterObject().getNetw().get(0).getTags().isLiked());
    }

    @Test
    public void serverGapsBecomeGapTicketsInTheirPlace() throws Exception {
        // Worked case: b1 is at 300 and b2 at 100, with a gap reported from 250 to 200. The gap
        // falls between them, so the list reads b1, then a gap ticket whose id is the gap's from
        // value 250, then b2.
        Timelines.serverAnswers(service, RequestType.BOOKMARK, "{\"response\":[{\"id\":\"b1\",\"contentType\":\"link\","
                + "\"created\":{\"unix\":300}},{\"id\":\"b2\",\"contentType\":\"link\",\"created\":{\"unix\":100}}],"
                + "\"paging\":{\"bookmark\":{\"until\":\"1\",\"count\":2}},\"gaps\":{\"bookmark\":[{\"from\":250,\"to\":200}]}}");
        assertEquals(List.of("b1", "250", "b2"), Timelines.ids(service.getBookMarkObject().getNetw()));
        assertEquals("gap", service.getBookMarkObject().getNetw().get(1).getContentType());
    }

    @Test
    public void aBookmarkPageWithoutPagingIsListedAndIsTheLast() throws Exception {
        Timelines.serverAnswers(service, RequestType.BOOKMARK, "{\"response\":[{\"id\":\"b1\",\"contentType\":\"link\"}]}");
        assertEquals(List.of("b1"), Timelines.ids(service.getBookMarkObject().getNetw()));
        // A page with no paging object leaves until null, which marks the list as having no
        // further page.
        assertNull(service.getBookMarkObject().getUntil());
    }

    @Test
    public void aReadListsFeedStillIndexingIsAskedAgainAndItsTicketsShow() throws Exception {
        System.setProperty("backend.indexing", "600000");
        try {
            Timelines.connect("feedly");
            // The first broadcast is the answer to the second request, once indexing is over.
            Intent answer = broadcast(app, RequestType.READLIST, () -> {
                service.requestTimeline(app, RequestType.READLIST, true, Endpoints.MASTER_TIMELINE + "?idformula=gadgets", new UnSelectedTags());
                waitFor(() -> service.numTries == 1); // answered 102
                // Clearing the property only after the first try has been answered makes the
                // repeated request the one that succeeds.
                System.clearProperty("backend.indexing");
            });
            assertTrue(answer.getBooleanExtra("valid", false));
            assertFalse(service.getReadListObject().getNetw().isEmpty());
        } finally {
            // Cleared again here in case the test failed before the step could clear it.
            System.clearProperty("backend.indexing");
        }
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheRequestRepeated() throws Exception {
        Timelines.connect("facebook");
        SessionData.Session_data session = MidalorApplication.getInstance().getSessionData();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-" + session.getEmail(), "app", "user", null, null, null, null, null));
        session.setIdtoken("expired");

        assertTrue(request(RequestType.FACEBOOK, true, Endpoints.FACEBOOK_TIMELINE, new UnSelectedTags()).getBooleanExtra("valid", false));
        assertEquals(7, service.getFacebookObject().getNetw().size());
        assertNotEquals("expired", MidalorApplication.getInstance().getSessionData().getIdtoken());
    }

    @Test
    public void anEmailUsersExpiredTokenIsRenewedAndTheListLoads() throws Exception {
        Timelines.bookmark("fb-1");
        String token = MidalorApplication.getInstance().getSessionData().getIdtoken();
        System.setProperty("backend.tokenLifetime", "2000");
        try {
            Thread.sleep(2100);
            assertTrue(request(RequestType.BOOKMARK, true, Endpoints.BOOKMARKS_TIMELINE, new UnSelectedTags()).getBooleanExtra("valid", false));
            assertEquals(List.of("fb-1"), Timelines.ids(service.getBookMarkObject().getNetw()));
            assertNotEquals(token, MidalorApplication.getInstance().getSessionData().getIdtoken());
        } finally {
            System.clearProperty("backend.tokenLifetime");
        }
    }

    @Test
    public void syncPollNotifiesAndContactsLoadSortedByName() {
        Timelines.connect("twitter");
        MidalorApplication.getInstance().getmSyncState().setNeedTwitterNotify(true);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // pingServer starts the sync poll. With Twitter marked as needing a notice, exactly one
        // notification is expected. The poll is then stopped so it does not keep running into the
        // contacts part of the test.
        service.pingServer();
        waitFor(() -> shadowOf(notifications).size() == 1);
        service.stopPingServer();
        assertEquals("Twitter syncing is complete",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        service.requestContacts(service, "https://prod.api.example/contacts");
        // downloadingContacts turns false once the contacts have arrived, so this waits out the
        // asynchronous load.
        waitFor(() -> !service.getContacts().downloadingContacts());
        List<String> names = new ArrayList<>();
        for (Contact contact : service.getContacts().getContacts())
            names.add(contact.getName().getFull());
        // The contacts are expected in order of full name: the one starting with N comes before
        // the one starting with P.
        assertEquals(List.of("Notícias Hoje", "Pedro Costa"), names);
    }
}
