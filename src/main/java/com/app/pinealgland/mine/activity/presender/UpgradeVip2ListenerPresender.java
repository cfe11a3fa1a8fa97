/*
 * Two-photo variant of the base listener-upgrade presenter. finishInitData passes the first two
 * questions from the loaded data to initVip2View. upPic and upPic2 record the target slot (PIC_1
 * or PIC_2) with setPhotoRequestCode before opening the uncropped photo dialog. selectPhoto and
 * takePhoto later read that code to route the image to postPic, along with the slot's type value.
 * verityData blocks submission until both uploads are flagged as done.
 */
package com.app.pinealgland.mine.activity.presender;

import android.content.Intent;

import com.app.pinealgland.mine.activity.BPresender.BaseUpgradeVipListenerPresender;
import com.app.pinealgland.mine.activity.IView.IUpgradeViPListenerView;

import org.json.JSONObject;

public class UpgradeVip2ListenerPresender extends BaseUpgradeVipListenerPresender {

    /**
     * Passed as the first argument to postPic, volDegree for slot one and volOther for slot two.
     */
    private String volDegree = "2";
    private String volOther = "3";

    public UpgradeVip2ListenerPresender(IUpgradeViPListenerView IUpgradeViPListenerView, Intent intent) {
        super(IUpgradeViPListenerView, intent);
    }


    @Override
    protected void finishInitData(JSONObject object) {
        try {
            // Any exception here, including a missing key, is only printed, and the view is then
            // never initialized.
            String vq1 = object.getString("v2question_1");
            String vq2 = object.getString("v2question_2");
            // read but not shown; throws if the field is missing
            object.getString("v2question_3");

            getIUpgradeViPListenerView().initVip2View(vq1, vq2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean verityData() {
        if (!isUpdatePic1()) {
            getIUpgradeViPListenerView().shotNetFailToast("请上传证件一");
            return false;
        }
        if (!isUpdatePic2()) {
            getIUpgradeViPListenerView().shotNetFailToast("请上传证件二");
            return false;
        }
        return true;
    }


    @Override
    public void upPic() {
        setPhotoRequestCode(PIC_1);
        getIUpgradeViPListenerView().initPhotoDialogNoCut("上传证件");
    }

    @Override
    public void upPic2() {
        setPhotoRequestCode(PIC_2);
        getIUpgradeViPListenerView().initPhotoDialogNoCut("上传证件");
    }

    @Override
    public void postPic1(String photoPath) {
        postPic(volDegree, photoPath);
    }

    @Override
    public void postPic2(String photoPath) {
        postPic(volOther, photoPath);
    }

    @Override
    public void selectPhoto(String thumbBase64) {
        // The request code set by upPic or upPic2 decides the slot; a code matching neither case
        // drops the image silently.
        switch (getPhotoRequestCode()) {
            case PIC_1:
                postPic1(thumbBase64);
                break;
            case PIC_2:
                postPic2(thumbBase64);
                break;
        }
    }

    @Override
    public void takePhoto(String thumbBase64) {
        switch (getPhotoRequestCode()) {
            case PIC_1:
                postPic1(thumbBase64);
                break;
            case PIC_2:
                postPic2(thumbBase64);
                break;
        }
    }

    @Override
    public String getLevel() {
        return "1";
    }
}
