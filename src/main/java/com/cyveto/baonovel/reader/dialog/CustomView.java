/*
 * A plain View used as a movable line over the reading page; setRawY moves it vertically to a
 * touch position given in screen coordinates.
 */
package com.cyveto.baonovel.reader.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line the listener drags over the page to choose where reading goes on.
 */
public class CustomView extends View {

    public CustomView(Context context) {
        super(context);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Centres the line on the screen y rawY and returns that y inside the parent, which is the
     * page view's own y as the page fills the parent from its top.
     */
    public float setRawY(int rawY) {
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        float y = rawY - location[1];
        setY(y - getHeight() / 2f);
        return y;
    }
}
