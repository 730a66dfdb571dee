/*
 * Checks MainActivity's update popup against the newest version that the StubServer advertises.
 * First an optional update is offered and dismissed with cancel. A forced update then hides
 * cancel, and confirming it downloads the APK into the app's external downloads folder and starts
 * the installer through a FileProvider URI. offer() polls the window list because the popup
 * appears only after the server replies.
 */
package com.cyveto.baonovel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import androidx.core.content.FileProvider;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.start.ui.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.Robolectric;
import stubserver.StubServer;

/** The stand-in's config names a newer version: the update popup offers it, and a forced one downloads the APK. */
public class UpdateTest extends StartTestBase {

    private static View offer() {
        waitUntil("the update popup", () -> window(R.id.tvDialogTitle, "发现新版本") != null);
        // The window is looked up again because the waitUntil condition cannot hand the view back.
        return window(R.id.tvDialogTitle, "发现新版本");
    }

    @Test
    public void newerVersionIsOfferedAndAForcedOneDownloadsTheApk() throws Exception {
        PREFS.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
        // The two halves show that "0" gives a popup with a working cancel button and "1" gives a
        // forced one without it.
        StubServer.setNewestVersion("1.0.1", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        View offer = offer();
        assertEquals("1. 翻页更流畅\n2. 修复了已知问题", text(offer, R.id.tvDialogContent));
        offer.findViewById(R.id.tvDialogCancel).performClick();
        // Idling the main looper lets the dismissal run before the window list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(R.id.tvDialogTitle, "发现新版本"));

        StubServer.setNewestVersion("2.0", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View forced = offer();
        assertFalse(forced.findViewById(R.id.tvDialogCancel).isShown());
        forced.findViewById(R.id.tvSure).performClick();
        // The APK downloads in the background; peek leaves the intent in place for
        // getNextStartedActivity below.
        waitUntil("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertEquals(FileProvider.getUriForFile(main, "com.cyveto.baonovel.fileprovider", apk), install.getData());
        assertEquals("stand-in APK 2.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertNotNull("a forced update stays", window(R.id.tvDialogTitle, "发现新版本"));
    }
}
