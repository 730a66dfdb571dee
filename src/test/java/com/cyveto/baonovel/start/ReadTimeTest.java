/*
 * Checks ReadTimeUtil's read-time counter through ReadActivity. While a book is open, seconds
 * accumulate in USER_READ_TIME, the total reaches the server's user info, and counting stops once
 * the reader is destroyed. The second test opens the same book twice and bounds how fast the
 * counter grows. To avoid waiting out the whole upload interval, the tests set shared state
 * directly: preferences and ReadTimeUtil's private updateTime field.
 */
package com.cyveto.baonovel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.utils.ReadTimeUtil;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Reading counts seconds in USER_READ_TIME, and the total goes to the stand-in every 300 s. */
public class ReadTimeTest extends StartTestBase {

    /**
     * Asks the server's v1/user/info for read_duration, sending the token that login stored; a
     * reply without data.read_duration or that is not JSON throws, and the caller's lambda
     * rethrows it unchecked.
     */
    private static long readDurationAtTheStandIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HttpConfigKt.getBASE_URL() + "v1/user/info").openConnection();
        c.setRequestProperty("token", PREFS.getSharedPreferencesString("USER_TOKEN"));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").get("read_duration").getAsLong();
        }
    }

    @Test
    public void readingCountsSecondsAndSendsTheTotal() throws Exception {
        PREFS.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the upload and readDurationAtTheStandIn need the login token, so nothing starts
        // until it is stored.
        waitUntil("login", () -> !PREFS.getSharedPreferencesString("USER_TOKEN").isEmpty());
        // Seeding 1000 makes the later >= 1002 checks prove that two new seconds were added to an
        // existing total instead of counted from zero.
        PREFS.putSharedPreferences("USER_READ_TIME", 1000L);
        Field sinceUpload = ReadTimeUtil.class.getDeclaredField("updateTime"); // 298 of the 300 s have passed
        sinceUpload.setAccessible(true);
        // updateTime is static, hence the null target for setInt.
        sinceUpload.setInt(null, 298);

        CollBookBean book = new CollBookBean();
        book.set_id("1001");
        ReadActivity.startActivity(main, book, 0);
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, next(main, ReadActivity.class)).setup();
        // Trace: 1000 + 2 ticks = 1002, while updateTime goes 298 + 2 = 300, the point at which
        // the total is sent.
        waitUntil("two seconds counted", () -> PREFS.getSharedPreferencesLong("USER_READ_TIME", 0) >= 1002);
        waitUntil("the total at the stand-in", () -> {
            try {
                return readDurationAtTheStandIn() >= 1002;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.pause().stop().destroy();
        // The first sleep lets any tick already due run after destroy; the two samples 1.1 s apart
        // must then be equal, which shows no further second was added.
        Thread.sleep(1100);
        long total = PREFS.getSharedPreferencesLong("USER_READ_TIME", 0);
        Thread.sleep(1100);
        assertEquals("counting stops when the book is left", total, PREFS.getSharedPreferencesLong("USER_READ_TIME", 0));
    }

    @Test
    public void aBookOpenedTwiceCountsEachSecondOnce() throws Exception {
        PREFS.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CollBookBean book = new CollBookBean();
        book.set_id("1001");
        for (int i = 0; i < 2; i++) { // a double tap opens the reader twice
            ReadActivity.startActivity(main, book, 0);
            Robolectric.buildActivity(ReadActivity.class, next(main, ReadActivity.class)).setup();
        }
        long start = PREFS.getSharedPreferencesLong("USER_READ_TIME", 0);
        Thread.sleep(3000);
        long counted = PREFS.getSharedPreferencesLong("USER_READ_TIME", 0) - start;
        // One counter adds about 3 in 3 s; the limit of 4 leaves room for tick timing, while two
        // counters running together would add about 6.
        assertTrue("seconds counted in 3 s: " + counted, counted <= 4);
    }
}
