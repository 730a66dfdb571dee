// Stand-in for LoadSir's LoadService (com.kingja.loadsir.core.LoadService): switches a wrapped target between its state pages.
package com.kingja.loadsir.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

public class LoadService<T> {
    private final LoadLayout loadLayout;

    LoadService(Object target, Callback.OnReloadListener listener, LoadSir loadSir) {
        View content;
        if (target instanceof Activity) {
            ViewGroup root = ((Activity) target).findViewById(android.R.id.content);
            content = root.getChildAt(0);
        } else if (target instanceof View) {
            content = (View) target;
        } else {
            throw new IllegalArgumentException("LoadSir target must be an Activity or a View: " + target);
        }
        ViewGroup parent = (ViewGroup) content.getParent();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        int index = parent == null ? 0 : parent.indexOfChild(content);
        if (parent != null) parent.removeViewAt(index);
        loadLayout = new LoadLayout(content.getContext(), content, listener);
        for (Callback c : loadSir.callbacks) loadLayout.addCallback(c);
        if (parent != null) {
            if (lp != null) parent.addView(loadLayout, index, lp);
            else parent.addView(loadLayout, index);
        } else if (lp != null) {
            loadLayout.setLayoutParams(lp);
        }
        if (loadSir.defaultCallback != null) showCallback(loadSir.defaultCallback);
        else showSuccess();
    }

    public void showSuccess() {
        loadLayout.show(SuccessCallback.class);
    }

    public void showCallback(Class<? extends Callback> callback) {
        loadLayout.show(callback);
    }

    public LoadLayout getLoadLayout() {
        return loadLayout;
    }
}
