/*
 * Static helpers for checking and requesting the overlay-window permission, parsing dates and
 * numbers with fallback values, and a blocking HTTP request that returns the response body as one
 * string. requestOverlayPermission relies on hasOverlayPermission, which uses checkOverlayOp when
 * the platform check method is missing. No method keeps state, so they can be called in any order.
 */
package app.push;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppUtils {
    public static boolean hasOverlayPermission(Context context) {
        // Before API 23 the overlay permission is granted at install time, so older devices report
        // it as held.
        if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.M)
            return true;
        try {
            return Settings.canDrawOverlays(context);
        } catch (NoSuchMethodError nme) {
            // A NoSuchMethodError means the runtime lacks canDrawOverlays, so the app-ops check
            // below is tried through reflection.
            return checkOverlayOp(context);
        }
    }

    public static boolean checkOverlayOp(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // op 24 is the system alert window permission
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", new Class[] {
                    int.class, int.class, String.class
            });
            // checkOp is found and called by reflection with the caller's uid and this app's
            // package name; any reflection or security failure ends in the catch and gives false.
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(),
                    context.getApplicationContext().getPackageName());
            return (AppOpsManager.MODE_ALLOWED == mode);
        } catch (Exception e) {
            // ignore
            return false;
        }
    }

    /**
     * Parses dateTime with the given pattern in the zone "GMT" + gmt, e.g. gmt "-5" gives "GMT-5".
     * An unknown zone id makes TimeZone fall back to GMT, and a parse failure returns the current
     * time instead of throwing.
     */
    public static Date parseDate(String dateTime, String format, String gmt) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone(String.format("GMT%s", gmt)));
        Date convertedDate;
        try {
            convertedDate = dateFormat.parse(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            convertedDate = new Date();
        }
        return convertedDate;
    }

    /**
     * A null, empty or non-numeric value gives 0, e.g. "abc" → 0 and "42" → 42.
     */
    public static long parseLongOrZero(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String readUrl(String urlString) throws IOException {
        BufferedReader reader = null;
        String data = new String();
        String line;

        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Both timeouts are 300000 ms, i.e. five minutes.
        urlConnection.setReadTimeout(300000);
        urlConnection.setConnectTimeout(300000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        // sends the request as a POST with an empty body
        new PrintWriter(urlConnection.getOutputStream()).close();

        try {
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so a body "a\nb" comes back as "ab".
                data = data.concat(line);
            }
        } finally {
            // Closed and disconnected whether reading ends or throws.
            if (reader != null)
                reader.close();
            urlConnection.disconnect();
        }

        return data;
    }

    /**
     * Opens the system settings screen for this package only when the permission is not already
     * held; otherwise it does nothing.
     */
    public static void requestOverlayPermission(Context context) {
        if(!hasOverlayPermission(context)) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())
            );
            context.startActivity(intent);
        }
    }
}
