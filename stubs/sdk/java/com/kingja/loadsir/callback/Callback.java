// Stand-in for LoadSir's Callback (com.kingja.loadsir.callback): one state page that a LoadService can show.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Callback {
    public interface OnReloadListener {
        void onReload(View v);
    }

    private View rootView;

    /** The layout of this state page; 0 for none. */
    protected abstract int onCreateView();

    /** Inflates this page once, with parent's layout params; a click on it calls the reload listener. */
    public final View obtainRootView(Context context, ViewGroup parent, OnReloadListener listener) {
        if (rootView != null) return rootView;
        int layout = onCreateView();
        final View view = layout == 0 ? new View(context) : LayoutInflater.from(context).inflate(layout, parent, false);
        // Every click goes straight to the listener here; LoadSir's Callback first offers it to
        // onReloadEvent, which can consume it.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onReload(v);
        });
        rootView = view;
        return view;
    }
}
