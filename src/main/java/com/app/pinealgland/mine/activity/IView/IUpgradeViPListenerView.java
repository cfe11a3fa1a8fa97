/*
 * Screen contract for the listener upgrade flow. Presenters pass question strings to the VIP view
 * initializers, open photo dialogs with or without cropping, show progress and error messages, and
 * read the user's typed text.
 */
package com.app.pinealgland.mine.activity.IView;

public interface IUpgradeViPListenerView {
    /**
     * 加载View
     */
    void initVip1View(String... questions);

    void initVip2View(String... questions);

    /**
     * 用于更新头像
     */
    void updateHeadView();

    /**
     * 提交成功
     */
    void updateListenerSuccess();

    void finishUpdatePicView();

    void finishUpdatePic2View();

    /**
     * 展示错误信息
     */
    void shotNetFailToast(String msg);

    void showProgressBar(String msg);

    void cancelProgressBar();

    String getInputText();

    void initPhotoDialog(String title);

    void initPhotoDialogNoCut(String title);

}
