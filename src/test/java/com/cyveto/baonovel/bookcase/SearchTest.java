/*
 * Robolectric tests drive SearchActivity through its search box and its lists. Each test starts
 * from cleared preferences, so the stored history and hint begin empty. Helpers open a fresh
 * activity into the shared field, wait for a list to reach a row count, read row titles, and check
 * that the next started activity is the details screen. Tests seed USER_SEARCH_HISTORY or
 * SEARCH_CONTENT before open(), because the activity reads them at setup. They then type, press
 * the search action or tap rows, and compare the lists and the stored preferences.
 */
package com.cyveto.baonovel.bookcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.bookcase.ui.SearchActivity;
import com.cyveto.baonovel.library.ui.BookDetailsActivity;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** SearchActivity: hot list, history, key hints and results from the stand-in. */
@Config(qualifiers = "w360dp-h1000dp")
public class SearchTest extends AppTestBase {
    /**
     * Set by open(), and every helper reads views from it, so open() must run first. A second
     * open() replaces it with a new activity.
     */
    private SearchActivity search;

    @Before
    public void newUser() {
        // Runs before each test, so no history, hint or token left by an earlier test changes what
        // the activity shows.
        SharedPreferencesTool.Companion.clearPreference();
    }

    private SearchActivity open() {
        // setup() takes the activity through create, start and resume, so it has already read the
        // stored history and hint when this returns.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        return search;
    }

    private RecyclerView list(int id, int rows) {
        RecyclerView list = search.findViewById(id);
        // Waits on the laid-out child count rather than the adapter count, so getChildAt works on
        // the rows afterwards. A list that never reaches rows fails the wait.
        waitUntil(rows + " rows", () -> list.getChildCount() == rows);
        return list;
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
    }

    /**
     * Fires the search editor action on the box, the same route a keyboard's search key takes,
     * whatever the box holds.
     */
    private void pressSearch() {
        ((EditText) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = search.findViewById(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // History entries are bare TextViews in the flow layout, while list rows keep the
            // title in tvBookName. A child with neither would throw here.
            TextView name = child instanceof TextView ? (TextView) child : child.findViewById(R.id.tvBookName);
            texts.add(name.getText().toString());
        }
        return texts;
    }

    private Intent detailsOpened() {
        // Consumes the recorded launch, so each call checks one new start. If nothing was started,
        // the intent is null and getComponent throws.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hotListAndHistoryShowNewestFirstAndClear() {
        SharedPreferencesTool.Companion.putSharedPreferences("USER_SEARCH_HISTORY", "灯下城,雷泽");
        open();
        RecyclerView hot = list(R.id.rvHotSearch, 8);
        assertEquals("青锋问道", texts(R.id.rvHotSearch).get(0));
        // The fourth hot row reads 4, so shown positions count from 1.
        assertEquals("4", ((TextView) hot.getChildAt(3).findViewById(R.id.tvPosition)).getText().toString());
        assertEquals(List.of("雷泽", "灯下城"), texts(R.id.flowSearchHistory));
        type("周默");
        pressSearch();
        // A new search is put at the front of the history.
        assertEquals(List.of("周默", "雷泽", "灯下城"), texts(R.id.flowSearchHistory));

        // Reopening shows the history was saved to preferences, not only held in the first
        // activity's views.
        open();
        assertEquals(List.of("周默", "雷泽", "灯下城"), texts(R.id.flowSearchHistory));
        search.findViewById(R.id.tvClearRecord).performClick();
        // Clearing asks for confirmation in a dialog window, found through the window that holds
        // tvDialogSure.
        BookcaseTest.window(R.id.tvDialogSure).findViewById(R.id.tvDialogSure).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.flowSearchHistory).getVisibility());
        assertEquals("", SharedPreferencesTool.Companion.getSharedPreferencesString("USER_SEARCH_HISTORY"));
    }

    @Test
    public void typingShowsKeyHints() {
        open();
        type("萧");
        RecyclerView hints = list(R.id.rvSearch, 2);
        assertEquals(List.of("青锋问道", "雷泽行"), texts(R.id.rvSearch));
        assertEquals("作者: 萧寒", ((TextView) hints.getChildAt(0).findViewById(R.id.tvBookAuthor)).getText().toString());
        // Tapping a hint opens that book's details and also adds its title to the history.
        hints.getChildAt(1).performClick();
        assertEquals("1004", detailsOpened().getStringExtra("BOOK_ID"));
        assertEquals(List.of("雷泽行"), texts(R.id.flowSearchHistory));
    }

    @Test
    public void searchListsMatchesAndOpensDetails() {
        open();
        type("灯");
        pressSearch();
        RecyclerView results = list(R.id.rvSearchResult, 2);
        assertEquals(List.of("灯下城", "小巷面馆"), texts(R.id.rvSearchResult));
        // When there are matches, the no-match notice stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.tvMatching).getVisibility());
        results.getChildAt(0).performClick();
        assertEquals("1003", detailsOpened().getStringExtra("BOOK_ID"));
        // ivClose empties the box and hides the whole matching block.
        search.findViewById(R.id.ivClose).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.clMatching).getVisibility());
    }

    @Test
    public void emptySearchSearchesTheHint() {
        // The shelf saves this from its top carousel.
        SharedPreferencesTool.Companion.putSharedPreferences("SEARCH_CONTENT", "青锋问道");
        open();
        assertEquals("青锋问道", ((EditText) search.findViewById(R.id.etSearch)).getHint().toString());
        // Pressing search with an empty box searches for the hint and copies it into the box.
        pressSearch();
        list(R.id.rvSearchResult, 2);
        assertEquals("青锋问道", ((EditText) search.findViewById(R.id.etSearch)).getText().toString());
        assertEquals("青锋问道", texts(R.id.rvSearchResult).get(0));
    }

    @Test
    public void searchWithoutMatchShowsNoticeAndRecommendations() {
        open();
        type("无此书");
        pressSearch();
        // A search with no match still fills four result rows, and the notice becomes visible.
        list(R.id.rvSearchResult, 4);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvMatching).getVisibility());
    }
}
