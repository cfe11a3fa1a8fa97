/*
 * Runs the group member screen. getMemberList fetches members through GroupModel and caches them
 * in memberList, which searchRefresh filters and chooseAll and cancelAll reuse.
 * deleteMemberEntityList holds the members marked for removal, and delete sends their uids to the
 * model. On success they are recorded in tempDeleteUidList, removed from the view, and the
 * activity result is set to OK. The other methods switch parts of the view by owner flag and
 * screen type.
 */
package com.app.pinealgland.activity.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.app.pinealgland.activity.listener.OnShowMsgListener;
import com.app.pinealgland.activity.model.GroupModel;
import com.app.pinealgland.activity.view.IGroupMemberView;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.MemberEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberPresenter {
    private IGroupMemberView mGroupMember;
    private GroupModel mGroupModel;
    /**
     * Set only by a successful fetch, so searchRefresh, chooseAll and cancelAll need getMemberList
     * to have succeeded first.
     */
    private List<MemberEntity> memberList;

    private List<MemberEntity> deleteMemberEntityList = new ArrayList<>();
    private List<String> tempDeleteUidList = new ArrayList<>();

    public GroupMemberPresenter(IGroupMemberView mGroupMember) {
        this.mGroupMember = mGroupMember;
        mGroupModel = new GroupModel();
    }

    public List<MemberEntity> getDeleteMemberEntityList() {
        // Returns the live list, so items the view adds to it become the selection that delete
        // sends.
        return deleteMemberEntityList;
    }

    public void getMemberList(String groupNo, String type) {
        // A failed fetch does nothing, leaving the view and memberList as they were.
        mGroupModel.getGroupMembers(groupNo, type, new IQueryDataResponse<List<MemberEntity>>() {
            @Override
            public void onSuccess(List<MemberEntity> entityList) {
                mGroupMember.refreshGroupMemberList(entityList);
                memberList = entityList;
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    public void searchRefresh(String constraint) {
        // Matches a case-sensitive substring of the uid or username after trimming, so the query
        // "12" keeps uid "3128". A blank query shows every member.
        constraint = constraint.trim();
        List<MemberEntity> list = new ArrayList<>();
        if (TextUtils.isEmpty(constraint)) {
            list.addAll(memberList);
        } else {
            for (MemberEntity member : memberList) {
                if (member.getUid().contains(constraint) || member.getUsername().contains(constraint)) {
                    list.add(member);
                }
            }
        }
        mGroupMember.refreshGroupMemberList(list);
    }

    public void updateViewByUser(String isowner) {
        // Only an owner flag of "1" shows the delete area.
        if ("1".equals(isowner)) {
            mGroupMember.displayDeleteArea();
        } else {
            mGroupMember.hideDeleteArea();
        }
    }

    public void updateView(String type) {
        // Any other type leaves the search layout and title unchanged.
        if ("@".equals(type)) {
            mGroupMember.isShowSearchLayout(View.VISIBLE);
            mGroupMember.setTitleMsg("选择要提醒的人");
        } else if ("gift".equals(type)) {
            mGroupMember.isShowSearchLayout(View.VISIBLE);
            mGroupMember.setTitleMsg("选择要打赏的人");
        } else if ("group".equals(type)) {
            mGroupMember.isShowSearchLayout(View.GONE);
            mGroupMember.setTitleMsg("群成员");
        }
    }


    public void chooseAll() {
        // Copies every cached member into the selection and shows that list; cancelAll empties it
        // and shows the cached list again.
        deleteMemberEntityList.clear();
        deleteMemberEntityList.addAll(memberList);
        mGroupMember.refreshGroupMemberList(deleteMemberEntityList);
    }

    public void cancelAll() {
        deleteMemberEntityList.clear();
        mGroupMember.refreshGroupMemberList(memberList);
    }

    public void delete(final String groupNo) {
        mGroupModel.delGroupMember(groupNo, deleteList2DeleteStr(deleteMemberEntityList), new OnShowMsgListener() {
            @Override
            public void onSuccess(String successMsg) {
                mGroupMember.showTips(successMsg);
                // The uids are saved before removeEntitis receives the selection, because that
                // same list object is cleared right after.
                for (int i = 0; i < deleteMemberEntityList.size(); i++) {
                    tempDeleteUidList.add(deleteMemberEntityList.get(i).getUid());
                }
                mGroupMember.removeEntitis(deleteMemberEntityList);
                deleteMemberEntityList.clear();
                mGroupMember.setAcitivityResultCode(Activity.RESULT_OK);
            }

            @Override
            public void onFail(String failMsg) {
                mGroupMember.showTips(failMsg);
            }
        });
    }

    // uids joined by spaces
    private String deleteList2DeleteStr(List<MemberEntity> deleteMemberEntityList) {
        String uids = "";
        for (MemberEntity entity : deleteMemberEntityList) {
            // Each uid gets a leading space and substring(1) drops the first one, so uids a and b
            // give "a b".
            uids += " " + entity.getUid();
        }
        uids = uids.substring(1);
        return uids;
    }

}
