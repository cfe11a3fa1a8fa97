/*
 * Screen contract for showing or hiding the empty area.
 */
package com.app.pinealgland.ui.mine.view;

import com.app.pinealgland.ui.base.core.MvpView;

public interface VisitorListActivityView extends MvpView {
    void showEmptyArea(boolean isShow);
}
