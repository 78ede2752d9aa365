/*
 * Alerts the user to an Event, either as an overlay dialog or as a system notification, and then
 * broadcasts that a new event arrived. showEvent serializes the event to JSON and places it in an
 * intent for MainActivity. It chooses the dialog only when the stored preference allows it and
 * AppUtils reports the overlay permission. The notification's tap and the dialog's positive button
 * both open that same intent. showDialog also plays the default notification sound.
 */
package app.push;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.bellanex.cadeca.MainActivity;
import com.bellanex.gpslite.R;

import json.JsonConverter;
import model.Event;

public class EventNotifier {

    private static void launchActivity(Intent i, Context context, DialogInterface dialog, int which) {
        // The context can be a non-activity context, and starting an activity from one requires
        // NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void showEvent(Context context, String title, String message, Event event) {
        String json = new JsonConverter().toJson(event);
        Intent launchIntent = new Intent(context, MainActivity.class);
        // The custom action and the "event" extra carry the event's JSON to MainActivity.
        launchIntent.setAction("acs.NAV_EVENT");
        launchIntent.putExtra("event", json);
        // Without the overlay permission the dialog can't be shown, so a notification alerts.
        if(Preferences.getInstance(context).isDialogEnabled() && AppUtils.hasOverlayPermission(context)) {
            showDialog(context, title, message, event, launchIntent);
        } else {
            showNotification(context, title, message, event, launchIntent);
        }
        // Broadcast Update Events
        Intent updateIntent = new Intent("acs.NEW_EVENT");
        // The broadcast goes out after either alert path, so listeners refresh whichever way the
        // user was alerted.
        context.sendBroadcast(updateIntent);
    }

    private static void playSound(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotification(Context context, String title, String message, Event event, Intent launchIntent) {
        // The event id, parsed as a number, becomes the notification id, e.g. "42" → 42.
        // Non-numeric ids parse to 0 and are replaced by the current time cast to int.
        int notificationId = (int) AppUtils.parseLongOrZero(event.getId());
        if(notificationId == 0)
            notificationId = (int) System.currentTimeMillis();
        String CHANNEL_ID = "ID04";
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is also the request code, so different events get separate
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_ntf)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(message);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "TT01";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // Called on every notification; creating a channel whose id already exists does not
            // create a second one.
            notificationManager.createNotificationChannel(mChannel);
        }
        mNotificationManager.notify(notificationId, builder.build());
    }

    public static void showDialog(Context context, String title, String message, Event event, Intent launchIntent) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.LaunchTheme);
        AlertDialog.Builder alert = new AlertDialog.Builder(themedContext);
        // Not cancelable, so back or an outside tap won't close it; only the two buttons do.
        alert.setCancelable(false);
        alert.setTitle(context.getString(R.string.app_name));
        alert.setMessage(String.format("%s\n\n%s", title, message));
        alert.setPositiveButton("Aceptar", (dialog, which) -> {
            launchActivity(launchIntent, context, dialog, which);
        });
        // A null listener still dismisses the dialog, without opening anything.
        alert.setNegativeButton("Cerrar", null);
        Dialog dialogTemp = alert.create();

        // shown as an overlay window so it also appears outside the app
        dialogTemp.getWindow().setType(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        );
        // Not focusable and not touch-modal, so key input and touches outside the dialog keep
        // going to whatever is underneath.
        dialogTemp.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        );
        dialogTemp.show();
        // The sound plays after show(), so a failure in showing the dialog means no sound.
        playSound(context);
    }
}
