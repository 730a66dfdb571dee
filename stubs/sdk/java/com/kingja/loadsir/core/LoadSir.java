// Stand-in for LoadSir (com.kingja.loadsir.core.LoadSir): holds the state callbacks and wraps targets in a LoadLayout.
package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static LoadSir sDefault;
    final List<Callback> callbacks;
    final Class<? extends Callback> defaultCallback;

    private LoadSir(Builder b) {
        callbacks = new ArrayList<>(b.callbacks);
        defaultCallback = b.defaultCallback;
    }

    public static LoadSir getDefault() {
        if (sDefault == null) sDefault = new Builder().build();
        return sDefault;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /** Wraps an Activity's content or a View; the wrapper shows the default callback first, or the content. */
    public LoadService register(Object target, Callback.OnReloadListener onReloadListener) {
        return new LoadService<>(target, onReloadListener, this);
    }

    public static class Builder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Class<? extends Callback> defaultCallback;

        public Builder addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            defaultCallback = callback;
            return this;
        }

        /** Makes this setup the one getDefault() returns. */
        public void commit() {
            sDefault = build();
        }

        public LoadSir build() {
            return new LoadSir(this);
        }
    }
}
