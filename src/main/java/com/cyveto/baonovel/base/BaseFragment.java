package com.cyveto.baonovel.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyveto.baonovel.utils.CommonExtKt;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

/**
 * Inflates the layout named by onCreateFragmentView and wraps it in the default LoadSir; a tap on a
 * LoadSir page (e.g. the error page) calls onNetReload. Every screen fragment is an IBaseView
 * (so a list of them has BaseFragment as its element type). Java, because callers use both
 * mBaseLoadService and getMBaseLoadService().
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, IBaseView {

    protected LoadService mBaseLoadService;

    public abstract int onCreateFragmentView();

    public abstract void clickView(View v);

    public abstract void onNetReload(View v);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(onCreateFragmentView(), container, false);
        mBaseLoadService = LoadSir.getDefault().register(view, (Callback.OnReloadListener) this::onNetReload);
        return mBaseLoadService.getLoadLayout();
    }

    public LoadService getMBaseLoadService() {
        return mBaseLoadService;
    }

    /** False for a click that follows the previous one too quickly. */
    public boolean isClick() {
        return CommonExtKt.isClick();
    }

    @Override
    public void onClick(View v) {
        clickView(v);
    }
}
