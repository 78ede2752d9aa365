/*
 * Exercises STracker under Robolectric. Each test writes a temporary JSON file that a local
 * EventsServer returns on every POST, sets the Flutter settings through Host, starts tracking and
 * lets minutes pass on the main looper. The assertions read what the service leaves behind: rows
 * in the events table, notifications on channel ID04, acs.NEW_EVENT broadcasts, overlay dialogs,
 * and the intents these start. Host.settings makes each request run as soon as its task starts, so
 * a poll completes within the Host.serve or passMinutes call that triggered it.
 */
package com.bellanex.cadeca.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellanex.cadeca.Host;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import app.push.PostClient;
import json.JsonConverter;
import listener.ResponseListener;
import model.Event;
import server.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class STrackerTest {
    // 1700000000 is 2023/11/14 22:13:20 UTC, 17:13:20 in GMT-5.
    private static final String AFTER = "2023/11/14 17:13:21";
    /**
     * AT is exactly the logged time, so an event dated AT is expected not to alert; AFTER, one
     * second later, alerts.
     */
    private static final String AT = "2023/11/14 17:13:20";

    private final Application app = RuntimeEnvironment.getApplication();
    private Path events;
    private EventsServer server;

    @Before
    public void setUp() throws Exception {
        events = Files.createTempFile("events", ".json");
        server = new EventsServer(events);
        // Sets codes PANIC and !ACCEXT, GMT offset -5, the logged time 1700000000, notifications
        // on and dialog mode off. Tests that need other values call settings again.
        Host.settings("PANIC,!ACCEXT", "-5", "1700000000", true, false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Files.delete(events);
    }

    private void serveEvents(String... events) throws Exception {
        // The server rereads the file on each POST, so rewriting it changes what the next poll
        // returns.
        Files.writeString(this.events, "[" + String.join(",", events) + "]");
    }

    private static String event(String id, String mnemonic, String text, String date) {
        // The title is T plus the id, which lets alertedTitles tell which events alerted.
        return String.format("{\"id\":\"%s\",\"mnemonic\":\"%s\",\"event\":\"%s\",\"date\":\"%s\",\"title\":\"T%s\"}", id, mnemonic, text, date, id);
    }

    private void startTracking() {
        STracker.startTracking(app, server.url());
        Host.serve();
    }

    private List<Notification> notifications() {
        // Filtering on channel ID04 keeps notifications from other channels out of the alert
        // lists.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(n -> n.getChannelId().equals("ID04")).collect(Collectors.toList());
    }

    private List<String> alertedTitles() {
        return notifications().stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).sorted().collect(Collectors.toList());
    }

    private long newEventBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "acs.NEW_EVENT".equals(i.getAction())).count();
    }

    @Test
    public void pollsStoreNewEventsAndAlertEachOnce() throws Exception {
        // IGN is not among the codes, so event 2 is stored but does not alert.
        serveEvents(event("1", "PANIC", "Boton", AFTER), event("2", "IGN", "Encendido", AFTER));
        startTracking();

        assertEquals("En ejecución", shadowOf(Host.tracker.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, Host.storedEvents());
        assertEquals(List.of("T1"), alertedTitles());

        serveEvents(event("1", "PANIC", "Boton", AFTER), event("2", "IGN", "Encendido", AFTER), event("3", "PANIC", "Boton", AFTER));
        // One minute lets the next poll run. Event 3 is the only new id, so it alone adds a row
        // and an alert, which makes two broadcasts so far.
        Host.passMinutes(1);
        assertEquals(3, Host.storedEvents());
        assertEquals(List.of("T1", "T3"), alertedTitles());
        assertEquals(2, newEventBroadcasts());
    }

    @Test
    public void alertsFollowTheCodesTheAccextWordsAndTheLoggedTime() throws Exception {
        // Expected: PANI does not match PANIC; only three of the !ACCEXT texts alert; event 6,
        // dated AT, stays silent. All six events are still stored.
        serveEvents(event("1", "PANI", "Boton", AFTER),
                event("2", "!ACCEXT", "Maniobra brusca", AFTER),
                event("3", "!ACCEXT", "Choque", AFTER),
                event("4", "!ACCEXT", "Posible volcado", AFTER),
                event("5", "!ACCEXT", "Aceleracion", AFTER),
                event("6", "PANIC", "Boton", AT));
        startTracking();

        assertEquals(List.of("T2", "T3", "T4"), alertedTitles());
        assertEquals(6, Host.storedEvents());
    }

    @Test
    public void notificationsOffStoreSilently() throws Exception {
        Host.settings("PANIC", "-5", "1700000000", false, false);
        serveEvents(event("1", "PANIC", "Boton", AFTER));
        startTracking();

        assertEquals(1, Host.storedEvents());
        assertTrue(notifications().isEmpty());
        assertEquals(0, newEventBroadcasts());
    }

    @Test
    public void eachNotificationTapOpensItsOwnEvent() throws Exception {
        serveEvents(event("1", "PANIC", "Boton", AFTER), event("2", "PANIC", "Boton", AFTER));
        startTracking();

        List<String> opened = new ArrayList<>();
        for (Notification notification : notifications()) {
            // The saved intent inside each content PendingIntent carries its own event as JSON;
            // ids 1 and 2 must both appear, so the two notifications cannot share one intent.
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals("acs.NAV_EVENT", intent.getAction());
            opened.add(new JsonConverter().fromJson(intent.getStringExtra("event"), Event.class).getId());
        }
        opened.sort(null);
        assertEquals(List.of("1", "2"), opened);
    }

    @Test
    public void dialogModeShowsAnOverlayThatOpensTheEvent() throws Exception {
        Host.settings("PANIC", "-5", "1700000000", true, true);
        serveEvents(event("0", "PANIC", "Boton", AFTER));
        startTracking();
        // without the overlay permission the event is notified instead
        assertEquals(List.of("T0"), alertedTitles());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With the permission granted, new event 1 is expected to appear as an overlay dialog and
        // not as a notification. cancelAll removed T0 first, so the empty check covers only this
        // poll.
        ShadowSettings.setCanDrawOverlays(true);
        serveEvents(event("0", "PANIC", "Boton", AFTER), event("1", "PANIC", "Boton", AFTER));
        Host.passMinutes(1);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(notifications().isEmpty());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        // The message is the title, a blank line, then the event text.
        assertEquals("T1\n\nBoton", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("acs.NAV_EVENT", opened.getAction());
        assertTrue(opened.getStringExtra("event").contains("\"id\":\"1\""));
        // One broadcast each for events 0 and 1, whether the event was notified or shown as a
        // dialog.
        assertEquals(2, newEventBroadcasts());
    }

    @Test
    public void stoppingEndsPolling() throws Exception {
        serveEvents(event("1", "PANIC", "Boton", AFTER));
        startTracking();
        // Serving after stopTracking destroys the service, so the two minutes that follow must
        // leave event 2 unstored.
        STracker.stopTracking(app);
        Host.serve();

        serveEvents(event("1", "PANIC", "Boton", AFTER), event("2", "PANIC", "Boton", AFTER));
        Host.passMinutes(2);
        assertEquals(1, Host.storedEvents());

        // stopped while a request is in flight: its reply starts no further poll
        List<Runnable> requests = new ArrayList<>();
        // Queues requests instead of running them, so the request sent at start is still pending
        // when the service stops.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        startTracking();
        STracker.stopTracking(app);
        Host.serve();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The released request reads the file while it lists events 1 and 2, so its reply stores
        // event 2. Event 3, written afterwards, stays unstored only if no further poll follows.
        requests.forEach(Runnable::run);
        serveEvents(event("1", "PANIC", "Boton", AFTER), event("2", "PANIC", "Boton", AFTER), event("3", "PANIC", "Boton", AFTER));
        Host.passMinutes(2);
        assertEquals(2, Host.storedEvents());
    }

    @Test
    public void postClientEndsInOnErrorWhenTheServerFails() throws Exception {
        // Port 0 picks a free loopback port; this server answers every request with status 500 and
        // no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String failingUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/events";
        // The events server now returns HTML, which cannot be parsed as a list of events.
        Files.writeString(events, "<html>not json</html>");
        // Read before the stop, so the third post targets a port with nothing listening.
        String downUrl = server.url();

        // An error status, an unparsable body and a stopped server are each expected to produce
        // onStart followed by onError.
        assertEquals("start error", post(failingUrl));
        assertEquals("start error", post(server.url()));
        failing.stop(0);
        server.stop();
        assertEquals("start error", post(downUrl));
    }

    private String post(String url) {
        List<String> calls = new ArrayList<>();
        new PostClient().post(url, new TypeToken<List<Event>>() {
        }.getType(), new ResponseListener<List<Event>>() {
            public void onStart() {
                calls.add("start");
            }

            public void onSuccess(List<Event> result) {
                calls.add("success");
            }

            public void onError(String errorMessage) {
                calls.add("error");
            }
        });
        // Idles the main looper so that callbacks posted there have run before the recorded calls
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(" ", calls);
    }
}
