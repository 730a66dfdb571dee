/*
 * Exercises MainActivity for a user who has already agreed to the protocol. It covers the guest
 * login stored into preferences and the mine tab, the verification popup and its two buttons, and
 * the double-back exit. It also covers falling back to a stored static host when the config host
 * fails. Share codes read from the clipboard offer a book, open it in the reader and put it on the
 * shelf. The main looper is stepped with idleFor before the clipboard offers are awaited.
 */
package com.cyveto.baonovel.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Process;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.mine.ui.MineFragment;
import com.cyveto.baonovel.reader.PageLoader;
import com.cyveto.baonovel.reader.PageView;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.start.event.HostResetEvent;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.utils.ToastAdUtil;
import com.cyveto.baonovel.utils.ToastUtil;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import com.flyco.tablayout.SlidingTabLayout;
import java.lang.reflect.Field;
import java.time.Duration;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a returning user: guest login, verify, back, hosts and share codes. */
public class MainScreenTest extends StartTestBase {
    /**
     * Set by onHostReset once this instance is registered with EventBus and a HostResetEvent is
     * posted.
     */
    private boolean hostReset;

    @Before
    public void agreed() {
        PREFS.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
    }

    private static MainActivity main() {
        // Each call builds a new activity and takes it through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartLogsInAsGuestAndTheTabsReloadForThatUser() {
        main();
        // A stored token marks that the guest login has finished; the id and the nick name come
        // from the same answer.
        waitUntil("login", () -> !PREFS.getSharedPreferencesString("USER_TOKEN").isEmpty());
        assertEquals("10001", PREFS.getSharedPreferencesString("USER_ID"));
        assertEquals("书友10001", PREFS.getSharedPreferencesString("USER_NICK_NAME"));
        assertTrue(PREFS.getSharedPreferencesLong("USER_LOGIN_TIME", 0) > 0);
        TextView name = MineFragment.Companion.getSMineFragment().requireView().findViewById(R.id.tvName);
        waitUntil("the mine tab showing the guest", () -> "书友10001".equals(name.getText().toString()));
    }

    @Test
    public void refusedVerificationShowsItsTextAndLinkAndCancelEndsTheApp() {
        MainActivity main = main();
        // The verification result arrives after the activity starts, so the popup is awaited.
        waitUntil("the verify popup", () -> window(R.id.tvDialogTitle, "验证失败") != null);
        View verify = window(R.id.tvDialogTitle, "验证失败");
        assertEquals("当前安装包未通过校验，请从官方渠道重新下载。", text(verify, R.id.tvDialogContent));
        verify.findViewById(R.id.tvDialogSure).performClick();
        // The confirm button opens the verify page through ACTION_VIEW.
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://localhost:18765/file/page/verify.html", browse.getDataString());
        verify.findViewById(R.id.tvDialogCancel).performClick();
        // Cancel kills the app's own process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        Field shown = ToastUtil.class.getDeclaredField("isShortFinish"); // toasts never detach here
        shown.setAccessible(true);
        // The field is static, so null is the target object.
        shown.setBoolean(null, true);
        MainActivity main = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次后退键退出程序", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(main.isFinishing());
        // The second back comes at once, well within the two seconds.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Subscribe
    public void onHostReset(HostResetEvent event) {
        hostReset = true;
    }

    @Test
    public void unreachableConfigHostFallsBackToTheStoredStaticHosts() {
        // The working host is saved so that the finally block can restore the static BASE_FILE_URL
        // for the other tests.
        String configHost = HttpConfigKt.getBASE_FILE_URL();
        PREFS.putSharedPreferences("HOST_STATIC", "http://static.invalid/file/");
        // Hosts ending in .invalid never resolve, so the config host and HOST_STATIC both fail and
        // only HOST_STATIC_A can answer.
        PREFS.putSharedPreferences("HOST_STATIC_A", configHost);
        HttpConfigKt.setBASE_FILE_URL("http://config.invalid/file/");
        EventBus.getDefault().register(this);
        try {
            MainActivity main = main();
            waitUntil("a working host", () -> hostReset);
            // HOST_BASE holds the host that answered, the one taken from HOST_STATIC_A.
            assertEquals(configHost, PREFS.getSharedPreferencesString("HOST_BASE"));
            SlidingTabLayout channels = main.findViewById(R.id.tabType);
            // The three channels prove that the library loaded from the new host.
            waitUntil("the library's channels from the new host", () -> channels.getTabCount() == 3);
        } finally {
            HttpConfigKt.setBASE_FILE_URL(configHost);
        }
    }

    @Test
    public void shareCodeOnTheClipboardOffersTheBookToReadAndJoin() {
        ClipboardManager clipboard = clipboard();
        String code = Long.toString(12345678902006L, 36).toUpperCase(); // ten digits, then book 2006
        // The code is found after the zy: prefix even though other text comes before it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "我在读《钟楼谜案》 zy:" + code));
        MainActivity main = main();
        // Two seconds of looper time let delayed main-thread work run before the offer is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("the recommended book", () -> window(R.id.tvBookName, "钟楼谜案") != null);
        View book = window(R.id.tvBookName, "钟楼谜案");
        assertEquals("顾南", ((TextView) book.findViewById(R.id.tvBookAuthor)).getText().toString());
        // The clip is cleared once its code is used, so the same offer is not made again.
        assertNull(clipboard.getPrimaryClip().getItemAt(0).getText());
        book.findViewById(R.id.tvRead).performClick();
        Intent read = next(main, ReadActivity.class);
        // The book id 2006 comes from the last digits of the code.
        assertEquals("2006", ((CollBookBean) read.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, read).setup().get();
        PageLoader pages = ((PageView) reader.findViewById(R.id.read_pv_page)).getPageLoader(null);
        waitUntil("the first page", () -> pages.getPageStatus() == PageLoader.STATUS_FINISH);
        reader.onBackPressed(); // leaving asks to join the shelf
        // The positive button of the join prompt adds the book to the shelf.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView shelf = main.findViewById(R.id.rvBook);
        // The joined book must be the shelf's first row.
        waitUntil("the book first on the shelf", () -> shelf.getChildCount() > 0
                && "钟楼谜案".contentEquals(((TextView) shelf.getChildAt(0).findViewById(R.id.tvBookName)).getText()));
    }

    @Test
    public void shareCodeFollowedByPunctuationStillOffersTheBook() {
        String code = Long.toString(12345678902006L, 36).toUpperCase();
        // Punctuation follows the code directly, with no space, and the book must still be
        // offered.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "zy:" + code + "! 一起读"));
        main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("the recommended book", () -> window(R.id.tvBookName, "钟楼谜案") != null);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void toastTextIsFiveSpOnADenseScreen() throws Exception {
        // At xxhdpi density 3 and font scale 1, 5 sp is 15 px; getTextSize returns pixels, so both
        // toast text views must measure 15.
        float fiveSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5f, Resources.getSystem().getDisplayMetrics());
        assertEquals(15f, fiveSp, 0.01f);
        for (Class<?> util : new Class<?>[] {ToastUtil.class, ToastAdUtil.class}) {
            // Each util class keeps its toast TextView in a static field, read here with a null
            // target.
            Field view = util.getDeclaredField("textView");
            view.setAccessible(true);
            assertEquals(util.getSimpleName(), fiveSp, ((TextView) view.get(null)).getTextSize(), 0.01f);
        }
    }

    @Test
    public void clipboardCodeTooShortForABookIsLeftAlone() {
        // ZZ is only two base-36 digits, far too short to hold ten digits and a book id, so no
        // offer is made and the clip is left alone.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "zy:ZZ 看看"));
        main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits two seconds of wall time so that any answer could arrive before the clip is
        // checked as unchanged.
        long end = System.currentTimeMillis() + 2000;
        waitUntil("time for an answer", () -> System.currentTimeMillis() > end);
        assertEquals("zy:ZZ 看看", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static ClipboardManager clipboard() {
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
    }
}
