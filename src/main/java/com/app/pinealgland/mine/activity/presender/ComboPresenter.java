/*
 * Mediates between an IComboView and a ComboModel it creates itself. getComInfo loads the settings
 * and configures the screen from the six returned values. sumbit copies the checkbox states and
 * text prices from the view into the model, saves them, and then either opens payment or closes
 * the screen, depending on the reply. The remaining getters and setters forward to the model, so
 * isValidate, getName and getCost reflect only what the last server responses stored.
 */
package com.app.pinealgland.mine.activity.presender;

import com.app.pinealgland.interfaces.OnPostListener;
import com.app.pinealgland.mine.activity.IView.IComboView;
import com.app.pinealgland.mine.activity.model.ComboModel;

public class ComboPresenter {

    private IComboView mComboView;
    private ComboModel mComboModel;

    public ComboPresenter(IComboView IComboView) {
        mComboModel = new ComboModel();
        mComboView = IComboView;
    }


    public void getComInfo(String uid) {
        mComboModel.getComboInfo(uid, new OnPostListener() {
            // datas: validation, isCall, isText, textPrice1, textPrice2, textPrice3
            @Override
            public void onSuccess(String... datas) {
                mComboView.setBtnAble(true);
                // datas[0] is validation. When it is "1", the existing settings are shown and the
                // button saves. Otherwise the screen is a first-time setup: both boxes are
                // pre-checked, the top icon is shown and the button reads "next".
                if ("1".equals(datas[0])) {
                    if ("1".equals(datas[2])) {
                        mComboView.displayTextArea();
                        mComboView.setText1(datas[3]);
                        mComboView.setText2(datas[4]);
                        mComboView.setText3(datas[5]);

                    }
                    mComboView.setBtnText("保存设置");
                } else {
                    mComboView.setBtnText("下一步");
                    mComboView.displayTopIcon();
                    mComboView.setCallCheckBox(true);
                    mComboView.setTextCheckBox(true);
                }
                // When validation is not "1", a non-"1" flag leaves the box as pre-checked above.
                // Example: validation "0" and isCall "0" keeps the call box checked.
                if ("1".equals(datas[1])) {
                    mComboView.setCallCheckBox(true);
                } else if ("1".equals(datas[0])) {
                    mComboView.setCallCheckBox(false);
                }
                if ("1".equals(datas[2])) {
                    mComboView.setTextCheckBox(true);
                } else if ("1".equals(datas[0])) {
                    mComboView.setTextCheckBox(false);
                }
                // Loading is dismissed on both outcomes; the failure path shows no message.
                mComboView.cancelLoading();
            }

            @Override
            public void onFail(String msg) {
                mComboView.cancelLoading();
            }
        });
    }

    public boolean isValidate() {
        return "1".equals(mComboModel.getValidation());
    }

    public void sumbit() {
        // A checked box maps to "1" and an unchecked box to "0", the same encoding the model's
        // dealName and the server reply use.
        if (mComboView.isCallCheckBox()) {
            mComboModel.setIsCall("1");
        } else {
            mComboModel.setIsCall("0");
        }
        if (mComboView.isTextCheckBox()) {
            mComboModel.setIsText("1");
        } else {
            mComboModel.setIsText("0");
        }
        mComboModel.setTextPrice1(mComboView.getText1());
        mComboModel.setTextPrice2(mComboView.getText2());
        mComboModel.setTextPrice3(mComboView.getText3());
        mComboModel.setComboInfo(new OnPostListener() {
            @Override
            public void onSuccess(String... datas) {
                // datas[0] is newPackage. "1" leads to payment; any other value, including null
                // when the key was absent, closes the screen with a success toast.
                if (datas != null && "1".equals(datas[0])) {
                    mComboView.gotoPaid();
                } else {
                    mComboView.finishActivity();
                    mComboView.showToast("设置成功");
                }
            }

            @Override
            public void onFail(String msg) {
                mComboView.showToast(msg);
            }
        });
    }

    public String getName() {
        return mComboModel.getName();
    }

    public String getCost() {
        return mComboModel.getCost();
    }

    public String getIsCall() {

        return mComboModel.getIsCall();
    }

    public void setIsCall(String isCall) {
        mComboModel.setIsCall(isCall);
    }

    public String getIsText() {

        return mComboModel.getIsText();
    }

    public void setIsText(String isText) {
        mComboModel.setIsText(isText);
    }
}
