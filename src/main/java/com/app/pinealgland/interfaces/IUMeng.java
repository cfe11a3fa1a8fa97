/*
 * Declares one no-argument init method for implementers to run.
 */
package com.app.pinealgland.interfaces;

public interface IUMeng {
    void init();
}
