/*
 * Empty marker type for views, so presenters can be typed to them.
 */
package com.app.pinealgland.ui.base.core;

public interface MvpView {
}
