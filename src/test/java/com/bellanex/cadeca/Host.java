package com.bellanex.cadeca;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.bellanex.cadeca.services.STracker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.push.Preferences;
import database.EventDatabase;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Android host's part for the tests and the start, under Robolectric: the Flutter side's
 * settings, the services that the app starts or stops, and time passing on the main looper.
 */
public class Host {
    /**
     * Controller of the one STracker built by serve; it is null while no service runs.
     */
    public static ServiceController<STracker> tracker;

    /** Writes the Flutter side's settings and drops what earlier tests in this JVM left behind. */
    public static void settings(String codes, String gmt, String timeLogged, boolean noti, boolean dialog) throws Exception {
        // commit writes synchronously, so the app reads these values as soon as the test goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.events_fcm.v1", codes)
                .putString("flutter.gmt", gmt)
                .putString("flutter.time_logged", timeLogged)
                .putBoolean("flutter.noti.v1", noti)
                .putBoolean("flutter.noti_dialog.v1", dialog)
                .commit();
        // Each class keeps its first instance in a static field named instance. Left in place, it
        // would carry settings and stored events into the next test in this JVM.
        for (Class<?> singleton : new Class<?>[]{Preferences.class, EventDatabase.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // The helper is closed before the reference is dropped, so its open database
            // connection is released.
            if (instance.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) instance.get(null)).close();
            }
            instance.set(null, null);
        }
        tracker = null;
        // Each request runs as its task starts; its reply still reaches the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Sends a call on acs.native as the Flutter side does and gives back the answer. */
    public static String send(MainActivity activity, String method, Map<String, Object> arguments) {
        StringBuilder answer = new StringBuilder();
        // The stub messenger calls the handler on this thread, so the reply is in answer when send
        // returns. A handler that replies later gives an empty string.
        activity.engine.getDartExecutor().getBinaryMessenger().send("acs.native", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object value) {
                answer.append(value);
            }

            public void notImplemented() {
                answer.append("not implemented");
            }
        });
        return answer.toString();
    }

    /** Creates and starts each service that the app started; destroys each that it stopped. */
    public static void serve() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stops are applied before starts, whatever order the app made them in.
        while (app.getNextStoppedService() != null) {
            if (tracker != null) {
                tracker.destroy();
            }
            tracker = null;
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (tracker == null) {
                // The service is built once and reused, so a later start only delivers its intent
                // to onStartCommand.
                tracker = Robolectric.buildService(STracker.class, intent).create();
            }
            tracker.withIntent(intent).startCommand(0, 1);
        }
        // This runs what the service posted to the main looper, such as the first poll's reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void passMinutes(int minutes) {
        for (int i = 0; i < minutes; i++) {
            // The clock advances a minute at a time, running each task due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
    }

    public static long storedEvents() {
        // This counts rows; ids are a primary key, so rows and distinct events agree.
        return DatabaseUtils.queryNumEntries(EventDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "events");
    }
}
