/*
 * Subclasses supply the chapter list and each chapter's text; this class splits that text into
 * TxtPage lists, keeps the current chapter, page list and page, and paints either the page or a
 * status tip when the page view calls drawPage. Opening runs from prepareDisplay or openChapter
 * into dealLoadPageList, which sets mStatus and reports the chapter and page count to the
 * OnPageChangeListener. Turns move within mCurPageList or cross into neighbouring chapters; in
 * scroll mode each chapter's pages go to the listener as copies. For listening, ensureSpeech
 * splits the page into sentences with line spans, which the speech methods highlight and hand to
 * SpeechUtil.
 */
package com.cyveto.baonovel.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.reader.util.ScreenUtils;
import com.cyveto.baonovel.reader.util.StringUtils;
import com.cyveto.baonovel.reader.voice.SpeechUtil;
import com.cyveto.baonovel.room.BookDao;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.room.BookRecordBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading engine: opens the book at its record, splits chapters into pages that fit the page
 * view, draws them, turns pages and chapters, and keeps the sentences of the page for listening.
 */
public abstract class PageLoader {
    /**
     * These are the values of mStatus: only STATUS_FINISH draws text, and each of the others picks
     * the tip drawPage centres on the page, with STATUS_CATEGORY_EMPTY taking the default tip.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EMPTY = 4;
    public static final int STATUS_CATEGORY_EMPTY = 5;

    /**
     * Characters that end a sentence in ensureSpeech; an ASCII full stop is not among them, so "He
     * left. She" stays one sentence until another end mark, a paragraph end or the page end.
     */
    private static final String SENTENCE_END = "。！？!?；;…";
    /**
     * A closing mark right after an end mark ends the sentence there instead, so the quote or
     * bracket stays with its sentence.
     */
    private static final String SENTENCE_CLOSE = "”’」』\"')）";

    protected List<TxtChapter> mChapterList;
    protected CollBookBean mCollBook;
    protected OnPageChangeListener mPageChangeListener;
    /**
     * This flag gates openChapter, page turns and skipToPage; closeBook clears it.
     */
    protected boolean isChapterListPrepare;
    protected int mStatus = STATUS_LOADING;
    /** 0-based position of the current chapter. */
    protected int mCurChapterPos;

    private final Context mContext;
    private final PageView mPageView;
    private final ReadSettingManager mSettingManager;
    private BookDao mBookDao;
    private BookRecordBean mBookRecord;

    /**
     * The list is null when the chapter text is missing or failed, and it is never null or empty
     * while mStatus is STATUS_FINISH.
     */
    private List<TxtPage> mCurPageList;
    /**
     * It is never null: an empty TxtPage is used whenever no page is loaded, so getPagePos,
     * drawing and saveRecord can always read it.
     */
    private TxtPage mCurPage = new TxtPage();
    /**
     * Set by the first successful openChapter; while it is set, a size change splits the current
     * chapter again instead of opening one.
     */
    private boolean isChapterOpen;
    /** In scroll mode, the next opened chapter continues the list instead of replacing it. */
    private boolean mScrollAppend;
    /** In scroll mode, the first and last chapter positions in the list. */
    private int mScrollFirst;
    private int mScrollLast;

    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mVoicePaint = new Paint();
    private int mBgColor;
    private PageMode mPageMode;
    private PageStyle mPageStyle;
    private boolean isNightMode;

    /**
     * The display size comes from prepareDisplay, and the visible size is that less both margins;
     * 1080 px wide with 45 px margins leaves 990 for text.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mVisibleWidth;
    private int mVisibleHeight;
    private final int mMarginWidth;
    private final int mMarginHeight;
    private int mTextSize;
    private int mTitleSize;
    /**
     * The gaps are added after a line: the interval inside a paragraph, the para value after its
     * last line; see lineAdvance.
     */
    private int mTextInterval;
    private int mTitleInterval;
    private int mTextPara;
    private int mTitlePara;

    /**
     * A percentage from updateBattery; drawTips clamps it to 0..100 when drawing.
     */
    private int mBatteryLevel = 100;
    /**
     * It counts turns for the ad check in turned, and the caller can reset it with setTurnPageNum.
     */
    private int mTurnPageNum;
    private boolean mIsNext = true;

    /** The sentences of mSpeechPage, each with the [line, start, end] spans it covers. */
    private final ArrayList<String> mSpeechList = new ArrayList<>();
    /**
     * This list runs parallel to mSpeechList: entry i holds the spans of sentence i, one span for
     * each line the sentence touches.
     */
    private final List<List<int[]>> mSpeechSpans = new ArrayList<>();
    /**
     * The page these sentences belong to; ensureSpeech rebuilds them only when mCurPage is a
     * different object.
     */
    private TxtPage mSpeechPage;
    /**
     * The sentence drawContent highlights; -1 highlights none.
     */
    private int mSpeechIndex = -1;
    /** Direction of the page the speech line last turned: 1 next, -1 previous, 0 none. */
    private int mSpecifiedTurn;

    /**
     * The settings are read before setUpTextParams, applyColors and setPageMode, which use them;
     * prepareBook runs last and takes the chapter from the stored record.
     */
    public PageLoader(PageView pageView, CollBookBean collBook) {
        mPageView = pageView;
        mContext = pageView.getContext();
        mCollBook = collBook;
        mChapterList = new ArrayList<>(1);
        mSettingManager = ReadSettingManager.getInstance();
        mPageMode = mSettingManager.getPageMode();
        mPageStyle = mSettingManager.getPageStyle();
        isNightMode = mSettingManager.isNightMode();
        mMarginWidth = ScreenUtils.dpToPx(15);
        mMarginHeight = ScreenUtils.dpToPx(28);
        mTipPaint.setTextSize(ScreenUtils.spToPx(12));
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        setUpTextParams(mSettingManager.getTextSize());
        applyColors();
        mPageView.setPageMode(mPageMode);
        prepareBook();
    }

    private void prepareBook() {
        mBookDao = BookDatabase.Companion.getBookDatabase().bookDao();
        // A book with no stored record gets a new BookRecordBean, which saveRecord later fills and
        // inserts.
        mBookRecord = mBookDao.getBookRecord(mCollBook.get_id());
        if (mBookRecord == null) {
            mBookRecord = new BookRecordBean();
        }
        // The stored chapter may be out of range for the list; openChapter sets such a position
        // back to 0.
        mCurChapterPos = mBookRecord.getChapter();
    }

    private void setUpTextParams(int textSize) {
        mTextSize = textSize;
        mTitleSize = textSize + ScreenUtils.spToPx(4);
        mTextInterval = mTextSize / 2;
        mTitleInterval = mTitleSize / 2;
        mTextPara = mTextSize;
        mTitlePara = mTitleSize;
        mTextPaint.setTextSize(mTextSize);
        mTitlePaint.setTextSize(mTitleSize);
    }

    private void applyColors() {
        // Night mode overrides the chosen style, which stays in mPageStyle and returns when night
        // mode is turned off.
        PageStyle style = isNightMode ? PageStyle.NIGHT : mPageStyle;
        int textColor = ContextCompat.getColor(mContext, style.getFontColor());
        mBgColor = ContextCompat.getColor(mContext, style.getBgColor());
        mTipPaint.setColor(textColor);
        mTitlePaint.setColor(textColor);
        mTextPaint.setColor(textColor);
        mVoicePaint.setColor(ContextCompat.getColor(mContext, style.getVoiceColor()));
    }

    /** Called by the page view once its size is known or has changed. */
    void prepareDisplay(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        mVisibleWidth = width - mMarginWidth * 2;
        mVisibleHeight = height - mMarginHeight * 2;
        // An open chapter is split again for the new size; a ready list with no open chapter opens
        // now, since openChapter returns early until the page view is prepared; otherwise only a
        // tip can be drawn.
        if (isChapterOpen) {
            reloadCurChapter();
        } else if (isChapterListPrepare) {
            openChapter();
        } else {
            mPageView.drawCurPage();
        }
    }

    public abstract void refreshChapterList();

    protected abstract BufferedReader getChapterReader(TxtChapter chapter) throws Exception;

    protected abstract boolean hasChapterData(TxtChapter chapter);

    /**
     * A listener set after the list is ready still receives onCategoryFinish at once.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
        if (isChapterListPrepare) {
            listener.onCategoryFinish(mChapterList);
        }
    }

    public CollBookBean getCollBook() {
        return mCollBook;
    }

    public boolean isChapterOpen() {
        return isChapterOpen;
    }

    public int getPageStatus() {
        return mStatus;
    }

    public int getChapterPos() {
        return mCurChapterPos;
    }

    public int getPagePos() {
        return mCurPage.position;
    }

    /** The day style; night mode draws in PageStyle.NIGHT. */
    public PageStyle getPageStyle() {
        return mPageStyle;
    }

    public int getTurnPageNum() {
        return mTurnPageNum;
    }

    public void setTurnPageNum(int turnPageNum) {
        mTurnPageNum = turnPageNum;
    }

    /** Whether the last turn went forward. */
    public boolean isNext() {
        return mIsNext;
    }

    /** Top of the text area in the page view. */
    public int getTopSpacing() {
        return mMarginHeight;
    }

    /** Bottom of the text area in the page view. */
    public int getBottomSpacing() {
        return mDisplayHeight - mMarginHeight;
    }

    public void updateBattery(int level) {
        mBatteryLevel = level;
        // While mPageView.isRunning() is true nothing is redrawn, and the new level shows on the
        // next draw.
        if (!mPageView.isRunning()) mPageView.drawCurPage();
    }

    public void updateTime() {
        if (!mPageView.isRunning()) mPageView.drawCurPage();
    }

    public void setNightMode(boolean nightMode) {
        mSettingManager.setNightMode(nightMode);
        isNightMode = nightMode;
        applyColors();
        mPageView.drawCurPage();
    }

    public void setPageStyle(PageStyle pageStyle) {
        mSettingManager.setPageStyle(pageStyle);
        mPageStyle = pageStyle;
        // In night mode the style is only stored; its colours apply when setNightMode(false) calls
        // applyColors.
        if (!isNightMode) {
            applyColors();
            mPageView.drawCurPage();
        }
    }

    /** Saves the mode; the caller posts ScrollModeEvent when scroll mode comes or goes. */
    public void setPageMode(PageMode pageMode) {
        mSettingManager.setPageMode(pageMode);
        mPageMode = pageMode;
        mPageView.setPageMode(pageMode);
        mPageView.drawCurPage();
    }

    /** Text size in px: the chapter is split again, keeping the reading position roughly. */
    public void setTextSize(int textSize) {
        mSettingManager.setTextSize(textSize);
        setUpTextParams(textSize);
        reloadCurChapter();
    }

    public void openChapter() {
        // The call returns at once until the page view is prepared; prepareDisplay calls it again
        // then.
        if (!mPageView.isPrepare()) return;
        if (!isChapterListPrepare) {
            mStatus = STATUS_LOADING;
            mPageView.drawCurPage();
            return;
        }
        if (mChapterList.isEmpty()) {
            mStatus = STATUS_CATEGORY_EMPTY;
            mPageView.drawCurPage();
            return;
        }
        // A stored position out of range, such as 40 with 30 chapters, falls back to chapter 0.
        if (mCurChapterPos < 0 || mCurChapterPos >= mChapterList.size()) {
            mCurChapterPos = 0;
        }
        // mScrollAppend is taken and cleared before parsing and restored if the text is still
        // missing, so the call made once the text arrives still appends to the scroll list rather
        // than replacing it.
        boolean append = mScrollAppend;
        mScrollAppend = false;
        if (parseCurChapter()) {
            int pos = 0;
            if (!isChapterOpen) {
                // the first chapter opened resumes at the recorded page
                if (mBookRecord.getChapter() == mCurChapterPos) pos = mBookRecord.getPagePos();
                isChapterOpen = true;
            }
            mCurPage = getCurPage(pos);
            // The chapter replaces the scroll list unless a skip asked for it to be appended.
            scrollContent(!append);
            pageChange();
        } else {
            mScrollAppend = append;
            mCurPage = new TxtPage();
        }
        mPageView.drawCurPage();
    }

    public void chapterError() {
        // After this, the next turn goes through canTurnPage, which turns the error back to
        // loading.
        mStatus = STATUS_ERROR;
        mPageView.drawCurPage();
    }

    public boolean skipPreChapter() {
        // in scroll mode the list grows before its first chapter and after its last
        int from = mPageMode == PageMode.SCROLL ? mScrollFirst : mCurChapterPos;
        // This guard stops at the start of the book, and false is returned with nothing changed.
        if (from - 1 < 0) return false;
        // The position is set to the range edge and parsePrevChapter steps one back: with scroll
        // chapters 4..6, chapter 3 loads and scrollContent(false) widens the range to 3..6.
        mCurChapterPos = from;
        if (parsePrevChapter()) {
            mCurPage = getCurPage(0);
            scrollContent(false);
        } else {
            // The text is not there yet: mScrollAppend makes the openChapter that follows its
            // arrival append too, and true is still returned because the position has moved.
            mScrollAppend = true;
            mCurPage = new TxtPage();
        }
        mPageView.drawCurPage();
        return true;
    }

    public boolean skipNextChapter() {
        int from = mPageMode == PageMode.SCROLL ? mScrollLast : mCurChapterPos;
        // With 30 chapters and the range ending at 29, 29 + 1 is not below 30, so nothing loads
        // and false is returned.
        if (from + 1 >= mChapterList.size()) return false;
        mCurChapterPos = from;
        if (parseNextChapter()) {
            mCurPage = getCurPage(0);
            scrollContent(false);
        } else {
            mScrollAppend = true;
            mCurPage = new TxtPage();
        }
        mPageView.drawCurPage();
        return true;
    }

    public boolean skipToChapter(int pos) {
        // There is no range check here; openChapter sets an out-of-range position back to 0, and
        // clearing mScrollAppend makes the chapter replace the scroll list.
        mCurChapterPos = pos;
        mScrollAppend = false;
        openChapter();
        return true;
    }

    public boolean skipToPage(int pos) {
        if (!isChapterListPrepare) return false;
        // getCurPage clamps the position, so 15 with 10 pages shows page 9, and with no pages an
        // empty page is shown.
        mCurPage = getCurPage(pos);
        mPageView.drawCurPage();
        pageChange();
        return true;
    }

    /** Turns to the next page as a tap would. */
    public boolean skipToNextPage() {
        return mPageView.turnPage(true);
    }

    public boolean skipToPrePage() {
        return mPageView.turnPage(false);
    }

    /** Turns to the previous page, into the previous chapter at its first page. */
    public boolean prev() {
        if (!canTurnPage()) return false;
        // Within a finished chapter the turn goes back one page; from the first page, or from a
        // chapter that is loading, failed or empty, it moves to the previous chapter.
        if (mStatus == STATUS_FINISH && mCurPage.position > 0) {
            mCurPage = mCurPageList.get(mCurPage.position - 1);
        } else {
            if (mCurChapterPos - 1 < 0) return false;
            // getCurPage(size - 1) opens the previous chapter on its last page, so backward
            // reading continues from its end; missing text gives an empty page, with the status
            // set by parsing.
            mCurPage = parsePrevChapter() ? getCurPage(mCurPageList.size() - 1) : new TxtPage();
        }
        turned(false);
        return true;
    }

    /** Turns to the next page, into the next chapter after the last page; false at the end of the book. */
    public boolean next() {
        if (!canTurnPage()) return false;
        // A chapter that is not finished is left for the next chapter rather than loaded again.
        if (mStatus == STATUS_FINISH && mCurPage.position + 1 < mCurPageList.size()) {
            mCurPage = mCurPageList.get(mCurPage.position + 1);
        } else {
            if (mCurChapterPos + 1 >= mChapterList.size()) return false;
            mCurPage = parseNextChapter() ? getCurPage(0) : new TxtPage();
        }
        turned(true);
        return true;
    }

    private boolean canTurnPage() {
        if (!isChapterListPrepare) return false;
        // A turn from an error page clears the error to loading; next or prev then loads the
        // neighbouring chapter.
        if (mStatus == STATUS_ERROR) mStatus = STATUS_LOADING;
        return true;
    }

    private void turned(boolean next) {
        // mIsNext and the count update even without a listener; with one, an ad is asked for when
        // the count is a multiple of ReadActivity.sAdSwitchInterval, so at an interval of 5 it
        // comes on turns 5, 10 and so on, but never in scroll mode or while
        // SpeechUtil.INSTANCE.isRead() is true.
        mIsNext = next;
        mPageView.drawNextPage(next);
        mTurnPageNum++;
        if (mPageChangeListener == null) return;
        if (mPageMode != PageMode.SCROLL && !SpeechUtil.INSTANCE.isRead() && mTurnPageNum % ReadActivity.sAdSwitchInterval == 0) {
            mPageChangeListener.showAd();
        }
        pageChange();
    }

    private void pageChange() {
        if (mPageChangeListener != null) mPageChangeListener.onPageChange(mCurPage.position);
    }

    /** In scroll mode hands the pages of the current chapter to the list (copies, the list edits them). */
    private void scrollContent(boolean reset) {
        // The method does nothing outside scroll mode, without a listener, or without pages.
        if (mPageMode != PageMode.SCROLL || mPageChangeListener == null || mCurPageList == null) return;
        if (reset) {
            // A reset narrows the range to this chapter; otherwise it only widens, so range 4..6
            // and chapter 7 give 4..7.
            mScrollFirst = mScrollLast = mCurChapterPos;
        } else {
            mScrollFirst = Math.min(mScrollFirst, mCurChapterPos);
            mScrollLast = Math.max(mScrollLast, mCurChapterPos);
        }
        List<TxtPage> pages = new ArrayList<>();
        for (TxtPage page : mCurPageList) {
            TxtPage copy = new TxtPage();
            copy.position = page.position;
            copy.chapterId = page.chapterId;
            copy.title = page.title;
            copy.titleLines = page.titleLines;
            // The lines go into a new list, so the listener's edits to a copy leave mCurPageList
            // as it was split.
            copy.lines = new ArrayList<>(page.lines);
            pages.add(copy);
        }
        mPageChangeListener.loadMoreContent(pages, reset);
    }

    boolean parsePrevChapter() {
        // The position moves even when the text is missing, so a later openChapter loads that
        // chapter; true means pages were built, possibly none.
        mCurChapterPos--;
        dealLoadPageList(mCurChapterPos);
        return mCurPageList != null;
    }

    boolean parseCurChapter() {
        dealLoadPageList(mCurChapterPos);
        return mCurPageList != null;
    }

    boolean parseNextChapter() {
        mCurChapterPos++;
        dealLoadPageList(mCurChapterPos);
        return mCurPageList != null;
    }

    /** Splits the chapter; null with STATUS_LOADING when its text is not there yet. */
    private void dealLoadPageList(int chapterPos) {
        try {
            // The list is cleared first, so a throw or a null reader leaves it null.
            mCurPageList = null;
            TxtChapter chapter = mChapterList.get(chapterPos);
            if (hasChapterData(chapter)) {
                BufferedReader reader = getChapterReader(chapter);
                if (reader != null) mCurPageList = loadPages(chapter, reader);
            }
            if (mCurPageList == null) {
                // Text that is not there yet counts as loading, not as an error.
                mStatus = STATUS_LOADING;
            } else {
                // A chapter gives an empty list only when its title is null or empty and the
                // reader yields no line that is not blank; that case is STATUS_EMPTY.
                mStatus = mCurPageList.isEmpty() ? STATUS_EMPTY : STATUS_FINISH;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCurPageList = null;
            mStatus = STATUS_ERROR;
        }
        // The listener hears the position and page count on every outcome, with a count of 0 when
        // there are no pages.
        if (mPageChangeListener != null) {
            mPageChangeListener.onChapterChange(mCurChapterPos);
            mPageChangeListener.onPageCountChange(mCurPageList != null ? mCurPageList.size() : 0);
        }
    }

    private void reloadCurChapter() {
        // Only a finished chapter is split again, so its page list is not empty and oldCount is
        // never 0; other states only redraw.
        if (mStatus == STATUS_FINISH && mPageView.isPrepare()) {
            int oldCount = mCurPageList.size();
            int oldPos = mCurPage.position;
            dealLoadPageList(mCurChapterPos);
            if (mCurPageList != null) {
                // The relative position is kept: page 3 of 10, split again into 20 pages, becomes
                // 3 * 20 / 10 = 6, with integer division rounding down.
                mCurPage = getCurPage(oldPos * mCurPageList.size() / oldCount);
                // The scroll list is replaced by this chapter's new pages alone.
                scrollContent(true);
                pageChange();
            } else {
                mCurPage = new TxtPage();
            }
        }
        mPageView.drawCurPage();
    }

    private TxtPage getCurPage(int pos) {
        // It never returns null and clamps the position: -1 gives page 0, and 12 with 10 pages
        // gives page 9.
        if (mCurPageList == null || mCurPageList.isEmpty()) return new TxtPage();
        return mCurPageList.get(Math.max(0, Math.min(pos, mCurPageList.size() - 1)));
    }

    /**
     * Lays the title and then each paragraph out in lines of the visible width, and the lines in
     * pages of the visible height, with the same spacing drawContent uses.
     */
    private List<TxtPage> loadPages(TxtChapter chapter, BufferedReader reader) throws IOException {
        List<TxtPage> pages = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        int titleLines = 0;
        float y = 0;
        boolean showTitle = true;
        // The title is laid out first as its own paragraph; showTitle makes the first pass use it
        // instead of reading a line.
        String paragraph = chapter.getTitle() == null ? "" : chapter.getTitle();
        try {
            while (showTitle || (paragraph = reader.readLine()) != null) {
                if (!showTitle) {
                    // Whitespace and full-width spaces are trimmed from both ends, blank lines are
                    // dropped, and each remaining paragraph is indented with two full-width
                    // spaces.
                    paragraph = paragraph.replaceAll("^[\\s　]+|[\\s　]+$", "");
                    if (paragraph.isEmpty()) continue;
                    paragraph = "　　" + paragraph;
                }
                TextPaint paint = showTitle ? mTitlePaint : mTextPaint;
                int size = showTitle ? mTitleSize : mTextSize;
                while (paragraph.length() > 0) {
                    // A page closes when the next line would pass the visible height: at height
                    // 1000, y 960 and size 48 gives 1008, so a new page starts; a page with no
                    // lines always takes the line, so one tall line cannot loop forever.
                    if (!lines.isEmpty() && y + size > mVisibleHeight) {
                        pages.add(newPage(chapter, pages.size(), titleLines, lines));
                        lines = new ArrayList<>();
                        titleLines = 0;
                        y = 0;
                    }
                    // Each line takes at least one character, so a width too narrow for any
                    // character still moves on.
                    int count = Math.max(1, paint.breakText(paragraph, true, mVisibleWidth, null));
                    String text = paragraph.substring(0, count);
                    paragraph = paragraph.substring(count);
                    boolean last = paragraph.isEmpty();
                    // A trailing newline marks a paragraph's last line for lineTops, drawContent
                    // and ensureSpeech; title lines never get it and are counted in titleLines
                    // instead.
                    lines.add(last && !showTitle ? text + "\n" : text);
                    if (showTitle) titleLines++;
                    // y grows by the same lineAdvance that lineTops uses to place the lines, so
                    // pages fill exactly as they are drawn.
                    y += lineAdvance(showTitle, last);
                }
                showTitle = false;
            }
        } finally {
            // The reader is closed even when reading throws.
            reader.close();
        }
        // The last, partly filled page is added here; a chapter with no lines gives no page.
        if (!lines.isEmpty()) pages.add(newPage(chapter, pages.size(), titleLines, lines));
        return pages;
    }

    private TxtPage newPage(TxtChapter chapter, int position, int titleLines, List<String> lines) {
        TxtPage page = new TxtPage();
        page.position = position;
        page.chapterId = chapter.getChapterId();
        page.title = chapter.getTitle();
        page.titleLines = titleLines;
        page.lines = lines;
        return page;
    }

    /** Space from the top of a line to the top of the next. */
    private float lineAdvance(boolean title, boolean paragraphEnd) {
        if (title) return mTitleSize + (paragraphEnd ? mTitlePara : mTitleInterval);
        return mTextSize + (paragraphEnd ? mTextPara : mTextInterval);
    }

    /** Top of each line of the page in the page view. */
    private float[] lineTops(TxtPage page) {
        // The advances of loadPages are replayed from the top margin: with an 84 px margin and
        // size 48, three lines of one paragraph have tops 84, 156 and 228.
        float[] tops = new float[page.lines.size()];
        float y = mMarginHeight;
        for (int i = 0; i < tops.length; i++) {
            tops[i] = y;
            boolean title = i < page.titleLines;
            // A title line uses the paragraph-end advance only as the last title line; a text line
            // uses it when it ends with the newline mark.
            y += lineAdvance(title, title ? i == page.titleLines - 1 : page.lines.get(i).endsWith("\n"));
        }
        return tops;
    }

    /** Draws the current page into the page view's bitmap. */
    void drawPage(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // The order is background, then tips, then either content or the status tip, each drawn
        // over the last.
        canvas.drawColor(mBgColor);
        drawTips(canvas);
        if (mStatus == STATUS_FINISH) {
            drawContent(canvas);
            return;
        }
        String tip;
        switch (mStatus) {
            case STATUS_LOADING:
                tip = "正在拼命加载中...";
                break;
            case STATUS_ERROR:
                tip = "加载失败(点击边缘重试)";
                break;
            case STATUS_EMPTY:
                tip = "文章内容为空";
                break;
            default:
                tip = "目录列表为空";
                break;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The tip is centred: x leaves equal space on both sides, and since ascent is negative,
        // (height - ascent - descent) / 2 puts the middle of the text at mid-height.
        canvas.drawText(tip, (mDisplayWidth - mTextPaint.measureText(tip)) / 2,
                (mDisplayHeight - fm.ascent - fm.descent) / 2, mTextPaint);
    }

    /** Chapter title at the top; page number, time and battery at the bottom. */
    private void drawTips(Canvas canvas) {
        Paint.FontMetrics fm = mTipPaint.getFontMetrics();
        // This baseline offset, half of -(ascent + descent), centres tip text on a given y, both
        // in the top margin and in the bottom one.
        float offset = -(fm.ascent + fm.descent) / 2;
        float topBaseline = mMarginHeight / 2f + offset;
        float bottomCenter = mDisplayHeight - mMarginHeight / 2f;
        float bottomBaseline = bottomCenter + offset;

        String title = mCollBook.getTitle();
        // The chapter title and page number appear only for a finished chapter; otherwise the book
        // title shows and there is no number.
        if (mStatus == STATUS_FINISH && mCurChapterPos < mChapterList.size()) {
            title = mChapterList.get(mCurChapterPos).getTitle();
            // The number is 1-based: the third of 12 pages shows 3/12.
            canvas.drawText((mCurPage.position + 1) + "/" + mCurPageList.size(), mMarginWidth, bottomBaseline, mTipPaint);
        }
        if (title != null) {
            // The title is cut to the characters that fit the visible width, and Math.max keeps
            // that width from going below 0.
            int count = mTipPaint.breakText(title, true, Math.max(0, mVisibleWidth), null);
            canvas.drawText(title, 0, count, mMarginWidth, topBaseline, mTipPaint);
        }

        int batteryWidth = ScreenUtils.dpToPx(20);
        int batteryHeight = ScreenUtils.dpToPx(10);
        int headWidth = ScreenUtils.dpToPx(2);
        int border = Math.max(1, ScreenUtils.dpToPx(1));
        float right = mDisplayWidth - mMarginWidth;
        float left = right - batteryWidth;
        float top = bottomCenter - batteryHeight / 2f;
        float bottom = top + batteryHeight;
        // The battery head is drawn while the paint still fills; the body then switches mTipPaint
        // to a stroke and back to FILL, which the level bar and the time need because the paint is
        // shared.
        canvas.drawRect(right - headWidth, top + batteryHeight / 4f, right, bottom - batteryHeight / 4f, mTipPaint);
        mTipPaint.setStyle(Paint.Style.STROKE);
        mTipPaint.setStrokeWidth(border);
        canvas.drawRect(left, top, right - headWidth, bottom, mTipPaint);
        mTipPaint.setStyle(Paint.Style.FILL);
        // inner is the body's width less a gap of two borders on each side; level 50 fills half of
        // it, and a level outside 0..100 is clamped.
        float inner = right - headWidth - left - border * 4;
        canvas.drawRect(left + border * 2, top + border * 2,
                left + border * 2 + inner * Math.max(0, Math.min(100, mBatteryLevel)) / 100f, bottom - border * 2, mTipPaint);

        String time = StringUtils.dateConvert(System.currentTimeMillis(), "HH:mm");
        // The time is right-aligned 6dp to the left of the battery.
        canvas.drawText(time, left - ScreenUtils.dpToPx(6) - mTipPaint.measureText(time), bottomBaseline, mTipPaint);
    }

    private void drawContent(Canvas canvas) {
        // ensureSpeech runs first so the spans match this page.
        ensureSpeech();
        List<String> lines = mCurPage.lines;
        float[] tops = lineTops(mCurPage);
        // Only the highlighted sentence's spans are used, and none when mSpeechIndex is -1 or out
        // of range.
        List<int[]> spans = mSpeechIndex >= 0 && mSpeechIndex < mSpeechSpans.size()
                ? mSpeechSpans.get(mSpeechIndex) : new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            boolean title = i < mCurPage.titleLines;
            TextPaint paint = title ? mTitlePaint : mTextPaint;
            int size = title ? mTitleSize : mTextSize;
            String line = lines.get(i);
            // end leaves out the newline mark so it is not drawn; span offsets still index the
            // full line.
            int end = line.endsWith("\n") ? line.length() - 1 : line.length();
            float x = lineX(i, line);
            for (int[] span : spans) {
                if (span[0] != i) continue;
                // The highlight runs from the width of the text before span[1] to the width before
                // span[2], down 1.25 times the size from the line top, and it is drawn before the
                // text so the text stays on top.
                canvas.drawRect(x + paint.measureText(line, 0, span[1]), tops[i],
                        x + paint.measureText(line, 0, span[2]), tops[i] + size * 1.25f, mVoicePaint);
            }
            // The baseline lies one size below the line top, inside the highlight box.
            canvas.drawText(line, 0, end, x, tops[i] + size, paint);
        }
    }

    /** Titles are centred; text starts at the left margin. */
    private float lineX(int index, String line) {
        if (index >= mCurPage.titleLines) return mMarginWidth;
        // Title lines are measured with the title paint, and Math.max keeps a title wider than the
        // visible width at the margin.
        return mMarginWidth + Math.max(0, (mVisibleWidth - mTitlePaint.measureText(line)) / 2);
    }

    /** Sentences of the current page: split at sentence ends, paragraph ends and the end of the title. */
    private void ensureSpeech() {
        // Sentences are rebuilt only for a new page object, which also clears the highlight; a
        // page that is not finished gives no sentences.
        if (mSpeechPage == mCurPage) return;
        mSpeechPage = mCurPage;
        mSpeechIndex = -1;
        mSpeechList.clear();
        mSpeechSpans.clear();
        StringBuilder sentence = new StringBuilder();
        List<int[]> spans = new ArrayList<>();
        List<String> lines = mStatus == STATUS_FINISH ? mCurPage.lines : new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int end = line.endsWith("\n") ? line.length() - 1 : line.length();
            int start = 0;
            for (int j = 0; j < end; j++) {
                char c = line.charAt(j);
                // A sentence skips its leading spaces and its span starts after them, so a
                // paragraph's indent is never highlighted.
                if (sentence.length() == 0 && (Character.isWhitespace(c) || c == '　')) {
                    start = j + 1;
                    continue;
                }
                sentence.append(c);
                // In 'Go!" he', the '!' is followed by '"', so no break comes there; the quote
                // after an end mark ends the sentence, and " he" starts the next one without its
                // space.
                boolean stop = SENTENCE_END.indexOf(c) >= 0
                        || SENTENCE_CLOSE.indexOf(c) >= 0 && j > 0 && SENTENCE_END.indexOf(line.charAt(j - 1)) >= 0;
                boolean followed = j + 1 < end && (SENTENCE_END + SENTENCE_CLOSE).indexOf(line.charAt(j + 1)) >= 0;
                if (stop && !followed) {
                    spans.add(new int[]{i, start, j + 1});
                    addSentence(sentence, spans);
                    spans = new ArrayList<>();
                    start = j + 1;
                }
            }
            // A sentence running past this line records the rest of the line as a span and carries
            // on to the next line.
            if (sentence.length() > 0) spans.add(new int[]{i, start, end});
            // A paragraph end or the last title line closes the sentence even without an end mark.
            if (end < line.length() || i == mCurPage.titleLines - 1) {
                addSentence(sentence, spans);
                spans = new ArrayList<>();
            }
        }
        // The end of the page closes any open sentence, even in the middle of a paragraph.
        addSentence(sentence, spans);
    }

    private void addSentence(StringBuilder sentence, List<int[]> spans) {
        // An empty sentence adds nothing, so every stored span list belongs to some text.
        if (sentence.length() == 0) return;
        mSpeechList.add(sentence.toString());
        mSpeechSpans.add(spans);
        sentence.setLength(0);
    }

    /** The sentences of the current page, to be read aloud (a copy: SpeechUtil clears its list). */
    public ArrayList<String> getSpeechList() {
        ensureSpeech();
        return new ArrayList<>(mSpeechList);
    }

    /** Highlights the sentence being read; the utterance id is its index, or "end" for the last one. */
    public void setSpeechContent(String utteranceId) {
        ensureSpeech();
        int index;
        if ("end".equals(utteranceId)) {
            // "end" maps to the last sentence, so with 3 sentences the index is 2.
            index = mSpeechList.size() - 1;
        } else {
            try {
                index = Integer.parseInt(utteranceId);
            } catch (NumberFormatException e) {
                // Other ids that are not numbers, and indexes out of range below, change nothing.
                return;
            }
        }
        if (index < 0 || index >= mSpeechList.size()) return;
        mSpeechIndex = index;
        SpeechUtil.INSTANCE.setSPosition(index);
        mPageView.drawCurPage();
    }

    /** Reading goes on from the first sentence on or after the line at y of the speech line. */
    public void setSpecifiedContent(float y) {
        // Clearing mSpecifiedTurn lets the next exit of the speech line from the text turn a page
        // again.
        mSpecifiedTurn = 0;
        ensureSpeech();
        float[] tops = lineTops(mCurPage);
        int line = 0;
        while (line + 1 < tops.length && tops[line + 1] <= y) line++;
        for (int i = 0; i < mSpeechSpans.size(); i++) {
            List<int[]> spans = mSpeechSpans.get(i);
            // The first sentence whose last span is on or after that line is chosen, so one that
            // starts earlier but reaches the line counts; if none does, nothing changes.
            if (spans.get(spans.size() - 1)[0] >= line) {
                mSpeechIndex = i;
                SpeechUtil.INSTANCE.setSPosition(i);
                mPageView.drawCurPage();
                return;
            }
        }
    }

    /** The speech line left the text: turn once that way and read on from the top of the new page. */
    public void specifiedNextPrev(float y) {
        // A y below the bottom of the text turns forward; anything else, above the top, turns
        // back.
        int direction = y > getBottomSpacing() ? 1 : -1;
        // Only one turn is made for each exit; further calls in the same direction are ignored
        // until setSpecifiedContent or exitListen clears mSpecifiedTurn.
        if (direction == mSpecifiedTurn) return;
        mSpecifiedTurn = direction;
        // Only a turn that happens resets the speech; at the first or last page of the book
        // nothing is sent.
        if (direction > 0 ? next() : prev()) {
            ensureSpeech();
            mSpeechIndex = mSpeechList.isEmpty() ? -1 : 0;
            // SpeechUtil gets the new page's sentences and restarts at the first one.
            SpeechUtil.INSTANCE.setSTexts(getSpeechList());
            SpeechUtil.INSTANCE.setSPosition(0);
            mPageView.drawCurPage();
        }
    }

    public void exitListen() {
        // Clearing mSpeechIndex removes the highlight, and clearing mSpecifiedTurn lets the next
        // exit turn a page again.
        mSpeechIndex = -1;
        mSpecifiedTurn = 0;
        mPageView.drawCurPage();
    }

    /** Stores the chapter and page being read for this book. */
    public void saveRecord() {
        // Nothing is stored without a chapter list or with a position outside it.
        if (mChapterList.isEmpty() || mCurChapterPos < 0 || mCurChapterPos >= mChapterList.size()) return;
        mBookRecord.setBookId(mCollBook.get_id());
        mBookRecord.setChapter(mCurChapterPos);
        mBookRecord.setPagePos(mCurPage.position);
        mBookRecord.setChapterName(mChapterList.get(mCurChapterPos).getTitle());
        // The same record object is updated and passed to insertBookRecord on every save.
        mBookDao.insertBookRecord(mBookRecord);
    }

    public void closeBook() {
        // Clearing the flags stops prepareDisplay and turns from loading chapters, and dropping
        // the listener stops any further callbacks.
        isChapterListPrepare = false;
        isChapterOpen = false;
        mPageChangeListener = null;
        mStatus = STATUS_LOADING;
        mCurPageList = null;
        mCurPage = new TxtPage();
    }

    public interface OnPageChangeListener {
        /** The current chapter changed (0-based position). */
        void onChapterChange(int pos);

        /** These chapters are not cached: fetch them. */
        void requestChapters(List<TxtChapter> requestChapters);

        void onCategoryFinish(List<TxtChapter> chapters);

        /**
         * The count is 0 when the chapter has no pages yet.
         */
        void onPageCountChange(int count);

        /**
         * pos is the 0-based page position within the current chapter.
         */
        void onPageChange(int pos);

        /** Every few turns: show the slot ad in place of the page. */
        void showAd();

        /** Scroll mode: the pages of a chapter to append, or to show alone when reset. */
        void loadMoreContent(List<TxtPage> visibleContent, boolean reset);
    }
}
