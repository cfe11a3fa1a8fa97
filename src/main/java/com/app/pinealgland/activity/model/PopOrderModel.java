/*
 * Model tied to a view through BaseModel's constructor, adding no behavior.
 */
package com.app.pinealgland.activity.model;

import com.app.pinealgland.activity.view.IView;
import com.app.pinealgland.logic.BaseModel;

public class PopOrderModel  extends BaseModel{
    public PopOrderModel(IView mIView) {
        super(mIView);
    }
}
