/*
 * Checks what happens when MainActivity returns from the background. After more than
 * AD_SWITCH_INTERVAL seconds away it must launch YouSplashActivity and show the interstitial
 * dialog again, and after a shorter absence it must do neither. StartActivity first fetches the ad
 * configuration, the interstitial shown on opening is dismissed, and the new-user timestamps are
 * reset. away() stops MainActivity, advances the main looper's clock, and then restarts and
 * resumes it.
 */
package com.cyveto.baonovel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import com.cyveto.baonovel.ad.ui.YouSplashActivity;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.start.ui.StartActivity;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Back from the background after AD_SWITCH_INTERVAL (10 s at the stand-in): a splash ad and the interstitial. */
public class WarmStartTest extends StartTestBase {

    private static long interstitials() {
        // Only dialogs still showing are counted, so interstitials dismissed earlier in the test
        // do not add to the count.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    private static void away(ActivityController<MainActivity> main, int seconds) {
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        main.restart().resume();
    }

    @Test
    public void comingBackAfterTheIntervalShowsTheSplashAndTheInterstitial() {
        // setDefault changes the zone for the whole JVM, so the old one is saved here and restored
        // in finally. The offset below is 12 minus the UTC hour: at 15:00 UTC it is -3, which
        // makes the local time noon.
        TimeZone zone = TimeZone.getDefault();
        // The device's clock reads noon, inside the stand-in's interstitial hours (08:00-22:00).
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            PREFS.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
            PREFS.putSharedPreferences("USER_READ_TIME", 601L); // past the free-read time
            ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
            // Both the 11 stored ad positions and the interval must be in place before
            // MainActivity is built from StartActivity's intent.
            waitUntil("the ad config", () -> BookDatabase.Companion.getBookDatabase().adConfigurationDao().getAllAdConfiguration().size() == 11
                    && "10".equals(PREFS.getSharedPreferencesString("AD_SWITCH_INTERVAL")));
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(start.get(), MainActivity.class)).setup();
            start.pause().stop().destroy();
            waitUntil("the interstitial on opening", () -> interstitials() == 1);
            // Back dismisses the opening interstitial, so interstitials() is 0 before the absences
            // begin.
            ShadowDialog.getLatestDialog().onBackPressed();
            waitUntil("the user's info", () -> PREFS.getSharedPreferencesLong("SPLASH_USER_TIME", 0) != 0);
            PREFS.putSharedPreferences("SPLASH_USER_TIME", 1L); // the new-user hour is over
            PREFS.putSharedPreferences("INTERSTITIAL_USER_TIME", 1L);

            // 5 s is under the 10 s interval, so the resume must show neither the splash nor the
            // interstitial.
            away(main, 5);
            assertNull(shadowOf(main.get()).getNextStartedActivity());
            assertEquals(0, interstitials());

            // 11 s exceeds the 10 s interval, so this resume must start YouSplashActivity and
            // bring the interstitial back.
            away(main, 11);
            assertEquals("8000000101", next(main.get(), YouSplashActivity.class).getStringExtra("pos_id"));
            waitUntil("the interstitial again", () -> interstitials() == 1);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
