/*
 * Presenter for a listener-upgrade screen: on construction it loads three question texts from a
 * config endpoint and passes them to the view, and it also uploads two ID photos and submits the
 * upgrade request. upPic or upPic2 records a photo slot in mPhotoRequestCode and opens the photo
 * dialog; the cropped base64 thumbnail comes back through cutPhoto or cutIdenPhoto, which routes
 * it to the upload for that slot. The upload response reads the same field to decide which photo
 * flag to set. The three voice flags are set only by outside callers, and postUpgradeListener
 * refuses to send until verityData accepts them. createPresender picks this class or
 * UpgradeVip2ListenerPresender from the intent's ACT_STATE extra, and the protected hooks let that
 * subclass change the loading, validation and level.
 */
package com.app.pinealgland.mine.activity.BPresender;

import android.content.Intent;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.IView.IUpgradeViPListenerView;
import com.app.pinealgland.mine.activity.presender.UpgradeVip2ListenerPresender;
import com.app.pinealgland.utils.PhotoUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUpgradeVipListenerPresender implements PhotoUtils.IPhotoLogic {

    /**
     * Slot codes kept in mPhotoRequestCode; the upload handlers and cutPhoto switch on them to
     * pick front (PIC_1) or back (PIC_2).
     */
    protected static final int PIC_1 = 104;
    protected static final int PIC_2 = 105;
    /**
     * Values expected in the intent's ACT_STATE extra; createPresender maps each one to a
     * presenter class.
     */
    public static final int ACT_UP_VIP_1 = 1;
    public static final int ACT_UP_VIP_2 = 2;
    /**
     * Static, so all instances share it; each createPresender call overwrites it.
     */
    private static int mActState;

    private IUpgradeViPListenerView mIUpgradeViPListenerView;

    /**
     * Voice flags change only through the setters below; photo flags become true only after an
     * upload response with code "0".
     */
    private boolean isUpdateVoice1 = false;
    private boolean isUpdateVoice2 = false;
    private boolean isUpdateVoice3 = false;
    private boolean isUpdatePic1 = false;
    private boolean isUpdatePic2 = false;

    private String PARAM_TYPE = "type";
    /**
     * Sent as the "type" parameter of a photo upload: "0" for the front slot, "1" for the back
     * slot.
     */
    private String volFront = "0";
    private String volBack = "1";
    /**
     * Not used by this class's requests; exposed only through the getters.
     */
    private String volRecordNum1 = "1";
    private String volRecordNum2 = "2";
    private String volRecordNum3 = "3";
    private Intent mIntent;
    private int mUpPicType;

    public static BaseUpgradeVipListenerPresender createPresender(IUpgradeViPListenerView iUpgradeViPListenerView, Intent intent) {
        // A missing ACT_STATE extra defaults to ACT_UP_VIP_1, giving a base presenter.
        mActState = intent.getIntExtra("ACT_STATE", ACT_UP_VIP_1);

        BaseUpgradeVipListenerPresender presender = null;
        switch (mActState) {
            case ACT_UP_VIP_1:
                presender = new BaseUpgradeVipListenerPresender(iUpgradeViPListenerView, intent);
                break;
            case ACT_UP_VIP_2:
                presender = new UpgradeVip2ListenerPresender(iUpgradeViPListenerView, intent);
                break;
        }
        return presender;
    }

    public BaseUpgradeVipListenerPresender(IUpgradeViPListenerView iUpgradeViPListenerView, Intent intent) {
        mIUpgradeViPListenerView = iUpgradeViPListenerView;
        mIntent = intent;
        // The load request starts here, so the view must already accept showProgressBar calls. A
        // subclass override of postInitData runs before that subclass's own field initializers.
        postInitData();
    }

    protected void postInitData() {
        mIUpgradeViPListenerView.showProgressBar("刷新数据中...");
        // The progress bar is cancelled on success, on a parse exception and on failure, so it
        // cannot stay visible after the request finishes.
        HttpClient.getAsync("http://www.listenapp.example/html/config/list.html", new RequestParams(), new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    finishInitData(data);
                    mIUpgradeViPListenerView.cancelProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                    mIUpgradeViPListenerView.cancelProgressBar();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                mIUpgradeViPListenerView.cancelProgressBar();
            }
        });
    }

    /**
     * Needs question_1 to question_3 in data; if any key is missing, getString throws, the
     * exception is caught, and initVip1View is never called.
     */
    protected void finishInitData(JSONObject data) {
        try {
            String q1 = data.getString("question_1");
            String q2 = data.getString("question_2");
            String q3 = data.getString("question_3");
            mIUpgradeViPListenerView.initVip1View(q1, q2, q3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * postPic1 and postPic2 differ only in the type sent: front "0" or back "1".
     */
    public void postPic1(String photoPath) {
        mIUpgradeViPListenerView.showProgressBar(
                "上传证件中");
        postPic(volFront, photoPath);
    }

    public void postPic2(String photoPath) {
        mIUpgradeViPListenerView.showProgressBar(
                "上传证件中");
        postPic(volBack, photoPath);
    }

    /**
     * Same front/back split as postPic1/postPic2, but these go through postIdenPic to the withdraw
     * upload endpoint.
     */
    public void postIdenPic1(String photoPath) {
        mIUpgradeViPListenerView.showProgressBar(
                "上传证件中");
        postIdenPic(volFront, photoPath);
    }

    public void postIdenPic2(String photoPath) {
        mIUpgradeViPListenerView.showProgressBar(
                "上传证件中");
        postIdenPic(volBack, photoPath);
    }

    public void postPic(String type, String photoPath) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put(PARAM_TYPE, type);
        // photoPath carries whatever string cutPhoto received, which is the base64 thumbnail, not
        // a file path.
        map.put("identityPic", photoPath);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.listenapp.example/app/newUser/uploadIdentityPic", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    if (response.getString("code").equals("0")) {
                        // The slot is read when the response arrives, not when the request was
                        // sent. A response with any code other than "0" sets no flag and only
                        // cancels the progress bar.
                        switch (mPhotoRequestCode) {
                            case PIC_1:
                                isUpdatePic1 = true;
                                mIUpgradeViPListenerView.finishUpdatePicView();
                                break;
                            case PIC_2:
                                isUpdatePic2 = true;
                                mIUpgradeViPListenerView.finishUpdatePic2View();
                                break;
                        }
                    }
                    mIUpgradeViPListenerView.cancelProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after a JSONException, so the bar is always cleared
                    // even when "code" is missing.
                    mIUpgradeViPListenerView.cancelProgressBar();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                mIUpgradeViPListenerView.cancelProgressBar();
                mIUpgradeViPListenerView.shotNetFailToast(msg);
            }
        });
    }


    /**
     * Same parameters and slot handling as postPic, but it posts to the withdraw endpoint and logs
     * the raw response first.
     */
    public void postIdenPic(String type, String photoPath) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put(PARAM_TYPE, type);
        map.put("identityPic", photoPath);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.listenapp.example/app/withdraw/uploadIdentityPic", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e(response.toString());
                try {
                    if (response.getString("code").equals("0")) {
                        switch (mPhotoRequestCode) {
                            case PIC_1:
                                isUpdatePic1 = true;
                                mIUpgradeViPListenerView.finishUpdatePicView();
                                break;
                            case PIC_2:
                                isUpdatePic2 = true;
                                mIUpgradeViPListenerView.finishUpdatePic2View();
                                break;
                        }
                    }
                    mIUpgradeViPListenerView.cancelProgressBar();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mIUpgradeViPListenerView.cancelProgressBar();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                mIUpgradeViPListenerView.cancelProgressBar();
                mIUpgradeViPListenerView.shotNetFailToast(msg);
            }
        });
    }

    public void postUpgradeListener() {
        // When verityData fails it has already shown a toast, and no request is sent.
        if (verityData()) {
            mIUpgradeViPListenerView.showProgressBar("升级认证中...");
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            map.put("level", getLevel());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.listenapp.example/app/newUser/listenerUpgrade", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response) {
                    try {
                        if (response.getString("code").equals("0")) {
                            // Marks the account as having applied before the view is told; this
                            // happens only when code is "0".
                            Account.getInstance().getmExtends().setIsApply("1");
                            mIUpgradeViPListenerView.cancelProgressBar();
                            mIUpgradeViPListenerView.updateListenerSuccess();
                        } else {
                            mIUpgradeViPListenerView.cancelProgressBar();
                            mIUpgradeViPListenerView.shotNetFailToast("升级认证失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mIUpgradeViPListenerView.cancelProgressBar();
                        mIUpgradeViPListenerView.shotNetFailToast("升级认证失败");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    mIUpgradeViPListenerView.cancelProgressBar();
                    mIUpgradeViPListenerView.shotNetFailToast(msg);
                }
            });
        }
    }

    /**
     * The base presenter requests level "0"; subclasses override this to ask for another level.
     */
    protected String getLevel() {
        return "0";
    }

    /**
     * Checks the voice flags in order 1, 2, 3 and shows a toast for the first one missing.
     * Example: flags true, false, true gives the question-two message and returns false. The photo
     * flags are not checked here.
     */
    protected boolean verityData() {
        boolean isVerify = false;
        if (!isUpdateVoice1)
            mIUpgradeViPListenerView.shotNetFailToast("请上传问题一语音");
        else if (!isUpdateVoice2)
            mIUpgradeViPListenerView.shotNetFailToast("请上传问题二语音");
        else if (!isUpdateVoice3)
            mIUpgradeViPListenerView.shotNetFailToast("请上传问题三语音");
        else isVerify = true;
        return isVerify;
    }

    public void upPic() {
        // Set before the dialog opens, so the later cutPhoto callback and the upload response both
        // resolve to slot 1.
        mPhotoRequestCode = PIC_1;
        mIUpgradeViPListenerView.initPhotoDialog("上传证件");
    }

    public void upPic2() {
        mPhotoRequestCode = PIC_2;
        mIUpgradeViPListenerView.initPhotoDialog("上传证件");
    }

    /**
     * Shared by the dialog launch, the crop callbacks and the upload responses; it holds the last
     * slot chosen.
     */
    private int mPhotoRequestCode;

    /**
     * Neither takePhoto nor selectPhoto uploads anything; an upload starts only from cutPhoto or
     * cutIdenPhoto.
     */
    @Override
    public void takePhoto(String thumbBase64) {

    }

    @Override
    public void selectPhoto(String thumbBase64) {

    }

    @Override
    public void cutPhoto(String thumbBase64) {
        // Example: after upPic2 the code is 105 (PIC_2), so postPic2 sends type "1". Any other
        // code uploads nothing.
        switch (mPhotoRequestCode) {
            case PIC_1:
                postPic1(thumbBase64);
                break;
            case PIC_2:
                postPic2(thumbBase64);
                break;
        }
    }

    /**
     * Not part of IPhotoLogic, so a caller invokes it directly. It routes to the withdraw endpoint
     * with the same slot logic as cutPhoto.
     */
    public void cutIdenPhoto(String thumbBase64) {
        switch (mPhotoRequestCode) {
            case PIC_1:
                postIdenPic1(thumbBase64);
                break;
            case PIC_2:
                postIdenPic2(thumbBase64);
                break;
        }
    }

    /**
     * These getters return the fixed record numbers "1", "3" and "2".
     */
    public String getVolRecordNum1() {
        return volRecordNum1;
    }

    public String getVolRecordNum3() {
        return volRecordNum3;
    }

    public String getVolRecordNum2() {
        return volRecordNum2;
    }

    /**
     * These setters are the only writers of the voice flags that verityData checks.
     */
    public void setIsUpdateVoice1(boolean isUpdateVoice1) {
        this.isUpdateVoice1 = isUpdateVoice1;
    }

    public void setIsUpdateVoice2(boolean isUpdateVoice2) {
        this.isUpdateVoice2 = isUpdateVoice2;
    }

    public void setIsUpdateVoice3(boolean isUpdateVoice3) {
        this.isUpdateVoice3 = isUpdateVoice3;
    }

    public IUpgradeViPListenerView getIUpgradeViPListenerView() {
        return mIUpgradeViPListenerView;
    }

    /**
     * Reflects only uploads that returned code "0".
     */
    public boolean isUpdatePic1() {
        return isUpdatePic1;
    }

    public boolean isUpdatePic2() {
        return isUpdatePic2;
    }

    public int getPhotoRequestCode() {
        return mPhotoRequestCode;
    }

    /**
     * Lets a caller choose the slot without opening the photo dialog, for example before calling
     * cutIdenPhoto.
     */
    public void setPhotoRequestCode(int photoRequestCode) {
        mPhotoRequestCode = photoRequestCode;
    }
}
