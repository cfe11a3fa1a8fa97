package com.app.pinealgland.activity.view;

/**
 * Marker for the views handed to logic.BaseModel.
 */
public interface IView {
}
