/*
 * Contract for a presenter bound to one MvpView through attach and detach calls.
 */
package com.app.pinealgland.ui.base.core;

public interface Presenter<V extends MvpView> {

    void attachView(V mvpView);

    void detachView();
}
