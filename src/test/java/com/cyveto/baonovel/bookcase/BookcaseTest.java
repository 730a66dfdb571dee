package com.cyveto.baonovel.bookcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.base.MyApp;
import com.cyveto.baonovel.bookcase.adapter.RecommendWindowAdapter;
import com.cyveto.baonovel.bookcase.api.bean.BookcaseResponse;
import com.cyveto.baonovel.bookcase.api.bean.DeleteBookRequest;
import com.cyveto.baonovel.bookcase.api.bean.RecommendBookResponse;
import com.cyveto.baonovel.bookcase.ui.BookcaseFragment;
import com.cyveto.baonovel.bookcase.ui.EditBookActivity;
import com.cyveto.baonovel.bookcase.ui.SearchActivity;
import com.cyveto.baonovel.bookcase.widget.RecommendBookPopupWindow;
import com.cyveto.baonovel.library.bean.JoinBookRequest;
import com.cyveto.baonovel.library.ui.LibraryFragment;
import com.cyveto.baonovel.mine.ui.MineFragment;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.room.BookRecordBean;
import com.cyveto.baonovel.room.BookcaseBean;
import com.cyveto.baonovel.start.api.bean.Des3Bean;
import com.cyveto.baonovel.start.api.bean.LoginRequest;
import com.cyveto.baonovel.start.api.bean.LoginResponse;
import com.cyveto.baonovel.start.event.LoginEvent;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.utils.CommonExtKt;
import com.cyveto.baonovel.utils.Des3Util;
import com.cyveto.baonovel.utils.MD5Utils;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import com.cyveto.baonovel.utils.ToastUtil;
import com.cyveto.baonovel.utils.retrofit.NovelRetrofitHttpClient;
import com.cyveto.baonovel.utils.retrofit.RetrofitApi;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Retrofit;

/** The 书架 tab in MainActivity: a returning user's shelf, kept on the stand-in and mirrored in Room. */
@Config(qualifiers = "w360dp-h1000dp")
public class BookcaseTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void returningUser() throws Exception {
        newProcess();
        SharedPreferencesTool.Companion.clearPreference();
        pref("USER_PROTOCOL_IS_AGREE", true);
        pref("USER_UUID", "bookcase-guest");
        MyApp.Companion.initProject();
        // ToastUtil shows a toast again only once the last one left the screen, which never happens here.
        java.lang.reflect.Field shown = ToastUtil.class.getDeclaredField("isShortFinish");
        shown.setAccessible(true);
        shown.setBoolean(null, true);
    }

    /** What a new process starts with: fresh tab fragments and shelf memory. */
    static void newProcess() {
        BookcaseFragment.Companion.setSBookcaseFragment(new BookcaseFragment());
        BookcaseFragment.Companion.setSAllBookcaseEntity(new ArrayList<>());
        LibraryFragment.Companion.setSLibraryFragment(new LibraryFragment());
        MineFragment.Companion.setSMineFragment(new MineFragment());
    }

    static void pref(String key, Object value) {
        SharedPreferencesTool.Companion.putSharedPreferences(key, value);
    }

    /** Logs in on the stand-in with the guest id MainActivity will send, and puts the books on that user's shelf. */
    static void shelf(String... ids) {
        String androidId = CommonExtKt.getAndroidID();
        account(androidId == null || androidId.isEmpty() ? "bookcase-guest" : MD5Utils.INSTANCE.strToMd5By32(androidId), ids);
    }

    /** Logs in on the stand-in as this guest, keeps its token as the app does, and puts the books on its shelf. */
    static void account(String guest, String... ids) {
        LoginRequest login = new LoginRequest();
        login.setGuest_id(guest);
        login.setLogin_type("5");
        pref("USER_TOKEN", ((LoginResponse) RetrofitApi.INSTANCE.getSTART_API().login(login).blockingGet()).getData().getToken());
        for (String id : ids) {
            JoinBookRequest join = new JoinBookRequest();
            join.setBook_id(id);
            RetrofitApi.INSTANCE.getLIBRARY_API().joinBook(join).blockingGet();
        }
    }

    static List<Integer> serverShelf() {
        return ((BookcaseResponse) RetrofitApi.INSTANCE.getBOOKCASE_API().getBookcase(1, 10).blockingGet()).getData();
    }

    static void read(String bookId, int chapter, String name) {
        BookRecordBean record = new BookRecordBean();
        record.setBookId(bookId);
        record.setChapter(chapter);
        record.setChapterName(name);
        BookDatabase.Companion.getBookDatabase().bookDao().insertBookRecord(record);
    }

    private RecyclerView launch(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvBook);
        waitUntil(rows + " rows", () -> list.getChildCount() == rows);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> room() {
        List<String> ids = new ArrayList<>();
        for (BookcaseBean b : BookDatabase.Companion.getBookDatabase().bookcaseDao().getAllBookcaseEntity()) ids.add(b.getBook_id());
        return ids;
    }

    /** The shown window (dialog, popup) that holds a view with this id. */
    static View window(int id) {
        List<View> found = new ArrayList<>();
        waitUntil("window with " + id, () -> {
            WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
            for (String name : wm.getViewRootNames()) {
                View root = wm.getRootView(name);
                if (root.isShown() && root.findViewById(id) != null) return found.add(root);
            }
            return false;
        });
        return found.get(0);
    }

    private Intent nextStartedOf(Class<?> type) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) if (type.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void pull() {
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void shelfListsBooksSwitchesToGridRefreshesAndCarousels() {
        shelf("1001");
        read("1001", 1, "第二章 信标");
        RecyclerView list = launch(2);
        View row = list.getChildAt(0);
        assertEquals("星河拾荒者", text(row, R.id.tvBookName));
        assertEquals("已读: 第二章 信标", text(row, R.id.tvBookRead));
        assertEquals("最新: 第三章 空白之处", text(row, R.id.tvBookChapter));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tvAdd).getVisibility());
        waitUntil("cover", () -> ((ImageView) row.findViewById(R.id.ivBookCover)).getDrawable() != null);
        assertEquals(List.of("1001"), room());
        RecyclerView carousel = main.findViewById(R.id.rvRecommend);
        waitUntil("carousel", () -> carousel.getChildCount() > 0);
        assertEquals("青锋问道", text(carousel.getChildAt(0), R.id.tvBookName));
        assertEquals("青锋问道", SharedPreferencesTool.Companion.getSharedPreferencesString("SEARCH_CONTENT"));
        main.findViewById(R.id.clSearch).performClick();
        assertNotNull(nextStartedOf(SearchActivity.class));

        main.findViewById(R.id.ivList).performClick();
        RecyclerView grid = main.findViewById(R.id.rvBookGrid);
        waitUntil("grid", () -> grid.getChildCount() == 2);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("更新至第三章 空白之处", text(grid.getChildAt(0), R.id.tvBookChapter));

        shelf("1003");
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
        waitUntil("refreshed grid", () -> grid.getChildCount() == 3);
        assertEquals(2, room().size());
    }

    @Test
    public void tappingABookOpensTheReaderAtItsChapter() {
        shelf("2001");
        read("2001", 2, "第三章 来客");
        launch(2).getChildAt(0).performClick();
        Intent intent = nextStartedOf(ReadActivity.class);
        assertEquals(2, intent.getIntExtra(ReadActivity.EXTRA_COLL_BOOK_POSITION, -1));
        CollBookBean book = intent.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK);
        assertEquals("2001", book.get_id());
        assertEquals("梨花落满庭", book.getTitle());
    }

    @Test
    public void longPressEditsAndDeletesBooks() {
        shelf("1001", "2001");
        RecyclerView list = launch(3);
        String first = text(list.getChildAt(0), R.id.tvBookName);
        list.getChildAt(0).performLongClick();
        assertNotNull(nextStartedOf(EditBookActivity.class));
        EditBookActivity edit = Robolectric.buildActivity(EditBookActivity.class).setup().get();
        RecyclerView rows = edit.findViewById(R.id.rvEditBook);
        waitUntil("edit rows", () -> rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        assertEquals(first, text(row, R.id.tvBookName));
        row.performClick();
        assertEquals("删除(1)", ((TextView) edit.findViewById(R.id.tvDelete)).getText().toString());
        edit.findViewById(R.id.tvDelete).performClick();
        waitUntil("deleted", () -> rows.getChildCount() == 1);
        assertEquals("删除成功", toast());
        assertEquals(1, serverShelf().size());
        assertEquals(1, room().size());
        waitUntil("shelf shows it", () -> list.getChildCount() == 2);
        assertNotEquals(first, text(list.getChildAt(0), R.id.tvBookName));
    }

    @Test
    public void deletingWithNothingSelectedAsksForABook() {
        shelf("1001");
        launch(2).getChildAt(0).performLongClick();
        EditBookActivity edit = Robolectric.buildActivity(EditBookActivity.class).setup().get();
        waitUntil("edit rows", () -> ((RecyclerView) edit.findViewById(R.id.rvEditBook)).getChildCount() == 1);
        edit.findViewById(R.id.tvDelete).performClick();
        assertEquals("请选择要删除的书", toast());
        assertEquals(List.of(1001), serverShelf());
    }

    @Test
    public void emptyShelfRecommendsBooksToJoin() {
        shelf();
        RecyclerView list = launch(1);
        View popup = window(R.id.rvRecommendBook);
        RecyclerView books = popup.findViewById(R.id.rvRecommendBook);
        waitUntil("3 books", () -> books.getChildCount() == 3);
        assertEquals("星河拾荒者", text(books.getChildAt(0), R.id.tvBookName));
        popup.findViewById(R.id.tvChange).performClick();
        waitUntil("next set", () -> text(books.getChildAt(0), R.id.tvBookName).equals("雾港来信"));
        TextView join = books.getChildAt(0).findViewById(R.id.tvJoinBook);
        join.performClick();
        waitUntil("joined", () -> join.getText().toString().equals("已加书架"));
        assertEquals(List.of(2004), serverShelf());
        assertEquals(List.of("2004"), room());
        waitUntil("on the shelf", () -> list.getChildCount() == 2);
        assertEquals("雾港来信", text(list.getChildAt(0), R.id.tvBookName));
    }

    @Test
    public void coldStartOffersToContinueTheLastBook() {
        shelf("1003");
        read("1003", 1, "第二章 第十七盏灯");
        launch(2);
        newProcess();
        launch(2);
        View popup = window(R.id.tvContinueRead);
        assertEquals("灯下城", text(popup, R.id.tvBookName));
        popup.findViewById(R.id.tvContinueRead).performClick();
        Intent intent = nextStartedOf(ReadActivity.class);
        assertEquals(1, intent.getIntExtra(ReadActivity.EXTRA_COLL_BOOK_POSITION, -1));
        assertEquals("1003", ((CollBookBean) intent.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());
    }

    @Test
    public void addCellSwitchesToTheLibraryTab() {
        shelf("1001");
        RecyclerView list = launch(2);
        list.getChildAt(1).performClick();
        waitUntil("library tab", () -> ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem() == 1);
    }

    @Test
    public void editingAnEmptyShelfAsksForBooks() {
        shelf();
        launch(1);
        main.findViewById(R.id.ivEditor).performClick();
        assertEquals("请添加您喜欢的小说", toast());
        waitUntil("library tab", () -> ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem() == 1);
        assertNull(nextStartedOf(EditBookActivity.class));
    }

    @Test
    public void readingMovesTheBookFirstAndRecordsItsChapter() {
        shelf("1001", "2001");
        RecyclerView list = launch(3);
        String second = text(list.getChildAt(1), R.id.tvBookName);
        list.getChildAt(1).performClick();
        Robolectric.buildActivity(ReadActivity.class, nextStartedOf(ReadActivity.class)).setup();
        waitUntil("moved first", () -> text(list.getChildAt(0), R.id.tvBookName).equals(second));
        waitUntil("chapter recorded", () -> text(list.getChildAt(0), R.id.tvBookRead).equals("已读: 第一章 " + (second.equals("星河拾荒者") ? "废船" : "偏院")));
    }

    @Test
    public void refreshTakesInABookThatReplacedAnother() {
        shelf("1001", "2001");
        RecyclerView list = launch(3);
        DeleteBookRequest delete = new DeleteBookRequest();
        delete.setBook_list(List.of(2001));
        RetrofitApi.INSTANCE.getBOOKCASE_API().deleteBook(delete).blockingGet();
        shelf("1003");
        pull();
        waitUntil("1003 stored", () -> room().size() == 2 && room().contains("1003") && room().contains("1001"));
        waitUntil("shown first", () -> list.getChildCount() == 3 && text(list.getChildAt(0), R.id.tvBookName).equals("灯下城"));
    }

    @Test
    public void refreshKeepsTheBooksWhoseDetailsArrived() throws Exception {
        shelf("1001", "2001");
        RecyclerView list = launch(3);
        // The detail request of 2001 fails as on a network error.
        Retrofit novel = NovelRetrofitHttpClient.INSTANCE.getRetrofit();
        OkHttpClient failing = ((OkHttpClient) novel.callFactory()).newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/2001.json")) throw new IOException("offline");
            return chain.proceed(chain.request());
        }).build();
        Field retrofit = NovelRetrofitHttpClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, novel.newBuilder().client(failing).build());
        try {
            pull();
            waitUntil("1001 kept", () -> room().equals(List.of("1001")));
            waitUntil("shown", () -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.tvBookName).equals("星河拾荒者"));
        } finally {
            retrofit.set(null, novel);
        }
    }

    @Test
    public void loginReplacesTheOldAccountsBooks() {
        shelf("1001", "2001");
        RecyclerView list = launch(3);
        account("another-guest", "1003");
        EventBus.getDefault().post(new LoginEvent());
        waitUntil("new account's shelf", () -> list.getChildCount() == 2 && room().equals(List.of("1003")));
        assertEquals("灯下城", text(list.getChildAt(0), R.id.tvBookName));
    }

    @Test
    public void aShortTopRecommendationListNamesItsFirstBookAsTheSearchHint() {
        shelf("1001");
        launch(2);
        Des3Bean top = new Des3Bean();
        top.setResponseName("getBookcaseRecommend");
        top.setData(Des3Util.INSTANCE.encodeCBC("[{\"book_id\":\"2004\",\"book_name\":\"雾港来信\"},{\"book_id\":\"1001\",\"book_name\":\"星河拾荒者\"}]"));
        BookcaseFragment.Companion.getSBookcaseFragment().onlineSuccess(top);
        assertEquals("雾港来信", SharedPreferencesTool.Companion.getSharedPreferencesString("SEARCH_CONTENT"));
    }

    /** The recommendation popup over the shelf, showing these books. */
    private RecyclerView recommend(List<RecommendBookResponse> books, String... ids) {
        for (String id : ids) {
            RecommendBookResponse book = new RecommendBookResponse();
            book.setBook_id(id);
            book.setBook_name("书" + id);
            books.add(book);
        }
        new RecommendBookPopupWindow().showRecommendBookDialog(main, main.findViewById(R.id.rvBook), books);
        return window(R.id.rvRecommendBook).findViewById(R.id.rvRecommendBook);
    }

    @Test
    public void changingPastTheLastOfThreeRecommendationsShowsTheFirstAgain() {
        shelf("1001");
        launch(2);
        List<RecommendBookResponse> three = new ArrayList<>();
        RecyclerView books = recommend(three, "1001", "2002", "1006");
        books.getRootView().findViewById(R.id.ivChange).performClick();
        assertEquals(three, ((RecommendWindowAdapter) books.getAdapter()).getDataList());
        waitUntil("3 books", () -> books.getChildCount() == 3 && text(books.getChildAt(0), R.id.tvBookName).equals("书1001"));
    }

    @Test
    public void twoRecommendationsShowAndPageWithoutMore() {
        shelf("1001");
        launch(2);
        List<RecommendBookResponse> two = new ArrayList<>();
        RecyclerView books = recommend(two, "2002", "1006");
        books.getRootView().findViewById(R.id.tvChange).performClick();
        books.getRootView().findViewById(R.id.ivChange).performClick();
        assertEquals(two, ((RecommendWindowAdapter) books.getAdapter()).getDataList());
        waitUntil("2 books", () -> books.getChildCount() == 2);
    }
}
