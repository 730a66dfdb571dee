/*
 * Minimal MVP contract: a view that reports an error or completion, and a presenter attached to
 * and detached from it.
 */
package com.cyveto.baonovel.reader.presenter.contract;

public interface BaseContract {

    interface BaseView {
        void showError();

        void complete();
    }

    interface BasePresenter<V extends BaseView> {
        void attachView(V view);

        void detachView();
    }
}
