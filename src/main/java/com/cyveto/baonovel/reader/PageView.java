/*
 * Renders the page loader's output and animates turns between pages. onSizeChanged makes two
 * screen-sized bitmaps. The loader draws the shown page into mCurBitmap and the page being turned
 * to into mNextBitmap. A turn is a ValueAnimator whose progress onDraw uses to offset the two
 * bitmaps, and when it ends or is cut short the bitmaps swap roles. Touches become menu taps, page
 * turns through turnPage and the loader, or speech-line drags posted on the EventBus while
 * listening.
 */
package com.cyveto.baonovel.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.event.LineProgressEvent;
import com.cyveto.baonovel.reader.voice.SpeechUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the loader's page from a bitmap and turns pages: a tap on the left or right, or a swipe,
 * turns; a tap in the middle asks for the menu. The turn slides or covers from two bitmaps.
 * While listening, a drag moves the speech line (LineProgressEvent) instead.
 */
public class PageView extends View {
    private static final long TURN_DURATION = 300;

    private int mViewWidth;
    private int mViewHeight;
    private boolean isPrepare;
    private PageMode mPageMode = PageMode.COVER;
    private PageLoader mPageLoader;
    private TouchListener mTouchListener;

    private Bitmap mCurBitmap;
    private Bitmap mNextBitmap;
    private ValueAnimator mAnimator;
    /**
     * Animator fraction from 0 to 1; onDraw multiplies it by the view width to get the offset.
     */
    private float mProgress;
    private boolean mTurnNext;

    private final int mTouchSlop;
    private final RectF mCenterRect = new RectF();
    private int mStartX;
    private int mStartY;
    /**
     * Becomes true once a gesture has moved past the touch slop on either axis, and stays true
     * until the next ACTION_DOWN.
     */
    private boolean isMove;
    /**
     * False when the listener's onTouch refused the gesture; every later event up to the next down
     * is then ignored.
     */
    private boolean canTouch = true;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        // Stops a running turn before its bitmaps are replaced, so no animator keeps drawing with
        // the old pair.
        abortAnimation();
        mViewWidth = w;
        mViewHeight = h;
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mNextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The menu zone is the middle three fifths across and the middle third down, e.g.
        // 1080x1920 gives 216..864 by 640..1280.
        mCenterRect.set(w / 5f, h / 3f, w * 4 / 5f, h * 2 / 3f);
        isPrepare = true;
        if (mPageLoader != null) mPageLoader.prepareDisplay(w, h);
    }

    /** The loader of this view, made for the book on first call. */
    public PageLoader getPageLoader(CollBookBean collBook) {
        // Only the first call builds a loader; later calls return it and ignore collBook.
        if (mPageLoader != null) return mPageLoader;
        mPageLoader = new NetPageLoader(this, collBook);
        // If the size is already known the new loader is told now; otherwise onSizeChanged tells
        // it later.
        if (isPrepare) mPageLoader.prepareDisplay(mViewWidth, mViewHeight);
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
    }

    public boolean isPrepare() {
        return isPrepare;
    }

    public boolean isRunning() {
        return mAnimator != null;
    }

    /** Draws the loader's current page at once. */
    public void drawCurPage() {
        if (!isPrepare || mPageLoader == null) return;
        // A pending turn is finished first, so the swap it owes does not later move this drawing
        // into the spare bitmap.
        abortAnimation();
        mPageLoader.drawPage(mCurBitmap);
        invalidate();
    }

    /** The loader has moved to another page: draw it and turn to it. */
    void drawNextPage(boolean next) {
        if (!isPrepare || mPageLoader == null) return;
        abortAnimation();
        // The target page goes into the spare bitmap so the old page stays visible while the turn
        // plays.
        mPageLoader.drawPage(mNextBitmap);
        mTurnNext = next;
        if (mPageMode == PageMode.NONE || mPageMode == PageMode.SCROLL) {
            swapBitmaps();
            invalidate();
            return;
        }
        mProgress = 0;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(TURN_DURATION);
        animator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An aborted turn has already swapped; this check keeps cancel, which also ends
                // the animator, from swapping a second time or ending a newer turn.
                if (mAnimator != animation) return;
                mAnimator = null;
                swapBitmaps();
                invalidate();
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /** Ends a running turn at its last frame. */
    private void abortAnimation() {
        if (mAnimator == null) return;
        ValueAnimator animator = mAnimator;
        // Cleared before cancel so the end listener sees a different animator and returns early.
        mAnimator = null;
        animator.cancel();
        // Does the swap the end listener would have done, leaving the new page in mCurBitmap.
        swapBitmaps();
    }

    private void swapBitmaps() {
        Bitmap bitmap = mCurBitmap;
        mCurBitmap = mNextBitmap;
        mNextBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurBitmap == null) return;
        if (mAnimator == null) {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
            return;
        }
        // Example: width 1080 at progress 0.5 gives dx 540; in SLIDE forward the old page sits at
        // -540 and the new at 540, backward at 540 and -540.
        float dx = mProgress * mViewWidth;
        if (mPageMode == PageMode.SLIDE) {
            canvas.drawBitmap(mCurBitmap, mTurnNext ? -dx : dx, 0, null);
            canvas.drawBitmap(mNextBitmap, mTurnNext ? mViewWidth - dx : dx - mViewWidth, 0, null);
        } else if (mTurnNext) {
            // the old page slides away and uncovers the new one
            canvas.drawBitmap(mNextBitmap, 0, 0, null);
            canvas.drawBitmap(mCurBitmap, -dx, 0, null);
        } else {
            // the new page slides in over the old one
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
            canvas.drawBitmap(mNextBitmap, dx - mViewWidth, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        // Read once per event: while speech is playing, drags move the speech line instead of
        // turning pages.
        boolean listening = SpeechUtil.INSTANCE.isRead();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                canTouch = mTouchListener == null || mTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canTouch) break;
                if (!isMove) {
                    isMove = Math.abs(mStartX - x) > mTouchSlop || Math.abs(mStartY - y) > mTouchSlop;
                }
                if (isMove && listening) {
                    // Posts the raw screen Y and the action so the receiver can follow the drag.
                    EventBus.getDefault().post(new LineProgressEvent((int) event.getRawY(), action));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!canTouch) break;
                if (listening) {
                    if (isMove) {
                        EventBus.getDefault().post(new LineProgressEvent((int) event.getRawY(), action));
                    } else if (action == MotionEvent.ACTION_UP && mTouchListener != null) {
                        mTouchListener.center();
                    }
                    break;
                }
                if (action == MotionEvent.ACTION_CANCEL) break;
                if (!isMove) {
                    if (mCenterRect.contains(x, y)) {
                        if (mTouchListener != null) mTouchListener.center();
                    } else {
                        // Taps outside the middle zone turn by half: x at or past the midline goes
                        // forward, e.g. x 540 on a 1080-wide view turns to the next page.
                        turnPage(x >= mViewWidth / 2);
                    }
                } else if (Math.abs(x - mStartX) > mTouchSlop) {
                    turnPage(x < mStartX);
                } else if (mTouchListener != null) {
                    mTouchListener.cancel();
                }
                break;
        }
        return true;
    }

    /** Tells the listener, then turns; false when there is no page that way. */
    boolean turnPage(boolean next) {
        if (mPageLoader == null) return false;
        // The listener hears of the turn before the loader is asked, even when no page exists that
        // way.
        if (mTouchListener != null) {
            if (next) {
                mTouchListener.nextPage();
            } else {
                mTouchListener.prePage();
            }
        }
        return next ? mPageLoader.next() : mPageLoader.prev();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends a running turn so it stops invalidating a detached view and its swap is not lost.
        abortAnimation();
    }

    public interface TouchListener {
        /** A touch begins; false when it only closed the menu and should do nothing else. */
        boolean onTouch();

        /**
         * Called for a tap in the middle zone, or for any tap while speech is playing.
         */
        void center();

        void prePage();

        void nextPage();

        /** A swipe ended where it began: no turn. */
        void cancel();
    }
}
