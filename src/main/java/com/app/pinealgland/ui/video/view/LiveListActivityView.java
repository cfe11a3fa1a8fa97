/*
 * MVP view contract for the live list, adding to MvpView a single callback that tells the screen
 * whether to show its empty-data state.
 */
package com.app.pinealgland.ui.video.view;

import com.app.pinealgland.ui.base.core.MvpView;

public interface LiveListActivityView extends MvpView {
    void showEmptyData(boolean isEmpty);
}
