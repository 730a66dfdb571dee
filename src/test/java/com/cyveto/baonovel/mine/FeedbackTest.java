/*
 * Exercises the feedback screen end to end. Each test logs in through openMine and reaches
 * FeedbackActivity either from the 我的 grid or from an intent carrying book and chapter extras. It
 * then waits for the single greeting row before typing into etProblem and tapping tvSend. Results
 * are checked on screen, where a sent message is followed by a reply row, and by fetching the
 * stored feedback over HTTP with the logged-in token. get therefore only works after openMine has
 * stored USER_TOKEN.
 */
package com.cyveto.baonovel.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.mine.ui.FeedbackActivity;
import com.cyveto.baonovel.mine.ui.ImgActivity;
import com.cyveto.baonovel.utils.ToastUtil;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈: the conversation, text and image messages, and messages sent from the reader. */
public class FeedbackTest extends MineTestBase {

    /**
     * Set by openFeedback and used by send and the assertions; every test opens its own screen, so
     * nothing is carried between tests.
     */
    private FeedbackActivity screen;
    private RecyclerView list;

    /** Opens the app (which logs in) and then the feedback screen with this intent, or from the 我的 grid. */
    private void openFeedback(Intent fromReader) {
        Activity main = openMine();
        if (fromReader == null) {
            // Row 4 is the 意见反馈 cell while the share cell is shown (MineTest lists it fifth), so a
            // null intent means taking the path through the grid.
            row((RecyclerView) mine(R.id.rvFunction), 4).performClick();
            fromReader = shadowOf(main).getNextStartedActivity();
        }
        screen = (FeedbackActivity) open(fromReader);
        list = screen.findViewById(R.id.rvFeedback);
        // Every path starts with exactly one greeting row; later waits count from it, e.g. one
        // sent message plus its answer gives 3.
        waitUntil("conversation", () -> list.getAdapter().getItemCount() == 1);
    }

    private void send(String text) {
        ((EditText) screen.findViewById(R.id.etProblem)).setText(text);
        screen.findViewById(R.id.tvSend).performClick();
    }

    /**
     * Returns the raw response body; the token header makes the server answer for the same user
     * the app logged in as.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("token", PREFS.getSharedPreferencesString("USER_TOKEN"));
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void showsTheConversationAndSendsText() {
        openFeedback(null);
        assertTrue(text(row(list, 0), R.id.tvSystemMsg).startsWith("您好"));
        send("书架打不开");
        // Three rows are the greeting, the sent message and a reply whose text echoes the message.
        waitUntil("answer", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("书架打不开", text(row(list, 1), R.id.tvMyMsg));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tvMyMsg).getVisibility());
        assertTrue(text(row(list, 2), R.id.tvSystemMsg).contains("书架打不开"));
        // A successful send empties the input box.
        assertEquals("", ((EditText) screen.findViewById(R.id.etProblem)).getText().toString());
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        openFeedback(null);
        // The field is private, so it is opened and set through reflection before sending.
        Field shown = ToastUtil.class.getDeclaredField("isShortFinish");
        shown.setAccessible(true);
        shown.set(ToastUtil.INSTANCE, true); // under Robolectric a toast's view never detaches to reset it
        send("");
        assertEquals("请输入您的问题", text(ShadowToast.getLatestToast().getView()));
        // Checks the server side too: no stored message carries send_id 10001, the logged-in
        // user's ID shown on the 我的 tab.
        assertFalse("nothing sent", new String(get(HttpConfigKt.getBASE_URL() + "v1/user/feedback"), "UTF-8").contains("\"send_id\":\"10001\""));
    }

    @Test
    public void pickedImageIsUploadedSentAndOpens() throws Exception {
        openFeedback(null);
        screen.findViewById(R.id.ivUpload).performClick();
        // The upload icon starts a picker for a result; the test answers that same intent instead
        // of showing a gallery.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // Writes a real 8×8 PNG so the uploaded bytes can be compared later.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        LocalMedia media = new LocalMedia();
        // Only the compress path is filled in, and the screen is expected to upload from it.
        media.setCompressPath(picture.getPath());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Greeting, the image message and a reply make three rows.
        waitUntil("image message", () -> list.getAdapter().getItemCount() == 3);
        View image = row(list, 1).findViewById(R.id.ivMyMsg);
        assertEquals(View.VISIBLE, image.getVisibility());

        image.performClick();
        ImgActivity big = (ImgActivity) open(shadowOf(screen).getNextStartedActivity());
        String url = big.getIntent().getStringExtra("IMG_URL");
        // The full-size view gets the uploaded file's URL; the first feedback image is served as
        // 1.png under the host's upload folder.
        assertEquals(PREFS.getSharedPreferencesString("HOST_BASE") + "/upload/feedback/1.png", url);
        // The served bytes must equal the file written, so the image went through unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), get(url));
        waitUntil("full image", () -> ((ImageView) big.findViewById(R.id.ivZoomImg)).getDrawable() != null);
    }

    @Test
    public void messageFromTheReaderCarriesBookAndChapter() throws Exception {
        // Builds the intent the reader would send, with chapter and book IDs as extras, instead of
        // going through the grid.
        openFeedback(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("CHAPTER_ID", "2").putExtra("BOOK_ID", "1001"));
        send("第二章缺字");
        waitUntil("answer", () -> list.getAdapter().getItemCount() == 3);
        // The stored record must hold the message together with both IDs taken from the intent.
        String stored = new String(get(HttpConfigKt.getBASE_URL() + "v1/user/feedback"), "UTF-8");
        assertTrue(stored, stored.contains("\"msg\":\"第二章缺字\"") && stored.contains("\"book_id\":\"1001\"")
                && stored.contains("\"chapter_id\":\"2\""));
    }
}
