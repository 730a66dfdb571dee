/*
 * Contract between the reading screen and its presenter. The presenter loads the chapter list,
 * chapter text, chapter downloads and several kinds of ads. The view receives the results through
 * callbacks such as showCategory, finishChapter or errorChapter, downloadProgress and renderAdUi.
 * It also exposes the activity, page view and scroll-mode adapter that the presenter works on. Ad
 * setups come back as lists of AdConfigurationBean, one list per kind of ad, with a boolean query
 * beside each kind.
 */
package com.cyveto.baonovel.reader.presenter.contract;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.cyveto.baonovel.reader.PageView;
import com.cyveto.baonovel.reader.TxtChapter;
import com.cyveto.baonovel.reader.adapter.CustomAdapter;
import com.cyveto.baonovel.reader.bean.BookChapterBean;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.room.AdConfigurationBean;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.List;

public interface ReadContract {

    interface View extends BaseContract.BaseView {
        Activity getActivity();

        void showCategory(List<BookChapterBean> bookChapterList);

        void finishChapter();

        void errorChapter();

        void downloadProgress(int currentDownload, int totalDownload);

        void refreshContent();

        void rewardFunction();

        void renderAdUi(NativeUnifiedADData unifiedADData);

        void slotAdShow(String type);

        void closeBanner();

        void closeFreeVideoAd();

        int getFindFirstVisibleItemPosition();

        CustomAdapter getScrollReadAdapter();

        void domainError();

        PageView getPageView();
    }

    /**
     * Bound to ReadContract.View through BasePresenter, so attachView receives the reading view
     * rather than a plain BaseView.
     */
    interface Presenter extends BaseContract.BasePresenter<ReadContract.View> {
        void loadAdConfiguration();

        void getNovelConfiguration();

        void loadCategory(String bookId);

        void loadChapter(String bookId, List<TxtChapter> chapters);

        void refreshChapter(String bookId, String chapterId, String chapterName);

        void downloadChapter(String bookId, List<TxtChapter> chapters, String chapterId);

        void joinBook(CollBookBean collBook);

        void loadBannerAd(Activity activity, FrameLayout container);

        void loadSlotAd(Activity activity, FrameLayout container);

        void loadRollSlotAd();

        void setAdClose(boolean adClose);

        void setPageNum(int pageNum);

        void requestAd();

        void loadRewardVideoAD(Activity activity, android.view.View anchor, int status);

        List<AdConfigurationBean> getAdBannerList();

        List<AdConfigurationBean> getAdSlotList();

        List<AdConfigurationBean> getAdRewardList();

        List<AdConfigurationBean> getAdRewardCacheList();

        List<AdConfigurationBean> getAdRewardAutoScrollList();

        boolean isSlotAd();

        boolean isRewardAd();

        boolean isRewardCacheAd();

        boolean isRewardAutoScrollAd();
    }
}
