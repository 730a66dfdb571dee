/*
 * Base activity that ties a presenter to the screen's life cycle. onCreate sets the layout and
 * gets the presenter from the subclass. It attaches the activity itself as the presenter's view,
 * then calls the hooks in a fixed order: initData, setUpToolbar (only when a Toolbar exists
 * anywhere in the window), initWidget, initClick, processLogic. onDestroy detaches the view again.
 */
package com.cyveto.baonovel.reader.presenter.contract;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public abstract class BaseMVPActivity<T extends BaseContract.BasePresenter> extends AppCompatActivity {

    protected T mPresenter;

    protected abstract int getContentId();

    protected abstract T bindPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentId());
        mPresenter = bindPresenter();
        // The activity itself is the view, so a subclass that does not implement BaseView fails
        // here with a ClassCastException.
        mPresenter.attachView((BaseContract.BaseView) this);
        initData(savedInstanceState);
        Toolbar toolbar = findToolbar(getWindow().getDecorView());
        if (toolbar != null) {
            setUpToolbar(toolbar);
        }
        initWidget();
        initClick();
        processLogic();
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void setUpToolbar(Toolbar toolbar) {
    }

    protected void initWidget() {
    }

    protected void initClick() {
    }

    protected void processLogic() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    /**
     * Depth-first search in child order from the decor view; the first Toolbar found wins, and
     * null means the window has none.
     */
    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) return toolbar;
            }
        }
        return null;
    }
}
