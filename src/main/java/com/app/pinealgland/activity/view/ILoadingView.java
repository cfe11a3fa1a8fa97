/*
 * Lets a loading screen be told to open either the guide or the main screen.
 */
package com.app.pinealgland.activity.view;

public interface ILoadingView {
    void gotoGuide();
    void gotoMain();
}
