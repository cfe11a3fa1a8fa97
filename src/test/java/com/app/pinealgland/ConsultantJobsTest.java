/*
 * Robolectric tests that drive the app's consultant settings, gift, income, withdrawal, combo and
 * upgrade screens against the seeded backend, checking both what the screens show and the records
 * the backend store holds afterwards. Each test first picks a seeded account with mine or
 * signInAs, then taps through screens with the statically imported ZoneJobsTest helpers and calls
 * settle after any click that sends a request, before reading the store. Several tests put changed
 * seed values back at the end (gift status, balance, voice intros, online state, account type) so
 * tests that run later still see the seeded data. The private helpers fake the parts a JVM test
 * cannot do for real: press and releaseAndSave play a held record button, pickPictures answers
 * gallery picks with a small PNG, answer feeds a result back to a form, and later lets delayed
 * main-looper work run.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.mine.activity.GainMyGiftActivity;
import com.app.pinealgland.mine.activity.MyGiftActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.MyBalanceActivity;
import com.app.pinealgland.mine.activity.MyIncomeActivity;
import com.app.pinealgland.mine.activity.WithdrawcashActivity;
import org.robolectric.RuntimeEnvironment;
import com.app.pinealgland.mine.activity.WithdrawActicity;
import com.app.pinealgland.model.Combo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.app.pinealgland.ZoneJobsTest.confirm;
import static com.app.pinealgland.ZoneJobsTest.mine;
import static com.app.pinealgland.ZoneJobsTest.rowText;
import static com.app.pinealgland.ZoneJobsTest.rows;
import static com.app.pinealgland.ZoneJobsTest.tap;
import static com.app.pinealgland.ZoneJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Consultant settings and money screens, as the seeded listeners 9002, 16001 and 16005 (V1, 16005 with savings for the
 * deposits) and 16004 (V0) or the users 9001, 16002 (who sends the gifts) and 16003; the monthly income's buyer and listener
 * are the pay seed's 13001 and 13002, and the first combo is bought by that 13001 from the chat seed's listener 10001.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultantJobsTest extends JobTest {

    /** The seeded device's user sends uid the gift the chat's gift screen picks first: a flower of 3 coins. */
    private static void sendFlower(String device, String uid) throws Exception {
        // Picks the sending device's account before the chat opens, so the gift leaves from that
        // user.
        mine(device);
        // The chat opened for uid gives the gift button, whose tap returns the gift screen.
        Activity gifts = tap(ZoneJobsTest.show(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), uid)), R.id.liwuIM);
        // Confirming without choosing sends whichever gift the screen has selected first.
        gifts.findViewById(R.id.btn_confirm).performClick();
        // Lets the send request complete before the screen's state is checked.
        ZoneJobsTest.settle();
        // The gift screen closes itself once the send succeeds, so finishing is the proof of
        // delivery.
        assertTrue(gifts.isFinishing());
    }

    @Test
    public void propertyShowsThisMonthsIncomeAndTheBalance() throws Exception {
        // 16002 sends the flower so that 16003 has gift income this month.
        sendFlower("consultant-device-16002", "16003");
        Activity property = tap(mine("consultant-device-16003"), R.id.zichan_btn);
        // The expected month label is built from the current clock in the same yyyy年MM月 form the
        // screen uses.
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), ((TextView) property.findViewById(R.id.time)).getText().toString());
        // The balance text must match the backend's money string character for character, with no
        // reformatting.
        assertEquals(backend.user("16003").getString("money"), ((TextView) property.findViewById(R.id.yue_tv)).getText().toString());
        // the flower is worth 3 coins at 8 a yuan
        assertEquals("0.37", ((TextView) property.findViewById(R.id.income_tv)).getText().toString());
        // 3 coins / 8 = 0.375 yuan, and the screens show 0.37, so the third decimal is dropped
        // rather than rounded up; the monthly total and the gift line show the same figure with 元
        // appended.
        assertEquals("0.37元", ((TextView) property.findViewById(R.id.month_gain)).getText().toString());
        assertEquals("0.37元", ((TextView) property.findViewById(R.id.gift_incom_tv)).getText().toString());
        assertEquals("可结算收入", ((TextView) property.findViewById(R.id.text)).getText().toString());
        // The month shown is the current one, so asking for the next month is refused with a
        // toast.
        property.findViewById(R.id.next_btn).performClick();
        assertEquals("亲~这已经是最后一个月了哦。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftsReceivedListTheGiversAndOpenTheirZones() throws Exception {
        // The flower gives 9002 a newest received gift whose giver is 16002.
        sendFlower("consultant-device-16002", "9002");
        // For this listener account the gift button opens the received-gifts list, unlike 9001
        // below, whose gift button opens the exchange screen.
        Activity gifts = tap(mine("zone-device-9002"), R.id.gift_btn);
        assertEquals(MyGiftActivity.class, gifts.getClass());
        // Row 0 is the newest gift; its text must name the giver's nickname and the flower.
        String newest = rowText(gifts, R.id.ptrListView, 0);
        assertTrue(newest, newest.contains("送礼的小周") && newest.contains("鲜花"));
        // Called once before the tap to take any intent already started, so the call after the tap
        // returns the one the row opens.
        ZoneJobsTest.nextStarted();
        tapRow(gifts, R.id.ptrListView, 0);
        android.content.Intent zone = ZoneJobsTest.nextStarted();
        assertEquals(NewZoneActivity.class.getName(), zone.getComponent().getClassName());
        // The zone opened is the giver's, passed as the uid extra.
        assertEquals("16002", zone.getStringExtra("uid"));
    }

    @Test
    public void allGiftsBecomeBalanceAtEightCoinsAYuan() throws Exception {
        MainActivity main = mine("zone-device-9001");
        Activity gifts = tap(main, R.id.gift_btn);
        assertEquals(GainMyGiftActivity.class, gifts.getClass());
        // The balance before the exchange, kept both for the sum check and to restore the seed
        // afterwards.
        double before = Double.parseDouble(backend.user("9001").getString("money"));
        // Selects every gift held, which fills in the total below.
        tapShown(gifts.findViewById(R.id.tv_all));
        // ￥15.00 at eight coins a yuan means the seeded gifts of 9001 are worth 120 coins
        // together.
        assertEquals("￥15.00", ((TextView) gifts.findViewById(R.id.all_gift_money)).getText().toString());
        tapShownWord(gifts, "兑换");
        // Answers the confirmation dialog that the exchange raises.
        confirm();
        // Doubles are compared with a 0.001 tolerance because the balance is parsed from text.
        assertEquals(before + 15.0, Double.parseDouble(backend.user("9001").getString("money")), 0.001);
        // The exchange request must have gone over TLS.
        assertTrue(backend.overTls("/app/withdraw/rewardWithdrawV16"));
        // The toast echoes the new balance string from the backend, wrapped in 当前余额 … 元.
        assertEquals("当前余额" + backend.user("9001").getString("money") + "元", ShadowToast.getTextOfLatestToast());
        // The seeded gift 16001 is marked exchanged with status 1.
        assertEquals("1", backend.store().first("gifts", "id", "16001").getString("status"));
        // Reopening the gift list shows the newest row marked as exchanged.
        assertTrue(rowText(tap(main, R.id.gift_btn), R.id.ptrListView, 0).contains("已兑换"));
        // Puts every gift of 9001 back to unexchanged so later tests can exchange them again.
        for (JSONObject gift : backend.store().where("gifts", "uid", "9001")) {
            gift.put("status", "0");
        }
        // The balance is restored to its earlier value as a two-decimal string, the form the
        // backend stores.
        backend.user("9001").put("money", String.format("%.2f", before));
    }

    @Test
    public void aListenerGoesOfflineAndOnline() throws Exception {
        MainActivity main = mine("zone-device-9002");
        CheckBox online = (CheckBox) main.findViewById(R.id.cb_state);
        // The seeded listener starts online, so the first click takes the account offline.
        assertTrue(online.isChecked());
        online.performClick();
        ZoneJobsTest.settle();
        // The unticked box is saved to the backend as online "0".
        assertEquals("0", backend.user("9002").getString("online"));
        Thread.sleep(1000);
        online.performClick();
        ZoneJobsTest.settle();
        // The second click brings the account back online ("1"), leaving the seed as it was.
        assertEquals("1", backend.user("9002").getString("online"));
    }

    @Test
    public void voiceIntrosListChooseAndDelete() throws Exception {
        Activity voices = tap(mine("zone-device-9002"), R.id.mine_voice_btn);
        // The seeded listener has two voice intros.
        assertEquals(2, rows(voices, R.id.voiceListView));
        // The pull-to-refresh wrapper is unwrapped to the ListView so header rows can be counted.
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) voices.findViewById(R.id.voiceListView)).getRefreshableView();
        // newest first: the 40 s intro, not chosen yet, as the list lays it out
        android.view.View newest = shownRow(list, list.getHeaderViewsCount());
        // Tapping the newest intro's area chooses it as the intro in use.
        tapShown(newest.findViewById(R.id.voice_are));
        ZoneJobsTest.settle();
        // Choosing intro 16002 sets its status to 1 and clears 16001 to 0, so one intro is chosen
        // at a time.
        assertEquals("1", backend.store().first("voices", "id", "16002").getString("status"));
        assertEquals("0", backend.store().first("voices", "id", "16001").getString("status"));
        // A long press offers deletion, which confirm then accepts.
        newest.findViewById(R.id.voice_are).performLongClick();
        confirm();
        // The deleted intro's record is gone from the store.
        assertEquals(null, backend.store().first("voices", "id", "16002"));
        // Deleting the chosen intro also drops the user's voiceIntro field.
        assertTrue(!backend.user("9002").has("voiceIntro"));
        // Re-adds the deleted record with its seeded fields so later tests find both intros again.
        backend.store().add("voices", new JSONObject().put("id", "16002").put("uid", "9002")
                .put("url", "http://www.app-server.example/upload/voice/9002b.mp3").put("total", "40").put("status", "0").put("time", 1797200000L));
        // Makes 16001 the chosen intro again and restores the user's voiceIntro, matching the seed
        // before this test.
        backend.store().first("voices", "id", "16001").put("status", "1");
        backend.user("9002").put("voiceIntro", "http://www.app-server.example/upload/voice/9002.mp3");
    }

    @Test
    public void listenerSettingsLoadAndSaveSwitchesAndPrices() throws Exception {
        Activity settings = tap(mine("zone-device-9002"), R.id.listener_btn);
        CheckBox talk = (CheckBox) settings.findViewById(R.id.set_consultant_talk_icon);
        // The settings screen has loaded the listener's saved topics before anything is changed.
        assertTrue(ZoneJobsTest.screen(settings).contains("情感"));
        // setChecked(true) rather than a click, so the box ends ticked whatever it was loaded as.
        talk.setChecked(true);
        settings.findViewById(R.id.commitBtn).performClick();
        ZoneJobsTest.settle();
        // Listener settings are saved under the user's extends object.
        JSONObject ext = backend.user("9002").getJSONObject("extends");
        // The ticked talk box is saved as is_call_on "1".
        assertEquals("1", ext.getString("is_call_on"));
        // The tags and topics loaded from the seed are sent back unchanged with the save.
        assertEquals("耐心 温暖", ext.getString("tag"));
        assertEquals("情感 职场", ext.getString("topic"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomeOfTheMonthByKind() throws Exception {
        // a buyer orders a text service of the listener 13002 in the chat and pays it from the balance
        signInAs("pay-device-1", "13001");
        // The buyer opens a chat with listener 13002 and taps the order button, which opens the
        // order screen.
        Activity paid = tap(ZoneJobsTest.show(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "13002")), R.id.btn_xiadan);
        // Chooses the text service before ordering.
        paid.findViewById(R.id.messageTB).performClick();
        // The order button opens the payment screen, whose pay button pays from the balance.
        tap(paid, R.id.xiadanBtn).findViewById(R.id.zhifuBtn).performClick();
        ZoneJobsTest.settle();
        // Switches to the listener to read the income the order created.
        MainActivity main = signInAs("pay-device-2", "13002");
        // The mine tab is selected so its property button can be tapped.
        main.findViewById(R.id.rb_mine).performClick();
        Activity property = tap(main, R.id.zichan_btn);
        Activity income = tap(property, R.id.btn_ShouYiMingXi);
        // The one-to-one tab lists service income, which loads after settle.
        income.findViewById(R.id.rb_onetoone).performClick();
        ZoneJobsTest.settle();
        String newest = rowText(income, R.id.ptrListView, 0);
        // The newest row names the buyer and shows the 30.00 paid.
        assertTrue(newest, newest.contains("付款的小鹿") && newest.contains("30.00"));
    }

    @Test
    public void aUserWithoutAPhoneReadsAboutBecomingAListener() throws Exception {
        // With no phone bound, 9001's listener button opens the web introduction instead of the
        // settings screen 9002 gets.
        Activity intro = tap(mine("zone-device-9001"), R.id.listener_btn);
        assertEquals(com.app.pinealgland.mine.activity.ApplyListenerWebActivity.class, intro.getClass());
        // The introduction's apply button leads to the application form.
        assertEquals(com.app.pinealgland.mine.activity.ApplyConsultantActivity.class, tap(intro, R.id.btn_apply_listener).getClass());
    }

    /**
     * Reads a TextView's text by id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads under the store's monitor so the lookup does not interleave with other code locked on
     * the same store object.
     */
    private static JSONObject row(String collection, String field, String value) {
        synchronized (backend.store()) {
            return backend.store().first(collection, field, value);
        }
    }

    @Test
    public void theBillListsIncomeAndSpendingEntries() throws Exception {
        sendFlower("consultant-device-16002", "16001");
        // The flower sent just before gives 16001 an income entry in the bill.
        Activity property = tap(mine("consultant-device-16001"), R.id.zichan_btn);
        Activity bill = tap(property, R.id.zhangdan_btn);
        // The bill screen is a FragmentActivity; its first fragment holds the income list.
        ListView income = ((PullToRefreshListView) ((android.support.v4.app.FragmentActivity) bill).getSupportFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.ptrListView)).getRefreshableView();
        // Builds the first data row straight from the adapter, past any header rows, without
        // waiting for layout.
        String newest = ZoneJobsTest.text(income.getAdapter().getView(income.getHeaderViewsCount(), null, income));
        // The flower's income entry shows +0.37, the 3 coins at eight a yuan with the third
        // decimal dropped.
        assertTrue(newest, newest.contains("鲜花收入") && newest.contains("+0.37"));
        // The sender's own finance record shows the spending side, -3 coins.
        assertEquals("-3果币", row("finance", "uid", "16002").getString("moneyText"));
    }

    @Test
    public void aCheckedPhoneWithdrawsBalanceToAlipay() throws Exception {
        Activity property = tap(mine("consultant-device-16001"), R.id.zichan_btn);
        // The withdraw button opens the withdrawal screen, which first asks for a phone code.
        WithdrawActicity withdraw = tap(property, R.id.tixian_btn);
        // Requests a code, which the backend records under the phone number.
        withdraw.findViewById(R.id.get_bind_code).performClick();
        ZoneJobsTest.settle();
        ((EditText) withdraw.findViewById(R.id.bind_phone_code)).setText(row("phoneCodes", "to", "13800016001").getString("code"));
        // Sends the code read from the store; the second step's layout becomes visible once it
        // checks.
        withdraw.findViewById(R.id.phone_bind_next_btn).performClick();
        ZoneJobsTest.settle();
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.tixian_root2).getVisibility());
        ((EditText) withdraw.findViewById(R.id.et_zhifubao)).setText("listener@alipay.example");
        ((EditText) withdraw.findViewById(R.id.et_username)).setText("林小倾");
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("60");
        // The same button submits the account, name and the amount of 60.
        withdraw.findViewById(R.id.phone_bind_next_btn).performClick();
        ZoneJobsTest.settle();
        // The withdrawal is recorded with the account entered.
        assertEquals("listener@alipay.example", row("withdrawals", "uid", "16001").getString("account"));
        assertTrue(backend.overTls("/app/withdraw/balanceWithdraw"));
        // Both the code request and the code check went over TLS.
        assertTrue(backend.overTls("/app/user/sendMobileMsg") && backend.overTls("/app/user/checkMobileCode"));
        // The backend balance after withdrawing 60 is 60.00.
        assertEquals("60.00", backend.user("16001").getString("money"));
        // Dismissing the result dialog refreshes the local account, which then shows the same
        // 60.00.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_left).performClick();
        ZoneJobsTest.settle();
        assertEquals("60.00", com.app.pinealgland.entity.Account.getInstance().getMoney());
    }

    @Test
    public void theWithdrawalAccountIsSavedFromSettings() throws Exception {
        Activity setting = tap(mine("consultant-device-16002"), R.id.setting_btn);
        // The withdrawal-account row opens the account form.
        Activity ways = ZoneJobsTest.tapShowing(setting, R.id.set_tixian_area);
        // The default kind is the payment account, whose form hides the bank name field.
        assertEquals("支付宝账号", text(ways, R.id.accountLabel));
        assertFalse(ways.findViewById(R.id.bankET).isShown());
        // Switching to a card relabels the account field and shows the bank name field.
        ways.findViewById(R.id.rb_creditcard).performClick();
        assertEquals("卡号", text(ways, R.id.accountLabel));
        assertTrue(ways.findViewById(R.id.bankET).isShown());
        ((EditText) ways.findViewById(R.id.nameET)).setText("周小礼");
        ((EditText) ways.findViewById(R.id.bankET)).setText("招商银行");
        ((EditText) ways.findViewById(R.id.subBankET)).setText("南山支行");
        ((EditText) ways.findViewById(R.id.accountET)).setText("6225880112345678");
        ((EditText) ways.findViewById(R.id.confirmAccountET)).setText("6225880112345678");
        ((EditText) ways.findViewById(R.id.mobileET)).setText("13800016002");
        // Saves the card details to the backend.
        ways.findViewById(R.id.commitBtn).performClick();
        ZoneJobsTest.settle();
        // The card number is stored in the user's bankInfos record.
        assertEquals("6225880112345678", row("bankInfos", "uid", "16002").getString("bank_card_no"));
    }

    @Test
    public void bothIdPhotosAreUploadedFromTheAccountScreen() throws Exception {
        // Settings, then the withdrawal-account row, reach the form with the two ID photo rows.
        Activity ways = tap(tap(mine("consultant-device-16003"), R.id.setting_btn), R.id.set_tixian_area);
        pickPictures(ways);
        // Each of the two picked photos is stored as its own identity picture.
        assertEquals(2, backend.store().where("identityPics", "uid", "16003").size());
        assertTrue(backend.overTls("/app/withdraw/uploadIdentityPic"));
        // The back-side preview holds a bitmap decoded from the picked file.
        assertTrue(((android.widget.ImageView) ways.findViewById(R.id.iv_fanmian)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void aListenerAppliesOnceAMonthToWithdrawGifts() throws Exception {
        // Signs in as 16001 before the screen is opened directly by intent.
        mine("consultant-device-16001");
        // only a bank card is set up, so the apply goes to the card (type 2)
        backend.store().add("bankInfos", new JSONObject().put("uid", "16001").put("bank_name", "招商银行").put("bank_card_no", "6225880116001001"));
        Activity cash = ZoneJobsTest.show(new android.content.Intent(RuntimeEnvironment.getApplication(), WithdrawcashActivity.class));
        // With only a card on file, the apply type shows its bank name.
        assertEquals("招商银行", text(cash, R.id.apply_type));
        // The listener holds 5 of the first gift and 3 of the second.
        assertEquals("5", text(cash, R.id.gif1));
        assertEquals("3", text(cash, R.id.gif2));
        ((EditText) cash.findViewById(R.id.gif2)).setText("2");
        // Applies to withdraw 2 of the second gift.
        cash.findViewById(R.id.apply_btn).performClick();
        ZoneJobsTest.settle();
        assertEquals("2", row("giftApplies", "uid", "16001").getString("gift2Num"));
        // withdrawType 2 means the card, as the card is the only account set up.
        assertEquals("2", row("giftApplies", "uid", "16001").getString("withdrawType"));
        assertTrue(backend.overTls("/app/withdraw/giftApply"));
        // The records screen lists this one application.
        Activity records = ZoneJobsTest.tapShowing(cash, R.id.apply_tev);
        assertEquals(1, rows(records, R.id.withDrawListView));
        // the two applied for are held no more
        assertEquals("1", text(ZoneJobsTest.show(new android.content.Intent(RuntimeEnvironment.getApplication(), WithdrawcashActivity.class)), R.id.gif2));
        // After the apply, 3 − 2 = 1 of the second gift is still held; a second apply in the same
        // month is refused with a toast.
        cash.findViewById(R.id.apply_btn).performClick();
        ZoneJobsTest.settle();
        assertEquals("亲一个月只能申请一次哦，感谢您对星光的支持！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balanceAndIncomeListShowTheAccount() throws Exception {
        sendFlower("consultant-device-16002", "16001");
        mine("consultant-device-16001");
        // The balance screen is opened directly and must show the backend's money string
        // unchanged.
        Activity balance = ZoneJobsTest.show(new android.content.Intent(RuntimeEnvironment.getApplication(), MyBalanceActivity.class));
        assertEquals(backend.user("16001").getString("money"), text(balance, R.id.tv_money));
        Activity income = ZoneJobsTest.show(new android.content.Intent(RuntimeEnvironment.getApplication(), MyIncomeActivity.class));
        // Gives the income list's delayed loading time to finish before rows are read.
        later();
        String newest = rowText(income, R.id.ptrListView, 0);
        assertTrue(newest, newest.contains("送礼的小周") && newest.contains("鲜花"));
        // The total income is shown in yuan.
        assertTrue(text(income, R.id.my_income).endsWith("元"));
    }

    @Test
    public void aFirstComboAsksForItsDepositAndShowsOnceItIsPaid() throws Exception {
        // 16005 has the savings to pay a combo deposit.
        MainActivity main = mine("consultant-device-16005");
        Activity settings = tap(main, R.id.listener_btn);
        Activity combo = ZoneJobsTest.tapShowing(settings, R.id.layout_combo);
        // Before any combo is set up, the button reads as a next step, leading to the deposit.
        assertEquals("下一步", text(combo, R.id.btn_next));
        ((CheckBox) combo.findViewById(R.id.cb_text_combo)).setChecked(true);
        Activity pay = tap(combo, R.id.btn_next);
        // The pay screen is asked for a 30 deposit through the needmoney extra.
        assertEquals(30f, pay.getIntent().getFloatExtra("needmoney", 0), 0.001);
        pay.findViewById(R.id.zhifuBtn).performClick();
        ZoneJobsTest.settle();
        // Dismissing the result dialog returns to the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_left).performClick();
        // Reopened after paying, the same button reads as save settings, since the deposit is
        // held.
        assertEquals("保存设置", text(tap(tap(main, R.id.listener_btn), R.id.layout_combo), R.id.btn_next));
        // Both call and text combos are stored as on, though only the text box was ticked here.
        assertEquals("1", row("packages", "uid", "16005").getString("isCall"));
        assertEquals("1", row("packages", "uid", "16005").getString("isText"));
    }

    @Test
    public void aBuyerPaysForAListenersTextComboAtTheirPrice() throws Exception {
        // the chat seed's listener 10001 sets call and text combos, pays their deposit, then prices the text combos
        MainActivity main = mine("chat-device-10001");
        Activity combo = tap(tap(main, R.id.listener_btn), R.id.layout_combo);
        ((CheckBox) combo.findViewById(R.id.cb_call_combo)).setChecked(true);
        ((CheckBox) combo.findViewById(R.id.cb_text_combo)).setChecked(true);
        // Pays the deposit for both combo kinds from the pay screen.
        tap(combo, R.id.btn_next).findViewById(R.id.zhifuBtn).performClick();
        ZoneJobsTest.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_left).performClick();
        // Reopened once the deposit is paid, the combo screen takes prices for the text combos.
        combo = tap(tap(main, R.id.listener_btn), R.id.layout_combo);
        ((EditText) combo.findViewById(R.id.ed_price1)).setText("55");
        ((EditText) combo.findViewById(R.id.ed_price2)).setText("95");
        ((EditText) combo.findViewById(R.id.ed_price3)).setText("165");
        combo.findViewById(R.id.btn_next).performClick();
        ZoneJobsTest.settle();

        // the buyer 13001's order screen offers the call combos on the platform's terms and the text combos at those prices
        signInAs("pay-device-1", "13001");
        // The buyer's balance before paying, kept as the exact string for the decimal check.
        String before = backend.user("13001").getString("money");
        Activity paid = tap(ZoneJobsTest.show(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "10001")), R.id.btn_xiadan);
        // Switches the order screen to combos, which fills the grid.
        tapShown(paid.findViewById(R.id.rb_combo));
        GridView combos = (GridView) paid.findViewById(R.id.gridview);
        // Item 0 is a call combo on the platform's terms.
        assertEquals("135分钟语音套餐", ((Combo) combos.getAdapter().getItem(0)).getDescribe());
        assertEquals("两周文字套餐", ((Combo) combos.getAdapter().getItem(3)).getDescribe());
        // Selects item 3, the two-week text combo, which the listener priced at 95 in the second
        // price field.
        combos.performItemClick(combos.getAdapter().getView(3, null, combos), 3, 3);
        Activity payway = tap(paid, R.id.xiadanBtn);
        // The pay screen receives this combo as packType 12.
        assertEquals("12", payway.getIntent().getStringExtra("packType"));
        payway.findViewById(R.id.zhifuBtn).performClick();
        ZoneJobsTest.settle();
        JSONObject order = row("orders", "sell_uid", "10001");
        assertEquals("12", order.getString("packType"));
        // The order's money is the listener's price, 95.00.
        assertEquals("95.00", order.getString("money"));
        // BigDecimal keeps the scale of the stored balance, so "100.00" minus 95 compares as
        // "5.00" without floating-point error.
        assertEquals(new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("95")).toPlainString(),
                backend.user("13001").getString("money"));
    }

    @Test
    public void aV1ListenerSendsTwoCertificatesToUpgrade() throws Exception {
        Activity settings = tap(mine("consultant-device-16001"), R.id.listener_btn);
        Activity upgrade = tap(settings, R.id.btn_upgrade_listener);
        // A V1 listener's upgrade asks for a counsellor's or related certificate.
        assertEquals("心理咨询师或相关资格证书", text(upgrade, R.id.textview5));
        pickPictures(upgrade);
        assertEquals(2, backend.store().where("identityPics", "uid", "16001").size());
        // The certificates go to the new-user upload path over TLS.
        assertTrue(backend.overTls("/app/newUser/uploadIdentityPic"));
        upgrade.findViewById(R.id.tv_right).performClick();
        ZoneJobsTest.settle();
        // The application is stored with level 1.
        assertEquals("1", row("upgradeApplies", "uid", "16001").getString("level"));
    }

    @Test
    public void aV0ListenerRecordsThreeAnswersToUpgrade() throws Exception {
        // The recorder needs mounted external storage to create its file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity upgrade = tap(tap(mine("consultant-device-16004"), R.id.listener_btn), R.id.btn_upgrade_listener);
        assertEquals("来访者说最近总是失眠，你会怎么回应？", text(upgrade, R.id.textview1));
        upgrade.findViewById(R.id.tv_right).performClick();
        // Submitting with no answers is refused, naming the first question.
        assertEquals("请上传问题一语音", ShadowToast.getTextOfLatestToast());
        // each answer needs a 15 s take; the three answer screens are held at once to spare 30 s
        Activity[] takes = new Activity[3];
        // Opens each answer screen in turn and holds its record button, so all three record at
        // once.
        for (int n = 0; n < 3; n++) {
            takes[n] = ZoneJobsTest.tapShowing(upgrade, new int[]{R.id.linearlayout1, R.id.linearlayout2, R.id.linearlayout3}[n]);
            press(takes[n]);
        }
        // Waits past the 15 s an answer must last.
        Thread.sleep(15500);
        for (int n = 0; n < 3; n++) {
            // Releases and saves each take; its result is then passed back with request code 101 +
            // n.
            releaseAndSave(takes[n]);
            // the answer screens share one intent filter; their request codes are 101..103
            org.robolectric.Shadows.shadowOf(upgrade).callOnActivityResult(101 + n, org.robolectric.Shadows.shadowOf(takes[n]).getResultCode(), null);
        }
        // Each of the three answers is stored as a recording.
        assertEquals(3, backend.store().where("recordings", "uid", "16004").size());
        upgrade.findViewById(R.id.tv_right).performClick();
        ZoneJobsTest.settle();
        // A V0 listener's application is stored with level 0.
        assertEquals("0", row("upgradeApplies", "uid", "16004").getString("level"));
        assertEquals("申请升级慧员成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUserAppliesWithTheSingleSpecialTopicAndTags() throws Exception {
        // For 16002 the listener button opens the application form.
        Activity form = tap(mine("consultant-device-16002"), R.id.listener_btn);
        ((EditText) form.findViewById(R.id.apply_consultant_nickname)).setText("周小礼");
        form.findViewById(R.id.detail_consultant_next_btn).performClick();
        // Moving on without a sex is refused.
        assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
        // Answers the sex picker as if it returned 0.
        answer(form, R.id.set_consultant_sex_area, Activity.RESULT_OK, new android.content.Intent().putExtra("sex", 0));
        Activity topics = ZoneJobsTest.tapShowing(form, R.id.set_consultant_topic_area);
        topics.findViewById(R.id.listen_commitBtn).performClick();
        // Committing with no topics asks for five.
        assertEquals("请选择五个话题", ShadowToast.getTextOfLatestToast());
        ((EditText) topics.findViewById(R.id.text_z_1)).setText("睡眠");
        // Adds the typed custom topic to the list.
        topics.findViewById(R.id.huati_add).performClick();
        tapShown(topics.findViewById(R.id.len_are_qinzi));
        // With another topic ticked, the special topic cannot be added to it.
        assertEquals("知命话题不可以多选", ShadowToast.getTextOfLatestToast());
        // tapping the added topic's row unticks it
        ((android.view.ViewGroup) topics.findViewById(R.id.ll_02)).getChildAt(0).findViewById(R.id.ll_01).performClick();
        // With the custom topic unticked, the special topic can now be chosen alone.
        tapShown(topics.findViewById(R.id.len_are_qinzi));
        topics.findViewById(R.id.listen_commitBtn).performClick();
        // The topic screen's result goes back to the form with result code 2.
        org.robolectric.Shadows.shadowOf(form).receiveResult(topics.getIntent(), 2, org.robolectric.Shadows.shadowOf(topics).getResultIntent());
        Activity tags = ZoneJobsTest.tapShowing(form, R.id.set_consultant_tag_area);
        tags.findViewById(R.id.tag_commitBtn1).performClick();
        // Committing with no tags is refused until job, education and family are picked.
        assertEquals("职业、教育水平和家庭信息是必填的哦~", ShadowToast.getTextOfLatestToast());
        ListView rows = (ListView) tags.findViewById(R.id.tagListView);
        // IT精英, 本科, 单身, then five traits; the ninth tag (内敛) is one too many
        for (int p : new int[]{5, 14, 18, 24, 25, 26, 27, 28, 29}) {
            // Clicks each adapter position; the ninth click is refused because eight tags is the
            // limit.
            rows.performItemClick(rows.getAdapter().getView(p, null, rows), p, p);
        }
        assertEquals("最多选择8个标签", ShadowToast.getTextOfLatestToast());
        tags.findViewById(R.id.tag_commitBtn1).performClick();
        // Hands the tags screen's own result code and intent back to the form.
        org.robolectric.Shadows.shadowOf(form).receiveResult(tags.getIntent(), org.robolectric.Shadows.shadowOf(tags).getResultCode(),
                org.robolectric.Shadows.shadowOf(tags).getResultIntent());
        // Answers the introduction row with the text the form expects under "result".
        answer(form, R.id.set_consultant_introduction_area, Activity.RESULT_OK, new android.content.Intent().putExtra("result", "愿意倾听"));
        // a refused application leaves the account's type as it was
        String type = backend.user("16002").getString("type");
        // With the backend user already set to type 2, the first submit is refused and the local
        // account keeps the type it had.
        backend.user("16002").put("type", "2");
        form.findViewById(R.id.detail_consultant_next_btn).performClick();
        ZoneJobsTest.settle();
        assertEquals(type, com.app.pinealgland.entity.Account.getInstance().getType());
        // Restores the saved type so the second submit goes through.
        backend.user("16002").put("type", type);
        form.findViewById(R.id.detail_consultant_next_btn).performClick();
        ZoneJobsTest.settle();
        JSONObject apply = row("listenerApplications", "uid", "16002");
        assertEquals("知命", apply.getString("topic"));
        // The stored tags are the eight accepted ones, space-separated in the order picked.
        assertEquals("IT精英 本科 单身 开朗 随和 幽默 浪漫 深沉", apply.getString("tags"));
        assertEquals("0", apply.getString("sex"));
        // A successful application sets the user's type to 2.
        assertEquals("2", backend.user("16002").getString("type"));
    }

    @Test
    public void aRecordedVoiceIntroOfTenSecondsIsUploaded() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity voices = tap(mine("consultant-device-16001"), R.id.mine_voice_btn);
        // The commit button opens the recording screen.
        Activity recording = tap(voices, R.id.voice_commit);
        press(recording);
        // Holds the button for 10.5 s, so the take lasts the ten seconds the test name calls for.
        Thread.sleep(10500);
        releaseAndSave(recording);
        // The saved recording adds one voice record for 16001.
        assertEquals(1, backend.store().where("voices", "uid", "16001").size());
    }

    @Test
    public void theRecommendPrivilegeIsBoughtFromTheBalanceAndRefunded() throws Exception {
        MainActivity main = mine("consultant-device-16005");
        Activity web = tap(tap(main, R.id.listener_btn), R.id.siv_right);
        // The privilege's web page shows a total of 200.
        assertEquals("总计：￥200元", text(web, R.id.tv_price));
        Activity pay = tap(web, R.id.btn_web);
        // Its pay screen is asked for 200 through needmoney.
        assertEquals(200f, pay.getIntent().getFloatExtra("needmoney", 0), 0.001);
        pay.findViewById(R.id.zhifuBtn).performClick();
        ZoneJobsTest.settle();
        // settings opened again: the privilege is held, so its row opens the success screen, which offers the refund
        Activity held = tap(tap(main, R.id.listener_btn), R.id.siv_right);
        // With the privilege held, the same row opens the success screen.
        assertEquals(com.app.pinealgland.mine.activity.GuranteenSucActivity.class, held.getClass());
        Activity refund = tap(held, R.id.img_right);
        ((EditText) refund.findViewById(R.id.ed_contect)).setText("13800016005");
        ((EditText) refund.findViewById(R.id.ed_reason)).setText("暂时不需要推荐");
        // Submits the refund request with a contact and a reason.
        refund.findViewById(R.id.btn_commit).performClick();
        ZoneJobsTest.settle();
        assertEquals("退款申请提交成功！", ShadowToast.getTextOfLatestToast());
        // After the refund request, the row opens the web page again, as before buying.
        assertEquals(com.app.pinealgland.activity.WebActivity.class, tap(tap(main, R.id.listener_btn), R.id.siv_right).getClass());
    }

    /** Holds the record button down; the recorder's file gets the few bytes of an AMR header. */
    private static void press(Activity recording) throws Exception {
        // A down event at (10, 10) with time 0 starts recording.
        recording.findViewById(R.id.mic_image).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder is a private field, read by reflection to find the file path it writes to.
        java.lang.reflect.Field recorder = recording.getClass().getDeclaredField("voiceRecorder");
        recorder.setAccessible(true);
        // Writes the bytes to that path so the file has content when the take is saved.
        java.nio.file.Files.write(java.nio.file.Paths.get(((com.easemob.util.VoiceRecorder) recorder.get(recording)).getVoiceFilePath()),
                new byte[]{35, 33, 65, 77, 82, 10});
    }

    private static void releaseAndSave(Activity recording) throws Exception {
        // The up event carries time 10500 ms after the down event at 0.
        recording.findViewById(R.id.mic_image).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 10500, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // Saving uploads the take; settle waits for that request.
        recording.findViewById(R.id.image_save).performClick();
        ZoneJobsTest.settle();
    }

    /** Taps the two picture rows and answers each gallery pick with a small image file. */
    private static void pickPictures(Activity screen) throws Exception {
        // The picture file sits in the screen's cache directory.
        java.io.File picture = new java.io.File(screen.getCacheDir(), "picture.png");
        // An 8×8 bitmap written as a PNG is enough for the upload and the preview.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        // Both photo rows are handled the same way: tap, pick, answer.
        for (int row : new int[]{R.id.linearlayout4, R.id.linearlayout5}) {
            tapShown(screen.findViewById(row));
            android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Picks the dialog's second item, which starts the gallery intent.
            pick.getListView().performItemClick(null, 1, 1);
            // Answers that started intent with RESULT_OK and the picture's file Uri.
            org.robolectric.Shadows.shadowOf(screen).receiveResult(ZoneJobsTest.nextStarted(), Activity.RESULT_OK,
                    new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
            // Lets the upload that follows the pick finish before the next row.
            later();
        }
    }

    /** Taps the row and answers the screen it opens with this result, as that screen would. */
    private static void answer(Activity form, int row, int code, android.content.Intent result) {
        // The row's tap starts a screen whose intent nextStarted returns.
        tapShown(form.findViewById(row));
        // That intent is answered with the given code and result, as if the screen had finished
        // itself.
        org.robolectric.Shadows.shadowOf(form).receiveResult(ZoneJobsTest.nextStarted(), code, result);
    }

    private static void later() throws Exception {
        // Runs main-looper work posted up to two seconds ahead, such as delayed list loading, then
        // settles.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ZoneJobsTest.settle();
    }
}
