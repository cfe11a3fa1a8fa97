/*
 * Model that keeps its view and presenter in BaseModel and hands them back cast to the buy-popular
 * view and presenter types. It needs a BuyPopularPresender and an IBuyPopularView at construction.
 */
package com.app.pinealgland.activity.model;

import com.app.pinealgland.activity.presender.BuyPopularPresender;
import com.app.pinealgland.activity.view.IView;
import com.app.pinealgland.entity.ADSaleInfoEntity;
import com.app.pinealgland.fragment.IPresender.IPresender;
import com.app.pinealgland.logic.BaseModel;

public class ADSaleInfoModel extends BaseModel {

    private ADSaleInfoEntity mADSaleInfoEntity;

    public ADSaleInfoModel(IView iView, IPresender iPresender) {
        super(iView, iPresender);
    }

    /**
     * The cast throws ClassCastException if the stored view is not an IBuyPopularView;
     * getBuyPopularPresender has the same precondition for its presenter.
     */
    public BuyPopularPresender.IBuyPopularView getBuyPopularView() {
        return (BuyPopularPresender.IBuyPopularView) getIView();
    }

    public BuyPopularPresender getBuyPopularPresender() {
        return (BuyPopularPresender) getIPresender();
    }
}
