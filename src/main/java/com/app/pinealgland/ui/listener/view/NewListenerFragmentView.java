/*
 * Contract a presenter uses to read the current topic and sort type and to drive the fragment's
 * list, empty view and buttons.
 */
package com.app.pinealgland.ui.listener.view;

import com.app.pinealgland.ui.base.core.MvpView;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;

public interface NewListenerFragmentView extends MvpView {
    int currentTopicType();

    int currentSortType();

    void showEmptyData(boolean show);

    PullRecycler getRecycleController();

    void scrollToTop();

    void displayBackBtn();

    void updateRadioButton();

    void checkByType();
}
