/*
 * Checks the reading-preference screen. Boy is selected by default, and tapping girl swaps the two
 * images. tvNext then stores USER_GENDER as 2 and finishes. A new screen starts from the stored
 * choice and keeps it when tvNext is tapped without a change.
 */
package com.cyveto.baonovel.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.mine.ui.SexSelectionActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 阅读偏好: the reader picks 男/女 and it is kept. */
public class SexSelectionTest extends MineTestBase {

    /**
     * Reports which drawable resource the image was created from, using Robolectric's drawable
     * shadow.
     */
    private static int image(SexSelectionActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void picksGirlAndKeepsIt() {
        SexSelectionActivity screen = Robolectric.buildActivity(SexSelectionActivity.class).setup().get();
        assertEquals(R.mipmap.mine_gender_pht_boy_selected, image(screen, R.id.ivBoy));
        screen.findViewById(R.id.ivGirl).performClick();
        assertEquals(R.mipmap.mine_gender_pht_boy_default, image(screen, R.id.ivBoy));
        assertEquals(R.mipmap.mine_gender_pht_girl_selected, image(screen, R.id.ivGirl));
        screen.findViewById(R.id.tvNext).performClick();
        // The girl choice is stored as 2.
        assertEquals(2, PREFS.getSharedPreferencesInt("USER_GENDER", 0));
        assertTrue(screen.isFinishing());
        SexSelectionActivity again = Robolectric.buildActivity(SexSelectionActivity.class).setup().get();
        assertEquals(R.mipmap.mine_gender_pht_girl_selected, image(again, R.id.ivGirl));
        // Confirming with no change keeps the stored value rather than resetting it to the
        // default.
        again.findViewById(R.id.tvNext).performClick();
        assertEquals("kept when not changed", 2, PREFS.getSharedPreferencesInt("USER_GENDER", 0));
    }
}
