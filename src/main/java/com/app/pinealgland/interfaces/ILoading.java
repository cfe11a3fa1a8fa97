/*
 * Declares a first-entry check and a getGlobal step for implementers.
 */
package com.app.pinealgland.interfaces;

public interface ILoading {
    boolean isFirstEnter();
    void getGlobal();

}
