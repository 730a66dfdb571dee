/*
 * Tests auto-read: the marker view steps down the page and turns it at a stored speed, the speed
 * dialog changes or leaves that speed, and back asks before leaving. Opening and the helpers come
 * from ReaderJobBase, and the Choreographer is paused so that frames advance only as the test's
 * clock moves. nextTurn polls the loader's turn count, and the gap between two turns is measured
 * after one turn has been discarded.
 */
package com.cyveto.baonovel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.reader.ReadSettingManager;
import com.cyveto.baonovel.reader.dialog.ReadSpeedDialog;
import com.cyveto.baonovel.room.AdWatchBean;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** 自动阅读: the marker runs down the page and turns it at the stored speed; the speed dialog; back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoReadTest extends ReaderJobBase {

    private View marker() {
        return activity.findViewById(R.id.viewTriangle);
    }

    /** Opens the book in large print (several pages a chapter) and starts auto-read from the menu. */
    private void startAutoRead() {
        // The activity is opened only once per test, so the second call in backAsksToLeaveAutoRead
        // reuses it; size 40 is set before opening so that a chapter has several pages.
        if (activity == null) {
            ReadSettingManager.getInstance().setTextSize(40);
            open();
        }
        // frames run as the test's clock moves, not at once
        ShadowChoreographer.setPaused(true);
        tapCenter();
        activity.findViewById(R.id.read_tv_download).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, marker().getVisibility());
    }

    /** Waits for the next page turn; returns its time. */
    private long nextTurn() {
        // Polls in 100 ms steps for at most 300 steps, 30 s in all, and requires exactly one turn.
        int turns = loader.getTurnPageNum();
        for (int i = 0; i < 300 && loader.getTurnPageNum() == turns; i++) idle(100);
        assertEquals(turns + 1, loader.getTurnPageNum());
        return SystemClock.uptimeMillis();
    }

    @Test
    public void markerTurnsPagesAtTheSpeedTheDialogSets() throws Exception {
        startAutoRead();
        // Sums the displays of the reward_auto_scroll position over every ad-watch row.
        int videos = 0;
        for (AdWatchBean watch : BookDatabase.Companion.getBookDatabase().adWatchDao().getAllAdWatch()) {
            if (watch.getPosition().equals("reward_auto_scroll")) videos += watch.getAd_display_num();
        }
        assertEquals("behind the reward video the ad config asks for", 1, videos);
        // The first turn is discarded because auto-read started partway through an interval.
        nextTurn();
        // Java evaluates the left operand first, so -t1 + t2 is the later turn's time minus the
        // earlier one's, expected to be 11000 ms within 500.
        assertEquals("a page every 11 s, the speed the dialog shows as 8", 11000, -nextTurn() + nextTurn(), 500);

        tapCenter();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView speed = dialog.findViewById(R.id.tvSpeedNum);
        assertEquals("8", speed.getText().toString());
        click(dialog.findViewById(R.id.tvSpeedReduce));
        assertEquals("7", speed.getText().toString());
        // The speed shown as 8 turns a page every 11 s, and 7 stores 12, the number of seconds per
        // page.
        assertEquals(12, SharedPreferencesTool.Companion.getSharedPreferencesInt("USER_AUTOMATIC_READ_SPEED", 0));
        int turns = loader.getTurnPageNum();
        idle(30000);
        // Thirty seconds pass with the dialog open and not one page turns.
        assertEquals("paused while the dialog is open", turns, loader.getTurnPageNum());
        dialog.dismiss();
        nextTurn();
        assertEquals(12000, -nextTurn() + nextTurn(), 500);

        tapCenter();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvExit));
        assertEquals(View.GONE, marker().getVisibility());
        assertFalse(ReadSpeedDialog.sIsReadSpeed);
        turns = loader.getTurnPageNum();
        idle(30000);
        assertEquals(turns, loader.getTurnPageNum());
    }

    @Test
    public void backAsksToLeaveAutoRead() {
        startAutoRead();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("退出自动阅读", ((TextView) popup(R.id.tvDialogTitle)).getText().toString());
        popup(R.id.tvDialogSure).performClick();
        assertFalse(ReadSpeedDialog.sIsReadSpeed);
        assertEquals(View.GONE, marker().getVisibility());

        // the next auto-read still goes on when its dialog closes
        startAutoRead();
        tapCenter();
        ShadowDialog.getLatestDialog().dismiss();
        nextTurn();
    }
}
