/*
 * Drives the group detail screen: it loads group data through GroupModel, keeps the result in
 * groupDetailEntity, and pushes the name, a member preview, owner-only controls and three text
 * sections to IGroupDetailView. Message blocking is read and written through the EaseMob group
 * manager. The do-not-disturb flag lives in SharePref under a per-group key. isOwner, getMember
 * and most click handlers read groupDetailEntity, so they rely on getGroupDetailInfo having
 * succeeded first. The intro, notice and start-time update methods reuse the setters from the
 * initial load, so the entity and the view stay in step.
 */
package com.app.pinealgland.activity.presender;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.app.pinealgland.activity.listener.OnGroupInfoListener;
import com.app.pinealgland.activity.listener.OnShowMsgListener;
import com.app.pinealgland.activity.model.GroupModel;
import com.app.pinealgland.activity.view.IGroupDetailView;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GroupDetailEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ThreadHelper;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupDetailPresenter {

    private IGroupDetailView mGroupDetailView;

    private GroupModel mGroupModel;

    /**
     * Filled only when getGroupInfo succeeds and null before that; isOwner, getMember and most
     * click handlers read it.
     */
    private GroupDetailEntity groupDetailEntity;

    public GroupDetailPresenter(IGroupDetailView groupDetailView) {
        mGroupDetailView = groupDetailView;
        mGroupModel = new GroupModel();

    }

    public GroupDetailEntity getGroupDetailEntity() {
        return groupDetailEntity;
    }

    /**
     * 描述 获取群组信息
     */
    public void getGroupDetailInfo(final String groupNo) {
        // The loading view is hidden only by the model callbacks, on both success and failure.
        mGroupDetailView.displayLoadingView();
        // Both switch states are refreshed at the same time as the info request and do not wait
        // for it.
        updateMsgSwitchByGroupState(groupNo);
        updateMsgNotDisturbingByGroupState(groupNo);
        mGroupModel.getGroupInfo(groupNo, new OnGroupInfoListener() {
            @Override
            public void onSuccess(String desc) {
                groupDetailEntity = mGroupModel.getGroupDetailEntity();
                mGroupDetailView.hideLoadingView();
                // The freeze button is enabled only when IsBlocking is not "1"; for example "1"
                // gives false, and "0" or null gives true.
                mGroupDetailView.setBtnFreezestate(!"1".equals(groupDetailEntity.getIsBlocking()));
                // The preview is capped at 12 members: a group of 20 shows its first 12, and a
                // group of 12 or fewer shows the whole list.
                if (getMember().size() > 12) {
                    List<UserEntity> displayList = new ArrayList<>();
                    for (int i = 0; i < 12; i++) {
                        displayList.add(getMember().get(i));
                    }
                    mGroupDetailView.refreshGroupInfoList(displayList);
                } else {
                    mGroupDetailView.refreshGroupInfoList(getMember());
                }

                mGroupDetailView.setGroupName(groupDetailEntity.getGroupName());
                mGroupDetailView.setGroupNum(groupDetailEntity.getGroupMemerCount());
                // INVISIBLE rather than GONE keeps the arrow's layout space for non-owners.
                mGroupDetailView.setRenameGroupArrowVisiable(isOwner() ? View.VISIBLE : View.INVISIBLE);

                // These setters also write the values back into groupDetailEntity, which the click
                // handlers read later.
                setSchoolBeginsTime(groupDetailEntity.getClassTime());
                setIntro(groupDetailEntity.getGroupDescription());
                setNotice(groupDetailEntity.getAnnouncement());
            }

            @Override
            public void onFail(String err) {
                mGroupDetailView.hideLoadingView();
                mGroupDetailView.showTips(err);
            }
        });
    }

    /**
     * Stores the raw value in the entity, then shows a placeholder text when it is empty; because
     * of that substitution the row is always made visible.
     */
    private void setSchoolBeginsTime(String schoolBeginsTime) {
        groupDetailEntity.setClassTime(schoolBeginsTime);
        if(TextUtils.isEmpty(schoolBeginsTime)){
            schoolBeginsTime = "暂无描述";
        }
        mGroupDetailView.isShowSchoolBeginsTime(TextUtils.isEmpty(schoolBeginsTime) ? View.GONE:View.VISIBLE);
        mGroupDetailView.setSchoolBeginsTime(schoolBeginsTime);
    }

    private void setNotice(String announcement) {
        groupDetailEntity.setAnnouncement(announcement);
        // The entity keeps the full text and only the displayed copy is shortened; the row is
        // hidden when the text is empty or null.
        announcement = formattingText(announcement);
        mGroupDetailView.isShowNotice(TextUtils.isEmpty(announcement)?View.GONE:View.VISIBLE);
        mGroupDetailView.setNotice(announcement);
    }

    private void setIntro(String groupDescription) {
        groupDetailEntity.setGroupDescription(groupDescription);
        groupDescription = formattingText(groupDescription);
        // Same pattern as setNotice: full text in the entity, truncated text in the view, and the
        // row hidden when empty.
        mGroupDetailView.isShowIntro(TextUtils.isEmpty(groupDescription)?View.GONE:View.VISIBLE);
        mGroupDetailView.setIntro(groupDescription);
    }

    private void updateMsgSwitchByGroupState(final String groupNo) {
        // The lookup may call getGroupFromServer, so it runs on a background thread instead of the
        // calling thread.
        ThreadHelper.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                try {
                    EMGroup group = EMGroupManager.getInstance().getGroup(groupNo);
                    // When the group is not cached locally, it is fetched by number and stored
                    // locally so that later getGroup calls find it.
                    if (group == null) {
                        group = EMGroupManager.getInstance().getGroupFromServer(groupNo);
                        EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                    }
                    mGroupDetailView.setMsgSwitchState(group.isMsgBlocked());
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置屏蔽群组
     *
     * @param isChecked 屏蔽开关
     * @param groupNo   群号
     */
    public void checkOnMsgSwitch(boolean isChecked, String groupNo) {
        try {
            if (isChecked) {
                EMGroupManager.getInstance().blockGroupMessage(groupNo);
            } else {
                EMGroupManager.getInstance().unblockGroupMessage(groupNo);
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
            // Flips the switch back to its previous position, because the block or unblock call
            // did not take effect.
            mGroupDetailView.setMsgSwitchState(!isChecked);
        }
    }

    /**
     * 处理 "群消息免打扰"事件
     *
     * @param isChecked 免打扰开关
     * @param groupNo   群号
     */
    public void checkOnMsgNotDisturbing(boolean isChecked, String groupNo) {
        // The key is the group number followed by "NotDisturbing", for example
        // "1001NotDisturbing"; updateMsgNotDisturbingByGroupState reads the same key.
        SharePref.getInstance().setBoolean(groupNo + "NotDisturbing", isChecked);
    }

    private void updateMsgNotDisturbingByGroupState(String groupNo) {
        mGroupDetailView.setMsgNotDisturbingState(SharePref.getInstance().getBoolean(groupNo + "NotDisturbing"));
    }

    /**
     * 描述  处理 群成员
     */
    public void clickMemberItem() {
        mGroupDetailView.toAllMemberActivity();
    }

    /**
     * 描述  处理 群主可编辑/普通人不可编辑的群名
     */
    public void clickNameItem() {
        // For non-owners the click does nothing.
        if (isOwner()) {
            mGroupDetailView.toReNameActivity();
        }
    }

    /**
     * 描述  处理 "冻结"
     */
    public void clickFreezeItem() {
        mGroupDetailView.showFreezeDialog();
    }

    public String formattingText(String text){
         // Text of 60 or more characters becomes its first 59 characters plus "...", so 60
         // characters become 62. Text of 59 characters, empty text and null are returned
         // unchanged.
         if(!TextUtils.isEmpty(text) && text.length() >= 60){
             return text.substring(0,59) + "...";
         }
        return text;
    }

    /**
     * 描述  处理 群入学时间
     */
    public void clickSchoolBeginsTimeItem() {
        String schoolBeginsTime = groupDetailEntity.getClassTime();
        // Only owners open the edit screen, so the isOwner() value passed on is always true here.
        if (isOwner()) {
            mGroupDetailView.toSchoolBeginsTimeActivity(isOwner(),schoolBeginsTime,groupDetailEntity.getGroupNo());
        }
    }

    /**
     * 描述  处理 群简介
     */
    public void clickIntroItem() {
        String intro = groupDetailEntity.getGroupDescription();
        // Non-owners open the screen only when an intro exists; owners open it even when the intro
        // is empty.
        if (!TextUtils.isEmpty(intro) || isOwner()) {
            mGroupDetailView.toIntroActivity(isOwner(), intro, groupDetailEntity.getGroupNo());
        }
    }

    /**
     * 描述  处理 群公告
     */
    public void clickNoticeItem() {
        String notice = groupDetailEntity.getAnnouncement();
        // Same rule as the intro: non-owners need non-empty text, owners always get through.
        if (!TextUtils.isEmpty(notice) || isOwner()) {
            mGroupDetailView.toNoticeActivity(isOwner(), notice, groupDetailEntity.getGroupNo());
        }
    }

    /**
     * 描述  处理 "举报"
     */
    public void clickInformItem() {
        // Reports with the current account's uid and the loaded group's number.
        mGroupDetailView.toInformActivity(Account.getInstance().getUid(), groupDetailEntity.getGroupNo());
    }

    /**
     * 描述  判断是否是群主 0不是； 1是；
     */
    public boolean isOwner() {
        String flag = groupDetailEntity.getIsOwner();
        // Only the exact string "1" counts as owner; null or any other value gives false.
        boolean isOwner = "1".equals(flag);
        return isOwner;
    }

    /**
     * 冻结群接口
     */
    public void freeze(String groupNo) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("groupNo", groupNo);
        RequestParams requestParams = HttpClient.getRequestParams(map);
        // On success the freeze button is disabled, the same state getGroupDetailInfo sets for a
        // group whose IsBlocking is "1".
        HttpClient.postAsync("http://www.app.example/app/chatGroup/block", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                mGroupDetailView.showTips("冻结成功！");
                mGroupDetailView.setBtnFreezestate(false);

            }

            @Override
            protected void onFail(Throwable e, String statusCode, String errMsg) {
                mGroupDetailView.showTips(errMsg);
            }
        });
    }

    /**
     * 退出群组
     */
    public void quitGroup(final String groupNo) {
        mGroupModel.quitGroup(groupNo, new OnShowMsgListener() {
            @Override
            public void onSuccess(String message) {
                mGroupDetailView.showTips(message);
                // The group number is passed back so that the view can act on the group that was
                // left.
                mGroupDetailView.onQuitFinish(groupNo);
            }

            @Override
            public void onFail(String message) {
                mGroupDetailView.showTips(message);
            }
        });
    }

    /**
     * 更新群名
     */
    public void updateName(Intent data) {
        String name = data.getStringExtra("name");
        // Only the displayed name changes; groupDetailEntity keeps its old name.
        mGroupDetailView.setGroupName(name);
    }



    public void updateIntro(Intent data) {
        String intro = data.getStringExtra("intro");
        setIntro(intro);
    }

    public void updateNotice(Intent data) {
        String notice = data.getStringExtra("notice");
        setNotice(notice);
    }

    public void updateSchoolBeginsTime(Intent data){
        String schoolBeginsTime = data.getStringExtra("schoolBeginsTime");
        setSchoolBeginsTime(schoolBeginsTime);
    }

    public List<UserEntity> getMember(){
       // Returns the entity's member list as is; getGroupDetailInfo uses it to build the 12-member
       // preview.
       return groupDetailEntity.getMembers();
    }

    public String getIsOwner(){
        return groupDetailEntity.getIsOwner();
    }

}
