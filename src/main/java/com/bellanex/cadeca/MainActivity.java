package com.bellanex.cadeca;

import android.util.Log;

import com.bellanex.cadeca.services.STracker;

import app.push.AppUtils;

import io.flutter.embedding.android.d_2;
import io.flutter.embedding.engine.a_2;

import p5.j_2;
import p5.k_2;

/**
 * Hosts the Flutter UI and answers calls on the "acs.native" channel that start or stop the event
 * tracker and check or request overlay permission.
 */
public class MainActivity extends d_2 {

    public k_2 channel;
    public static boolean resumed = false;

    /**
     * Any method name not listed gets the not-implemented reply, so the Dart side can tell an
     * unknown call from a failure.
     */
    private void handleMethodCall(j_2 call, k_2.d_2 result) {
        Log.i("ACS.MainActivity", "method = " + call.a);
        if (call.a.equals("startService")) {
            // The service starts even if the "url" argument is missing, and the result is true
            // before it has done anything.
            STracker.startTracking(this, (String) call.a("url"));
            result.a(true);
        } else if (call.a.equals("stopService")) {
            STracker.stopTracking(this);
            result.a(true);
        } else if (call.a.equals("canDrawOverlayViews")) {
            result.a(AppUtils.hasOverlayPermission(this));
        } else if (call.a.equals("requestPermDrawOverlays")) {
            AppUtils.requestOverlayPermission(this);
            result.a(true);
        } else {
            result.c();
        }
    }

    @Override
    public void C(a_2 flutterEngine) {
        super.C(flutterEngine);
        channel = new k_2(flutterEngine.i().l(), "acs.native");
        channel.e((call, result) -> handleMethodCall(call, result));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static so code outside the activity can read whether the UI is in the foreground; it
        // holds only the latest pause or resume.
        resumed = false;
        Log.i("ACS.MainActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Log.i("ACS.MainActivity", "onResume");
    }
}
