/*
 * Drives the group features end to end under Robolectric: each test signs in as a seeded user
 * through MainActivity, moves through the real screens by tapping views, and then checks both what
 * the screens show and the rows left in the backend store. The private helpers build on each
 * other. signInAs returns the main screen, and myGroups switches it to the groups page. rowOf
 * waits for a list to load and finds a row by its name label, and openGroupChat and details
 * combine these to reach the chat or the group detail screen. Several tests write the store back
 * after changing it, restoring the seeded group name and memberships.
 */
package com.app.pinealgland;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.pinealgland.activity.AllGroupActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.GroupDetailActivity;
import com.app.pinealgland.activity.GroupInformActivity;
import com.app.pinealgland.activity.GroupMemberListActivity;
import com.app.pinealgland.activity.GroupReNameActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.NewBuildGroupActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.fragment.GroupFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends JobTest {

    /** Robolectric's media player refuses calls in the wrong state, as a device's does; any sound plays. */
    @Before
    public void mediaPlays() {
        mediaPlaysFor(1000);
    }

    /** Signs the run in as a seeded user, by that user's device. */
    private static MainActivity signInAs(String uid) throws Exception {
        // Each user gets a device id built from its uid, so the seeded user is picked by device
        // before MainActivity starts with the isNeedLogin extra.
        giveDeviceId("group-device-" + uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isNeedLogin", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The anonymous Callable can only capture final locals, and uid is not final, so it is
        // copied here.
        final String want = uid;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the app account and the chat SDK's current user must show the new uid
                // before the wait ends; checking only one could let a test run while the other
                // still holds the previous login.
                return want.equals(Account.getInstance().getUid()) && EMChatManager.getInstance().getCurrentUser().equals(want);
            }
        });
        settle();
        return main;
    }

    /** The Messages tab's groups page. */
    private static ListView myGroups(MainActivity main) throws Exception {
        // The groups radio button sits on the Messages tab, so that tab is checked and settled
        // first.
        main.check(R.id.rb_msg);
        settle();
        ((RadioButton) main.findViewById(R.id.rb_songyu_group)).performClick();
        settle();
        // The groups page is found among the child fragments of the Messages fragment by its type
        // rather than by position.
        for (Fragment page : main.getmSongYuFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof GroupFragment) {
                return ((PullToRefreshListView) page.getView().findViewById(R.id.ptrListView)).getRefreshableView();
            }
        }
        // Reached only when no child fragment is a GroupFragment, which fails the calling test.
        throw new AssertionError("no groups page");
    }

    /** The row of the list showing this name, once the list has loaded. */
    private static int rowOf(final ListView list, final String name) throws Exception {
        // A one-element array serves as a mutable result the anonymous Callable can write to; it
        // stays -1 only if the wait ends without a match.
        final int[] at = {-1};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Each row is inflated fresh from the adapter, not read from on-screen
                    // children, so rows outside any layout are still found. Header and footer rows
                    // without a nameLabel are skipped by the null check. The index is an adapter
                    // position that counts headers, matching what getView and performItemClick
                    // take.
                    View row = list.getAdapter().getView(i, null, list);
                    TextView label = (TextView) row.findViewById(R.id.nameLabel);
                    if (label != null && name.equals(label.getText().toString())) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return at[0];
    }

    private static ChatActivity openGroupChat(MainActivity main, String name) throws Exception {
        ListView groups = myGroups(main);
        // rowOf waits for the list to load, and the tapped row is expected to start the chat
        // activity, which nextStarted then opens.
        groups.getAdapter().getView(rowOf(groups, name), null, groups).performClick();
        return open(nextStarted());
    }

    @Test
    public void myGroupsListTheJoinedGroupsAndATapOpensTheGroupChat() throws Exception {
        MainActivity main = signInAs("11002");
        ListView groups = myGroups(main);
        // This first call only waits for the list to load, so the count below is not taken from an
        // empty adapter.
        rowOf(groups, "夜聊树洞");
        // Headers and footers are subtracted, so exactly one real group row must remain: user
        // 11002 has joined only this one group.
        assertEquals(1, groups.getAdapter().getCount() - groups.getHeaderViewsCount() - groups.getFooterViewsCount());
        groups.getAdapter().getView(rowOf(groups, "夜聊树洞"), null, groups).performClick();
        Intent chat = nextStarted();
        assertEquals("11001", chat.getStringExtra("uid"));
        // A group chat is launched with the group number, 11001, as its uid and with chatType 2,
        // where 0 is the fallback if the extra is missing.
        assertEquals(2, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void aFreeGroupIsAppliedForAndAPaidOneBoughtFromTheBalance() throws Exception {
        MainActivity main = signInAs("11002");
        myGroups(main);
        tapShown(main.findViewById(R.id.rl_all_group));
        AllGroupActivity all = open(nextStarted());
        ListView list = ((PullToRefreshListView) all.findViewById(R.id.ptrListView)).getRefreshableView();
        int at = rowOf(list, "情绪互助小组");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        // The confirm button lives in the dialog's custom layout, so it is looked up through the
        // window's decor view rather than through getButton.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("申请已发送，请等待群主审核", ShadowToast.getTextOfLatestToast());
        // The free group "情绪互助小组" has group number 11002, the same value as the applicant's uid,
        // and the application row must carry uid 11002.
        assertEquals("11002", backend.store().first("groupApplies", "groupNo", "11002").getString("uid"));
        at = rowOf(list, "职场减压课");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.btn_confirm).performClick();
        // Confirming the paid group "职场减压课" opens a payment screen, and tapping zhifuBtn there
        // pays for it.
        open(nextStarted()).findViewById(R.id.zhifuBtn).performClick();
        settle();
        // The balance is read straight from the backend user row after the payment settles.
        assertEquals("20.00", backend.user("11002").getString("money"));
        // After the switch to the joined-groups view, the bought group must be listed. Tapping it
        // starts an activity whose uid is that group's number, 11003.
        tapShown(all.findViewById(R.id.tv_already_join));
        settle();
        at = rowOf(list, "职场减压课");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        assertEquals("11003", nextStarted().getStringExtra("uid"));
        // Drops the membership the purchase added, so user 11002 is again outside group 11003.
        backend.store().all("groupMembers").removeIf(m -> "11003".equals(m.optString("groupNo")) && "11002".equals(m.optString("uid")));
    }

    @Test
    public void theGroupChatShowsTheNoticeAndATextReachesTheGroup() throws Exception {
        MainActivity main = signInAs("11001");
        ChatActivity chat = openGroupChat(main, "夜聊树洞");
        assertEquals("夜聊树洞", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_group_notice).getVisibility());
        assertEquals("欢迎新朋友，聊天请友善", ((TextView) chat.findViewById(R.id.tv_group_notice)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();
        settle();
        // Signing in as the other member reuses signInAs, so the same test checks delivery from
        // the receiving side. The group row's message preview must show the text that was sent.
        ListView groups = myGroups(signInAs("11002"));
        View row = groups.getAdapter().getView(rowOf(groups, "夜聊树洞"), null, groups);
        assertEquals("大家好", ((TextView) row.findViewById(R.id.msgLabel)).getText().toString());
        // The conversation is keyed by the group number 11001, not by the sender. Its last message
        // must be a group message carrying the group's name as an attribute.
        EMMessage got = EMChatManager.getInstance().getConversation("11001").getLastMessage();
        assertEquals(EMMessage.ChatType.GroupChat, got.getChatType());
        assertEquals("夜聊树洞", got.getStringAttribute("groupName"));
    }

    /** The owner's group details, opened from the group chat's right button. */
    private static GroupDetailActivity details(MainActivity main) throws Exception {
        ChatActivity chat = openGroupChat(main, "夜聊树洞");
        // The chat header's right button opens the group details, which this helper then returns.
        chat.findViewById(R.id.btn_right).performClick();
        return open(nextStarted());
    }

    @Test
    public void groupDetailsShowNameMembersAndNotice() throws Exception {
        GroupDetailActivity detail = details(signInAs("11001"));
        assertEquals("11001", detail.getIntent().getStringExtra("groupNo"));
        assertEquals("夜聊树洞", ((TextView) detail.findViewById(R.id.tv_group_name)).getText().toString());
        // The expected member count is read from the store, so the label stays correct if the
        // seeded memberships change.
        int members = backend.store().where("groupMembers", "groupNo", "11001").size();
        assertEquals("全部群成员（" + members + "）", ((TextView) detail.findViewById(R.id.tv_group_member)).getText().toString());
        assertEquals("欢迎新朋友，聊天请友善", ((TextView) detail.findViewById(R.id.tv_group_notice)).getText().toString());
    }

    @Test
    public void theOwnerSeesTheMembersAndRemovesOne() throws Exception {
        GroupDetailActivity detail = details(signInAs("11001"));
        detail.findViewById(R.id.tv_group_member).performClick();
        GroupMemberListActivity members = open(nextStarted());
        ListView list = (ListView) members.findViewById(R.id.msg_ListView);
        // The row's checkbox is clicked to select the member, and the delete button then asks for
        // confirmation in an alert dialog.
        list.getAdapter().getView(rowOf(list, "小满"), null, list).findViewById(R.id.chebox_item_songyu).performClick();
        members.findViewById(R.id.text_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        for (JSONObject member : backend.store().where("groupMembers", "groupNo", "11001")) {
            // No membership row of group 11001 may still have uid 1004.
            assertTrue(!"1004".equals(member.getString("uid")));
        }
    }

    @Test
    public void theOwnerRenamesTheGroup() throws Exception {
        GroupDetailActivity detail = details(signInAs("11001"));
        tapShown(detail.findViewById(R.id.rl_group_name));
        GroupReNameActivity rename = open(nextStarted());
        ((EditText) rename.findViewById(R.id.editText)).setText("夜聊树洞2");
        // The save action is the header's right text view, so it is looked up inside app_header to
        // avoid matching another tv_right.
        rename.findViewById(R.id.app_header).findViewById(R.id.tv_right).performClick();
        settle();
        assertEquals("夜聊树洞2", backend.store().first("groups", "groupNo", "11001").getString("groupName"));
        // Puts the seeded name back so later tests that open "夜聊树洞" by name still find it.
        backend.store().first("groups", "groupNo", "11001").put("groupName", "夜聊树洞");
    }

    @Test
    public void aMemberSilencesFreezesAndReportsTheGroup() throws Exception {
        GroupDetailActivity detail = details(signInAs("11002"));
        tapShown(detail.findViewById(R.id.rl_group_msg_not_disturbing));
        // The do-not-disturb flag is stored locally under the group number followed by
        // "NotDisturbing", here "11001NotDisturbing".
        assertTrue(SharePref.getInstance().getBoolean("11001NotDisturbing"));
        tapShown(detail.findViewById(R.id.rl_group_msg_switch));
        settle();
        // Unlike the local flag above, the message switch reaches the chat SDK, and the group
        // there must now report its messages as blocked.
        assertTrue(EMGroupManager.getInstance().getGroup("11001").isMsgBlocked());

        detail.findViewById(R.id.btn_freeze).performClick();
        // The freeze confirmation is a plain dialog whose right button, pg_dialog_btn_right,
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
        settle();
        assertEquals("冻结成功！", ShadowToast.getTextOfLatestToast());
        // If no membership row matches, me stays null and the assertion below fails with a
        // NullPointerException.
        JSONObject me = null;
        for (JSONObject member : backend.store().where("groupMembers", "groupNo", "11001")) {
            if ("11002".equals(member.getString("uid"))) {
                me = member;
            }
        }
        assertEquals("1", me.getString("isBlocking"));

        tapShown(detail.findViewById(R.id.tv_group_inform));
        GroupInformActivity inform = open(nextStarted());
        tapShown(inform.findViewById(R.id.rl_inform_swindle));
        inform.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        JSONObject report = backend.store().first("groupReports", "groupNo", "11001");
        assertEquals("11002", report.getString("uid"));
        // The report content must be exactly the label text of the chosen reason, so the expected
        // value is read from the screen rather than repeated here.
        assertEquals(((TextView) inform.findViewById(R.id.tv_inform_swindle)).getText().toString(), report.getString("content"));
    }

    @Test
    public void aMemberLeavesAGroupButItsOwnerCannot() throws Exception {
        MainActivity main = signInAs("11001");
        GroupDetailActivity owned = details(main);
        owned.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
        settle();
        // The owner is refused with a toast, and the details screen stays open.
        assertEquals("群主不能退出群组", ShadowToast.getTextOfLatestToast());
        assertTrue(!owned.isFinishing());

        // User 11001 owns "夜聊树洞" but is only a member of "情绪互助小组" (group 11002), so the same user
        // can show both outcomes.
        ChatActivity chat = openGroupChat(main, "情绪互助小组");
        chat.findViewById(R.id.btn_right).performClick();
        GroupDetailActivity detail = open(nextStarted());
        detail.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
        settle();
        assertEquals("已退出该群", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        ListView groups = myGroups(main);
        // Waits until the list has loaded, using a group that must remain, before asserting that
        // the left group's row is gone.
        rowOf(groups, "夜聊树洞");
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            TextView label = (TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.nameLabel);
            assertTrue(label == null || !"情绪互助小组".equals(label.getText().toString()));
        }
        for (JSONObject member : backend.store().where("groupMembers", "groupNo", "11002")) {
            assertTrue(!"11001".equals(member.getString("uid")));
        }
        // Restores the membership row removed by leaving, with its id, so group 11002 again
        // includes user 11001.
        backend.store().all("groupMembers").add(new JSONObject().put("id", "11005").put("groupNo", "11002").put("uid", "11001"));
    }

    @Test
    public void theOwnerAnswersTwoJoinRequestsInOneVisitToTheSystemNotices() throws Exception {
        MainActivity main = signInAs("11001");
        // The second application is added at run time. Its generated id is captured so the notice
        // and the final check can refer to it; the first notice uses the seeded application id
        // 11001.
        String second = backend.store().add("groupApplies", new JSONObject().put("groupNo", "11001").put("uid", "1005")
                .put("status", "0").put("time", "1765300000")).getString("id");
        receiveSystemNotice("海边的猫申请加入夜聊树洞", "{\"systemType\":\"201\",\"id\":\"11001\",\"title\":\"入群申请\"}");
        receiveSystemNotice("北方的树申请加入夜聊树洞", "{\"systemType\":\"201\",\"id\":\"" + second + "\",\"title\":\"入群申请\"}");
        settle();
        bindAudioPlayService();
        main.check(R.id.rb_msg);
        settle();
        startActivityOfRow(main, "系统通知");
        final SystemMessageActivity notices = open(nextStarted());
        final RecyclerView list = (RecyclerView) notices.getPullRecycler().findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both notices must be in the adapter before any tap; together they give an item
                // count of 4.
                return notices.getPresenter().getAdapter().getItemCount() == 4;
            }
        });
        // Each accept is expected to shrink the adapter by two items, from 4 to 2 and then to 0.
        // Position 1 is tapped both times, so after the first answer the second request must have
        // moved into that position.
        for (final int left : new int[]{2, 0}) {
            // findViewByPosition only returns laid-out children, so the list is measured and laid
            // out at 480 by 800 before each lookup, including after the adapter changed.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getLayoutManager().findViewByPosition(1).findViewById(R.id.action_accept_btn_tv).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return notices.getPresenter().getAdapter().getItemCount() == left;
                }
            });
        }
        for (String id : new String[]{"11001", second}) {
            // Both applications, the seeded one and the added one, must end with status 1.
            assertEquals("1", backend.store().first("groupApplies", "id", id).getString("status"));
        }
        int joined = 0;
        for (JSONObject member : backend.store().where("groupMembers", "groupNo", "11001")) {
            // Counts the group 11001 membership rows whose uid is 10002 or 1005; both must be
            // present, so the count must be 2.
            joined += "10002".equals(member.getString("uid")) || "1005".equals(member.getString("uid")) ? 1 : 0;
        }
        assertEquals(2, joined);
    }

    /** Taps the Messages tab's conversation row showing this name. */
    private static void startActivityOfRow(MainActivity main, String name) throws Exception {
        // Conversation rows live in the Messages fragment's own pull-to-refresh list, separate
        // from the groups page that myGroups returns.
        ListView rows = ((PullToRefreshListView) main.getmSongYuFragment().getMsgFragment().getView()
                .findViewById(R.id.ptrListView)).getRefreshableView();
        // The click goes to the row's msg_layout child, not to the row itself.
        rows.getAdapter().getView(rowOf(rows, name), null, rows).findViewById(R.id.msg_layout).performClick();
    }

    @Test
    public void aVerifiedUserCreatesAGroup() throws Exception {
        MainActivity main = signInAs("11001");
        myGroups(main);
        tapShown(main.findViewById(R.id.rl_all_group));
        AllGroupActivity all = open(nextStarted());
        tapShown(all.findViewById(R.id.tv_new_build_group));
        NewBuildGroupActivity build = open(nextStarted());
        build.findViewById(R.id.tv_create).performClick();
        // A create tap with an empty name is refused with a toast before any request, so no settle
        // is needed here.
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) build.findViewById(R.id.et_group_name)).setText("晨跑打卡");
        ((EditText) build.findViewById(R.id.et_group_intro)).setText("每天早上一起跑步");
        build.findViewById(R.id.tv_create).performClick();
        settle();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        JSONObject group = backend.store().first("groups", "groupName", "晨跑打卡");
        // The stored group must record the creating user, 11001, as its owner, along with the
        // entered description.
        assertEquals("11001", group.getString("ownUid"));
        assertEquals("每天早上一起跑步", group.getString("groupDescription"));
    }
}
