/*
 * Drives read-aloud in the reader from start to end. Each test opens book 1001 with a created
 * SpeechService, grants the listening function and then steps the main looper with idle so
 * sentences advance. It then checks the sentence position in SpeechUtil, the media notification
 * and the page loader's chapter. Pause and resume are sent to the service as the notification
 * action's saved intent. The settings dialog, the exit confirmation and the dragged guide line are
 * driven by real clicks and touches. The position and the isRead and isReading flags all come from
 * the SpeechUtil singleton that these tests share.
 */
package com.cyveto.baonovel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.reader.dialog.SpeechSettingDialog;
import com.cyveto.baonovel.reader.service.SpeechService;
import com.cyveto.baonovel.reader.voice.SpeechUtil;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** 听书: SpeechService reads the page through the speech stand-in; the notification, the settings dialog, the line, back. */
public class ListenTest extends ReaderJobBase {
    /**
     * Built in openWithService; the pause and resume checks deliver intents to it through
     * startCommand.
     */
    private ServiceController<SpeechService> service;

    /** The reader is open and Android has created the SpeechService it starts. */
    private void openWithService() {
        open();
        // Drops the start request that the reader made while opening, so a later
        // getNextStartedService returns only services started after this point, such as the
        // restart queued when the service is destroyed.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Robolectric only records startService calls, so the service the reader asked for is
        // built and created here by hand.
        service = Robolectric.buildService(SpeechService.class).create();
    }

    /** From the menu, the listening reward (function 1) granted: read-aloud starts. */
    private void listen() {
        tapCenter();
        // mStatus picks which function rewardFunction grants; it is set directly instead of
        // through a watched video.
        activity.mStatus = 1;
        activity.rewardFunction();
        // isRead marks listening as on. isReading tells whether speech is running now, and the
        // pause checks use that one.
        waitUntil("listening", () -> SpeechUtil.INSTANCE.isRead());
    }

    /**
     * Index of the sentence being read on the current page, counted from 0.
     */
    private static int position() {
        return SpeechUtil.INSTANCE.getSPosition();
    }

    private static Notification notice() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Only the first notification is checked; null means the service has removed it, as after
        // exit.
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void readsThePageSentenceBySentenceAndGoesOn() {
        openWithService();
        listen();
        assertEquals(0, position());
        // One second of simulated looper time moves the speech from sentence 0 to sentence 1.
        idle(1000);
        assertEquals("the second sentence is read and highlighted", 1, position());
        Notification notice = notice();
        assertEquals("星河拾荒者", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("第一章 废船", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("暂停", notice.actions[0].title.toString());
        // Twelve more seconds finish the page and turn it; each chapter has one page, so the next
        // page is chapter index 1.
        idle(12000);
        assertEquals("the next page follows", 1, loader.getChapterPos());

        // The first action is the pause/play toggle; its saved intent is replayed into the service
        // as if the action were tapped.
        Intent toggle = shadowOf(notice().actions[0].actionIntent).getSavedIntent();
        // The same toggle intent pauses here and resumes below; start ids 2 and 3 keep the two
        // deliveries distinct.
        service.withIntent(toggle).startCommand(0, 2);
        assertFalse(SpeechUtil.INSTANCE.isReading());
        assertEquals("播放", notice().actions[0].title.toString());
        int at = position();
        // Ten seconds of looper time while paused must leave the sentence where it was.
        idle(10000);
        assertEquals(at, position());
        service.withIntent(toggle).startCommand(0, 3);
        idle(5000);
        assertTrue(position() > at);
    }

    @Test
    public void settingsChangeSpeedAndVoiceAndTheSleepTimerEndsListening() throws Exception {
        openWithService();
        listen();
        tapCenter();
        assertFalse("paused while the settings show", SpeechUtil.INSTANCE.isReading());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tvSpeedAdd));
        assertEquals("6", ((TextView) dialog.findViewById(R.id.tvSpeedNum)).getText().toString());
        assertEquals(6, SharedPreferencesTool.Companion.getSharedPreferencesInt("USER_PARAM_SPEED", 0));
        click(dialog.findViewById(R.id.tvToneWoman));
        assertEquals(0, SharedPreferencesTool.Companion.getSharedPreferencesInt("USER_PARAM_SPEAKER", 1));
        TextView fifteen = dialog.findViewById(R.id.tvTiming2);
        click(fifteen);
        // 1.5 s of wall time lets one countdown tick pass, and idle(0) then runs the posted label
        // update, so 15:00 has become 14:59.
        Thread.sleep(1500);
        idle(0);
        assertEquals("14:59", fifteen.getText().toString());

        // fifteen minutes on: the countdown is at its last second
        Field seconds = SpeechSettingDialog.class.getDeclaredField("mSeconds");
        // mSeconds holds the seconds left; at 1 only one tick remains before the timer ends
        // listening and closes the dialog.
        seconds.setAccessible(true);
        seconds.setInt(dialog, 1);
        waitUntil("timer runs out", () -> !SpeechUtil.INSTANCE.isRead() && !dialog.isShowing());
    }

    @Test
    public void noTimerThenTheSameTimerAgainCountsDownOnceASecond() throws Exception {
        openWithService();
        listen();
        tapCenter();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Field seconds = SpeechSettingDialog.class.getDeclaredField("mSeconds");
        seconds.setAccessible(true);
        // Starts the fifteen-minute timer. The loop below spins until the first tick, so the next
        // clicks land just after a tick.
        click(dialog.findViewById(R.id.tvTiming2));
        while (seconds.getInt(dialog) == 15 * 60) Thread.sleep(10);
        // just after a tick, no timer and then fifteen minutes again, within the second
        dialog.findViewById(R.id.tvTiming1).performClick();
        // Picking fifteen minutes again must restart a single countdown and not add a second one.
        // Across 3 s of sleep, at most 3 seconds may be taken off.
        click(dialog.findViewById(R.id.tvTiming2));
        int from = seconds.getInt(dialog);
        Thread.sleep(3000);
        assertTrue(from - seconds.getInt(dialog) <= 3);
        click(dialog.findViewById(R.id.tvExit));
    }

    @Test
    public void exitFromTheSettingsOrAfterBackEndsListening() throws Exception {
        openWithService();
        listen();
        tapCenter();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvExit));
        assertFalse(SpeechUtil.INSTANCE.isRead());
        assertEquals(null, notice());

        listen();
        // While listening, back is consumed and opens the exit confirmation instead of leaving, so
        // onKeyDown returns true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("退出听书", ((TextView) popup(R.id.tvDialogTitle)).getText().toString());
        popup(R.id.tvDialogSure).performClick();
        assertFalse(SpeechUtil.INSTANCE.isRead());
        int at = position();
        // After confirming, five seconds of looper time leave the position unchanged, so no speech
        // carries on.
        idle(5000);
        assertEquals(at, position());
    }

    @Test
    public void draggingTheLinePicksTheSentenceToGoOnFrom() {
        openWithService();
        listen();
        View page = activity.getPageView();
        View line = activity.findViewById(R.id.viewLine);
        // from the title down to the last line of the text
        touch(page, page.getWidth() / 2f, loader.getTopSpacing() + 5, loader.getBottomSpacing() - 5);
        // The guide line hides again once the finger is lifted.
        assertEquals(View.GONE, line.getVisibility());
        assertEquals("the last sentence", 3, position());
        assertTrue(SpeechUtil.INSTANCE.isReading());
        // Sentence 3 still plays at 3 s and the page has turned by 5 s, so the last sentence takes
        // between 3 and 5 seconds here.
        idle(3000);
        assertEquals(3, position());
        idle(2000);
        assertEquals("then the next page", 1, loader.getChapterPos());
    }

    @Test
    public void androidRestartingTheStickyServiceWithNoIntentLeavesListeningAsItWas() {
        openWithService();
        listen();
        // A second instance gets onStartCommand with a null intent, as Android gives a sticky
        // service it restarts. It must return START_STICKY and leave the reading as it was.
        SpeechService restarted = Robolectric.buildService(SpeechService.class).create().get();
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1));
        assertTrue(SpeechUtil.INSTANCE.isReading());
    }

    @Test
    public void listeningStartsAgainWhenAndroidRecreatesTheService() {
        openWithService();
        // Destroying the service while the reader is open queues a new start of SpeechService;
        // that intent is taken and given to a fresh instance.
        service.destroy();
        Application app = RuntimeEnvironment.getApplication();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(SpeechService.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildService(SpeechService.class, restart).create().startCommand(0, 1);
        waitUntil("listening", () -> SpeechUtil.INSTANCE.isRead());
        idle(1000);
        // The recreated service starts listening again from the page's start, so one second in it
        // reads sentence 1.
        assertEquals(1, position());
    }
}
