// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.ConvenientBanner): pages its holders' views and turns them on a timer.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (pager.getCurrentItem() + 1) % adapter.getCount();
                pager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner<T> setPages(final CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
        final List<T> pages = data == null ? new ArrayList<>() : new ArrayList<>(data);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(creator.getLayoutId(), container, false);
                creator.createHolder(view).updateUI(pages.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    /** Moves to the next page every interval ms, wrapping to the first. */
    public ConvenientBanner<T> startTurning(long interval) {
        // Turning ignores touches here, while the real banner pauses turning while a finger is
        // down and restarts it on release.
        stopTurning();
        this.interval = interval;
        handler.postDelayed(turn, interval);
        return this;
    }

    public void stopTurning() {
        handler.removeCallbacks(turn);
    }
}
