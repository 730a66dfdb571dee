/*
 * Follows StartActivity across repeated launches after the protocol is agreed. The first launch
 * stores the server's ad config in Room and the app config in preferences. While read time is
 * under SPLASH_FREE_READ_TIME, or SPLASH_USER_TIME is still ahead, the start goes straight to
 * MainActivity. Once both are past, splash ads alternate between two providers, and each shown
 * splash is counted per day in Room's ad-watch rows. The splash itself ends in the main screen.
 */
package com.cyveto.baonovel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.cyveto.baonovel.ad.ui.PangleSplashActivity;
import com.cyveto.baonovel.ad.ui.YouSplashActivity;
import com.cyveto.baonovel.room.AdWatchBean;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.start.ui.StartActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts after consent: straight to the main screen, or a splash ad once the user is past the ad-free times. */
public class LaterStartTest extends StartTestBase {

    private static Intent startApp(Class<?> expected) {
        // StartActivity only routes to the next screen, so it must already be finishing right
        // after setup.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        return next(start, expected);
    }

    private static int splashShows(String adKey) {
        // Returns the display count of the given ad key in the splash position, or -1 when no such
        // row exists.
        for (AdWatchBean w : BookDatabase.Companion.getBookDatabase().adWatchDao().getAllAdWatch())
            if (adKey.equals(w.getAd_key()) && "splash".equals(w.getPosition())) return w.getAd_display_num();
        return -1;
    }

    @Test
    public void splashAdShowsInTurnOncePastTheAdFreeTimes() {
        PREFS.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
        startApp(MainActivity.class);
        // All 11 ad configuration rows must be in Room before the preferences are checked.
        waitUntil("the ad config in Room", () -> BookDatabase.Companion.getBookDatabase().adConfigurationDao().getAllAdConfiguration().size() == 11);
        waitUntil("the app config in preferences", () -> "http://localhost:18765/file/".equals(PREFS.getSharedPreferencesString("HOST_STATIC")));
        assertEquals("10", PREFS.getSharedPreferencesString("AD_SWITCH_INTERVAL"));
        assertEquals(600, PREFS.getSharedPreferencesInt("SPLASH_FREE_READ_TIME", 0));
        assertEquals("1110000001", PREFS.getSharedPreferencesString("YOU_APP_ID"));

        // Read time has not been raised yet, so it is below the 600 s free read time.
        startApp(MainActivity.class); // has read for less than the free-read time
        // 601 s is one second past the 600 s free read time.
        PREFS.putSharedPreferences("USER_READ_TIME", 601L);
        PREFS.putSharedPreferences("SPLASH_USER_TIME", System.currentTimeMillis() + 3600_000L);
        startApp(MainActivity.class); // still a new user
        // A SPLASH_USER_TIME one millisecond in the past ends the new-user window, so the next
        // start shows a splash.
        PREFS.putSharedPreferences("SPLASH_USER_TIME", System.currentTimeMillis() - 1);

        Intent ad = startApp(YouSplashActivity.class);
        assertEquals("8000000101", ad.getStringExtra("pos_id"));
        // Each splash shown raises that ad's count in Room by one.
        assertEquals(1, splashShows("8000000101"));
        assertEquals("887000101", startApp(PangleSplashActivity.class).getStringExtra("splash_rit"));
        // Two splashes have been shown, one per provider in turn, and SPLASH_POSITION has moved on
        // to 2.
        assertEquals(2, PREFS.getSharedPreferencesInt("SPLASH_POSITION", 0));
        PREFS.putSharedPreferences("USER_LOGIN_TIME", System.currentTimeMillis() - 86_400_000L); // logged in yesterday
        startApp(YouSplashActivity.class);
        assertEquals("the daily counts start over", 0, splashShows("8000000101") + splashShows("887000101"));

        YouSplashActivity splash = Robolectric.buildActivity(YouSplashActivity.class, ad).setup().get();
        // Four seconds of looper time let the splash run out and finish into MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        next(splash, MainActivity.class);
    }
}
