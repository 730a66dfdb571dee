/*
 * Drives StartActivity's first-run privacy dialog under Robolectric: its text and buttons, its two
 * agreement links with and without a reachable server, and its exit button. Each test builds a new
 * StartActivity and reads the dialog's views through ShadowDialog. It then uses next() to take the
 * intent StartActivity started and build the activity it names. Agreeing must store
 * USER_PROTOCOL_IS_AGREE and finish StartActivity, while exiting must finish it with nothing
 * started and no consent stored.
 */
package com.cyveto.baonovel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.start.ui.StartActivity;
import com.cyveto.baonovel.start.ui.WebViewActivity;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import com.cyveto.baonovel.utils.retrofit.RetrofitOkHttpClient;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SlidingTabLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** First run: the privacy dialog, its links, agreeing and leaving. */
public class PrivacyTest extends StartTestBase {

    private static TextView dialogView(int id) {
        // Reads from the most recently shown dialog, so it only works after StartActivity is set
        // up and before any other dialog opens; an id the dialog lacks gives null and fails at the
        // caller's getText().
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void agreeingOpensMainWithItsTabsFilledFromTheStandIn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(dialogView(R.id.tv_app_private_desc).getText().toString().startsWith("1、您可以查看完整版《用户协议》和《隐私政策》"));
        assertEquals("同意 不同意并退出", dialogView(R.id.btn_app_private_agree).getText() + " " + dialogView(R.id.btn_app_private_exit).getText());
        dialogView(R.id.btn_app_private_agree).performClick();
        // The false default makes this fail if the click stored nothing at all.
        assertTrue(PREFS.getSharedPreferencesBoolean("USER_PROTOCOL_IS_AGREE", false));
        assertTrue(start.isFinishing());

        // next() checks that StartActivity launched MainActivity and hands over that same intent,
        // so MainActivity is built as the app itself would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(start, MainActivity.class)).setup().get();
        CommonTabLayout tabs = main.findViewById(R.id.commonTabLayout);
        assertEquals("书架 书库 我的", tabs.getTitleView(0).getText() + " " + tabs.getTitleView(1).getText() + " " + tabs.getTitleView(2).getText());
        RecyclerView recommend = main.findViewById(R.id.rvRecommend);
        // Recommendations and channels arrive from the server after setup returns, so the test
        // polls with waitUntil instead of asserting at once.
        waitUntil("the bookcase's recommendations", () -> recommend.getAdapter().getItemCount() > 0);
        SlidingTabLayout channels = main.findViewById(R.id.tabType);
        // The count must reach exactly 3, so a list with more or fewer tabs times out instead of
        // passing.
        waitUntil("the library's channels", () -> channels.getTabCount() == 3);
        assertEquals("精选", channels.getTitleView(0).getText().toString());
    }

    @Test
    public void linksOpenTheStandInsAgreements() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The offline test shows that the links open nothing without a server reply, so this waits
        // for getProtocol to store PRIVACY_AGREEMENT_URL before clicking.
        waitUntil("getProtocol", () -> !PREFS.getSharedPreferencesString("PRIVACY_AGREEMENT_URL").isEmpty());
        TextView desc = dialogView(R.id.tv_app_private_desc);
        // The loop pairs spans with titles and pages by index, so it expects the user-agreement
        // link to come first in the text.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        String[] titles = {"用户协议", "隐私协议"}, pages = {"user", "privacy"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(desc);
            // next() consumes each started intent, so the second pass sees only the
            // WebViewActivity its own click started.
            Intent intent = next(start, WebViewActivity.class);
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.tvTitleCenter)).getText().toString());
            assertEquals("http://localhost:18765/file/page/" + pages[i] + ".html",
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void offlineTheLinksHaveNoPageToOpen() {
        String api = HttpConfigKt.getBASE_URL();
        // The .invalid top-level name is reserved and never resolves, so every API call in this
        // test fails.
        HttpConfigKt.setBASE_URL("http://offline.invalid/api/");
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            TextView desc = dialogView(R.id.tv_app_private_desc);
            for (ClickableSpan link : ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)) link.onClick(desc);
            // Null means that no click started anything, not even a WebViewActivity with an empty
            // page.
            assertNull(shadowOf(start).getNextStartedActivity());
        } finally {
            // BASE_URL is global state; createRetrofit runs after the restore so the client used
            // by later tests is rebuilt against the restored URL.
            HttpConfigKt.setBASE_URL(api);
            RetrofitOkHttpClient.INSTANCE.createRetrofit();
        }
    }

    @Test
    public void exitClosesTheAppWithoutConsent() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        dialogView(R.id.btn_app_private_exit).performClick();
        assertTrue(start.isFinishing());
        // Leaving must not fall through to MainActivity or any other screen.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(PREFS.getSharedPreferencesBoolean("USER_PROTOCOL_IS_AGREE", false));
    }
}
