/*
 * Keeps one process-wide holder for an order entity and a used-time counter. newIntance must be
 * called before getIntance, which otherwise throws NullPointerException. Each newIntance call
 * discards the previous instance along with its timeUsed. setNull clears the instance, after which
 * getIntance throws again.
 */
package com.app.pinealgland.fragment.logic.chatPhoneLogic;

import com.app.pinealgland.entity.OrderEntity;

public class LocalOrderModel {
    private OrderEntity mOrderEntity;
    private static LocalOrderModel localOrderModel;
    private int timeUsed;

    private LocalOrderModel() {
    }

    public static LocalOrderModel getIntance() {
        if (localOrderModel != null)
            return localOrderModel;
        else
            throw new NullPointerException("先调用newIntance");
    }

    public static LocalOrderModel newIntance(OrderEntity orderEntity) {
        localOrderModel = new LocalOrderModel();
        localOrderModel.setOrderEntity(orderEntity);
        return localOrderModel;
    }

    public static void setNull() {
        localOrderModel = null;
    }

    public void setOrderEntity(OrderEntity orderEntity) {
        mOrderEntity = orderEntity;
    }

    private enum UserState {
        NULL,
        BUYER,
        SELLER
    }

    public int getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(int timeUsed) {
        this.timeUsed = timeUsed;
    }

}
