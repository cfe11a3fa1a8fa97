/*
 * Holds one reward option: a price string, which is "0" when built with the no-argument
 * constructor, and whether the option is selected, which is false by default.
 */
package com.app.pinealgland.entity;

public class ZhiboRewardEntity {

    public void setPrice(String price) {
        this.price = price;
    }

    private String price = "0";

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private boolean isSelected;

    public ZhiboRewardEntity(){}

    /**
     * isSelected is unboxed from Boolean, so passing null throws NullPointerException.
     */
    public ZhiboRewardEntity(String price,Boolean isSelected){
        this.price=price;
        this.isSelected=isSelected;
    }

    public String getPrice(){
        return price;
    }

    public boolean isSelected(){
        return isSelected;
    }
}
