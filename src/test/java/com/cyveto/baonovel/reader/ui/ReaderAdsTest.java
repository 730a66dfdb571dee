/*
 * Checks when the reader shows ads under the config that the start screen stored. The banner in
 * bannerContainer is replaced on a timer, the page view gives way to a slot ad after a set number
 * of turns, and scroll mode mixes ad rows into its adapter. With USER_READ_TIME at 0 the same
 * turns bring neither a banner nor a slot ad.
 */
package com.cyveto.baonovel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.reader.PageMode;
import com.cyveto.baonovel.reader.ReadSettingManager;
import com.cyveto.baonovel.reader.adapter.CustomAdapter;
import com.cyveto.baonovel.reader.bean.ScrollReadBean;
import org.junit.Test;

/** The banner and the slot ad of the reader, gated by the ad config and the user's free times. */
public class ReaderAdsTest extends ReaderJobBase {

    /** Next, back, next: three page turns in a book of three one-page chapters. */
    private void turnThreePages() {
        tapPage(0.9f);
        tapPage(0.1f);
        tapPage(0.9f);
    }

    @Test
    public void bannerRefreshesAndTheSlotAdTakesThePageEveryFewTurns() {
        // A refresh time of 1 lets a new banner view replace the first one quickly enough for the
        // wait below.
        put("BANNER_REFERSH_TIME", "1");
        open();
        FrameLayout banner = activity.findViewById(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        View first = banner.getChildAt(0);
        waitUntil("banner refresh", () -> banner.getChildCount() == 1 && banner.getChildAt(0) != first);

        // The interval is 3, so the third turn (next, back, next) shows the slot ad. After two
        // turns the ad view is already filled while the page still shows.
        assertEquals("the server's ads_xxl_pages", 3, ReadActivity.sAdSwitchInterval);
        View page = activity.getPageView();
        tapPage(0.9f);
        tapPage(0.1f);
        assertEquals("Stand-in ad", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.VISIBLE, page.getVisibility());
        tapPage(0.9f);
        assertEquals("the slot ad shows in place of the page", View.GONE, page.getVisibility());
        // A click on rlRead dismisses the slot ad and brings the page back.
        activity.findViewById(R.id.rlRead).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void newReaderSeesNoAdsInTheFreeReadTime() {
        // Zero seconds read is inside the free read time, so neither the banner nor the
        // take-out-ad offer appears.
        put("USER_READ_TIME", 0L);
        open();
        FrameLayout banner = activity.findViewById(R.id.bannerContainer);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvTakeOutAd).getVisibility());
        turnThreePages();
        assertEquals(View.VISIBLE, activity.getPageView().getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void scrollModeGetsAdRows() {
        // ReadSettingManager is a singleton, so the mode is set before open to make the reader
        // start in scroll mode.
        ReadSettingManager.getInstance().setPageMode(PageMode.SCROLL);
        open();
        RecyclerView list = activity.findViewById(R.id.rvRead);
        CustomAdapter rows = (CustomAdapter) list.getAdapter();
        waitUntil("rows", () -> rows.getItemCount() > 0);
        // a swipe up to the end of the chapter
        touch(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getHeight() * 0.2f);
        // Chapter rows are ScrollReadBean, so any other element in the data is an ad row.
        waitUntil("ad row", () -> rows.getData().stream().anyMatch(row -> !(row instanceof ScrollReadBean)));
    }
}
