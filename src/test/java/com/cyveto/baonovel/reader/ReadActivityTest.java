/*
 * Drives ReadActivity end to end under Robolectric against StubServer, with native text
 * measurement so that pagination depends on the 320 x 470 px page. The setup resets static
 * fragment holders, preferences and the chapter cache before each test. A test opens a book either
 * from the shelf in MainActivity or through ReadActivity.startActivity, then follows the started
 * intent and waits until the PageLoader reports STATUS_FINISH. Taps, keys and menu clicks each
 * idle the paused main looper for a fixed time so that posted work runs. Results are read from the
 * loader's speech list, the seekbar, Room rows, toasts, popups and the reports StubServer
 * recorded.
 */
package com.cyveto.baonovel.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.base.MyApp;
import com.cyveto.baonovel.bookcase.ui.BookcaseFragment;
import com.cyveto.baonovel.library.bean.JoinBookRequest;
import com.cyveto.baonovel.library.ui.LibraryFragment;
import com.cyveto.baonovel.mine.ui.FeedbackActivity;
import com.cyveto.baonovel.mine.ui.MineFragment;
import com.cyveto.baonovel.reader.adapter.CustomAdapter;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.bean.ScrollReadBean;
import com.cyveto.baonovel.reader.dialog.ReadSettingDialog;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.reader.util.BookManager;
import com.cyveto.baonovel.reader.util.Constant;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.room.BookRecordBean;
import com.cyveto.baonovel.start.api.bean.LoginRequest;
import com.cyveto.baonovel.start.api.bean.LoginResponse;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.utils.CommonExtKt;
import com.cyveto.baonovel.utils.MD5Utils;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import com.cyveto.baonovel.utils.ToastUtil;
import com.cyveto.baonovel.utils.retrofit.RetrofitApi;
import com.google.gson.JsonObject;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.io.FilesKt;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * Reading a book in ReadActivity against the stand-in (1001 has three chapters, 1002 four). Native graphics, so that
 * text is measured and pages split as on a device (320 x 470 px unless said).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest extends AppTestBase {
    /**
     * Kept so that a test can call recreate() or drive pause, stop and destroy on the same
     * activity.
     */
    private ActivityController<ReadActivity> reader;
    /**
     * Reassigned after recreate(), because the controller then holds a new activity instance.
     */
    private ReadActivity a;
    private PageLoader loader;

    /** A returning user, with an empty chapter cache. */
    @Before
    public void returningUser() throws Exception {
        // Each test starts with fresh fragment instances and an empty shelf list in these
        // companions, so nothing from an earlier test carries over through them.
        BookcaseFragment.Companion.setSBookcaseFragment(new BookcaseFragment());
        BookcaseFragment.Companion.setSAllBookcaseEntity(new ArrayList<>());
        LibraryFragment.Companion.setSLibraryFragment(new LibraryFragment());
        MineFragment.Companion.setSMineFragment(new MineFragment());
        // The clear must come first, or the two values put next would be wiped along with the
        // rest.
        SharedPreferencesTool.Companion.clearPreference();
        pref("USER_PROTOCOL_IS_AGREE", true);
        pref("USER_UUID", "reader-guest");
        MyApp.Companion.initProject();
        // The whole cache directory is removed, so every chapter a test shows has to be fetched;
        // the refresh and download tests depend on a chapter file appearing only after a fetch.
        FilesKt.deleteRecursively(new File(Constant.BOOK_CACHE_PATH));
        // The field is static, which is why setBoolean can take a null receiver; it is set here,
        // before any activity runs, because several tests read the latest toast through
        // ShadowToast.
        Field shown = ToastUtil.class.getDeclaredField("isShortFinish");
        shown.setAccessible(true);
        shown.setBoolean(null, true);
    }

    /**
     * Accepts a value of any type and leaves the typed write to SharedPreferencesTool.
     */
    static void pref(String key, Object value) {
        SharedPreferencesTool.Companion.putSharedPreferences(key, value);
    }

    /** Logs in as the guest MainActivity logs in as, with these books on the user's shelf on the stand-in. */
    static void login(String... shelf) {
        // Login type "5" is sent together with a guest id, so the user is logged in as a guest.
        LoginRequest login = new LoginRequest();
        login.setLogin_type("5");
        String androidId = CommonExtKt.getAndroidID();
        // The guest id is the 32-character MD5 of the Android ID when one exists; otherwise it
        // falls back to the same "reader-guest" that setup stores as USER_UUID.
        login.setGuest_id(androidId == null || androidId.isEmpty() ? "reader-guest" : MD5Utils.INSTANCE.strToMd5By32(androidId));
        // blockingGet makes the request synchronous, so the token is stored before any activity
        // starts; later requests, including the joins below, run after it is in place.
        pref("USER_TOKEN", ((LoginResponse) RetrofitApi.INSTANCE.getSTART_API().login(login).blockingGet()).getData().getToken());
        // With no ids the user is logged in with an empty shelf, which the join-offer test relies
        // on.
        for (String id : shelf) {
            JoinBookRequest join = new JoinBookRequest();
            join.setBook_id(id);
            RetrofitApi.INSTANCE.getLIBRARY_API().joinBook(join).blockingGet();
        }
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task that falls
        // due in it; this is the only way delayed posts and animations make progress here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Follows the intent to ReadActivity and waits for a page of text. */
    private void read(Intent intent) {
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before the loader is looked
        // up.
        reader = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        a = reader.get();
        loader = ((PageView) a.findViewById(R.id.read_pv_page)).getPageLoader(null);
        waitUntil("a page of text", () -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
    }

    /** Opens the book at a chapter position, as the details and the history do. */
    private void open(String id, String title, int chapter) {
        // Only the id and the title are set; every other field is left for the activity to fill
        // from the server.
        CollBookBean book = new CollBookBean();
        book.set_id(id);
        book.setTitle(title);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The chapter argument is a zero-based position, so open(..., 1) shows the second chapter,
        // 第二章.
        ReadActivity.startActivity(from, book, chapter);
        read(shadowOf(from).getNextStartedActivity());
    }

    /** The text of the page shown (its sentences, as read aloud). */
    private String page() {
        // The loader splits the current page into sentences for reading aloud, and joining them
        // back gives the page's text with no separators.
        return String.join("", loader.getSpeechList());
    }

    private void waitForPage(String start) {
        // The status alone is not enough, because it can already be STATUS_FINISH for the page
        // that was shown before the turn.
        waitUntil("page " + start, () -> loader.getPageStatus() == PageLoader.STATUS_FINISH && page().startsWith(start));
    }

    /** Taps the page at a fraction of its width and height. */
    private void tapPage(float fx, float fy) {
        View v = a.findViewById(R.id.read_pv_page);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a drag; in these tests
        // 0.9 of the width turns to the next page and the centre opens the menu.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy, 0));
        // 400 ms lets the page-turn animation or the menu animation finish before the caller
        // asserts.
        idle(400);
    }

    /** Taps the middle of the page for the menu, unless it shows, then the menu's item. */
    private void menu(int id) {
        // Tapping the centre while the menu is already showing would hide it, so the tap is made
        // only when the top menu is not visible.
        if (a.findViewById(R.id.read_abl_top_menu).getVisibility() != View.VISIBLE) tapPage(0.5f, 0.5f);
        a.findViewById(id).performClick();
        idle(400);
    }

    /** Draws frames as the screen would, so that the drawer slides. */
    private void frames() {
        // Thirty 20 ms steps give the drawer about 600 ms of frames; drawing the decor view on
        // each step is what advances its slide.
        View decor = a.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            idle(20);
            decor.draw(new Canvas(frame));
        }
    }

    private void key(int code) {
        // A down and an up are both sent so the key counts as one press; a down alone would leave
        // the key held.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(400);
    }

    /** The chapter's page count, as the seekbar shows it. */
    private int pages() {
        // The seekbar's maximum is the index of the last page, so one is added; a maximum of 0
        // means a one-page chapter.
        return ((SeekBar) a.findViewById(R.id.read_sb_chapter_progress)).getMax() + 1;
    }

    private static String toast() {
        // Throws if no toast has been shown, so callers only use it after an action that must show
        // one.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    private static int background(View v) {
        // Assumes the background is a plain ColorDrawable; any other drawable makes the cast fail.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void openingAShelfBookShowsItsChapterRecordsItAndMovesItToTheFront() {
        login("1001", "1003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.rvBook);
        waitUntil("shelf", () -> shelf.getChildCount() == 3);
        // The name is taken before the click because the shelf reorders after the book is opened,
        // and row 1 then holds a different book.
        String second = ((TextView) shelf.getChildAt(1).findViewById(R.id.tvBookName)).getText().toString();
        shelf.getChildAt(1).performClick();
        read(shadowOf(main).getNextStartedActivity());
        assertEquals(second, ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(page(), page().startsWith("第一章 "));
        // At the default text size the first chapter fits on a single page.
        assertEquals(1, pages());
        BookDatabase db = BookDatabase.Companion.getBookDatabase();
        assertEquals(second, db.readHistoryDao().getAllReadHistoryEntity().get(0).getBook_name());
        assertEquals(second, db.novelCacheDao().getAllNovelCacheEntity().get(0).getBook_name());
        // The shelf reorders asynchronously, so this waits instead of asserting at once.
        waitUntil("book first on the shelf", () -> second.equals(((TextView) shelf.getChildAt(0).findViewById(R.id.tvBookName)).getText().toString()));
    }

    @Test
    public void tapsAndVolumeKeysTurnPagesAndChaptersThatAreFetchedWhenMissing() {
        // Text size 40 is stored before opening so that the chapter is paginated into several
        // pages.
        pref("READ_TEXT_SIZE", 40);
        open("1001", "星河拾荒者", 1);
        assertTrue(page().startsWith("第二章 信标"));
        int pages = pages();
        assertTrue("pages " + pages, pages > 1);
        tapPage(0.9f, 0.5f);
        assertEquals(1, loader.getPagePos());
        // The seekbar progress follows the page position, so after one right tap both read 1.
        assertEquals(1, ((SeekBar) a.findViewById(R.id.read_sb_chapter_progress)).getProgress());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, loader.getPagePos());
        // the loader fetches the following chapter ahead, the last one included
        waitUntil("next chapter cached", () -> BookManager.isChapterCached("1001", "第三章 空白之处"));
        // From page 0, pages - 1 presses reach the last page and one more crosses into the next
        // chapter.
        for (int i = 0; i < pages; i++) key(KeyEvent.KEYCODE_VOLUME_DOWN);
        waitForPage("第三章 空白之处");
        assertEquals(0, loader.getPagePos());
        menu(R.id.read_tv_pre_chapter);
        waitForPage("第二章 信标");
        menu(R.id.read_tv_next_chapter);
        waitForPage("第三章 空白之处");
    }

    @Test
    public void catalogueMarksTheChapterJumpsAndReverses() {
        open("1001", "星河拾荒者", 0);
        menu(R.id.read_tv_category);
        // The drawer opens with an animation, so frames must be drawn before isDrawerVisible
        // reports it.
        frames();
        DrawerLayout drawer = a.findViewById(R.id.read_dl_slide);
        assertTrue(drawer.isDrawerVisible(Gravity.LEFT));
        ListView list = a.findViewById(R.id.read_iv_category);
        // One row for each of the book's three chapters.
        assertEquals(3, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("第一章 废船", first.getText().toString());
        // The chapter being read is highlighted in orange; here it is the first one.
        assertEquals(color(R.color.color_orange_500), first.getCurrentTextColor());
        // Position 2 is the third chapter, and choosing it also closes the drawer.
        shadowOf(list).performItemClick(2);
        frames();
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
        waitForPage("第三章 空白之处");
        // Reversing relabels the button and flips the list, so the current third chapter moves to
        // the top and stays highlighted.
        a.findViewById(R.id.tvReverse).performClick();
        assertEquals("正序", ((TextView) a.findViewById(R.id.tvReverse)).getText().toString());
        TextView top = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("第三章 空白之处", top.getText().toString());
        assertEquals(color(R.color.color_orange_500), top.getCurrentTextColor());
    }

    @Test
    public void nightModeRecoloursThePageAndDayModeRestoresIt() {
        open("1001", "星河拾荒者", 0);
        View page = a.findViewById(R.id.read_pv_page);
        // The bitmap matches the page view's size; pixel (1, 1) sits in the corner, away from the
        // text, so it shows the background colour.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        menu(R.id.read_tv_night_mode);
        page.draw(new Canvas(shot));
        assertEquals(color(R.color.nb_read_bg_night), shot.getPixel(1, 1));
        assertEquals(color(R.color.nb_read_bg_night), background(a.findViewById(R.id.rlRead)));
        assertEquals("日间", ((TextView) a.findViewById(R.id.read_tv_night_mode)).getText().toString());
        menu(R.id.read_tv_night_mode);
        page.draw(new Canvas(shot));
        // BG_0 is the day colour expected here because setup cleared every stored preference.
        int day = color(PageStyle.BG_0.getBgColor());
        assertEquals(day, shot.getPixel(1, 1));
        assertEquals(day, background(a.findViewById(R.id.rlRead)));
        assertEquals("夜间", ((TextView) a.findViewById(R.id.read_tv_night_mode)).getText().toString());
    }

    @Test
    public void settingsTextSizeRepaginatesAndBackgroundRecolours() {
        open("1001", "星河拾荒者", 0);
        assertEquals(1, pages());
        menu(R.id.read_tv_setting);
        ReadSettingDialog dialog = (ReadSettingDialog) ShadowDialog.getLatestDialog();
        // The twelve presses bring the size shown in the dialog to 30, which pushes the first
        // chapter onto more than one page while keeping its start on the first page.
        for (int i = 0; i < 12; i++) dialog.findViewById(R.id.tvFontPlus).performClick();
        assertEquals("30", ((TextView) dialog.findViewById(R.id.tvFontSize)).getText().toString());
        assertTrue("pages " + pages(), pages() > 1);
        assertTrue(page().startsWith("第一章 废船"));
        RadioGroup styles = dialog.findViewById(R.id.rgPageStyle);
        // The third radio button selects PageStyle index 2, which is both stored in
        // ReadSettingManager and applied to the reading layout's background.
        styles.getChildAt(2).performClick();
        assertEquals(PageStyle.values()[2], ReadSettingManager.getInstance().getPageStyle());
        assertEquals(color(PageStyle.values()[2].getBgColor()), background(a.findViewById(R.id.rlRead)));
    }

    @Test
    public void scrollModeListsTheChapterAndLoadsItsNeighboursAtTheEnds() {
        pref("READ_TEXT_SIZE", 40);
        open("1001", "星河拾荒者", 1);
        menu(R.id.read_tv_setting);
        // The dialog is closed and the looper idled before the checks, so that the switch to the
        // list view has taken effect.
        ShadowDialog.getLatestDialog().findViewById(R.id.rbScroll).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle(400);
        RecyclerView list = a.findViewById(R.id.rvRead);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.read_pv_page).getVisibility());
        // The chapter header shows a one-based number before the title, so position 1 reads 第2章.
        assertEquals("第2章: 第二章 信标", ((TextView) a.findViewById(R.id.tvChapter)).getText().toString());
        List<Object> rows = ((CustomAdapter) list.getAdapter()).getData();
        // Reaching the last row appends the next chapter's rows; the 3000 ms idle lets the smooth
        // scroll finish before the wait starts.
        list.smoothScrollToPosition(rows.size() - 1);
        idle(3000);
        waitUntil("next chapter rows", () -> "第三章 空白之处".equals(((ScrollReadBean) rows.get(rows.size() - 1)).getShowTitle()));
        // Reaching the first row inserts the previous chapter's rows at the top of the same data
        // list.
        list.smoothScrollToPosition(0);
        idle(3000);
        waitUntil("previous chapter rows", () -> "第一章 废船".equals(((ScrollReadBean) rows.get(0)).getShowTitle()));
        // Once all three chapters are listed, exactly three rows carry no content.
        assertEquals(3, rows.stream().filter(row -> ((ScrollReadBean) row).getContent() == null).count());
    }

    @Test
    public void brightnessIsOwnOrFollowsTheSystem() {
        open("1001", "星河拾荒者", 0);
        menu(R.id.read_tv_setting);
        ReadSettingDialog dialog = (ReadSettingDialog) ShadowDialog.getLatestDialog();
        CheckBox follow = dialog.findViewById(R.id.cbBrightnessAuto);
        // Following the system brightness is the default.
        assertTrue(follow.isChecked());
        SeekBar bar = dialog.findViewById(R.id.sbBrightness);
        // One right-arrow key moves the seekbar by a step, which unchecks the follow box and
        // applies progress / 255 to the window.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(follow.isChecked());
        assertEquals(bar.getProgress() / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
        follow.performClick();
        assertTrue(dialog.isBrightFollowSystem());
        // -1 is the window's "no override" brightness, so the system value applies again.
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0.001);
        Settings.System.putInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        // The change is written and then announced, because the activity only reacts to a
        // content-change notification; 200 then gives 200 / 255, about 0.784.
        a.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        idle(100);
        assertEquals(200 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void refreshFetchesTheChapterAgain() {
        open("1001", "星河拾荒者", 0);
        // Chapter files are stored as BOOK_CACHE_PATH, then the book id, then the chapter title
        // with the .nb extension.
        File file = new File(Constant.BOOK_CACHE_PATH + "1001/第一章 废船.nb");
        // The file is deleted so that its reappearance proves the refresh fetched the chapter
        // again.
        assertTrue(file.delete());
        menu(R.id.tvRefresh);
        waitUntil("refreshed", file::exists);
        idle(100);
        assertEquals("刷新成功", toast());
    }

    @Test
    public void refreshBeforeTheChapterListHasLoadedDoesNothing() {
        // Book 9999 does not exist on StubServer, so the chapter list never loads.
        CollBookBean book = new CollBookBean();
        book.set_id("9999");
        book.setTitle("无此书");
        // The intent is built by hand because open() would wait for a finished page that never
        // comes.
        reader = Robolectric.buildActivity(ReadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadActivity.class).putExtra(ReadActivity.EXTRA_COLL_BOOK, book)).setup();
        a = reader.get();
        idle(1000); // the stand-in has no such book: its chapter list fails
        menu(R.id.tvRefresh);
        // The refresh has to neither close the activity nor show any toast.
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void feedbackShownWhenTheScreenTurnsStaysWithItsChapter() {
        open("1001", "星河拾荒者", 0);
        menu(R.id.read_tv_next_chapter);
        waitForPage("第二章 信标");
        menu(R.id.tvFeedback);
        // Recreating the activity stands in for a screen rotation; the fragment manager restores
        // the dialog under its tag.
        reader.recreate();
        a = reader.get();
        idle(400);
        DialogFragment feedback = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        RecyclerView reasons = feedback.getDialog().findViewById(R.id.rvFeedback);
        reasons.getChildAt(1).performClick();
        feedback.getDialog().findViewById(R.id.tvDialogSure).performClick();
        waitUntil("report", () -> StubServer.reports().size() == 1);
        assertEquals(1001, StubServer.reports().get(0).get("book_id").getAsInt());
        // chapter_id 2 is the second chapter, the one shown before the recreate, so the chapter
        // survives it.
        assertEquals(2, StubServer.reports().get(0).get("chapter_id").getAsInt());
    }

    @Test
    public void feedbackSendsTheChosenReasonsForTheCurrentChapter() {
        open("1001", "星河拾荒者", 0);
        menu(R.id.tvFeedback);
        // The same fragment object is reused after the cancel, so the fragment is looked up only
        // once.
        DialogFragment feedback = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        feedback.getDialog().findViewById(R.id.tvDialogCancel).performClick();
        idle(100);
        menu(R.id.read_tv_next_chapter);
        waitForPage("第二章 信标");
        menu(R.id.tvFeedback);
        RecyclerView reasons = feedback.getDialog().findViewById(R.id.rvFeedback);
        reasons.getChildAt(0).performClick();
        // Choosing rows 0 and 2 is sent as report_type [1,3], one-based reason ids.
        reasons.getChildAt(2).performClick();
        feedback.getDialog().findViewById(R.id.tvDialogSure).performClick();
        waitUntil("report", () -> StubServer.reports().size() == 1);
        JsonObject report = StubServer.reports().get(0);
        assertEquals(1001, report.get("book_id").getAsInt());
        assertEquals(2, report.get("chapter_id").getAsInt());
        assertEquals("[1,3]", report.get("report_type").toString());
        assertEquals("反馈成功", toast());
    }

    @Test
    public void feedbackWithNoReasonChosenAsksForOne() {
        open("1001", "星河拾荒者", 0);
        menu(R.id.tvFeedback);
        DialogFragment feedback = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        feedback.getDialog().findViewById(R.id.tvDialogSure).performClick();
        assertEquals("请选择反馈的内容", toast());
        // With nothing chosen the dialog stays open and, even after 500 ms, no report is sent.
        assertTrue(feedback.getDialog().isShowing());
        idle(500);
        assertTrue(StubServer.reports().isEmpty());
    }

    @Test
    public void customerServiceOpensFeedbackWithTheBookAndChapter() {
        open("1002", "青锋问道", 1);
        menu(R.id.tvCustomerService);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 is sent as the one-based chapter id "2", as a string extra.
        assertEquals("1002", intent.getStringExtra("BOOK_ID"));
        assertEquals("2", intent.getStringExtra("CHAPTER_ID"));
    }

    @Test
    public void downloadCachesTheChaptersShowingProgress() {
        // The download entry is only shown when this preference is "on".
        pref("OFFLINE_CACHE", "on");
        open("1002", "青锋问道", 0);
        TextView download = a.findViewById(R.id.tvDownLoad);
        assertEquals(View.VISIBLE, download.getVisibility());
        List<String> labels = new ArrayList<>();
        // Every label the button passes through is recorded, so that an intermediate progress
        // value can be checked after the download has finished.
        download.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { labels.add(s.toString()); }
        });
        menu(R.id.tvDownLoad);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("免费下载50章小说！", ((TextView) popup.getContentView().findViewById(R.id.tvDialogContent)).getText().toString());
        popup.getContentView().findViewById(R.id.tvDialogSure).performClick();
        waitUntil("cached", () -> "已缓存".equals(download.getText().toString()));
        assertTrue(labels.toString(), labels.contains("50%"));
        // The book's fourth and last chapter is cached, so the whole book was downloaded.
        assertTrue(BookManager.isChapterCached("1002", "第四章 下山"));
    }

    @Test
    public void leavingABookNotOnTheShelfOffersToJoinIt() {
        // Logged in with no books, so 1002 is not on the shelf.
        login();
        open("1002", "青锋问道", 0);
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加入书架", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Accepting the dialog finishes the activity, while the shelf row is written
        // asynchronously.
        assertTrue(a.isFinishing());
        waitUntil("on the shelf", () -> BookDatabase.Companion.getBookDatabase().bookcaseDao().getAllBookcaseEntity().stream()
                .anyMatch(book -> book.getBook_id().equals("1002")));
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void leavingAShelfBookSavesItsRecordAndTheShelfShowsTheChapter() {
        login("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shelf = main.findViewById(R.id.rvBook);
        // One book gives two rows here.
        waitUntil("shelf", () -> shelf.getChildCount() == 2);
        shelf.getChildAt(0).performClick();
        read(shadowOf(main).getNextStartedActivity());
        menu(R.id.read_tv_next_chapter);
        waitForPage("第二章 信标");
        a.onBackPressed();
        // Two back presses are needed before the activity is finishing.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The rest of the lifecycle is driven so that leaving the book completes before the record
        // is read.
        reader.pause().stop().destroy();
        idle(100);
        BookRecordBean record = BookDatabase.Companion.getBookDatabase().bookDao().getBookRecord("1001");
        // Chapter 1 is zero-based, the second chapter, which the shelf row shows as read.
        assertEquals(1, record.getChapter());
        assertEquals("已读: 第二章 信标", ((TextView) shelf.getChildAt(0).findViewById(R.id.tvBookRead)).getText().toString());
    }

    @Test
    public void offlineTurnShowsTheNetworkPopupWhoseButtonClosesIt() {
        open("1001", "星河拾荒者", 0);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be put back before the popup's button is
        // clicked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, turning a page shows the network popup.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapPage(0.9f, 0.5f);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("网络异常", ((TextView) popup.getContentView().findViewById(R.id.tvDialogTitle)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        popup.getContentView().findViewById(R.id.tvSure).performClick();
        assertFalse(popup.isShowing());
    }
}
