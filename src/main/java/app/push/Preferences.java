/*
 * Reads app settings from a shared-preferences file whose keys carry a "flutter." prefix.
 * getInstance keeps one instance, built from the first context passed in. The getters return fixed
 * defaults when a key is absent.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static Preferences instance;

    public Preferences(Context ctx) {
        prefs = ctx.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            Object value = prefs.getAll().get(key);
            // Prints each stored key with its value and type to standard output.
            System.out.println("Clave: " + key + " => Valor: " + value + " (" + value.getClass().getSimpleName() + ")");
        }
    }

    public static Preferences getInstance(Context ctx) {
        if(instance == null) {
            // Later calls return this instance and ignore their context argument.
            instance = new Preferences(ctx);
        }
        return instance;
    }

    public String getEventsFcm() {
        return prefs.getString("flutter.events_fcm.v1", "");
    }

    public String getGmt() {
        // The default "0" makes AppUtils.parseDate use zone "GMT0".
        return prefs.getString("flutter.gmt", "0");
    }

    public String getTimeLogged() {
        return prefs.getString("flutter.time_logged", "");
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean("flutter.noti.v1", false);
    }

    public boolean isDialogEnabled() {
        // Absent means false, so EventNotifier falls back to a notification.
        return prefs.getBoolean("flutter.noti_dialog.v1", false);
    }
}
