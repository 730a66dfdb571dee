/*
 * Supplies chapter text for a book whose chapters come from the network and are cached as files.
 * refreshChapterList turns the book's chapter beans into TxtChapter objects and opens a chapter if
 * none is open. Each parse override lets the base class parse first; then, from the resulting
 * mStatus, it asks the page change listener to fetch a window of up to three chapters, skipping
 * cached ones, and posts a ChapterSwitchEvent. The current chapter is found by comparing each
 * chapter id with the string of mCurChapterPos + 1, so position 4 matches id "5".
 */
package com.cyveto.baonovel.reader;

import com.cyveto.baonovel.reader.bean.BookChapterBean;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.event.ChapterSwitchEvent;
import com.cyveto.baonovel.reader.util.BookManager;
import com.cyveto.baonovel.reader.util.Constant;
import com.cyveto.baonovel.reader.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NetPageLoader extends PageLoader {
    private static final String TAG = "PageFactory";

    public NetPageLoader(PageView pageView, CollBookBean collBook) {
        super(pageView, collBook);
    }

    /**
     * Copies each bean's fields into a new TxtChapter, keeping the input's order and size.
     */
    private List<TxtChapter> convertTxtChapter(List<BookChapterBean> bookChapters) {
        List<TxtChapter> txtChapters = new ArrayList<>(bookChapters.size());
        for (BookChapterBean bean : bookChapters) {
            TxtChapter chapter = new TxtChapter();
            chapter.bookId = bean.getBookId();
            chapter.title = bean.getTitle();
            chapter.link = bean.getLink();
            chapter.chapterId = bean.getChapterId();
            chapter.book_from_id = bean.getBookFromId();
            chapter.isFree = bean.getFree();
            chapter.chapterSets = bean.getChapterSets();
            chapter.pay_type = bean.getPay_type();
            chapter.is_show = bean.getIs_show();
            txtChapters.add(chapter);
        }
        return txtChapters;
    }

    @Override
    public void refreshChapterList() {
        // A null list returns before isChapterListPrepare is set, so saveRecord will not mark the
        // book as read.
        if (mCollBook.getBookChapterList() == null) {
            return;
        }

        // 进行数据转化
        mChapterList = convertTxtChapter(mCollBook.getBookChapterList());
        // The flag is set before the listener callback and openChapter so both see a prepared
        // list.
        isChapterListPrepare = true;

        if (mPageChangeListener != null) {
            mPageChangeListener.onCategoryFinish(mChapterList);
        }

        // 如果章节未打开
        if (!isChapterOpen()) {
            // A chapter that is already open is not reopened by a refresh.
            openChapter();
        }
    }

    @Override
    protected BufferedReader getChapterReader(TxtChapter chapter) throws Exception {
        // The cache file is the cache root, the book id, a separator, the chapter title and the
        // suffix; a missing file gives null instead of a reader.
        File file = new File(Constant.BOOK_CACHE_PATH + mCollBook.get_id()
                + File.separator + chapter.title
                + Constant.SUFFIX_NB);
        if (!file.exists()) return null;
        FileReader fr = new FileReader(file);
        return new BufferedReader(fr);
    }

    @Override
    protected boolean hasChapterData(TxtChapter chapter) {
        // Cache state is checked by book id and chapter title, the same two keys used for the file
        // path.
        return BookManager.isChapterCached(mCollBook.get_id(), chapter.title);
    }

    /**
     * 装载上一章节的内容
     */
    @Override
    boolean parsePrevChapter() {
        boolean hasPrev = super.parsePrevChapter();
        // FINISH means the base parse succeeded, so the two chapters before the current one are
        // prefetched; LOADING means the current chapter has no data, so its own window is fetched.
        if (mStatus == STATUS_FINISH) {
            loadPrevChapter();
        } else if (mStatus == STATUS_LOADING) {
            loadCurrentChapter();
        }
        // The chapter event is posted whatever the parse result was.
        switchChapter();
        return hasPrev;
    }

    /**
     * 装载当前章内容。
     */
    @Override
    boolean parseCurChapter() {
        boolean state = super.parseCurChapter();

        // Only a missing current chapter triggers a fetch here; no neighbors are prefetched on
        // FINISH.
        if (mStatus == STATUS_LOADING) {
            loadCurrentChapter();
        }
        switchChapter();
        return state;
    }

    /**
     * 装载接下来的内容
     */
    @Override
    boolean parseNextChapter() {
        boolean hasNext = super.parseNextChapter();
        if (mStatus == STATUS_FINISH) {
            loadNextChapter();
        } else if (mStatus == STATUS_LOADING) {
            loadCurrentChapter();
        }
        switchChapter();
        return hasNext;
    }

    /**
     * 切换阅读章节，标记小说是否是VIP章节
     */
    private void switchChapter() {
        TxtChapter chapter = null;
        // The loop does not stop at a match, so with duplicate ids the last match wins; with no
        // match no event is posted.
        for (int i = 0;i < mChapterList.size(); i ++) {
            TxtChapter curChapter = mChapterList.get(i);
            if (curChapter.getChapterId().equals("" + (mCurChapterPos + 1))) {
                chapter = curChapter;
            }
        }

        if (chapter != null) {
            Boolean free = chapter.getFree();
            String chapterId = chapter.getChapterId();
            String title = chapter.getTitle();
            EventBus.getDefault().post(new ChapterSwitchEvent(free, chapterId, title));
        }
    }

    private void loadPrevChapter() {
        if (mPageChangeListener != null) {
            List<TxtChapter> chapters = new ArrayList<>();
            for (int i = 0; i < mChapterList.size(); i++) {
                TxtChapter chapter = mChapterList.get(i);
                if (chapter.getChapterId().equals("" + (mCurChapterPos + 1))) {
                    // Oldest first: a match at index 1 gives prev2 = -1, which is skipped, so the
                    // list is [0, 1].
                    int prev2 = i - 2;
                    int prev1 = i - 1;
                    if (prev2 >= 0) chapters.add(mChapterList.get(prev2));
                    if (prev1 >= 0) chapters.add(mChapterList.get(prev1));
                    chapters.add(chapter);
                }
            }
            requestChapters(chapters);
        }
    }

    private void loadCurrentChapter() {
        if (mPageChangeListener != null) {
            List<TxtChapter> chapters = new ArrayList<>();
            for (int i = 0; i < mChapterList.size(); i++) {
                TxtChapter chapter = mChapterList.get(i);
                if (chapter.getChapterId().equals("" + (mCurChapterPos + 1))) {
                    int prev1 = i - 1;
                    // Takes the chapter on each side; at the last index next1 equals the size and
                    // is left out.
                    int next1 = i + 1;
                    if (prev1 >= 0) chapters.add(mChapterList.get(prev1));
                    chapters.add(chapter);
                    if (next1 < mChapterList.size()) {
                        chapters.add(mChapterList.get(next1));
                    }
                }
            }
            requestChapters(chapters);
        }
    }

    private void loadNextChapter() {
        if (mPageChangeListener != null) {
            List<TxtChapter> chapters = new ArrayList<>();
            for (int i = 0;i < mChapterList.size(); i ++) {
                TxtChapter chapter = mChapterList.get(i);
                if (chapter.getChapterId().equals("" + (mCurChapterPos + 1))) {
                    int next1 = i + 1;
                    // A match at index 8 in a list of 10 gives [8, 9], because next2 = 10 is out
                    // of range.
                    int next2 = i + 2;
                    chapters.add(chapter);
                    if (next1 < mChapterList.size()) chapters.add(mChapterList.get(next1));
                    if (next2 < mChapterList.size()) chapters.add(mChapterList.get(next2));
                }
            }
            requestChapters(chapters);
        }
    }

    /**
     * Callers check that mPageChangeListener is not null before calling this.
     */
    private void requestChapters(List<TxtChapter> chapters) {
        // 倒序遍历，删除时不会跳过后续元素
        for (int i = chapters.size() - 1; i >= 0; i--) {
            TxtChapter txtChapter = chapters.get(i);
            if (hasChapterData(txtChapter)) {
                chapters.remove(i);
            }
        }

        // When every chapter in the window is already cached, no request is sent.
        if (!chapters.isEmpty()) {
            mPageChangeListener.requestChapters(chapters);
        }
    }

    @Override
    public void saveRecord() {
        super.saveRecord();
        // Runs only once the chapter list is ready; it clears the update mark and stamps the
        // current time as the last-read value in the given pattern.
        if (mCollBook != null && isChapterListPrepare) {
            //表示当前CollBook已经阅读
            mCollBook.setUpdate(false);
            mCollBook.setLastRead(
                    StringUtils.dateConvert(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
        }
    }
}
