/*
 * Checks the settings screen, whose list reaches five rows once the agreements load: cache size,
 * version and three agreements. The cache row shows the size of the cache directory and clears it
 * after a confirmation popup. The last agreement opens a web view with its title and URL. A second
 * test taps the version row repeatedly to reveal a hidden configuration text.
 */
package com.cyveto.baonovel.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.mine.ui.SettingActivity;
import com.cyveto.baonovel.start.ui.WebViewActivity;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 设置: cache size and clearing, version, agreements, and the hidden configuration. */
public class SettingTest extends MineTestBase {

    @Test
    public void showsCacheVersionAndAgreementsAndClearsTheCache() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        // Exactly 3 × 1024 bytes, which the row formats as 3.00KB; any other file in the cache
        // directory would change the shown size.
        Files.write(junk.toPath(), new byte[3 * 1024]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.rvSetting);
        waitUntil("agreements", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("版本号", text(row(list, 1), R.id.tvInfo));
        assertEquals("1.0.0", text(row(list, 1), R.id.tvInfoEnd));
        // Read after the wait, once the list is complete.
        assertEquals("3.00KB", text(row(list, 0), R.id.tvInfoEnd));
        row(list, 0).performClick();
        // The confirmation repeats the current size in its text.
        assertEquals("当缓存3.00KB，确认清除全部缓存吗？", text(popup(R.id.tvDialogContent)));
        popup(R.id.tvDialogSure).performClick();
        assertFalse(junk.exists());
        // An emptied cache is shown as 0K rather than 0.00KB.
        assertEquals("0K", text(row(list, 0), R.id.tvInfoEnd));

        String[] agreements = {"会员协议", "用户协议", "隐私协议"};
        // Rows 2 to 4 hold the three agreements in this order.
        for (int i = 0; i < 3; i++) assertEquals(agreements[i], text(row(list, 2 + i), R.id.tvInfo));
        row(list, 4).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私协议", web.getStringExtra("AGREEMENT"));
        // The privacy page URL is built from BASE_FILE_URL.
        assertEquals(HttpConfigKt.getBASE_FILE_URL() + "page/privacy.html", web.getStringExtra("AGREEMENT_URL"));
    }

    @Test
    public void sixthTapOnTheVersionShowsTheConfiguration() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView configuration = settings.findViewById(R.id.tvConfiguration);
        View version = row(settings.findViewById(R.id.rvSetting), 1);
        // Five taps leave the configuration hidden.
        for (int i = 0; i < 5; i++) version.performClick();
        assertEquals(View.GONE, configuration.getVisibility());
        // Taps again on every poll until the text has loaded, so the sixth and later taps all
        // count. The check looks for the channel and the splash ad's 3600-second free time.
        waitUntil("configuration", () -> {
            version.performClick();
            String text = configuration.getText().toString();
            return text.contains("渠道:  official") && text.contains("开屏广告 1 -> 新用户免广告时长:  3600");
        });
        assertEquals(View.VISIBLE, configuration.getVisibility());
    }
}
