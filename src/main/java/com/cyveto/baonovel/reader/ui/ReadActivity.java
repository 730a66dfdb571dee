/*
 * Runs the novel reading screen. It takes a book and a starting chapter from the launching intent,
 * records the book in the local history and cache tables, and hands drawing to a PageLoader
 * obtained from the PageView. The loader draws pages directly, or in scroll mode feeds rows into a
 * RecyclerView through loadMoreContent. A presenter loads the chapter list, chapter text and ad
 * data, and calls back through view-contract methods such as showCategory, finishChapter and
 * rewardFunction; rewardFunction picks its action from mStatus, which the click or event that
 * requests a reward video sets first. Main-thread EventBus subscribers drive read-aloud, auto
 * reading and scroll-mode switches, while a background thread reloads the banner on a configured
 * interval. Registrations come in pairs: the brightness observer across onStart and onStop, and
 * the receiver, EventBus, handler messages, loader and banner thread released in onDestroy.
 */
package com.cyveto.baonovel.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.bookcase.event.AdTakeOutEvent;
import com.cyveto.baonovel.bookcase.event.ExitListenEvent;
import com.cyveto.baonovel.bookcase.event.ReadSpeedControlEvent;
import com.cyveto.baonovel.bookcase.event.ReadSpeedEndEvent;
import com.cyveto.baonovel.bookcase.event.ScrollModeEvent;
import com.cyveto.baonovel.mine.ui.FeedbackActivity;
import com.cyveto.baonovel.reader.PageLoader;
import com.cyveto.baonovel.reader.PageMode;
import com.cyveto.baonovel.reader.PageView;
import com.cyveto.baonovel.reader.ReadSettingManager;
import com.cyveto.baonovel.reader.TxtChapter;
import com.cyveto.baonovel.reader.TxtPage;
import com.cyveto.baonovel.reader.adapter.CategoryAdapter;
import com.cyveto.baonovel.reader.adapter.CustomAdapter;
import com.cyveto.baonovel.reader.bean.BookChapterBean;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.bean.ScrollReadBean;
import com.cyveto.baonovel.reader.dialog.AdsGiftPopupWindow;
import com.cyveto.baonovel.reader.dialog.CustomView;
import com.cyveto.baonovel.reader.dialog.FeedbackDialog;
import com.cyveto.baonovel.reader.dialog.NetworkPopupWindow;
import com.cyveto.baonovel.reader.dialog.ReadSettingDialog;
import com.cyveto.baonovel.reader.dialog.ReadSpeedDialog;
import com.cyveto.baonovel.reader.dialog.RewardResultPopupWindow;
import com.cyveto.baonovel.reader.dialog.SpeechSettingDialog;
import com.cyveto.baonovel.reader.event.ChapterSwitchEvent;
import com.cyveto.baonovel.reader.event.LineProgressEvent;
import com.cyveto.baonovel.reader.event.ReadRecordEvent;
import com.cyveto.baonovel.reader.event.ReadingOrderEvent;
import com.cyveto.baonovel.reader.event.SpeechControlEvent;
import com.cyveto.baonovel.reader.event.SpeechErrorEvent;
import com.cyveto.baonovel.reader.presenter.ReadPresenter;
import com.cyveto.baonovel.reader.presenter.contract.BaseMVPActivity;
import com.cyveto.baonovel.reader.presenter.contract.ReadContract;
import com.cyveto.baonovel.reader.service.SpeechService;
import com.cyveto.baonovel.reader.util.AdControlUtil;
import com.cyveto.baonovel.reader.util.BookManager;
import com.cyveto.baonovel.reader.util.BrightnessUtils;
import com.cyveto.baonovel.reader.util.NoticeUtil;
import com.cyveto.baonovel.reader.util.ScreenUtils;
import com.cyveto.baonovel.reader.util.StringUtils;
import com.cyveto.baonovel.reader.util.SystemBarUtils;
import com.cyveto.baonovel.reader.util.TTsDownloadUtil;
import com.cyveto.baonovel.reader.voice.SpeechUtil;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.room.BookcaseBean;
import com.cyveto.baonovel.room.BookcaseDao;
import com.cyveto.baonovel.room.NovelCacheBean;
import com.cyveto.baonovel.room.NovelCacheDao;
import com.cyveto.baonovel.room.ReadHistoryBean;
import com.cyveto.baonovel.room.ReadHistoryDao;
import com.cyveto.baonovel.start.ui.WebViewActivity;
import com.cyveto.baonovel.utils.CommonExtKt;
import com.cyveto.baonovel.utils.LogTool;
import com.cyveto.baonovel.utils.ReadTimeUtil;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import com.cyveto.baonovel.utils.ToastUtil;
import com.cyveto.baonovel.utils.widget.CommonPopupWindow;
import com.google.android.material.appbar.AppBarLayout;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.zhuoyue.zhuoyuenovel.bookcase.event.SpeechResetEvent;
import com.zhuoyue.zhuoyuenovel.bookcase.event.SpeechViewEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadActivity extends BaseMVPActivity<ReadContract.Presenter> implements ReadContract.View {
    private static final String TAG = "ReadActivity";
    /**
     * Message codes for mHandler: WHAT_CATEGORY scrolls the chapter list to the loader's current
     * chapter, and WHAT_CHAPTER opens the current chapter from the main thread's queue.
     */
    private static final int WHAT_CATEGORY = 1;
    private static final int WHAT_CHAPTER = 2;
    /**
     * Intent extra keys that initData reads; startActivity puts the book under EXTRA_COLL_BOOK and
     * the chapter number under EXTRA_COLL_BOOK_POSITION.
     */
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    public static final String EXTRA_COLL_BOOK_POSITION = "extra_coll_book_position";

    // 每翻多少页切换一次插页广告
    public static int sAdSwitchInterval = 5;

    /**
     * Views assigned by findViewById in initWidget; they stay null until that method has run.
     */
    DrawerLayout mDlSlide;
    AppBarLayout mAblTopMenu;
    ConstraintLayout clBack;
    PageView mPvPage;
    TextView mTvPageTip;
    LinearLayout mLlBottomMenu;
    TextView mTvPreChapter;
    SeekBar mSbChapterProgress;
    TextView mTvNextChapter;
    TextView mTvCategory;
    TextView mTvNightMode;
    TextView mTvSetting;
    TextView tvReverse;
    TextView mTvTurnPage;
    TextView tvFeedback; //反馈
    TextView tvCustomerService; //客服
    TextView tvRefresh; //刷新
    TextView tvDownLoad; //下载小说
    ImageView ivClose;
    ImageView ivBook;
    ListView mLvCategory;
    View mViewTriangle;
    CustomView mViewLine;
    FrameLayout mBannerContainer;
    RelativeLayout rlRead;
    /**
     * Ad views: mAQuery looks up the native ad's logo, title and description by id inside rlRead
     * for renderAdUi. mContainer holds the native ad and mExpressContainer the other ad kind, and
     * slotAdShow chooses between the two.
     */
    private AQuery mAQuery;
    private ImageView mImagePoster;
    private Button mDownloadButton;
    private MediaView mMediaView;
    private NativeAdContainer mContainer;
    private LinearLayout native3imgContainer;
    private FrameLayout mExpressContainer;
    private TextView tvTipRead;
    private TextView tvTakeOutAd; //视频免打扰
    private LinearLayout linAd;
    /**
     * Scroll-mode reader: rvRead shows ScrollReadBean rows from mScrollReadAdapter, laid out by
     * mLinearLayoutManager, and tvChapter shows the chapter of the first visible row.
     */
    private RecyclerView rvRead;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView tvChapter; //小说章节名

    /**
     * mCollBook comes from the intent. mChapterId is the current chapter id as a decimal string;
     * it starts from the position extra, onChapterSwitchEvent updates it, and several handlers
     * parse it with Integer.parseInt. mBookId copies mCollBook's id.
     */
    CollBookBean mCollBook;
    String mChapterId;
    private String mBookId;

    private ReadSettingDialog mSettingDialog;
    private CommonPopupWindow mAdPopupWindow;
    private CommonPopupWindow mNoAdPopupWindow;
    /**
     * Obtained from mPvPage in initWidget and set to null in onDestroy after closeBook; the
     * auto-read animator listener checks it for null because an animation end can arrive after
     * that.
     */
    private PageLoader mPageLoader;
    private Animation mTopInAnim;
    private Animation mTopOutAnim;
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;
    /**
     * Stays null outside auto reading. startAnimation creates it, and both onReadSpeedEndEvent and
     * the end-of-book path in its listener set it back to null.
     */
    private ObjectAnimator mTranslationY; //自动阅读指示条的位移动画
    private ReadSpeedDialog mReadSpeedDialog; //自动阅读速度dialog
    private SpeechSettingDialog mSpeechSettingDialog; //朗读控制面板

    // 去广告的时间
    private int mTime = 0;

    //目录列表
    private CategoryAdapter mCategoryAdapter;

    /**
     * Settings URIs that registerBrightObserver watches; onChange compares the changed URI against
     * each one to decide how to reapply brightness. The adjustment URI is looked up by its string
     * key through getUriFor.
     */
    private final Uri BRIGHTNESS_MODE_URI =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri BRIGHTNESS_URI =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    private final Uri BRIGHTNESS_ADJ_URI =
            Settings.System.getUriFor("screen_auto_brightness_adj");

    /**
     * isCollected controls two things: whether onPause saves the reading record, and whether
     * leaving skips the add-to-bookcase prompt. initData sets it when the book id is found in the
     * bookcase table, and the join dialog sets it on confirm.
     */
    private boolean isCollected = false;    // 是否已加入书架
    private boolean isNightMode = false;    // 是否夜间模式
    private boolean isFullScreen = false;   // 是否全屏

    /**
     * Built on the main thread with the no-argument constructor, so its messages are handled
     * there. Both cases dereference mPageLoader, which is why onDestroy removes pending messages
     * before clearing the loader.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CATEGORY:
                    mLvCategory.setSelection(mPageLoader.getChapterPos());
                    break;

                case WHAT_CHAPTER:
                    mPageLoader.openChapter();
                    break;
            }
        }
    };

    // 广播接收者，监听电池和时间的变化
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Battery changes pass the level extra, or 0 when it is absent, to the loader. Time
            // ticks arrive once a minute and refresh the clock the loader draws.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                mPageLoader.updateBattery(level);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                mPageLoader.updateTime();
            }
        }
    };

    // 亮度调节监听
    // 由于亮度调节没有 Broadcast，所以选择创建 ContentObserver 来监听 ContentProvider 的改变情况
    private ContentObserver mBrightObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form forwards a null URI. Once past the guard, a null URI matches
            // none of the three URIs and only reaches the final log branch.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            //判断当前是否跟随屏幕亮度，如果不是则返回
            if (selfChange || !mSettingDialog.isBrightFollowSystem()) return;
            if (BRIGHTNESS_MODE_URI.equals(uri)) {
                Log.d(TAG, "亮度模式改变");
            } else if (BRIGHTNESS_URI.equals(uri) && !BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                Log.d(TAG, "亮度模式为手动模式 值改变");
                BrightnessUtils.setBrightness(ReadActivity.this, BrightnessUtils.getScreenBrightness(ReadActivity.this));
            } else if (BRIGHTNESS_ADJ_URI.equals(uri) && BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                Log.d(TAG, "亮度模式为自动模式 值改变");
                BrightnessUtils.setDefaultBrightness(ReadActivity.this);
            } else {
                Log.d(TAG, "亮度调整 其他");
            }
        }
    };

    // 更多设置页面的请求码
    public static final int REQUEST_MORE_SETTING = 1;

    /**
     * The chapter is stored as an int extra, and initData reads it back as a string. A value of 0
     * means no explicit jump, because onCategoryFinish skips the jump for "0".
     */
    public static void startActivity(Context context, CollBookBean collBook, int chapterId) {
        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_COLL_BOOK_POSITION,chapterId)
                .putExtra(EXTRA_COLL_BOOK, collBook));
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_read;
    }

    @Override
    protected ReadContract.Presenter bindPresenter() {
        return new ReadPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sIsSpeechSpeak = false;
        // Appending "" turns the int extra into the decimal string form used elsewhere; a missing
        // extra gives "0".
        mChapterId = getIntent().getIntExtra(EXTRA_COLL_BOOK_POSITION, 0) + "";
        mNetworkPopupWindow = new NetworkPopupWindow(); //网络连接的弹窗
        // mCollBook must be set before the lines below that read it, starting with mBookId on the
        // next statement that uses it.
        mCollBook = getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        isNightMode = ReadSettingManager.getInstance().isNightMode();
        isFullScreen = ReadSettingManager.getInstance().isFullScreen();

        mBookId = mCollBook.get_id();

        // Registering here lets the @Subscribe methods below receive events; onDestroy
        // unregisters.
        CommonExtKt.eventBusRegister(this);

        // 已在书架中的书标记为已收藏，并更新书架记录
        BookDatabase bookDatabase = BookDatabase.Companion.getBookDatabase();
        mBookcaseDao = bookDatabase.bookcaseDao();
        List<BookcaseBean> bookcaseBeans = mBookcaseDao.getAllBookcaseEntity();
        if (bookcaseBeans != null) {
            BookcaseBean bookcaseBean = null;
            // The loop does not break, so if several rows share the book id, the last one is kept;
            // isCollected is set on any match.
            for (BookcaseBean bookcase : bookcaseBeans) {
                if (bookcase.getBook_id().equals(mCollBook.get_id())) {
                    isCollected = true;
                    bookcaseBean = bookcase;
                }
            }
            if (bookcaseBean != null) {
                // The matched row is written back through insertBookcase, and a ReadingOrderEvent
                // with its book id is posted for other subscribers.
                mBookcaseDao.insertBookcase(bookcaseBean);
                EventBus.getDefault().post(new ReadingOrderEvent(bookcaseBean.getBook_id()));
            }
        }

        //存储阅读记录
        ReadHistoryDao readHistoryDao = bookDatabase.readHistoryDao();
        ReadHistoryBean readHistory = new ReadHistoryBean();
        readHistory.setBook_id(mCollBook.get_id());
        readHistory.setBook_name(mCollBook.getTitle());
        readHistory.setAuthor_name(mCollBook.getAuthor());
        readHistory.setBook_brief(mCollBook.getShortIntro());
        readHistory.setBook_cover(mCollBook.getCover());
        readHistory.setUpdate_time(mCollBook.getUpdated());
        readHistory.setChapter_count(mCollBook.getChaptersCount() + "");
        readHistory.setChapter_new_name(mCollBook.getLastChapter());
        readHistory.setPay_type(mCollBook.getPayStatus() + "");
        //对于阅读记录我们设定上限50的值
        List<ReadHistoryBean> historyList = readHistoryDao.getAllReadHistoryEntity();
        // The list already holds the stored records, so after the new one is added, a count above
        // 50 means the cap is passed. For example, with 50 stored the count becomes 51 and the
        // record at index 0 is deleted. Only one record is removed per open.
        if (null != historyList) {
            historyList.add(readHistory);
            if (historyList.size() > 50) {
                readHistoryDao.deleteReadHistory(historyList.get(0));
            }
        }
        // Inserted even when the DAO returned null; in that case no cap check ran.
        readHistoryDao.insertReadHistory(readHistory);

        //存储缓存记录
        NovelCacheDao novelCacheDao = bookDatabase.novelCacheDao();
        NovelCacheBean novelCache = new NovelCacheBean();
        novelCache.setBook_id(mCollBook.get_id());
        novelCache.setBook_name(mCollBook.getTitle());
        novelCache.setAuthor_name(mCollBook.getAuthor());
        novelCache.setBook_brief(mCollBook.getShortIntro());
        novelCache.setBook_cover(mCollBook.getCover());
        novelCache.setUpdate_time(mCollBook.getUpdated());
        novelCache.setChapter_count(mCollBook.getChaptersCount() + "");
        novelCache.setChapter_new_name(mCollBook.getLastChapter());
        //对于缓存记录我们设定上限50的值
        List<NovelCacheBean> cacheList = novelCacheDao.getAllNovelCacheEntity();
        // Same cap as the history: the cached list plus the new entry, trimmed by one record from
        // index 0 when the count exceeds 50.
        if (null != cacheList) {
            cacheList.add(novelCache);
            if (cacheList.size() > 50) {
                novelCacheDao.deleteNovelCache(cacheList.get(0));
            }
        }
        novelCacheDao.insertNovelCache(novelCache);

        //开始记录阅读时间
        ReadTimeUtil.INSTANCE.startCountTime();

        // The speech service is started on every open; onSpeechResetEvent starts it again before
        // posting a sticky control event.
        Intent intent = new Intent(ReadActivity.this, SpeechService.class);
        startService(intent);
    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        super.setUpToolbar(toolbar);
        toolbar.setTitle(mCollBook.getTitle());
    }

    @Override
    public void showError() {
    }

    @Override
    public void complete() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mDlSlide = (DrawerLayout) findViewById(R.id.read_dl_slide);
        mAblTopMenu = (AppBarLayout) findViewById(R.id.read_abl_top_menu);
        clBack = (ConstraintLayout) findViewById(com.bige.lansejd.R.id.clBack);
        mPvPage = (PageView) findViewById(R.id.read_pv_page);
        mTvPageTip = (TextView) findViewById(R.id.read_tv_page_tip);
        mLlBottomMenu = (LinearLayout) findViewById(R.id.read_ll_bottom_menu);
        mTvPreChapter = (TextView) findViewById(R.id.read_tv_pre_chapter);
        mSbChapterProgress = (SeekBar) findViewById(R.id.read_sb_chapter_progress);
        mTvNextChapter = (TextView) findViewById(R.id.read_tv_next_chapter);
        mTvCategory = (TextView) findViewById(R.id.read_tv_category);
        mTvNightMode = (TextView) findViewById(R.id.read_tv_night_mode);
        mTvSetting = (TextView) findViewById(R.id.read_tv_setting);
        tvReverse = (TextView) findViewById(R.id.tvReverse);
        mTvTurnPage = (TextView) findViewById(R.id.read_tv_download);
        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        tvCustomerService = (TextView) findViewById(R.id.tvCustomerService);
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        tvDownLoad = (TextView) findViewById(R.id.tvDownLoad);
        ivClose = (ImageView) findViewById(com.bige.lansejd.R.id.ivClose);
        ivBook = (ImageView) findViewById(R.id.ivBook);
        mLvCategory = (ListView) findViewById(R.id.read_iv_category);
        mViewTriangle = findViewById(R.id.viewTriangle);
        mViewLine = (CustomView) findViewById(R.id.viewLine);
        mBannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);
        rlRead = (RelativeLayout) findViewById(R.id.rlRead);
        mImagePoster = (ImageView) findViewById(R.id.img_poster);
        mDownloadButton = (Button) findViewById(R.id.btn_download);
        // AQuery lookups by id start from rlRead, so the ad views that renderAdUi fills must sit
        // inside that layout.
        mAQuery = new AQuery(findViewById(R.id.rlRead));
        mContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);
        mMediaView = (MediaView) findViewById(R.id.gdt_media_view);
        native3imgContainer = (LinearLayout) findViewById(R.id.native_3img_ad_container);
        mExpressContainer = (FrameLayout) findViewById(R.id.express_container);
        tvTipRead = (TextView) findViewById(R.id.tvTipRead);
        tvTakeOutAd = (TextView) findViewById(R.id.tvTakeOutAd);
        linAd = (LinearLayout) findViewById(R.id.linAd);
        rvRead = (RecyclerView) findViewById(R.id.rvRead);
        tvChapter = (TextView) findViewById(R.id.tvChapter);

        mLinearLayoutManager = new LinearLayoutManager(this);
        rvRead.setLayoutManager(mLinearLayoutManager);

        //监听列表滑动是否到顶端，从而来控制补充上下章的数据
        rvRead.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //滑动到最底部，显示下一章的数据
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !recyclerView.canScrollVertically(DIRECTION_DOWN)) {
                    // mDirection tells loadMoreContent to append the next chapter's rows at the
                    // end. When the list is too short to scroll either way, both checks hold and
                    // only this first branch runs. Reaching either end also requests a scroll slot
                    // ad.
                    mDirection = NEXT_DIRECTION;
                    mPageLoader.skipNextChapter();
                    mPresenter.loadRollSlotAd();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !recyclerView.canScrollVertically(DIRECTION_UP)) {
                    //滑动到最顶部，显示上一章的数据
                    // Set before the skip so that rows arriving through loadMoreContent are
                    // inserted at the front.
                    mDirection = PREV_DIRECTION;
                    mPageLoader.skipPreChapter();
                    mPresenter.loadRollSlotAd();
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the header shows the chapter of the first visible row;
                    // for example, id "12" with title X gives 第12章: X. A position of -1 means no
                    // row is laid out, and rows of other types leave the header unchanged.
                    int position = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (position != -1) {
                        Object data = mScrollReadAdapter.getData().get(position);
                        if (data instanceof ScrollReadBean) {
                            String chapterId = ((ScrollReadBean) data).getChapterId();
                            String showTitle = ((ScrollReadBean) data).getShowTitle();
                            tvChapter.setText("第" + chapterId + "章" + ": " + showTitle);
                        }
                    }

                    // Re-checks the daily reward popup after every scroll stop; the check itself
                    // runs on the next layout pass.
                    showAdsGiftPopupWindow();
                }
            }
        });

        // The adapter is given mScrollReadList; loadMoreContent later changes rows through
        // getData(). The lambda passed in toggles the read menu.
        mScrollReadAdapter = new CustomAdapter(ReadActivity.this, mScrollReadList, () -> toggleMenu(true));

        //设置适配器
        rvRead.setAdapter(mScrollReadAdapter);

        // 初始化top
        if (!SharedPreferencesTool.Companion.getSharedPreferencesString("OFFLINE_CACHE").equals("on")) {
            // Hidden unless the OFFLINE_CACHE setting is exactly "on".
            tvDownLoad.setVisibility(View.GONE);
        }

        // Unlike the download switch, read-aloud stays visible for any value other than exactly
        // "off".
        if (SharedPreferencesTool.Companion.getSharedPreferencesString("READ_ALOUD").equals("off")) {
            ivBook.setVisibility(View.GONE);
        }

        String slotTime = SharedPreferencesTool.Companion.getSharedPreferencesString("SLOT_IGNORE_TIME");

        // SLOT_IGNORE_TIME is in seconds and shown in minutes by integer division: "600" gives 10
        // and "90" gives 1. CustomAdapter.isShowTakeOutAd is a static flag the scroll rows read,
        // so both paths set it.
        if (!slotTime.isEmpty()) {
            mTime = Integer.parseInt(slotTime) / 60;
            tvTakeOutAd.setText("观看小视频立享" + mTime + "分钟无广告阅读");

            CustomAdapter.isShowTakeOutAd = true;
        } else {
            CustomAdapter.isShowTakeOutAd = false;
            tvTakeOutAd.setVisibility(View.GONE);
        }

        // 低版本系统下使用软件绘制
        if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
            // Hardware-accelerated drawing is switched off only for API 11 through 17.
            mPvPage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Must run before the dialogs below, which take the loader, and before initClick attaches
        // listeners that use it.
        mPageLoader = mPvPage.getPageLoader(mCollBook);

        // 锁定侧边目录，禁止手势滑出
        mDlSlide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDlSlide.setFocusableInTouchMode(false);

        mSettingDialog = new ReadSettingDialog(this, mPageLoader, mViewLine,rlRead);
        mReadSpeedDialog = new ReadSpeedDialog(this);
        // The close callback stops the dialog's thread and releases speech before posting
        // ExitListenEvent. onExitListenEvent handles that event by restoring scroll mode and
        // resetting the speech position.
        mSpeechSettingDialog = new SpeechSettingDialog(this, () -> {
            mSpeechSettingDialog.dismiss();
            mSpeechSettingDialog.stopThread();
            SpeechUtil.INSTANCE.release();
            EventBus.getDefault().post(new ExitListenEvent());
        });
        // Colours follow the loader's page style, but the background uses the night colour when
        // night mode is saved, matching what the night-mode click handler applies.
        mViewLine.setBackgroundResource(mPageLoader.getPageStyle().getLineColor());
        tvTipRead.setTextColor(ContextCompat.getColor(ReadActivity.this, mPageLoader.getPageStyle().getFontColor()));
        if (ReadSettingManager.getInstance().isNightMode()) {
            rlRead.setBackgroundResource(R.color.nb_read_bg_night);
        } else {
            rlRead.setBackgroundResource(mPageLoader.getPageStyle().getBgColor());
        }
        setUpAdapter();
        // 夜间模式按钮的状态修改
        toggleNightMode();

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // The receiver stays registered until onDestroy. Battery changes are a sticky broadcast,
        // so a current level is delivered right after registering.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mReceiver, intentFilter);

        //初始化亮度
        if (ReadSettingManager.getInstance().isBrightnessAuto()) {
            // Auto mode applies the default brightness; otherwise the value saved in
            // ReadSettingManager is applied.
            BrightnessUtils.setDefaultBrightness(ReadActivity.this);
        } else {
            BrightnessUtils.setBrightness(ReadActivity.this, ReadSettingManager.getInstance().getBrightness());
        }

        // 非滚动模式下显示广告位和章节进度条
        if (ReadSettingManager.getInstance().getPageMode() != PageMode.SCROLL) {
            // Outside scroll mode, the ad strip and the page seek bar are shown. In scroll mode
            // the seek bar is INVISIBLE rather than GONE, so it keeps its space in the bottom
            // menu.
            linAd.setVisibility(View.VISIBLE);
            mSbChapterProgress.setVisibility(View.VISIBLE);
        } else {
            mSbChapterProgress.setVisibility(View.INVISIBLE);
        }

        initTopMenu();
        initBottomMenu();

        //开启线程，定时刷新banner
        isBannerThread = true;
        mBannerThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Read once when the thread starts; a null or empty setting ends the thread before
                // any refresh.
                String bannerRefershTime = SharedPreferencesTool.Companion.getSharedPreferencesString("BANNER_REFERSH_TIME");
                if (bannerRefershTime == null || bannerRefershTime.isEmpty()) {
                    return;
                }

                // The wait is made of one-second sleeps, times of them per cycle, so "30"
                // refreshes the banner every 30 seconds. onDestroy clears isBannerThread and
                // interrupts the wait, so the thread stops without loading another banner.
                int times = Integer.parseInt(bannerRefershTime);

                while (isBannerThread) {
                    try {
                        for (int i = 0; i < times; i++) {
                            sleep(1000);
                        }
                        // setAdClose(true) runs on this worker thread, while loadBannerAd is
                        // posted to the UI thread because it fills mBannerContainer.
                        mPresenter.setAdClose(true);
                        runOnUiThread(() -> mPresenter.loadBannerAd(ReadActivity.this, mBannerContainer));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mBannerThread.start();
    }

    // banner 自刷新线程
    private Thread mBannerThread;
    /**
     * volatile because the banner thread reads it in its loop while onDestroy writes it on the
     * main thread.
     */
    private volatile boolean isBannerThread = true;

    // 当前章节列表
    List<TxtChapter> mChapters;

    public Boolean sIsSpeechSpeak = false;

    /**
     * 初始化ToolBar
     */
    private void initTopMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 on, the top bar is padded by the status bar height so its content sits
            // below the status bar.
            mAblTopMenu.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * 初始化Bottom
     */
    private void initBottomMenu() {
        //判断是否全屏
        if (ReadSettingManager.getInstance().isFullScreen()) {
            // In full screen, the bottom menu is lifted by the navigation bar height. Otherwise
            // the margin is reset to 0, which matters when onActivityResult calls this after the
            // setting changes.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            params.bottomMargin = ScreenUtils.getNavigationBarHeight();
            mLlBottomMenu.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            params.bottomMargin = 0;
            mLlBottomMenu.setLayoutParams(params);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged: " + mAblTopMenu.getMeasuredHeight());
    }

    /**
     * 隐藏阅读界面的菜单显示
     *
     * @return 是否隐藏成功
     */
    private boolean hideReadMenu() {
        // The top bar is checked before the setting dialog, so at most one of them closes per
        // call. The result tells the page touch listener whether the touch was used to close
        // something.
        hideSystemBar();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            return true;
        } else if (mSettingDialog.isShowing()) {
            mSettingDialog.dismiss();
            return true;
        }
        return false;
    }

    private void hideSystemBar() {
    }

    /**
     * 显示状态
     */
    private void showSystemBar() {
        //显示状态栏
        SystemBarUtils.showUnStableStatusBar(this);
        if (isFullScreen) {
            SystemBarUtils.showUnStableNavBar(this);
        }
    }

    /**
     * 切换菜单栏的可视状态
     */
    private void toggleMenu(boolean hideStatusBar) {
        // Loads the four animations on the first call only.
        initMenuAnim();

        // When hiding, the exit animations start and the views are set GONE in the same pass,
        // along with the page tip. The status bar gets dark icons over full-screen layout while
        // reading, and loses them while the menu shows.
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            // 关闭
            mAblTopMenu.startAnimation(mTopOutAnim);
            mLlBottomMenu.startAnimation(mBottomOutAnim);
            mAblTopMenu.setVisibility(View.GONE);
            mLlBottomMenu.setVisibility(View.GONE);
            mTvPageTip.setVisibility(View.GONE);

            setLightStatusBar(this, true, true);
        } else {
            // When showing, the views are made VISIBLE before their enter animations start,
            // because an animation on a GONE view is not drawn.
            mAblTopMenu.setVisibility(View.VISIBLE);
            mLlBottomMenu.setVisibility(View.VISIBLE);
            mAblTopMenu.startAnimation(mTopInAnim);
            mLlBottomMenu.startAnimation(mBottomInAnim);

            setLightStatusBar(this, false, true);
        }
    }

    /**
     * 设置浅色状态栏
     * @param activity 页面
     * @param lightStatusBar 状态栏是否用暗色字体
     * @param layoutFullscreen 内容是否填充全屏，false的话会被状态栏遮挡，true的话会被覆盖到状态栏下面，有透明效果
     */
    public static void setLightStatusBar(Activity activity, boolean lightStatusBar, boolean layoutFullscreen) {
        // The light status bar flag needs API 23; below that the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setAndroidNativeLightStatusBar(activity, lightStatusBar, layoutFullscreen);
        }
    }
    private static void setAndroidNativeLightStatusBar(Object activityOrWindow, boolean lightStatusBar,
                                                       boolean layoutFullscreen) {
        // Accepts either an Activity or a Window. Any other object leaves decorView null, and the
        // method returns without change.
        View decorView = null;
        if (activityOrWindow instanceof Activity) {
            decorView = ((Activity) activityOrWindow).getWindow().getDecorView();
        } else if (activityOrWindow instanceof Window) {
            decorView = ((Window) activityOrWindow).getDecorView();
        }
        if (decorView == null) {
            return;
        }

        // setSystemUiVisibility replaces the whole flag set, so each branch writes every flag it
        // wants. For example, light with full screen gives LIGHT_STATUS_BAR | LAYOUT_FULLSCREEN,
        // and LAYOUT_STABLE, which that branch does not list, is cleared.
        if (lightStatusBar) {
            if (layoutFullscreen) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (layoutFullscreen) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }
    /**
     * 初始化菜单动画
     */
    private void initMenuAnim() {
        // All four animations are created together, so checking one for null is enough.
        if (mTopInAnim != null) return;

        mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);

        // 退出动画时长设为200毫秒
        mTopOutAnim.setDuration(200);
        mBottomOutAnim.setDuration(200);
    }

    /**
     * 初始化夜间模式按钮的状态
     */
    private void toggleNightMode() {
        // The button shows the mode it would switch to: 日间 with the morning icon while in night
        // mode, otherwise 夜间 with the night icon. The click handler flips isNightMode first and
        // then calls this.
        if (isNightMode) {
            mTvNightMode.setText("日间");

            Drawable top = ContextCompat.getDrawable(this, R.mipmap.ic_read_menu_morning);
            mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        } else {
            mTvNightMode.setText("夜间");
            Drawable top = ContextCompat.getDrawable(this, R.mipmap.ic_read_menu_night);
            mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    /**
     * 设置适配器
     */
    private void setUpAdapter() {
        // Starts empty; onCategoryFinish fills it, and tvReverse swaps in reversed copies.
        mCategoryAdapter = new CategoryAdapter();
        mLvCategory.setAdapter(mCategoryAdapter);

        // 设置快速滑动
        mLvCategory.setFastScrollEnabled(true);
    }

    @Override
    protected void processLogic() {
        super.processLogic();

        //加载广告配置
        mPresenter.loadAdConfiguration();

        //获取小说配置信息
        mPresenter.getNovelConfiguration();

        // 获取目录
        mPresenter.loadCategory(mBookId);

        // While the ad-free period is active, neither a banner nor a slot ad is requested and the
        // banner container is hidden.
        if (!AdControlUtil.INSTANCE.takeOutAd()) {
            mPresenter.loadBannerAd(ReadActivity.this, mBannerContainer);
            mPresenter.loadSlotAd(ReadActivity.this,mExpressContainer);
        } else {
            mBannerContainer.setVisibility(View.GONE);
        }
    }

    // 注册亮度观察者
    private void registerBrightObserver() {
        try {
            if (mBrightObserver != null) {
                // isRegistered stops a second registration when onStart runs again without a
                // matching onStop; the unregister just below clears any earlier registration of
                // the same observer.
                if (isRegistered) return;
                final ContentResolver cr = getContentResolver();
                cr.unregisterContentObserver(mBrightObserver);
                // notifyForDescendants is false, so only changes to these exact URIs are reported.
                cr.registerContentObserver(BRIGHTNESS_MODE_URI, false, mBrightObserver);
                cr.registerContentObserver(BRIGHTNESS_URI, false, mBrightObserver);
                cr.registerContentObserver(BRIGHTNESS_ADJ_URI, false, mBrightObserver);
                isRegistered = true;
            }
        } catch (Throwable throwable) {
            // On failure isRegistered stays false, so the next onStart tries again.
            LogTool.INSTANCE.logE(TAG, "register mBrightObserver error! " + throwable);
        }
    }

    // 解注册
    private void unregisterBrightObserver() {
        try {
            // Only unregisters what registerBrightObserver recorded; onStop calls this, so the
            // observer is off while the activity is stopped.
            if (mBrightObserver != null && isRegistered) {
                getContentResolver().unregisterContentObserver(mBrightObserver);
                isRegistered = false;
            }
        } catch (Throwable t) {
            LogTool.INSTANCE.logE(TAG, "unregister BrightnessObserver error! " + t);
        }
    }

    /**
     * True while mBrightObserver is registered with the content resolver.
     */
    private boolean isRegistered = false;

    @Override
    public void showCategory(List<BookChapterBean> bookChapterList) {
        // A null or empty list leaves the loader's chapter list untouched.
        if (bookChapterList == null || bookChapterList.size() == 0) return;

        // The list is set on the loader's book object before refreshChapterList is called.
        mPageLoader.getCollBook().setBookChapterList(bookChapterList);
        mPageLoader.refreshChapterList();

        mCollBook.isUpdate();
    }

    @Override
    public void finishChapter() {
        // 1 为加载中状态
        if (mPageLoader.getPageStatus() == PageLoader.STATUS_LOADING) {
            // Opening goes through mHandler instead of a direct call, so openChapter runs from the
            // main thread's queue, and only while the loader is still waiting for this chapter.
            mHandler.sendEmptyMessage(WHAT_CHAPTER);
        }

        // The category list is redrawn for every finished chapter, whether or not the loader was
        // waiting.
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorChapter() {
        // Marks the chapter as failed only while the loader is still loading; an error reported
        // after the page is shown is ignored.
        if (mPageLoader.getPageStatus() == PageLoader.STATUS_LOADING) {
            mPageLoader.chapterError();
        }
    }

    @Override
    public void downloadProgress(int currentDownload,int totalDownload) {
        // The percentage uses floats to avoid integer division: 12 of 50 gives 24.0, shown as 24%.
        float result = ((float)currentDownload / (float)totalDownload) * 100;

        // Completion is detected when currentDownload equals totalDownload - 1, for example 49 of
        // 50. The label then returns to 下载小说, isAllDownload may change it to 已缓存, and the current
        // chapter is reopened.
        if (currentDownload == (totalDownload - 1)) {
            tvDownLoad.setText("下载小说");
            isAllDownload();

            mPageLoader.openChapter();
            ToastUtil.INSTANCE.showShort("下载完成");
        } else {
            tvDownLoad.setText((int)result + "%");
        }
    }

    @Override
    public void refreshContent() {
        // Reopens the current chapter so the refreshed text is drawn.
        mPageLoader.openChapter();
        ToastUtil.INSTANCE.showShort("刷新成功");
    }

    @Override
    public void rewardFunction() {
        // Switches on mStatus, which the handler that requested the reward video set beforehand;
        // values outside 0 to 4 do nothing. Case 0 downloads starting from the current chapter.
        switch (mStatus) {
            case 0: //下载本书
                mPresenter.downloadChapter(mCollBook.get_id(), mChapters,mChapterId);
                break;
            case 1: //免费听书
                //延时后开始朗读
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After the half-second wait on a worker thread, speech starts back on the
                        // UI thread, because speechSpeak changes views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                speechSpeak();
                            }
                        });
                    }
                }).start();

                break;
            case 2:
                // The auto-read flag is set before startAnimation, so showAd, the gift popup and
                // the back key all treat auto reading as active.
                ReadSpeedDialog.sIsReadSpeed = true;
                startAnimation();
                break;
            case 3:
                //配置的时间单位为秒
                String slotTime = SharedPreferencesTool.Companion.getSharedPreferencesString("SLOT_IGNORE_TIME");
                // Recomputed in minutes from the setting so the message matches the current value;
                // an empty setting keeps the previous mTime.
                if (!slotTime.isEmpty()) {
                    mTime = Integer.parseInt(slotTime) / 60;
                }

                // The popup's callback takes no action, and the popup is anchored to tvDownLoad.
                CommonPopupWindow adPopupWindow = new CommonPopupWindow(this, "获得福利"
                       , "恭喜获得" + mTime + "分钟的免打扰，祝你阅读愉快！"
                       , false, new Function0<Unit>() {
                   @Override
                   public Unit invoke() {
                       return null;
                   }
                });
                adPopupWindow.setTvDialogSureText("确定");
                adPopupWindow.showAsDropDown(tvDownLoad);

                //设置此时的获得到的广告无弹窗时间
                AdControlUtil.INSTANCE.setTakeOutAdTime();

                //免广告的情况下需要把非滚动模式的内容显示出来
                mPvPage.setVisibility(View.VISIBLE);
                // The banner is hidden together with showing the page view, since the ad-free time
                // set just above now applies.
                mBannerContainer.setVisibility(View.GONE);

                //免广告后则把滚动模式再重新适配一下
                mScrollReadAdapter.notifyDataSetChanged();
                break;
            case 4:
                // Case 4 closes the gift popup and shows the reward result, creating the result
                // window once and reusing it afterwards.
                mAdsGiftPopupWindow.dismiss();
                if (mRewardResultPopupWindow == null) {
                    mRewardResultPopupWindow = new RewardResultPopupWindow();
                }
                mRewardResultPopupWindow.showRewardResultDialog(ReadActivity.this, mDlSlide);
                break;
        }
    }

    //朗读的展现功能
    private void speechSpeak() {
        //由滚动模式切换至非滚动模式
        if (ReadSettingManager.getInstance().getPageMode() == PageMode.SCROLL) {
            // Read-aloud draws on the page view, so the scroll list and header are hidden first.
            tvChapter.setVisibility(View.GONE);
            rvRead.setVisibility(View.GONE);
            mPvPage.setVisibility(View.VISIBLE);
        }

        toggleMenu(false);
        // Speech starts at index 0 of the loader's current speech list; the control event with
        // code 0 and no list is the same one onSpeechResetEvent posts to restart.
        SpeechUtil.INSTANCE.setSPosition(0);
        SpeechUtil.INSTANCE.setSTexts(mPageLoader.getSpeechList());
        EventBus.getDefault().post(new SpeechControlEvent(0,false,null));
    }

    @Override
    public void renderAdUi(NativeUnifiedADData unifiedADData) {
        int adPatternType = unifiedADData.getAdPatternType();
        // adPatternType selects the views: 1 and 2 show the poster and logo, with the media view
        // only for 2; 3 shows the three-image row; 4 shows neither poster nor media view. Other
        // values change no visibility.
        switch (adPatternType) {
            case 1:
            case 2:
                setVisibilityFor3Img(false);
                // 2 为视频广告
                mMediaView.setVisibility(adPatternType == 2 ? View.VISIBLE : View.GONE);
                mImagePoster.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.img_logo).image(unifiedADData.getIconUrl(), false, true);
                mAQuery.id(R.id.text_title).text(unifiedADData.getTitle());
                mAQuery.id(R.id.text_desc).text(unifiedADData.getDesc());
                break;

            case 3:
                mAQuery.id(R.id.text_title).text(unifiedADData.getTitle());
                mAQuery.id(R.id.text_desc).text(unifiedADData.getDesc());

                setVisibilityFor3Img(true);
                mImagePoster.setVisibility(View.GONE);
                mMediaView.setVisibility(View.GONE);
                // 三小图广告
                break;

            case 4:
                mAQuery.id(R.id.img_poster).clear();
                mAQuery.id(R.id.text_title).text(unifiedADData.getTitle());
                mAQuery.id(R.id.text_desc).text(unifiedADData.getDesc());

                mImagePoster.setVisibility(View.GONE);
                setVisibilityFor3Img(false);
                mMediaView.setVisibility(View.GONE);
                break;
        }

        // Only the download button is registered as clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mDownloadButton);
        List<View> containers = new ArrayList<>();
        List<View> customViews = new ArrayList<>();

        // Types 1 and 4 bind the poster, and type 3 binds its three images. For type 2 both lists
        // stay empty, which sends it to the media-view branch below.
        if (unifiedADData.getAdPatternType() == 1
                || unifiedADData.getAdPatternType() == 4) {
            containers.add(mImagePoster);
            customViews.add(mImagePoster);
        } else if (unifiedADData.getAdPatternType() == 3) {
            containers.add(native3imgContainer);
            customViews.add(native3imgContainer.findViewById(R.id.img_1));
            customViews.add(native3imgContainer.findViewById(R.id.img_2));
            customViews.add(native3imgContainer.findViewById(R.id.img_3));
        }

        /**
         * 将广告绑定至自定义的广告容器
         *
         * @param activity     展示广告的activity
         * @param adContainer  广告父容器
         * @param clickableViews 可点击的View的list，区域包括该view的laytout内的父子view均可点击
         *
         * */
        unifiedADData.bindAdToView(
                this,
                mContainer,
                null,
                containers,
                clickableViews);

        // 广告事件监听
        unifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d(TAG, "onADExposed: ");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: ");
            }

            @Override
            public void onADError(AdError adError) {
                Log.d(TAG, "onADError error code :" + adError.getErrorCode() + "" +
                        "  error msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                Log.d(TAG, "onADStatusChanged: ");
                // The button text is refreshed on every status change, and set once more at the
                // end of renderAdUi.
                mDownloadButton.setText(unifiedADData.getButtonText());
            }
        });


        // 绑定广告图片容器，没有图片时绑定视频
        if (!customViews.isEmpty()) {
            unifiedADData.bindImageViews(customViews, 0);

        } else if (unifiedADData.getAdPatternType() == 2) {
            mImagePoster.setVisibility(View.GONE);
            mMediaView.setVisibility(View.VISIBLE);
            // Video options come from this activity's intent extras, not from the ad; see
            // getVideoOption.
            VideoOption videoOption = ReadActivity.getVideoOption(getIntent());
            unifiedADData.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    Log.d(TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    Log.d(TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    Log.d(TAG, "onVideoReady");
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    Log.d(TAG, "onVideoLoaded: ");
                }

                @Override
                public void onVideoStart() {
                    Log.d(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "onVideoPause: ");
                }

                @Override
                public void onVideoResume() {
                    Log.d(TAG, "onVideoResume: ");
                }

                @Override
                public void onVideoCompleted() {
                    Log.d(TAG, "onVideoCompleted: ");
                }

                @Override
                public void onVideoError(AdError adError) {
                    Log.d(TAG, "onVideoError: ");

                }

                @Override
                public void onVideoStop() {
                    Log.d(TAG, "onVideoStop");
                }

                @Override
                public void onVideoClicked() {
                    Log.d(TAG, "onVideoClicked");
                }
            });
        }

        mDownloadButton.setText(unifiedADData.getButtonText());
    }

    @Override
    public void slotAdShow(String type) {
        // Each known type string shows its own container and hides the other; any other string
        // leaves both as they were.
        if (type.equals("youlianghui")) {
            mContainer.setVisibility(View.VISIBLE);
            mExpressContainer.setVisibility(View.GONE);
        }

        if (type.equals("chuanshanjia")) {
            mContainer.setVisibility(View.GONE);
            mExpressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void closeBanner() {
        mBannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void closeFreeVideoAd() {
        // Clears the static flag the scroll rows read and hides the header button together, so the
        // two stay in step.
        CustomAdapter.isShowTakeOutAd = false;
        tvTakeOutAd.setVisibility(View.GONE);
    }

    @Override
    public int getFindFirstVisibleItemPosition() {
        // Lets the presenter read the scroll position; returns -1 when no row is laid out.
        return mLinearLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public CustomAdapter getScrollReadAdapter() {
        return mScrollReadAdapter;
    }

    @Override
    public void domainError() {
        // The toast tells a bad domain apart from being offline, but the activity finishes in both
        // cases.
        if (CommonExtKt.isNetworkConnected(this)) {
            ToastUtil.INSTANCE.showShort("域名错误");
        } else {
            ToastUtil.INSTANCE.showShort("网络异常，请检查您的网络");
        }

        finish();
    }

    @Override
    public PageView getPageView() {
        return mPvPage;
    }

    @Override
    protected void initClick() {
        super.initClick();
        // view 的事件放在这边

        mPageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            @Override
            public void onChapterChange(int pos) {
                // The adapter update goes through runOnUiThread. The list selection is applied 500
                // ms later from a short-lived thread, then the gift popup check is queued.
                runOnUiThread(() -> mCategoryAdapter.setChapter(pos));

                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(() -> mLvCategory.setSelection(pos));
                }).start();

                showAdsGiftPopupWindow();
            }

            @Override
            public void requestChapters(List<TxtChapter> requestChapters) {
                // Chapter text is requested from the presenter, and WHAT_CATEGORY then scrolls the
                // list to the loader's chapter position through mHandler.
                mPresenter.loadChapter(mBookId, requestChapters);

                // 提示目录加载完成
                mHandler.sendEmptyMessage(WHAT_CATEGORY);
                mTvPageTip.setVisibility(View.GONE);
            }

            @Override
            public void onCategoryFinish(List<TxtChapter> chapters) {
                //这边来判断从哪个章节点进入阅读界面
                if (!mChapterId.equals("0")) {
                    // An id of "0" means no chapter was chosen at launch. Any other id goes to
                    // skipToChapter as given, without the minus one the category click applies;
                    // for example, "7" passes 7.
                    mPageLoader.skipToChapter(Integer.parseInt(mChapterId));
                }

                // Stores the list that isAllDownload, the refresh button and the download handlers
                // read.
                mChapters = chapters;

                mCategoryAdapter.refreshItems(chapters);

                isAllDownload();

                showAdsGiftPopupWindow();
            }

            @Override
            public void onPageCountChange(int count) {
                // The seek bar range is 0 to count - 1: 12 pages give max 11, and 0 pages are
                // clamped to 0 rather than -1. Progress restarts at 0 for each new chapter.
                mSbChapterProgress.setMax(Math.max(0, count - 1));
                mSbChapterProgress.setProgress(0);
                // 加载中(1)或错误(3)状态下冻结进度条
                if (mPageLoader.getPageStatus() == PageLoader.STATUS_LOADING
                        || mPageLoader.getPageStatus() == PageLoader.STATUS_ERROR) {
                    mSbChapterProgress.setEnabled(false);
                } else {
                    mSbChapterProgress.setEnabled(true);
                }
            }

            @Override
            public void onPageChange(int pos) {
                // Posted to the seek bar so the update runs on the UI thread.
                mSbChapterProgress.post(() -> mSbChapterProgress.setProgress(pos));

                //非WiFi与移动网络情况下都为网络异常
                if (!CommonExtKt.isNetworkConnected(ReadActivity.this)) {
                    // Page turns while offline show the network popup and skip all ad handling
                    // below.
                    mNetworkPopupWindow.showNetworkWindow(ReadActivity.this, mPvPage);
                    return;
                }

                //对于免广告的情况下无需展示任何未经处理的广告
                if (!AdControlUtil.INSTANCE.takeOutAd()) {
                    //有banner广告时显示banner
                    if (mPresenter.getAdBannerList().size() != 0) {
                        // The banner is shown only when the presenter holds banner ads; nothing
                        // here hides it again.
                        mBannerContainer.setVisibility(View.VISIBLE);
                    }

                    //每翻 sAdSwitchInterval 页替换一次插页广告
                    if ((mPageLoader.getTurnPageNum() + 1) % sAdSwitchInterval == 0) {
                        //朗读模式下不加载插页广告
                        if (!SpeechUtil.INSTANCE.isRead()) {
                            // The check uses the turn count plus one: with sAdSwitchInterval 5,
                            // counts 4, 9 and 14 load a new slot ad.
                            mPresenter.loadSlotAd(ReadActivity.this, mExpressContainer);
                        }
                    }
                }
            }

            @Override
            public void showAd() {
                // Hides the page view only outside the ad-free period and outside auto reading,
                // and only when slot ads are enabled with at least one loaded; tapping rlRead
                // shows the page again.
                runOnUiThread(() -> {
                    //首先先判断是否有免广告标识，为空则进行广告的可视化
                    if (!AdControlUtil.INSTANCE.takeOutAd() && !ReadSpeedDialog.sIsReadSpeed) {
                        if (mPresenter.isSlotAd() && mPresenter.getAdSlotList().size() != 0) {
                            mPvPage.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void loadMoreContent(List<TxtPage> visibleContent, boolean reset) {
                //自动阅读的情况下不触发
                if (ReadSpeedDialog.sIsReadSpeed) {
                    return;
                }

                //听书状态下也无需触发
                if (SpeechUtil.INSTANCE.isRead()) {
                    return;
                }

                //非滚动模式下不用执行这步骤
                if (ReadSettingManager.getInstance().getPageMode() != PageMode.SCROLL) {
                    return;
                }

                // Auto reading, read-aloud and non-scroll mode all return before reset is handled,
                // so none of them clears the scroll list; a null list returns as well.
                if (visibleContent == null) {
                    return;
                }

                // Built before the reset check; building it also reports the first page's line
                // count to the presenter.
                ArrayList<ScrollReadBean> contentList = getPageContent(visibleContent);

                //方向为1为向下，-1为向上滑动
                if (reset) {
                    //一旦满足这个条件则切换至向下滑动
                    mDirection = NEXT_DIRECTION;

                    //重置时需要清除之前的内容
                    mScrollReadAdapter.getData().clear();
                }

                if (contentList == null || contentList.size() == 0) {
                    return;
                }

                //向下滑动时追加到末尾，向上滑动时插入到开头
                if (mDirection == NEXT_DIRECTION) {
                    // Appended rows use a full notifyDataSetChanged. Rows inserted at the front
                    // announce their exact range instead, so the RecyclerView keeps the rows
                    // already on screen in place.
                    mScrollReadAdapter.addNormalItem(contentList);
                    mScrollReadAdapter.notifyDataSetChanged();

                    // The header takes the first new row, so after appending it names the chapter
                    // just added.
                    String chapterId = contentList.get(0).getChapterId();
                    String showTitle = contentList.get(0).getShowTitle();
                    tvChapter.setText("第" + chapterId + "章" + ": " + showTitle);

                    //重置时回到顶部
                    if (reset) {
                        rvRead.scrollToPosition(0);
                    }

                    // Appending switches the screen to scroll mode: the ad strip and the page view
                    // are hidden, and the header and list are shown.
                    linAd.setVisibility(View.GONE);
                    setTvChapterColor();
                    rvRead.setVisibility(View.VISIBLE);
                    mPvPage.setVisibility(View.GONE);

                } else {
                    mScrollReadAdapter.addStartNormalItem(contentList);
                    mScrollReadAdapter.notifyItemRangeInserted(0, contentList.size());
                }

                // A slot ad is requested after every batch of rows, in either direction.
                mPresenter.loadSlotAd(ReadActivity.this, mExpressContainer);

            }
        });

        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The tip shows a 1-based position out of the page count, for example progress 2
                // with max 11 reads 3/12, and only while the bottom menu is open.
                if (mLlBottomMenu.getVisibility() == View.VISIBLE) {
                    // 显示标题
                    mTvPageTip.setText((progress + 1) + "/" + (mSbChapterProgress.getMax() + 1));
                    mTvPageTip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pagePos = mSbChapterProgress.getProgress();
                // Jumps only when the seek position differs from the loader's page, so releasing
                // without moving does not reload.
                if (pagePos != mPageLoader.getPagePos()) {
                    mPageLoader.skipToPage(pagePos);
                }
                mTvPageTip.setVisibility(View.GONE);
            }
        });

        mPvPage.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                // Returns false when hideReadMenu closed the top bar or the setting dialog, and
                // true when nothing was open.
                return !hideReadMenu();
            }



            @Override
            public void center() {
                //朗读或自动阅读时暂停并显示对应的控制面板
                if (SpeechUtil.INSTANCE.isRead()) {
                    // Read-aloud takes priority over auto reading, which takes priority over the
                    // menu; each of the first two pauses before showing its panel.
                    SpeechUtil.INSTANCE.pause();
                    mSpeechSettingDialog.show();
                } else if (isAutomatic) {
                    pauseAnimation();
                    mReadSpeedDialog.show(); //是否启用阅读速度
                } else {
                    toggleMenu(true);
                }
            }

            @Override
            public void prePage() {
                if (mTranslationY != null) { //当自动阅读速度弹窗显示时，页面也支持翻页操作，在这边同步翻页的时候让自动阅读进行
                    // ObjectAnimator.start restarts the sweep from its beginning, so a manual page
                    // turn during auto reading restarts the timer for the new page.
                    mTranslationY.start();
                }
            }

            @Override
            public void nextPage() {
                if (mTranslationY != null) {
                    mTranslationY.start();
                }
            }

            @Override
            public void cancel() {
            }


        });

        // The tap counts as a page turn only when the loader reports a next page, which advances
        // the slot-ad interval used in onPageChange.
        rlRead.setOnClickListener(view -> {
            //点击后计入翻页并恢复显示正文
            if (mPageLoader.isNext()) {
                mPageLoader.setTurnPageNum(mPageLoader.getTurnPageNum() + 1);
            }

            mPvPage.setVisibility(View.VISIBLE);
        });


        mLvCategory.setOnItemClickListener((parent, v, position, id) -> {
            TxtChapter chapter = mCategoryAdapter.getItem(position);

            mDlSlide.closeDrawer(Gravity.LEFT);

            // 目录可能已倒序，按列表中显示的章节跳转
            String chapterId = chapter.getChapterId();
            // The id is 1-based while skipToChapter takes an index: id "12" becomes 11.
            mPageLoader.skipToChapter(Integer.parseInt(chapterId) - 1);
        });

        mTvCategory.setOnClickListener(view -> {
            // The menu closes first, then the drawer opens. The drawer is locked closed for
            // gestures, so it opens only through code such as this button.
            toggleMenu(true);
            mDlSlide.openDrawer(Gravity.LEFT);
        });

        mTvSetting.setOnClickListener(view -> {
            toggleMenu(false);
            mSettingDialog.show();
        });

        mTvTurnPage.setOnClickListener(view -> {

            //如果网络异常的话，直接进行提示
            if (!CommonExtKt.isNetworkConnected(ReadActivity.this)) {
                ToastUtil.INSTANCE.showShort("网络异常，请检查您的网络");
                return;
            }

            // Code -1 reaches onReadSpeedEvent, which either requests a reward video or starts
            // auto reading at once.
            EventBus.getDefault().post(new ReadSpeedControlEvent(-1));
            toggleMenu(false);
        });

        mTvPreChapter.setOnClickListener(view -> {
            // openChapter runs only when the loader accepted the move, so at the first or last
            // chapter nothing reloads.
            if (mPageLoader.skipPreChapter()) {
                mPageLoader.openChapter();
            }
        });

        mTvNextChapter.setOnClickListener(view -> {
            if (mPageLoader.skipNextChapter()) {
                mPageLoader.openChapter();
            }
        });

        mTvNightMode.setOnClickListener(view -> {
            // The loader gets the new value before isNightMode flips; each branch then sets the
            // line, tip and background colours for the mode being entered.
            mPageLoader.setNightMode(!isNightMode);
            if (isNightMode) {
                isNightMode = false;
                mViewLine.setBackgroundResource(mPageLoader.getPageStyle().getLineColor());
                tvTipRead.setTextColor(ContextCompat.getColor(ReadActivity.this, mPageLoader.getPageStyle().getFontColor()));
                rlRead.setBackgroundResource(mPageLoader.getPageStyle().getBgColor());
            } else {
                isNightMode = true;
                mViewLine.setBackgroundResource(R.color.nb_read_line_bg_night);
                tvTipRead.setTextColor(ContextCompat.getColor(ReadActivity.this, R.color.nb_read_line_bg_night));
                rlRead.setBackgroundResource(R.color.nb_read_bg_night);
            }

            // Scroll rows are redrawn so their colours follow the new mode.
            mScrollReadAdapter.notifyDataSetChanged();
            toggleNightMode();
        });

        mSettingDialog.setOnDismissListener(dialog -> hideSystemBar());

        clBack.setOnClickListener(view -> {
            joinBookDialog();
        });

        ivBook.setOnClickListener(view -> {
            // Opens the configured share page in the web view; with no URL configured, the tap is
            // ignored.
            String speechShareUrl = SharedPreferencesTool.Companion.getSharedPreferencesString("SPEECH_SHARE_URL");

            if (speechShareUrl == null || speechShareUrl.isEmpty()) {
                return;
            }

            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("AGREEMENT","听书");
            intent.putExtra("AGREEMENT_URL",speechShareUrl);
            startActivity(intent);
        });

        tvFeedback.setOnClickListener(view -> {
            // Created once with the book id and chapter id; later taps update only the chapter id.
            // Both ids are parsed as integers.
            if (mFeedbackDialog == null){
                mFeedbackDialog = new FeedbackDialog(Integer.parseInt(mCollBook.get_id()),Integer.parseInt(mChapterId));
            }
            mFeedbackDialog.setMChapterId(Integer.parseInt(mChapterId));
            mFeedbackDialog.showDialogByDefaultTag(getSupportFragmentManager());
        });

        tvCustomerService.setOnClickListener(view -> {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("CHAPTER_ID",mChapterId);
            intent.putExtra("BOOK_ID",mBookId);
            startActivity(intent);
        });

        tvRefresh.setOnClickListener(view -> {
            // Until the chapter list has loaded there is no chapter to refresh.
            if (mChapters == null) return;
            String chapterName = "";
            for (TxtChapter txtChapter : mChapters) {
                if (txtChapter.getChapterId().equals(mChapterId)) {
                    chapterName = txtChapter.getTitle();
                    break;
                }
            }
            // chapterName stays empty when no chapter matches mChapterId.
            mPresenter.refreshChapter(mCollBook.get_id(), mChapterId, chapterName);
        });

        tvDownLoad.setOnClickListener(view -> {
            //如果网络异常的话，直接进行提示
            if (!CommonExtKt.isNetworkConnected(ReadActivity.this)) {
                ToastUtil.INSTANCE.showShort("网络异常，请检查您的网络");
                return;
            }

            // Set to 0 before any branch, so rewardFunction takes its download path.
            mStatus = 0;

            // A book that isAllDownload already marked 已缓存 ignores the tap.
            if (tvDownLoad.getText().toString().equals("已缓存")) {
                return;
            }

            // With reward-cache ads enabled and loaded, confirming plays a reward video first;
            // otherwise confirming downloads directly. Each popup is built once and reused, and
            // its callback reads mChapters and mChapterId at the time of the tap.
            if (mPresenter.isRewardCacheAd() && mPresenter.getAdRewardCacheList().size() != 0) {
                if (mAdPopupWindow == null){
                    mAdPopupWindow = new CommonPopupWindow(this, "", "将下载后50章小说,确定下载？",true,
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (CommonExtKt.isNetworkConnected(ReadActivity.this)) {
                                        mPresenter.requestAd();
                                        mStatus = 0;
                                        mPresenter.loadRewardVideoAD(ReadActivity.this, rlRead, mStatus);
                                    } else {
                                        ToastUtil.INSTANCE.showShort("网络异常，请检查您的网络");
                                    }
                                    return null;
                                }
                            });
                }
                mAdPopupWindow.setTvDialogSureText("确定");
                mAdPopupWindow.showAsDropDown(tvDownLoad);
            } else {
                if (mNoAdPopupWindow == null){
                    mNoAdPopupWindow = new CommonPopupWindow(this, "", "免费下载50章小说！",true,
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    mPresenter.downloadChapter(mCollBook.get_id(), mChapters,mChapterId);
                                    return null;
                                }
                            });
                }
                mNoAdPopupWindow.setTvDialogSureText("确定");
                mNoAdPopupWindow.showAsDropDown(tvDownLoad);
            }

        });

        ivClose.setOnClickListener((view) -> {
            mDlSlide.closeDrawer(Gravity.LEFT);
        });

        tvReverse.setOnClickListener(view -> {
            // Reverses a new copy and passes it to refreshItems. The label is chosen from isOrder
            // before it flips: the first tap, with isOrder true, sets 正序.
            List<TxtChapter> result = mCategoryAdapter.getItems();
            List<TxtChapter> finalResult = new ArrayList<TxtChapter>(result);

            if (isOrder) {
                tvReverse.setText("正序");
            } else {
                tvReverse.setText("倒序");
            }

            Collections.reverse(finalResult);
            mCategoryAdapter.refreshItems(finalResult);
            isOrder = !isOrder;
        });

        tvTakeOutAd.setOnClickListener(view -> {
            if (!CommonExtKt.isNetworkConnected(ReadActivity.this)) {
                ToastUtil.INSTANCE.showShort("网络异常，请检查您的网络");
                return;
            }

            // Status 3 makes rewardFunction grant the ad-free time.
            mStatus = 3;
            mPresenter.loadRewardVideoAD(ReadActivity.this, rlRead, mStatus);
        });
    }

    // 获取内容
    private ArrayList<ScrollReadBean> getPageContent(List<TxtPage> visibleContent) {
        // Turns loader pages into scroll rows. The first page gives a title row followed by its
        // lines, and each later page gives one row per line. Every row carries the chapter id and
        // title, so the header can be rebuilt from any visible row.
        ArrayList<ScrollReadBean> contentList = new ArrayList<>();
        for (int i = 0;i < visibleContent.size(); i++) {
            TxtPage pageContent = visibleContent.get(i);
            if (i == 0) {
                // The line count goes to the presenter before remove(0) is called on the lines
                // list; a first page of 10 lines reports 10.
                mPresenter.setPageNum(pageContent.getLines().size());

                ScrollReadBean chapterTitle = new ScrollReadBean();
                chapterTitle.setChapterId(pageContent.chapterId);
                chapterTitle.setTitle(pageContent.title);
                chapterTitle.setShowTitle(pageContent.title);
                contentList.add(chapterTitle);

                pageContent.getLines().remove(0);

                for (String line : pageContent.getLines()) {
                    ScrollReadBean value = new ScrollReadBean();
                    value.setChapterId(pageContent.chapterId);
                    value.setContent(line);
                    value.setShowTitle(pageContent.title);
                    contentList.add(value);
                }
            } else {
                for (String line : pageContent.getLines()) {
                    ScrollReadBean value = new ScrollReadBean();
                    value.setChapterId(pageContent.chapterId);
                    value.setContent(line);
                    value.setShowTitle(pageContent.title);
                    contentList.add(value);
                }
            }
        }

        return contentList;
    }


    private void ignoreBatteryOptimization(Activity activity) {
        // isIgnoringBatteryOptimizations needs API 23. When the app is not exempt, the system
        // request screen opens for this package.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
        if (!hasIgnored) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            startActivity(intent);
        }
    }

    public static VideoOption getVideoOption(Intent intent) {
        // Returns null for a null intent or when none_option is true. Otherwise each option comes
        // from an extra with the default shown; for example, no mute extra gives muted autoplay.
        if (intent == null) {
            return null;
        }
        boolean setOption = intent.getBooleanExtra("none_option", false);
        if (!setOption) {
            com.qq.e.ads.cfg.VideoOption.Builder builder = new com.qq.e.ads.cfg.VideoOption.Builder();
            builder.setAutoPlayPolicy(intent.getIntExtra("network", 1));
            builder.setAutoPlayMuted(intent.getBooleanExtra("mute", true));
            builder.setDetailPageMuted(intent.getBooleanExtra("detail_page_muted", false));
            builder.setNeedCoverImage(intent.getBooleanExtra("need_cover", true));
            builder.setNeedProgressBar(intent.getBooleanExtra("need_progress", true));
            builder.setEnableDetailPage(intent.getBooleanExtra("enable_detail_page", true));
            builder.setEnableUserControl(intent.getBooleanExtra("enable_user_control", false));
            return builder.build();
        }
        return null;
    }

    private void setVisibilityFor3Img(boolean visibility) {
        // true hides the logo but keeps its space (INVISIBLE) and shows the three-image row; false
        // shows the logo and removes the row from layout.
        findViewById(R.id.img_logo).setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.native_3img_ad_container).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1001 with its first permission granted lets the TTS download helper offer
        // installation, anchored to ivBook.
        if (requestCode == 1001) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                TTsDownloadUtil.INSTANCE.hintInstall(this, ivBook);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: open top bar, then setting dialog, then drawer. In full screen a
        // visible top bar does not stop back, so it falls through to joinBookDialog; otherwise the
        // open item is closed instead of leaving.
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            // 非全屏下才收缩，全屏下直接退出
            if (!ReadSettingManager.getInstance().isFullScreen()) {
                toggleMenu(true);
                return;
            }
        } else if (mSettingDialog.isShowing()) {
            mSettingDialog.dismiss();
            return;
        } else if (mDlSlide.isDrawerOpen(Gravity.LEFT)){
            mDlSlide.closeDrawer(Gravity.LEFT);
            return;
        }

        joinBookDialog();
    }

    private void exit() {
        // Calls the superclass onBackPressed directly, bypassing this class's override, so the
        // activity finishes with RESULT_OK instead of looping back into joinBookDialog.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterBrightObserver in onStop.
        registerBrightObserver();

        // Places the scroll header the status bar height plus 30 px down, so a 72 px bar gives a
        // 102 px top margin. A height of 0 leaves the layout margin as it is.
        if (CommonExtKt.getStatusBarHeight() != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvChapter.getLayoutParams();
            params.topMargin = CommonExtKt.getStatusBarHeight() + 30;
            tvChapter.setLayoutParams(params);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only books already in the bookcase save progress on pause; other books save when they
        // are joined through joinBookDialog.
        if (isCollected) {
            mPageLoader.saveRecord();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        unregisterBrightObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeechUtil.INSTANCE.release();
        unregisterReceiver(mReceiver);
        CommonExtKt.eventBusUnRegister(this);

        // Pending handler messages are removed before mPageLoader is cleared, because both message
        // cases call into the loader.
        mHandler.removeMessages(WHAT_CATEGORY);
        mHandler.removeMessages(WHAT_CHAPTER);
        mPageLoader.closeBook();
        mPageLoader = null;
        // Interrupting ends the banner thread's wait; the cleared flag then ends its loop.
        isBannerThread = false;
        mBannerThread.interrupt();

        // Ends the reading-time count started in initData.
        ReadTimeUtil.INSTANCE.stopCountTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the setting on, volume keys turn pages and the loader's boolean is returned as the
        // handled flag. With it off, the key falls through to super and changes the volume as
        // usual.
        boolean isVolumeTurnPage = ReadSettingManager.getInstance().isVolumeTurnPage();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeTurnPage) {
                    return mPageLoader.skipToNextPage();
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isVolumeTurnPage) {
                    return mPageLoader.skipToPrePage();
                }
                break;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果在朗读模式下则直接按下返回键的情况下唤起对话框
            if (SpeechUtil.INSTANCE.isRead()) {
                // During read-aloud or auto reading, back asks for confirmation and returns true
                // so onBackPressed is not reached; confirming stops that mode but stays on the
                // page.
                CommonPopupWindow commonPopupWindow = new CommonPopupWindow(this,"退出听书","是否退出听书模式？",true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        mSpeechSettingDialog.stopThread();
                        SpeechUtil.INSTANCE.release();
                        EventBus.getDefault().post(new ExitListenEvent());
                        return null;
                    }
                });
                commonPopupWindow.setTvDialogSureText("确定");
                commonPopupWindow.showAsDropDown(tvDownLoad);
                return true;
            } else if (ReadSpeedDialog.sIsReadSpeed) {
                CommonPopupWindow commonPopupWindow = new CommonPopupWindow(this,"退出自动阅读","是否退出自动阅读模式？",true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // setExit(true) is called and the flag cleared before ReadSpeedEndEvent is
                        // posted; onReadSpeedEndEvent then pauses and discards the animator.
                        mReadSpeedDialog.setExit(true);
                        ReadSpeedDialog.sIsReadSpeed = false;
                        EventBus.getDefault().post(new ReadSpeedEndEvent());
                        return null;
                    }
                });
                commonPopupWindow.setTvDialogSureText("确定");
                commonPopupWindow.showAsDropDown(tvDownLoad);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 隐藏StatusBar
        SystemBarUtils.hideStableStatusBar(this);

        //当全屏状态发生变化的时候
        if (requestCode == REQUEST_MORE_SETTING) {
            // The saved setting is compared with isFullScreen so the bottom margin is recomputed
            // only on change, while the nav bar is shown or hidden each time this request returns.
            boolean fullScreen = ReadSettingManager.getInstance().isFullScreen();
            if (isFullScreen != fullScreen) {
                isFullScreen = fullScreen;
                //修改mBottomMenu的底部高度
                initBottomMenu();
            }

            if (isFullScreen) {
                SystemBarUtils.hideStableNavBar(this);
            } else {
                SystemBarUtils.showStableNavBar(this);
            }
        }
    }

    private AdsGiftPopupWindow mAdsGiftPopupWindow; //每日奖励提示
    private RewardResultPopupWindow mRewardResultPopupWindow; //奖励提示窗口
    //功能类型定义，0 下载本小说，1 免费听书；2 自动阅读；3 穿山甲视频免打扰  4 每日奖励弹窗后的播放视频
    int mStatus = 0;
    private NetworkPopupWindow mNetworkPopupWindow;
    private CustomAdapter mScrollReadAdapter;
    /**
     * Backing list handed to the scroll adapter when it is created; later changes go through
     * getData().
     */
    private List<ScrollReadBean> mScrollReadList = new ArrayList<>();

    // 阅读界面滑动的方向,默认定义向下滑动
    private int mDirection = NEXT_DIRECTION;
    /**
     * mDirection holds NEXT_DIRECTION or PREV_DIRECTION and decides whether loadMoreContent
     * appends or prepends. DIRECTION_DOWN and DIRECTION_UP are the sign values passed to
     * canScrollVertically.
     */
    private static final int NEXT_DIRECTION = 1;
    private static final int PREV_DIRECTION = -1;

    private static final int DIRECTION_DOWN = 1;
    private static final int DIRECTION_UP = -1;

    //是否倒序
    private boolean isOrder = true;
    // 书架数据
    private BookcaseDao mBookcaseDao;
    private FeedbackDialog mFeedbackDialog;

    /**
     * Posts a ReadRecordEvent for the new chapter, then updates mChapterId, which the refresh,
     * feedback and scroll-restore paths read.
     */
    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onChapterSwitchEvent(ChapterSwitchEvent chapterSwitchEvent) {
        //发送阅读记录
        EventBus.getDefault().post(new ReadRecordEvent(mCollBook.get_id(),chapterSwitchEvent.getChapterId(),chapterSwitchEvent.getTitle()));

        mChapterId = chapterSwitchEvent.getChapterId();
    }

    private void isAllDownload() {
        // Stops at the first chapter whose title is not cached for this book. If every chapter is
        // cached, or the list is empty, the label becomes 已缓存; nothing here switches it back.
        Boolean isAll = true;
        for (TxtChapter txtChapter : mChapters) {
            if (!BookManager.isChapterCached(mCollBook.get_id(),txtChapter.getTitle())) { //没有下载
                isAll = false;
                break;
            }
        }

        if (isAll) {
            tvDownLoad.setText("已缓存");
        }
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onReadSpeedEvent(ReadSpeedControlEvent readSpeedEvent) {
        // mStatus is set to 2 for every speed event, not only for the -1 case that may request a
        // video.
        mStatus = 2;

        // 0 starts at once. -1 plays a reward video when auto-scroll reward ads are enabled and
        // loaded, and otherwise starts at once. Any other value is a speed in seconds, so 8 sets
        // an 8000 ms sweep.
        switch (readSpeedEvent.getSpeed()) {
            case 0: //免费开始自动阅读
                startAnimation();
                break;
            case -1:
                if (mPresenter.isRewardAutoScrollAd() && mPresenter.getAdRewardAutoScrollList().size() != 0) {
                    mPresenter.loadRewardVideoAD(ReadActivity.this, rlRead, mStatus);
                } else {
                    ReadSpeedDialog.sIsReadSpeed = true;
                    startAnimation();
                }
                break;
            default:
                mTranslationY.setDuration(readSpeedEvent.getSpeed() * 1000);
                break;
        }
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onReadSpeedEndEvent(ReadSpeedEndEvent readSpeedEndEvent) {
        // In scroll mode the list returns and the chapter is reloaded at index mChapterId - 1 so
        // the rows refill. The indicator is then hidden and the animator paused and discarded, so
        // the next start builds a new one.
        if (ReadSettingManager.getInstance().getPageMode() == PageMode.SCROLL) {
            setTvChapterColor();
            rvRead.setVisibility(View.VISIBLE);
            mPvPage.setVisibility(View.GONE);

            mPageLoader.skipToChapter(Integer.parseInt(mChapterId) - 1);
        }

        isAutomatic = false;
        mViewTriangle.setVisibility(View.GONE);
        mTranslationY.pause();
        mTranslationY = null;
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onLineProgressEvent(LineProgressEvent lineProgressEvent) {
        // While dragging, speech pauses and the line follows the finger. setRawY returns the
        // line's position: outside the loader's top or bottom spacing it moves to the adjacent
        // page, otherwise the content at that position is selected. Any other action hides the
        // line and resumes batch speaking.
        if (lineProgressEvent.getMotionEvent() == MotionEvent.ACTION_MOVE) { //当朗读时用于拖动的情况
            mViewLine.setVisibility(View.VISIBLE);

            //在这边进行朗读的拦截
            SpeechUtil.INSTANCE.pause();

            //这边设定边界状态，遇到边界，则切换章节进行数据的展现上
            float line = mViewLine.setRawY(lineProgressEvent.getRawY());

            if (line > mPageLoader.getBottomSpacing() || line < mPageLoader.getTopSpacing()) {
                mPageLoader.specifiedNextPrev(line);
            } else {
                mPageLoader.setSpecifiedContent(line);
            }
        } else {
            mViewLine.setVisibility(View.GONE);

            //这边调用批量朗读方法
            SpeechUtil.INSTANCE.batchSpeak();
        }
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onExitListenEvent(ExitListenEvent exitListenEvent) {

        //退出听书却是在滚动模式下
        if (ReadSettingManager.getInstance().getPageMode() == PageMode.SCROLL) {
            // Scroll mode is restored before exitListen, in the same way as onReadSpeedEndEvent,
            // and the speech position is then set to -1.
            setTvChapterColor();
            rvRead.setVisibility(View.VISIBLE);
            mPvPage.setVisibility(View.GONE);

            mPageLoader.skipToChapter(Integer.parseInt(mChapterId) - 1);
        }

        mPageLoader.exitListen();

        SpeechUtil.INSTANCE.setSPosition(-1);
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onAdTakeOutEvent(AdTakeOutEvent adTakeOutEvent) {
        //进行激励广告的配置
        mStatus = 3;
        // Follows the same status 3 path as the tvTakeOutAd click, but without its network check.
        mPresenter.loadRewardVideoAD(ReadActivity.this, rlRead, mStatus);
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onSpeechErrorEvent(SpeechErrorEvent speechErrorEvent) {
        // Any speech error releases the engine and takes the normal exit path through
        // ExitListenEvent.
        SpeechUtil.INSTANCE.release();
        EventBus.getDefault().post(new ExitListenEvent());
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onScrollModeEvent(ScrollModeEvent scrollModeEvent) {
        // Entering scroll mode clears the rows and resets the direction before openChapter, so
        // rows that arrive through loadMoreContent fill an empty list from the top. Leaving it
        // reopens the chapter on the page view and brings back the ad strip and the seek bar.
        if (scrollModeEvent.isShow()) {
            mDirection = NEXT_DIRECTION;
            mScrollReadAdapter.getData().clear();
            mPageLoader.openChapter();

            rvRead.setVisibility(View.VISIBLE);
            setTvChapterColor();
            mPvPage.setVisibility(View.GONE);
            linAd.setVisibility(View.GONE);

            mSbChapterProgress.setVisibility(View.INVISIBLE);
        } else {
            mPageLoader.openChapter();
            rvRead.setVisibility(View.GONE);
            tvChapter.setVisibility(View.GONE);
            mPvPage.setVisibility(View.VISIBLE);
            linAd.setVisibility(View.VISIBLE);

            mSbChapterProgress.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onSpeechResetEvent(SpeechResetEvent speechResetEvent) {
        Intent intent = new Intent(ReadActivity.this, SpeechService.class);
        startService(intent);

        //重新设置监听的内容为第一页的文字
        SpeechUtil.INSTANCE.setSPosition(0);
        SpeechUtil.INSTANCE.setSTexts(mPageLoader.getSpeechList());
        // Sticky: the service started above registers only once Android has created it.
        EventBus.getDefault().postSticky(new SpeechControlEvent(0,false,null));
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void onSpeechViewEvent(SpeechViewEvent speechViewEvent) {
        String chapterTitle = "";
        // The loop keeps the last matching title; the title stays empty when no chapter matches
        // mChapterId.
        for (BookChapterBean bookChapterBean : mCollBook.getBookChapterList()) {
            if (bookChapterBean.getChapterId().equals(mChapterId)) {
                chapterTitle = bookChapterBean.getTitle();
            }
        }

        // Status 0 posts the playback notification and highlights by utterance id. Status 1 turns
        // the page and sends back whether there was a next page, along with that page's speech
        // list. Other statuses do nothing.
        switch (speechViewEvent.getStatus()) {
            case 0: //开始播报回调
                NoticeUtil.INSTANCE.createMusicNotification(mCollBook.getTitle(),chapterTitle,mCollBook.getCover());
                mPageLoader.setSpeechContent(speechViewEvent.getUtteranceId());
                break;
            case 1: //下一页回调
                NoticeUtil.INSTANCE.setMusicNotification();
                boolean hasNext = mPageLoader.next();
                EventBus.getDefault().post(new SpeechControlEvent(1,hasNext,mPageLoader.getSpeechList()));
                break;
        }
    }

    /**
     * 自动阅读时使用的动画
     * 动画实现
     */
    private boolean isAutomatic = false; //是否正在自动阅读

    public void startAnimation() {
        // Auto reading runs on the page view, so the scroll list and header are hidden first.
        if (ReadSettingManager.getInstance().getPageMode() == PageMode.SCROLL) {
            tvChapter.setVisibility(View.GONE);
            rvRead.setVisibility(View.GONE);
            mPvPage.setVisibility(View.VISIBLE);
        }

        isAutomatic = true;

        // The animator is built once per auto-read session; a later call while it is still set
        // only resumes it after pauseAnimation.
        if (mTranslationY == null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int height = point.y;
            mViewTriangle.setVisibility(View.VISIBLE);
            mReadSpeedDialog.setExit(false);
            int userSpeed = SharedPreferencesTool.Companion.getSharedPreferencesInt("USER_AUTOMATIC_READ_SPEED",11);
            // The indicator slides from y = 200 to 100 px above the display height; on a 1920 px
            // display that is 200 to 1820. The duration is the saved speed in seconds, default 11
            // as in ReadSpeedDialog, so one sweep takes 11000 ms.
            mTranslationY = ObjectAnimator.ofFloat(mViewTriangle, "translationY", 200, height - 100);//从200到屏幕底部上方100像素
            mTranslationY.setDuration(userSpeed * 1000);
            mTranslationY.start();
            // Each sweep's end restarts the sweep and turns one page. When next reports no further
            // page, auto reading ends the same way onReadSpeedEndEvent ends it, apart from the
            // chapter reload.
            mTranslationY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Skips ends that arrive after auto reading stopped or after onDestroy cleared
                    // the loader; pausing and nulling the field below is what stops the loop.
                    if (mTranslationY != null && mPageLoader != null) {

                        mTranslationY.start();

                        if (!mPageLoader.next()) {
                            if (ReadSettingManager.getInstance().getPageMode() == PageMode.SCROLL) {
                                setTvChapterColor();
                                rvRead.setVisibility(View.VISIBLE);
                                mPvPage.setVisibility(View.GONE);
                            }

                            isAutomatic = false;

                            //代表自动退出，该情况会在无下一页时触发
                            mReadSpeedDialog.setExit(true);

                            ReadSpeedDialog.sIsReadSpeed = false;

                            mTranslationY.pause();
                            mTranslationY= null;
                            mViewTriangle.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            mTranslationY.resume();
        }
    }

    public void pauseAnimation() {
        // Called from the center tap while auto reading; startAnimation resumes it.
        mTranslationY.pause();
    }

    private void joinBookDialog() {
        // Leaves at once for local books, books already in the bookcase, or books without a
        // chapter list; otherwise it asks whether to add the book. Confirming stamps the last-read
        // time, saves progress and joins through the presenter before exiting; cancelling just
        // exits.
        if (mCollBook.isLocal() || isCollected ||
                mCollBook.getBookChapterList().isEmpty()) {
            exit();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("加入书架")
                    .setMessage("喜欢本书就加入书架吧")
                    .setPositiveButton("确定", (dialog, which) -> {
                        isCollected = true;
                        // The last-read time is the current clock formatted with the pattern
                        // yyyy-MM-dd'T'HH:mm:ss.
                        mCollBook.setLastRead(StringUtils
                                .dateConvert(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
                        mPageLoader.saveRecord();
                        mPresenter.joinBook(mCollBook);
                        exit();
                    })
                    .setNegativeButton("取消", (dialog, which) -> exit())
                    .create()
                    .show();
        }
    }

    // 设置字体变色
    private void setTvChapterColor(){
        // Also makes the header visible, so the scroll-mode callers need no separate call. Night
        // mode uses the night font colour, otherwise the page style's colour.
        tvChapter.setVisibility(View.VISIBLE);
        if (ReadSettingManager.getInstance().isNightMode()) {
            tvChapter.setTextColor(ContextCompat.getColor(ReadActivity.this, R.color.nb_read_font_night));
        } else {
            tvChapter.setTextColor(ContextCompat.getColor(ReadActivity.this, ReadSettingManager.getInstance().getPageStyle().getFontColor()));
        }
    }

    private void showAdsGiftPopupWindow() {
        // Both times are read now, but the check runs on the next layout of rlRead, after which
        // the listener removes itself. The popup needs a nonzero stored gift time already in the
        // past, reward ads enabled with one loaded, and neither auto reading nor read-aloud
        // active; a stored 0 never shows it.
        final long giftTime = SharedPreferencesTool.Companion.getSharedPreferencesLong("ADS_GIFT_TIME_VIDEO",0);
        final long nowTime = System.currentTimeMillis();
        rlRead.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //只在下一次布局时检查一次，随后移除监听
                if (giftTime !=0 && (nowTime > giftTime && mPresenter.isRewardAd()) &&
                        mPresenter.getAdRewardList().size() != 0 && !ReadSpeedDialog.sIsReadSpeed
                        && !SpeechUtil.INSTANCE.isRead()) {
                    if (mAdsGiftPopupWindow == null) {
                        mAdsGiftPopupWindow = new AdsGiftPopupWindow();
                    }

                    // Reused across calls and shown only when not already showing. Confirming
                    // requests a reward video with status 4, whose rewardFunction branch closes
                    // this popup and shows the result.
                    if (!mAdsGiftPopupWindow.isShowing()) {
                        mAdsGiftPopupWindow.showAdsGiftDialog(ReadActivity.this, mDlSlide, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                if (CommonExtKt.isNetworkConnected(ReadActivity.this)) {
                                    mPresenter.requestAd();
                                    mStatus = 4;
                                    mPresenter.loadRewardVideoAD(ReadActivity.this, rlRead, mStatus);
                                } else {
                                    ToastUtil.INSTANCE.showShort("网络异常，请检查您的网络");
                                }
                                return null;
                            }
                        });
                    }
                }

                rlRead.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
