/*
 * Runs the reader's two reward-video offers through to their grant. Tapping the ad-free offer
 * shows the welfare popup. After its confirm, AdControlUtil reports ads taken out, and the banner
 * and slot ad stay away over three turns. A gift due time already past makes the reader offer the
 * gift popup; its video grants reading time and moves the next due time on by the stored interval.
 */
package com.cyveto.baonovel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.reader.util.AdControlUtil;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import org.junit.Test;

/** Reward videos of the reader: the ad-free time and the daily gift. */
public class RewardTest extends ReaderJobBase {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void adFreeVideoKeepsBannerAndSlotAdsAway() {
        open();
        View offer = activity.findViewById(R.id.tvTakeOutAd);
        assertEquals("观看小视频立享30分钟无广告阅读", text(offer));
        // The test waits for the welfare popup that follows the video instead of driving any
        // playback.
        offer.performClick();
        waitUntil("welfare", () -> popup(R.id.tvDialogTitle) != null);
        assertEquals("获得福利", text(popup(R.id.tvDialogTitle)));
        assertEquals("恭喜获得30分钟的免打扰，祝你阅读愉快！", text(popup(R.id.tvDialogContent)));
        // Confirming sets the ad-free state that takeOutAd reports.
        popup(R.id.tvSure).performClick();
        assertTrue(AdControlUtil.INSTANCE.takeOutAd());
        View banner = activity.findViewById(R.id.bannerContainer);
        assertEquals(View.GONE, banner.getVisibility());
        // The same next, back, next turns that bring the slot ad in ReaderAdsTest; here the page
        // must stay visible.
        tapPage(0.9f);
        tapPage(0.1f);
        tapPage(0.9f);
        assertEquals(View.VISIBLE, activity.getPageView().getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void dailyGiftVideoGrantsReadingTime() {
        // the gift the config announced on an earlier launch has come due
        put("ADS_GIFT_TIME_VIDEO_VALUE", 600L);
        // A due time one second in the past makes the gift due as soon as the reader opens.
        put("ADS_GIFT_TIME_VIDEO", System.currentTimeMillis() - 1000);
        open();
        waitUntil("gift", () -> popup(R.id.tvLookAd) != null);
        assertEquals("观看一段小视频，即可获得30分钟阅读时长", text(popup(R.id.tvContent)));
        popup(R.id.tvLookAd).performClick();
        waitUntil("reward", () -> popup(R.id.tvContent) != null && text(popup(R.id.tvContent)).startsWith("恭喜"));
        assertEquals("恭喜您，获得30分钟阅读时长，祝您阅读愉快", text(popup(R.id.tvContent)));
        // The 600 s interval is added to the current time; requiring at least 590 s ahead allows
        // 10 s for the test's own run.
        long next = SharedPreferencesTool.Companion.getSharedPreferencesLong("ADS_GIFT_TIME_VIDEO", 0);
        assertTrue("the next gift in 600 s", next > System.currentTimeMillis() + 590_000);
    }
}
