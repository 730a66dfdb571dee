// Stand-in for LoadSir's LoadLayout (com.kingja.loadsir.core.LoadLayout): a FrameLayout holding the content and the state pages.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoadLayout extends FrameLayout {
    private final View content;
    private final Callback.OnReloadListener listener;
    private final Map<Class<? extends Callback>, Callback> callbacks = new LinkedHashMap<>();
    private final Map<Class<? extends Callback>, View> views = new LinkedHashMap<>();
    private Class<? extends Callback> current;

    LoadLayout(Context context, View content, Callback.OnReloadListener listener) {
        super(context);
        this.content = content;
        this.listener = listener;
        // The content stays a child in every state, so lookups of its views keep working.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Each layout gets its own copy of a registered callback, since one setup serves many screens. */
    void addCallback(Callback template) {
        Callback own = template;
        // The copy is a fresh no-arg instance, so fields set on the registered callback are lost;
        // LoadSir instead copies callbacks by serializing them, which keeps those fields.
        try {
            java.lang.reflect.Constructor<? extends Callback> ctor = template.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            own = ctor.newInstance();
        } catch (ReflectiveOperationException ignored) {
            // no no-arg constructor: share the registered instance
        }
        callbacks.put(template.getClass(), own);
    }

    void show(Class<? extends Callback> type) {
        boolean success = type == SuccessCallback.class;
        Callback next = callbacks.get(type);
        if (next == null && !success) {
            throw new IllegalArgumentException("The Callback (" + type.getName() + ") is not registered with LoadSir");
        }
        if (type == current) return;
        for (View v : views.values()) v.setVisibility(GONE);
        content.setVisibility(success ? VISIBLE : GONE);
        current = type;
        if (next != null && !success) {
            pageOf(type, next).setVisibility(VISIBLE);
        }
    }

    private View pageOf(Class<? extends Callback> type, Callback callback) {
        View page = views.get(type);
        if (page != null) return page;
        page = callback.obtainRootView(getContext(), this, listener);
        addView(page);
        views.put(type, page);
        return page;
    }
}
