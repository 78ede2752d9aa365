/*
 * Runs as a foreground service that posts to an events URL about once a minute, stores newly seen
 * events in a local database and shows notifications for some of them. startTracking passes the
 * URL in the start intent. The first onStartCommand keeps the URL and posts the first poll, and
 * each reply schedules the next poll on a shared static handler. saveEvents filters each batch
 * against the database and the user preferences, then inserts only the new events. onDestroy sets
 * a flag and clears the handler, so polling stops.
 */
package com.bellanex.cadeca.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bellanex.gpslite.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import database.EventDatabase;

import model.Event;

import network.ResponseCallback;

import app.push.AppUtils;
import app.push.EventNotifier;
import app.push.PostClient;
import app.push.Preferences;

import com.google.gson.reflect.TypeToken;

public class STracker extends Service {

    /**
     * Set once from the first start intent; after that, later start commands neither replace it
     * nor start a second polling loop.
     */
    private String urlEvents;
    private Context context;

    /**
     * Static, so pending polls sit on one handler shared by every instance; onDestroy clears every
     * callback on it.
     */
    private static final Handler handler = new Handler();
    private EventDatabase database;
    /**
     * The reply callbacks can run after onDestroy, and they read this flag so they do not schedule
     * another poll.
     */
    private boolean destroyed;

    /**
     * Each poll schedules the next only after its reply, success or error, so at most one request
     * is in flight; a reply that comes after onDestroy schedules none.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("ACS.Tracker", "mRunnable::run() : url_events = " + urlEvents);
            new PostClient().post(urlEvents, new TypeToken<List<Event>>() {
            }.getType(), new ResponseCallback<List<Event>>() {
                @Override
                public void onError(String errorMessage) {
                    if (!destroyed)
                        handler.postDelayed(pollRunnable, 60000);
                    Log.i("ACS.Tracker", "mRunnable::run() : onError ");
                }

                @Override
                public void onSuccess(List<Event> mList) {
                    Log.i("ACS.Tracker", "mRunnable::run() : onSuccess ");
                    saveEvents(mList);
                    if (!destroyed)
                        handler.postDelayed(pollRunnable, 60000);
                }
            });
        }
    };

    /**
     * On Android O and later a notification needs a channel, so one is created before building;
     * creating it again with the same id has no effect. Older versions use the channel-less
     * builder. Calling this from onCreate promotes the service to the foreground as soon as it is
     * created.
     */
    private void startForegroundNotification() {
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "acs.fkfkfk";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "APP", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_ntf)
                .setContentTitle("En ejecución")
                .build();
        startForeground(102, notification);
    }

    /**
     * Only events not already in the database go into the delta, which is inserted in one batch at
     * the end, so an event returned again by a later poll is neither stored nor notified twice. A
     * notification needs notifications enabled, the event's mnemonic listed among the
     * comma-separated codes, and an event time after the logged time.
     */
    private void saveEvents(List<Event> mList) {
        List<Event> delta = new ArrayList<>();
        String gmt = Preferences.getInstance(context).getGmt();
        long timeLogged = Integer.parseInt(Preferences.getInstance(context).getTimeLogged());
        boolean isNotificationEnabled = Preferences.getInstance(context).isNotificationEnabled();
        Log.i("ACS.Tracker", "getCheckEventos: " + Preferences.getInstance(context).getEventsFcm());
        // For example, a stored value "A,B" yields ["A","B"]. Matching is exact and
        // case-sensitive, and spaces around the codes are not trimmed.
        String[] eventCodes = Preferences.getInstance(context).getEventsFcm().split(",");
        for (Event event : mList) {
            if (!database.exists(event)) {
                delta.add(event);
                if (isNotificationEnabled) {
                    for (String eventCode : eventCodes) {
                        Log.i("ACS.Tracker", "getMnemonic3: " + eventCode + " event " + event.getMnemonic());
                        if (event.getMnemonic().equals(eventCode)) {
                            Log.i("ACS.Tracker", "getMnemonic4: " + eventCode + " noti " + isNotificationEnabled);
                            // "!ACCEXT" events are only notified for maneuvers, crashes or rollovers
                            boolean isInteresting = !event.getMnemonic().equals("!ACCEXT")
                                    || event.getEvent().contains("Maniobra") || event.getEvent().contains("Choque") || event.getEvent().contains("volcado");
                            if (isInteresting) {
                                Date time = AppUtils.parseDate(event.getDate(), "yyyy/MM/dd HH:mm:ss", gmt);
                                // Event time in seconds minus timeLogged, which is treated as
                                // seconds. An event parsed to 5,000,000 ms gives 5000 s, so with
                                // timeLogged 4000 the diff is 1000 and the event is shown; with
                                // timeLogged 5000 the diff is 0 and it is not shown.
                                long diff = (time.getTime() / 1000) - timeLogged;
                                if (diff > 0) {
                                    EventNotifier.showEvent(this, event.getTitle(), event.getEvent(), event);
                                }
                            }
                            Log.i("ACS.Tracker", String.format("event ID: %s - getEvent: %s", event.getMnemonic(), event.getEvent()));
                            // Stopping at the first matching code means an event whose code is
                            // listed twice is notified at most once.
                            break;
                        }
                    }
                }
            }
        }
        // New events that matched no code or were filtered out are still stored, so later polls
        // never reconsider them.
        database.insertAll(delta);
    }

    /**
     * If the service is already running, onStartCommand ignores the new URL.
     */
    public static void startTracking(Context context, String urlEvents) {
        Intent intent = new Intent(context, STracker.class);
        intent.putExtra("url_events", urlEvents);
        context.startService(intent);
    }

    public static void stopTracking(Context context) {
        context.stopService(new Intent(context, STracker.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("ACS.Tracker", "onBind()");
        // Returning null means clients cannot bind; the service is driven only through start and
        // stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ACS.Tracker", "onCreate()");
        context = this;
        database = EventDatabase.getInstance(this);
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ACS.Tracker", "onDestroy()");
        destroyed = true;
        // Passing null removes every pending callback and message on the handler, which drops the
        // next scheduled poll.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ACS.Tracker", "onStartCommand()");
        // Only the first start command reads the URL and posts an immediate poll. START_NOT_STICKY
        // means the system does not recreate the service after killing it.
        if (urlEvents == null) {
            urlEvents = intent.getStringExtra("url_events");
            handler.post(pollRunnable);
        }
        return Service.START_NOT_STICKY;
    }
}
