package com.cyveto.baonovel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;
import com.cyveto.baonovel.room.BookDatabase;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

/** Runs each test against a fresh backend stand-in, database and event bus. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void dropAppState() throws Exception {
        // Windows a test leaves open (popups, dialogs) would otherwise lay out inside the next test.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            try {
                windows.removeView(windows.getRootView(name), true);
            } catch (RuntimeException ignored) {
                // already gone with its activity
            }
        }
        Field db = BookDatabase.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        if (db.get(null) != null) ((BookDatabase) db.get(null)).close();
        db.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds, while the app's io threads talk to the stand-in. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
