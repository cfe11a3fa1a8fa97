/*
 * Marker view contract for the system message screen; it adds nothing to MvpView.
 */
package com.app.pinealgland.ui.communicate.view;

import com.app.pinealgland.ui.base.core.MvpView;

public interface SystemMessageActivityView extends MvpView {
}
