/*
 * Runs the app from system properties: writes the Flutter settings, serves events from a local
 * file unless a url property is given, and builds MainActivity. Each entry of the comma-separated
 * calls property is either a number of minutes for the main looper to run, or a method sent on
 * acs.native, followed by starting or stopping the services it asked for. After every entry,
 * report prints what has appeared since the previous entry.
 */
package com.bellanex.cadeca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import server.EventsServer;

/**
 * The start: runs the app under Robolectric as Android and the Flutter side do, sends the calls
 * given on the command line on acs.native and prints what the app does. Not part of the default
 * test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts of notifications, dialogs and broadcasts already printed. The shadows return whole
     * lists each time, so report prints only the entries past these counts.
     */
    private int notifications, dialogs, broadcasts;

    private static String option(String name, String otherwise) {
        return System.getProperty(name, otherwise);
    }

    @Test
    public void run() throws Exception {
        Host.settings(option("codes", ""), option("gmt", "0"), option("time_logged", "0"),
                Boolean.parseBoolean(option("noti", "true")), Boolean.parseBoolean(option("dialog", "false")));
        // With a url property set, no local server starts and calls go to that address; otherwise
        // the events come from the events file, events.json by default.
        EventsServer server = System.getProperty("url") == null ? new EventsServer(Paths.get(option("events", "events.json"))) : null;
        String url = server == null ? System.getProperty("url") : server.url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty calls property splits into one empty string, which is sent as a method name
        // rather than skipped.
        for (String call : option("calls", "").split(",")) {
            // With calls=startService,5,stopService, the run sends startService with the url, lets
            // five minutes pass, then sends stopService.
            if (call.matches("\\d+")) {
                Host.passMinutes(Integer.parseInt(call));
                System.out.println("> " + call + " min passed");
            } else {
                // Only startService carries an argument, the events url; every other call gets
                // null arguments.
                Map<String, Object> arguments = call.equals("startService") ? Map.of("url", url) : null;
                System.out.println("> " + call + ": " + Host.send(activity, call, arguments));
                // Applies the service starts and stops the call requested, so a started tracker is
                // already running before the next entry.
                Host.serve();
            }
            report();
        }
        if (server != null) {
            server.stop();
        }
    }

    private void report() {
        // Drains every activity started since the last report. The overlay settings screen is also
        // taken as granted, so later calls find the permission held.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + intent.getAction() + " " + intent.getData());
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
                // the user grants the permission on that screen
                ShadowSettings.setCanDrawOverlays(true);
            }
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            System.out.println("dialog: " + ((TextView) shown.get(dialogs).findViewById(android.R.id.message)).getText());
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("broadcast: " + sent.get(broadcasts).getAction());
        }
        // Counts the rows in the events table, which grows only by ids not stored before.
        System.out.println("events stored: " + Host.storedEvents());
    }
}
