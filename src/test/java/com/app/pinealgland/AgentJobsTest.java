/*
 * Robolectric tests of the spokesman (agent) screens and the reception-assistant screens. Each
 * test signs in as a seeded account, opens screens by intent or by tapping, and types into fields.
 * It then checks toasts, started intents and the rows written to the backend's store. The test
 * waits for asynchronous work with waitFor or later before asserting anything. Store reads are
 * made while holding the store object's own monitor, and backendWithdrawable asks a backend route
 * directly for a figure to compare with the screens.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.MyZhuLiActivity;
import com.app.pinealgland.activity.YaoqingDetailActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.service.ReceiveMsgService;
import com.app.pinealgland.fragment.ZhuliYaoqingFragment;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.app.pinealgland.activity.SpokesmanActivity;
import com.app.pinealgland.activity.SpokesmanExtractCashActivity;
import com.app.pinealgland.activity.SpokesmanExtractCashRecordActivity;
import com.app.pinealgland.activity.SpokesmanGuidanceActivity;
import com.app.pinealgland.activity.SpokesmanIncomeStatisticsActivity;
import com.app.pinealgland.activity.SpokesmanManifestoActivity;
import com.app.pinealgland.activity.SpokesmanMobileCheckActivity;
import com.app.pinealgland.activity.SpokesmanOfflineActivity;
import com.app.pinealgland.activity.SpokesmanSeparateMarketActivity;
import com.app.pinealgland.activity.SpokesmanWriteInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.ShareAction;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The spokesman programme and reception assistants. */
@RunWith(RobolectricTestRunner.class)
public class AgentJobsTest extends JobTest {

    /** Opens the Mine tab and taps the row with this id; returns the screen that row starts. */
    private static Intent fromMine(MainActivity main, int row) throws Exception {
        // The Mine tab has to be shown and settled before its row views can be clicked.
        main.findViewById(R.id.rb_mine).performClick();
        settle();
        main.findViewById(row).performClick();
        // Returns the intent the row started, so the caller can open the screen itself.
        return nextStarted();
    }

    private static void later() throws Exception {
        // Advances the main looper's clock by two seconds, so that delayed posts such as deferred
        // loads run, and then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Runs pending main-thread work first, so a toast posted by a click is already shown
        // before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static JSONObject first(String collection, String field, String value) {
        // Each read holds the store's monitor.
        synchronized (backend.store()) {
            return backend.store().first(collection, field, value);
        }
    }

    private static String lastCode(String mobile) throws Exception {
        synchronized (backend.store()) {
            // Reads the code from the first stored code row addressed to this number. Callers wait
            // until such a row exists, since the chained getString needs one.
            return backend.store().first("phoneCodes", "to", mobile).getString("code");
        }
    }

    @Test
    public void learnAboutTheProgrammeAndStart() throws Exception {
        MainActivity main = signInAs("agent-newbie", "17002");
        SpokesmanGuidanceActivity guide = open(fromMine(main, R.id.spokesman_btn));
        // The guide screen loads its explanation page into its WebView.
        assertEquals("http://www.app-server.example/html/activity_spoken.html",
                shadowOf((WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl());
        guide.findViewById(R.id.btn_confirm).performClick();
        // Confirming on the guide moves on to the phone check.
        assertEquals(SpokesmanMobileCheckActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void verifyPhoneForTheProgramme() throws Exception {
        MainActivity main = signInAs("agent-newbie", "17002");
        SpokesmanMobileCheckActivity check = open(new Intent(main, SpokesmanMobileCheckActivity.class));
        ((EditText) check.findViewById(R.id.et_mobile_num)).setText("13900017002");
        check.findViewById(R.id.tv_get_check_num).performClick();
        // Waits until the backend has stored a code for this number before reading that code back.
        waitFor(() -> first("phoneCodes", "to", "13900017002") != null);
        ((EditText) check.findViewById(R.id.et_check_num)).setText(lastCode("13900017002"));
        check.findViewById(R.id.btn_confirm).performClick();
        assertEquals(SpokesmanWriteInfoActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("13900017002", backend.user("17002").optString("mobile"));
        // Both the code request and the check must have gone over TLS.
        assertTrue(backend.overTls("/app/user/sendMobileMsg") && backend.overTls("/app/agent/checkMobile"));
    }

    @Test
    public void phoneCheckRefusesMissingFieldsAndAWrongCode() throws Exception {
        MainActivity main = signInAs("agent-newbie", "17002");
        SpokesmanMobileCheckActivity check = open(new Intent(main, SpokesmanMobileCheckActivity.class));
        check.findViewById(R.id.btn_confirm).performClick();
        // The empty number is refused first, and a missing code only after a number is present.
        assertEquals("请输入手机号！", toast());
        ((EditText) check.findViewById(R.id.et_mobile_num)).setText("13900017012");
        check.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入验证码！", toast());
        check.findViewById(R.id.tv_get_check_num).performClick();
        waitFor(() -> first("phoneCodes", "to", "13900017012") != null);
        // Picks a code that can never match the one sent: "111111" if the sent code is "000000",
        // else "000000".
        String wrong = "000000".equals(lastCode("13900017012")) ? "111111" : "000000";
        ((EditText) check.findViewById(R.id.et_check_num)).setText(wrong);
        check.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // the screen stays open for the right code
        assertFalse(check.isFinishing());
    }

    @Test
    public void applyWithProfileAndManifesto() throws Exception {
        MainActivity main = signInAs("agent-applicant", "17007");
        SpokesmanWriteInfoActivity form = open(new Intent(main, SpokesmanWriteInfoActivity.class));
        tapShown(form.findViewById(R.id.ll_manifesto));
        Intent toManifesto = nextStarted();
        // The form opens the manifesto screen with isNext "1".
        assertEquals("1", toManifesto.getStringExtra("isNext"));
        SpokesmanManifestoActivity manifesto = open(toManifesto);
        ((EditText) manifesto.findViewById(R.id.et_manifesto)).setText("把好的倾听带给身边的人");
        manifesto.findViewById(R.id.tv_right).performClick();
        // The manifesto's result intent is handed to the form as an activity result with
        // RESULT_OK. This is how the typed manifesto reaches the form's label.
        shadowOf(form).receiveResult(toManifesto, Activity.RESULT_OK, shadowOf(manifesto).getResultIntent());
        assertEquals("把好的倾听带给身边的人", text(form, R.id.tv_manifesto));
        form.findViewById(R.id.btn_confirm).performClick();
        // The confirm click completes once an agents row for this uid has been written.
        waitFor(() -> first("agents", "uid", "17007") != null);
        JSONObject agent = first("agents", "uid", "17007");
        assertEquals("把好的倾听带给身边的人", agent.getString("slogen"));
        assertEquals("女", agent.getString("sex"));
        waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful application also marks the signed-in user as an agent.
        assertEquals("1", AppApplication.isAgent);
    }

    @Test
    public void applicationNeedsAManifestoAndIsTakenOnce() throws Exception {
        MainActivity main = signInAs("agent-spokes", "17001");
        SpokesmanManifestoActivity manifesto = open(new Intent(main, SpokesmanManifestoActivity.class));
        manifesto.findViewById(R.id.tv_right).performClick();
        // An empty manifesto is refused first. The second try is refused because this account is
        // already a spokesman.
        waitFor(() -> "请填写代言宣言".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) manifesto.findViewById(R.id.et_manifesto)).setText("再申请一次");
        manifesto.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "您已经是代言人了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dashboardAndPromotion() throws Exception {
        MainActivity main = signInAs("agent-spokes", "17001");
        SpokesmanActivity home = open(fromMine(main, R.id.spokesman_btn));
        // Waits for the dashboard's figures to load before reading the rest of them.
        waitFor(() -> "2".equals(text(home, R.id.tv_xianxia)));
        assertEquals("2", text(home, R.id.tv_dingdan));
        assertEquals("11.00", text(home, R.id.tv_income_keti));
        assertEquals("￥20.80", text(home, R.id.tv_income_leiji));
        tapShown(home.findViewById(R.id.ll_tuiguang));
        // The promotion share targets the agent page with the signed-in uid.
        assertEquals("http://www.app-server.example/agent/index&uid=17001", ShareAction.lastOpened().getTargetUrl());
    }

    private static ListView list(Activity screen) {
        // The rows live in the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) screen.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    /** The texts of the list's rows with this view id, as the adapter binds them. */
    private static java.util.List<String> column(ListView list, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Header and footer rows are skipped. With 1 header, 3 data rows and 1 footer, the count
        // is 5 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built afresh by the adapter with no view to reuse, so the texts are
            // exactly what the adapter binds.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void withdrawAndSeeFinanceRecords() throws Exception {
        MainActivity main = signInAs("agent-spokes", "17001");
        SpokesmanActivity home = open(new Intent(main, SpokesmanActivity.class));
        // The withdrawable amount is empty until the dashboard has loaded.
        waitFor(() -> !"".equals(text(home, R.id.tv_income_keti)));
        String before = text(home, R.id.tv_income_keti);
        home.findViewById(R.id.tv_withdraw_deposit).performClick();
        SpokesmanExtractCashActivity cash = open(nextStarted());
        // The cash screen's hint carries the amount the dashboard showed.
        assertEquals("本次最多可转出" + before + "元", ((EditText) cash.findViewById(R.id.et_can_transfer_num)).getHint().toString());
        ((EditText) cash.findViewById(R.id.et_alipay_num)).setText("agent17001@pay.example");
        ((EditText) cash.findViewById(R.id.et_name)).setText("陈小明");
        ((EditText) cash.findViewById(R.id.et_can_transfer_num)).setText("3");
        cash.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.overTls("/app/agent/withdraw"));
        // For a withdrawal of 3 from "11.00", the expected backend figure is "8.00". setScale(2)
        // keeps two decimals for the string comparison.
        assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("3")).setScale(2).toPlainString(),
                backendWithdrawable());

        tapShown(home.findViewById(R.id.detail_btn));
        SpokesmanExtractCashRecordActivity records = open(nextStarted());
        waitFor(() -> column(list(records), R.id.tv_money).contains("￥3.00"));
        // The records header shows the backend's current withdrawable amount after "￥ ".
        assertEquals("￥ " + backendWithdrawable(), text(records, R.id.tv_can_extract));
        assertEquals("￥ 4.80", text(records, R.id.tv_unsettle));
    }

    /** What the dashboard would show as withdrawable now. */
    private static String backendWithdrawable() throws Exception {
        // Calls the dashboard's route handler directly with the uid, so the figure comes from the
        // backend and not from any screen.
        java.util.Map<String, String> ask = new java.util.HashMap<>();
        ask.put("uid", "17001");
        synchronized (backend.store()) {
            return ((JSONObject) backend.routeOf("/app/agent/agentHome").handle(ask)).getString("money");
        }
    }

    @Test
    public void withdrawalRefusesMissingAccountAndTooMuch() throws Exception {
        MainActivity main = signInAs("agent-spokes", "17001");
        // The money extra is the withdrawable cap the screen checks the amount against.
        SpokesmanExtractCashActivity cash = open(new Intent(main, SpokesmanExtractCashActivity.class).putExtra("money", "11.00"));
        ((EditText) cash.findViewById(R.id.et_can_transfer_num)).setText("1");
        cash.findViewById(R.id.btn_confirm).performClick();
        // A missing account or name is refused even when the amount is valid. A fresh screen is
        // opened for the next case.
        waitFor(() -> "请填写支付宝账号和真实姓名".equals(ShadowToast.getTextOfLatestToast()));
        cash = open(new Intent(main, SpokesmanExtractCashActivity.class).putExtra("money", "11.00"));
        ((EditText) cash.findViewById(R.id.et_alipay_num)).setText("agent17001@pay.example");
        ((EditText) cash.findViewById(R.id.et_name)).setText("陈小明");
        ((EditText) cash.findViewById(R.id.et_can_transfer_num)).setText("500");
        cash.findViewById(R.id.btn_confirm).performClick();
        // 500 is more than the 11.00 cap and is refused.
        waitFor(() -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void incomeStatisticsMineAndTeam() throws Exception {
        MainActivity main = signInAs("agent-spokes", "17001");
        SpokesmanActivity home = open(new Intent(main, SpokesmanActivity.class));
        tapShown(home.findViewById(R.id.ll_tongji));
        SpokesmanIncomeStatisticsActivity income = open(nextStarted());
        // The first tab shows the user's own income and its two order kinds.
        waitFor(() -> "￥ 10.80".equals(text(income, R.id.tv_income_total)));
        assertEquals(java.util.Arrays.asList("课程订单分成", "倾诉订单分成"), column(list(income), R.id.tv_msg));
        // rb2 switches to the team tab, and both its total and its list change.
        income.findViewById(R.id.rb2).performClick();
        waitFor(() -> "￥ 10.00".equals(text(income, R.id.tv_income_total)));
        waitFor(() -> column(list(income), R.id.tv_msg).equals(java.util.Arrays.asList("团队分成")));
    }

    @Test
    public void teamAndItsOrders() throws Exception {
        MainActivity main = signInAs("agent-spokes", "17001");
        SpokesmanActivity home = open(new Intent(main, SpokesmanActivity.class));
        tapShown(home.findViewById(R.id.ll_xianxia));
        SpokesmanOfflineActivity team = open(nextStarted());
        // The team header counts the members listed below it.
        waitFor(() -> "团队成员(2)".equals(text(team, R.id.tv_team_num)));
        assertEquals(java.util.Arrays.asList("北方的树", "代言团队的小何"), column(list(team), R.id.tv_username));
        assertEquals(java.util.Arrays.asList("(1005)", "(17006)"), column(list(team), R.id.tv_uid));
        tapShown(home.findViewById(R.id.ll_dingdan));
        SpokesmanSeparateMarketActivity orders = open(nextStarted());
        // Orders are listed with the higher order number first.
        waitFor(() -> column(list(orders), R.id.tv_orderNo).equals(java.util.Arrays.asList("170010002", "170010001")));
        assertEquals("￥4.80", column(list(orders), R.id.tv_price).get(0));
    }

    /** The list of the assistant tab (type "1" mine, "0" invited) of the assistant screen. */
    private static ListView assistantTab(MyZhuLiActivity screen, String type) {
        // Both assistant tabs are ZhuliYaoqingFragment instances. The type argument tells them
        // apart, and null comes back while no tab matches yet.
        for (android.support.v4.app.Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ZhuliYaoqingFragment && type.equals(tab.getArguments().getString("type"))) {
                return (ListView) tab.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    private static java.util.List<String> names(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // A null list gives an empty result, so waitFor keeps polling until the tab exists.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameLabel)).getText().toString());
        }
        return out;
    }

    private static JSONObject invitation(String uid, String aidUid) {
        synchronized (backend.store()) {
            // Returns the assistants row linking this host to this assistant, or null if none
            // exists.
            for (JSONObject row : backend.store().where("assistants", "uid", uid)) {
                if (row.optString("aidUid").equals(aidUid)) {
                    return row;
                }
            }
            return null;
        }
    }

    @Test
    public void switchReceptionAssistantsOnAndOff() throws Exception {
        MainActivity main = signInAs("agent-host", "17003");
        MyZhuLiActivity assistants = open(fromMine(main, R.id.zhuli_btn));
        CheckBox open = (CheckBox) assistants.findViewById(R.id.cb_is_open);
        // The checkbox turns checked once the stored setting has loaded as on.
        waitFor(open::isChecked);
        open.performClick();
        // One click switches assistants off, and the stored flag becomes "0" while the label
        // changes.
        waitFor(() -> "0".equals(first("assistantSettings", "uid", "17003").optString("is_assistant_on")));
        assertEquals("关闭接待助理", text(assistants, R.id.is_open));
        open.performClick();
        waitFor(() -> "1".equals(first("assistantSettings", "uid", "17003").optString("is_assistant_on")));
        assistants.findViewById(R.id.tv_detail).performClick();
        // The detail link opens a page titled for the assistant explanation.
        assertEquals("助理说明", nextStarted().getStringExtra("title"));
    }

    @Test
    public void seeAndRemoveMyAssistants() throws Exception {
        MainActivity main = signInAs("agent-host", "17003");
        MyZhuLiActivity assistants = open(new Intent(main, MyZhuLiActivity.class));
        // Lets the delayed tab loads run before polling the lists.
        later();
        waitFor(() -> names(assistantTab(assistants, "1")).contains("林间听雨"));
        ListView mine = assistantTab(assistants, "1");
        View row = mine.getAdapter().getView(names(mine).indexOf("林间听雨"), null, mine);
        // The status column marks this assistant as online.
        assertEquals("在线", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        waitFor(() -> names(assistantTab(assistants, "0")).contains("晚风"));

        int at = names(mine).indexOf("林间听雨");
        // The long click is sent straight to the list's listener, using the position as both
        // position and id.
        mine.getOnItemLongClickListener().onItemLongClick(mine, row, at, at);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes the stored invitation, and the row then leaves the list.
        waitFor(() -> invitation("17003", "1001") == null);
        assertTrue(!names(mine).contains("林间听雨"));
    }

    @Test
    public void inviteAssistants() throws Exception {
        MainActivity main = signInAs("agent-host", "17003");
        MyZhuLiActivity assistants = open(new Intent(main, MyZhuLiActivity.class));
        assistants.findViewById(R.id.yaoqingBtn).performClick();
        YaoqingDetailActivity invite = open(nextStarted());
        ListView picks = (ListView) invite.findViewById(R.id.listView);
        waitFor(() -> names(picks).contains("静水流深"));
        // An account that is already an assistant is not offered for invitation.
        assertTrue(!names(picks).contains("助理小郑"));
        tapShown(shownRow(picks, names(picks).indexOf("静水流深")).findViewById(R.id.msg_layout));
        // Confirming the dialog stores an invitation from 17003 to 1002.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> invitation("17003", "1002") != null);

        invite.findViewById(R.id.system_zhili).performClick();
        // The system-assistant switch is stored as isSystemAssistOn "1".
        waitFor(() -> "1".equals(first("assistantSettings", "uid", "17003").optString("isSystemAssistOn")));
        ((EditText) invite.findViewById(R.id.et_input)).setText("17004");
        invite.findViewById(R.id.btn_send).performClick();
        waitFor(() -> invitation("17003", "17004") != null);
        // Sending by uid stores the invitation and sets result code 101 with isOpen "1" for the
        // caller.
        assertEquals(101, shadowOf(invite).getResultCode());
        assertEquals("1", shadowOf(invite).getResultIntent().getStringExtra("isOpen"));
    }

    @Test
    public void inviteRefusesNothingOneselfAndARepeat() throws Exception {
        MainActivity main = signInAs("agent-host", "17003");
        YaoqingDetailActivity invite = open(new Intent(main, YaoqingDetailActivity.class));
        invite.findViewById(R.id.btn_send).performClick();
        // Empty input is refused at once.
        assertEquals("内容不能为空", toast());
        ((EditText) invite.findViewById(R.id.et_input)).setText("17003");
        invite.findViewById(R.id.btn_send).performClick();
        // The user's own uid is refused. A fresh screen is opened for the repeat case.
        assertEquals("不能邀请自己哦", toast());
        invite = open(new Intent(main, YaoqingDetailActivity.class));
        ((EditText) invite.findViewById(R.id.et_input)).setText("17005");
        invite.findViewById(R.id.btn_send).performClick();
        // 17005 is already invited, so the refusal names that assistant.
        waitFor(() -> "助理小郑已经邀请过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void answerAnAssistantInvitationFromASystemNotice() throws Exception {
        // As on a device, preparing a player that has no sound yet throws, and the new-message tone plays.
        mediaPlaysFor(1000);
        MainActivity main = signInAs("agent-helper2", "17005");
        waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
        // The notice refers to the seeded invitation from 17003 to 17005 by its id.
        String id = invitation("17003", "17005").getString("id");
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        notice.addBody(new TextMessageBody("接待的周老师邀请您成为TA的接待助理"));
        // The info attribute marks the message as an assistant-invitation system notice, and its
        // id links it to the stored invitation.
        notice.setAttribute("info", new JSONObject().put("systemType", "200").put("title", "助理邀请").put("id", id).toString());
        // The sender matches the chat uid the notices screen is opened with.
        notice.setFrom("10000");
        EMChatManager.getInstance().receiveMessage(notice);
        // The notices screen binds the audio player service.
        bindAudioPlayService();
        SystemMessageActivity notices = open(new Intent(main, SystemMessageActivity.class)
                .putExtra(SystemMessageActivity.PARAM_CHAT_UID, "10000"));
        later();
        RecyclerView rows = (RecyclerView) notices.getPullRecycler().findViewById(R.id.recyclerView);
        final View[] accept = new View[1];
        waitFor(() -> {
            // Measuring and laying the RecyclerView out creates its child rows, which findViewById
            // needs before it can find the accept button.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            accept[0] = rows.findViewById(R.id.action_accept_btn_tv);
            return accept[0] != null;
        });
        accept[0].performClick();
        // Accepting sets the invitation's stored status to "1".
        waitFor(() -> "1".equals(first("assistants", "id", id).optString("status")));
    }

    @Test
    public void replyToAClientAsAnAssistant() throws Exception {
        mediaPlaysFor(1000);
        // A client types to 17003, who has reception assistants on: the message reaches the assistant tagged with the main account.
        MainActivity client = signIn("agent-client-device");
        startedService(ReceiveMsgService.class); // it takes the messages waiting at a sign-in
        // Kept for later, because the client is signed out once the assistant signs in.
        String clientUid = Account.getInstance().getUid();
        String clientName = Account.getInstance().getUsername();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
        ChatActivity ask = open(ChatActivity.getStartIntent(client, "17003"));
        ((EditText) ask.findViewById(R.id.et_sendmessage)).setText("周老师在吗？想约个时间聊聊");
        ask.findViewById(R.id.btn_send).performClick();
        // Lets the client's send finish before switching accounts.
        settle();

        MainActivity main = signInAs("agent-helper3", "17008");
        // Waits until the chat session belongs to the assistant account.
        waitFor(() -> "17008".equals(EMChatManager.getInstance().getCurrentUser()));
        main.check(R.id.rb_msg);
        settle();
        ListView rows = ((PullToRefreshListView) main.findViewById(R.id.ptrListView)).getRefreshableView();
        final int[] at = new int[1];
        waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                // Looks for the client's row, then waits until its assistant marker is visible.
                // Until then false is returned, so polling continues.
                if (row.findViewById(R.id.nameLabel) != null && clientName.equals(text(row, R.id.nameLabel))) {
                    at[0] = i;
                    return row.findViewById(R.id.vZhuli).getVisibility() == View.VISIBLE;
                }
            }
            return false;
        });
        rows.getAdapter().getView(at[0], null, rows).findViewById(R.id.msg_layout).performClick();
        Intent toChat = nextStarted();
        // Opening the conversation carries the main account's uid into the chat screen.
        assertEquals("17003", toChat.getStringExtra("talkWithZhuliByMainUid"));
        ChatActivity chat = open(toChat);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("您好，我是周老师的助理，周老师稍后回复您");
        chat.findViewById(R.id.btn_send).performClick();
        settle();
        EMMessage reply = EMChatManager.getInstance().getConversation(clientUid).getLastMessage();
        assertEquals("您好，我是周老师的助理，周老师稍后回复您", ((TextMessageBody) reply.getBody()).getMessage());
        // The reply goes to the client tagged with the main account's uid.
        assertEquals("17003", reply.getStringAttribute("mainUid"));
        waitFor(() -> first("assistantInforms", "uid", clientUid) != null);
        // The backend records which assistant answered the client.
        assertEquals("17008", first("assistantInforms", "uid", clientUid).getString("aidUid"));
    }
}
