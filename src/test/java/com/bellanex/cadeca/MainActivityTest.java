/*
 * Drives MainActivity under Robolectric through the same acs.native channel the Flutter side uses.
 * It checks each method's answer and the service or activity intent it leaves with the shadow
 * application. It also checks that the static resumed flag follows the activity's lifecycle. The
 * field initializer builds and sets up a fresh activity for each test.
 */
package com.bellanex.cadeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.bellanex.cadeca.services.STracker;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() runs create through resume, so onCreate has built the engine and registered the
     * channel handler before any call is sent.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final ShadowApplication app = shadowOf(controller.get().getApplication());

    private String send(String method, Map<String, Object> arguments) {
        return Host.send(controller.get(), method, arguments);
    }

    @Test
    public void answersEachCallOnTheChannel() {
        // Host.send appends the success value, so a Boolean true arrives as the text "true".
        assertEquals("true", send("startService", Map.of("url", "http://events.test/list")));
        Intent started = app.getNextStartedService();
        assertEquals(STracker.class.getName(), started.getComponent().getClassName());
        assertEquals("http://events.test/list", started.getStringExtra("url_events"));

        assertEquals("true", send("stopService", null));
        assertEquals(STracker.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("false", send("canDrawOverlayViews", null));
        // Without the permission, the request is expected to answer true and to open the overlay
        // permission settings for the package named in the data.
        assertEquals("true", send("requestPermDrawOverlays", null));
        Intent opened = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:com.bellanex.gpslite", opened.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("true", send("canDrawOverlayViews", null));
        // Once the permission is held, the request still answers true but starts no activity.
        assertEquals("true", send("requestPermDrawOverlays", null));
        assertNull(app.getNextStartedActivity());

        // The handler reports an unknown method through notImplemented, which Host.send turns into
        // this text.
        assertEquals("not implemented", send("openMap", null));
    }

    @Test
    public void resumedFollowsResumeAndPause() {
        // setup() has already resumed the activity, so the flag is set before pause is ever
        // called.
        assertTrue(MainActivity.resumed);
        controller.pause();
        assertFalse(MainActivity.resumed);
        controller.resume();
        assertTrue(MainActivity.resumed);
    }
}
