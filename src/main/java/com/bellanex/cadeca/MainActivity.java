/*
 * Bridges the Flutter UI to native Android code over a method channel. Dart calls are routed by
 * name either to start or stop the background event tracker or to check and request the
 * overlay-drawing permission, and every call gets exactly one reply on its result. The activity
 * also keeps a static flag recording whether it is currently in the foreground.
 */
package com.bellanex.cadeca;

import android.util.Log;

import com.bellanex.cadeca.services.STracker;

import app.push.AppUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {

    public MethodChannel channel;
    /**
     * True between onResume and onPause; it is static, so it can be read without a reference to
     * the activity instance.
     */
    public static boolean resumed = false;

    /**
     * The startService call passes the "url" argument, which is null if Dart omits it. Any unknown
     * method name is answered with notImplemented, so the Dart side always gets a reply.
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        Log.i("ACS.MainActivity", "method = " + call.method);
        if (call.method.equals("startService")) {
            STracker.startTracking(this, call.argument("url"));
            result.success(true);
        } else if (call.method.equals("stopService")) {
            STracker.stopTracking(this);
            result.success(true);
        } else if (call.method.equals("canDrawOverlayViews")) {
            result.success(AppUtils.hasOverlayPermission(this));
        } else if (call.method.equals("requestPermDrawOverlays")) {
            AppUtils.requestOverlayPermission(this);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The Dart side must use this same channel name for its calls to reach handleMethodCall.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "acs.native");
        channel.setMethodCallHandler((call, result) -> handleMethodCall(call, result));
    }

    @Override
    protected void onPause() {
        super.onPause();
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
