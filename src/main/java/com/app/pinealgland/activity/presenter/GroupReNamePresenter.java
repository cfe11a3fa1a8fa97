/*
 * Validates a new group name from the view and, for edit code 1, sends it through
 * GroupModel.renameGroup, reporting the result back to the view as a tip. The view supplies the
 * text and receives the final name through onFinish. setGroupNo must run before clickPost so that
 * the request carries a group id.
 */
package com.app.pinealgland.activity.presenter;

import android.text.TextUtils;

import com.app.pinealgland.activity.listener.OnShowMsgListener;
import com.app.pinealgland.activity.model.GroupModel;
import com.app.pinealgland.activity.view.IGroupReNameView;

public class GroupReNamePresenter {
    private IGroupReNameView mEditView;
    private int editCode;//1-群聊
    private String groupNo;
    private String name;

    public GroupReNamePresenter(IGroupReNameView editView, int code, String name){
        this.mEditView = editView;
        editCode = code;
        this.name=name;
    }

    public void setGroupNo(String groupNo){
        this.groupNo = groupNo;
    }

    //点击完成
    public void clickPost(){
        // Only empty text is rejected; text made only of spaces passes this check.
        if (TextUtils.isEmpty(mEditView.getEditText().toString())){
            mEditView.showTips("名字不能为空");
            return;
        }

        //初始化Model
        initModel();
    }

    /**
     * Only edit code 1 is handled; any other code passes validation and then does nothing.
     */
    private void initModel(){
        switch (editCode){
            case 1:
                GroupModel model = new GroupModel();
                // Stored before the request so that the success callback can hand the submitted
                // text to onFinish.
                name=mEditView.getEditText();
                model.renameGroup(groupNo, mEditView.getEditText(), new OnShowMsgListener() {
                    @Override
                    public void onSuccess(String msg) {
                        mEditView.showTips(msg);
                        mEditView.onFinish(name);
                    }

                    @Override
                    public void onFail(String msg) {
                        mEditView.showTips(msg);
                    }
                });
                break;
        }
    }
}
