/*
 * Drives the app's screens under Robolectric through recharging, buying coins, ordering in chat,
 * tipping a live host, coupons, reviews, refunds, moving an order, promoted slots and gifts, then
 * checks both the widgets and the rows held by the shared backend store. Most tests sign a seeded
 * user in, reach a screen by tapping a view and opening the intent that tap started, and poll with
 * waitFor wherever the work finishes later. Balances are read from the store before acting and
 * compared afterwards through BigDecimal, so the stored text form and its scale must match.
 * Helpers find a buyer's newest order, flatten the visible text of list rows, and tap controls
 * inside adapter rows.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.EvaluateActivity;
import com.app.pinealgland.activity.EvaluatePhoneActivity;
import com.app.pinealgland.activity.GiftActivity;
import com.app.pinealgland.activity.GiftPlayTourActivity;
import com.app.pinealgland.activity.HintWebActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.PopularOrderListActivity;
import com.app.pinealgland.activity.RefundActivity;
import com.app.pinealgland.activity.RewardActivity;
import com.app.pinealgland.activity.XinQingActivity;
import com.app.pinealgland.activity.ZhiboWatchActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and payments: billing stand-ins answer unpaid, the balance and coins settle. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends JobTest {

    /** Signs the seeded user of this device in and opens the Mine tab. */
    private static MainActivity mine(String device, final String uid) throws Exception {
        // Signing in comes first because the tab button lives on the main screen it returns;
        // settle runs after the click so the caller looks up Mine's buttons only once the tab
        // switch has been processed.
        MainActivity main = signInAs(device, uid);
        main.findViewById(R.id.rb_mine).performClick();
        settle();
        return main;
    }

    /** Taps the view and opens the screen the tap started. */
    private static <T extends Activity> T tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // nextStarted can yield null when the tap started nothing, as the null check in the
        // payment test shows; the assertion turns that into a named failure before open is
        // reached.
        Intent next = nextStarted();
        assertNotNull("nothing opened", next);
        return open(next);
    }

    /** The buyer's newest order or purchase. */
    private static JSONObject lastOrder(String uid) {
        // Keeps the row with the largest numeric id across both collections, so orders and
        // purchases are ranked on one id scale; for example order ids 5 and 9 and a purchase id 7
        // give the order with id 9. Ties keep the row seen first, orders before purchases, and
        // null comes back when the buyer has no row in either.
        JSONObject last = null;
        for (String kind : new String[]{"orders", "purchases"}) {
            for (JSONObject row : backend.store().where(kind, "buy_uid", uid)) {
                if (last == null || row.optLong("id") > last.optLong("id")) {
                    last = row;
                }
            }
        }
        return last;
    }

    private static String field(String collection, String uid, String key) {
        // Reads one field from the first row whose uid matches, always as text; callers either
        // compare it as a string or parse it as a number.
        return backend.store().first(collection, "uid", uid).optString(key);
    }

    @Test
    public void rechargeByAlipayStaysUnpaidAndAddsNothing() throws Exception {
        // Read before the flow starts so the last assertion can show the balance unchanged; the
        // check compares strings, so the scale must match as well.
        String before = field("users", "13001", "money");
        Activity property = tap(mine("pay-device-1", "13001"), R.id.zichan_btn);
        Activity recharge = tap(property, R.id.chongzhi_btn);
        ((EditText) recharge.findViewById(R.id.recharge_amount)).setText("30");
        recharge.findViewById(R.id.confirmBtn).performClick();
        // The toast is polled rather than asserted straight away because the payment step reports
        // its cancellation later; the order row is only read once that toast has appeared.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付已取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The recharge is recorded as orderType 3 with status 0, and the typed 30 is stored with
        // two decimals as 30.00.
        JSONObject order = lastOrder("13001");
        assertEquals("3", order.getString("orderType"));
        assertEquals("30.00", order.getString("money"));
        assertEquals("0", order.getString("status"));
        assertEquals(before, field("users", "13001", "money"));
    }

    @Test
    public void buyCoinsWithTheBalanceThenSeeTheRecords() throws Exception {
        final String money = field("users", "13002", "money");
        // The target coin count is computed up front: with 100 coins seeded, the wait below ends
        // when the store reads 136.
        final String coins = String.valueOf(Long.parseLong(field("users", "13002", "goldNum")) + 36);
        Activity property = tap(mine("pay-device-2", "13002"), R.id.zichan_btn);
        Activity topUp = tap(property, R.id.btn_chongzhi_gold);
        ListView packs = (ListView) topUp.findViewById(R.id.listview);
        // The first pack's row is built straight from the adapter and its price view is clicked,
        // so the test needs no laid-out list; the payment screen comes from the intent that click
        // started.
        packs.getAdapter().getView(0, null, packs).findViewById(R.id.tv_price).performClick();
        Activity payway = open(nextStarted());
        payway.findViewById(R.id.zhifuBtn).performClick();
        // The coin count changes asynchronously, so the stored value is polled until it equals the
        // precomputed target.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coins.equals(field("users", "13002", "goldNum"));
            }
        });
        // BigDecimal subtraction keeps the larger scale, so a stored 100.00 minus 6 gives 94.00,
        // which matches the stored text form.
        assertEquals(new BigDecimal(money).subtract(new BigDecimal("6")).toPlainString(), field("users", "13002", "money"));

        Activity records = tap(topUp, R.id.recharge_list);
        String shown = shown(records, R.id.ptrListView);
        // The whole shown text is passed as the message so that a failure prints every row; the
        // +36 entry must come before the +132 entry and no gift entry may appear.
        assertTrue(shown, shown.indexOf("+36") < shown.indexOf("+132") && !shown.contains("礼物"));
    }

    @Test
    public void orderATextServiceInTheChatAndPayItFromTheBalance() throws Exception {
        // Signs in without opening any tab and retries if the sign-up request is lost; the balance
        // is read only after the uid matches.
        signInRetryingAs("pay-device-1", "13001");
        final String before = field("users", "13001", "money");
        Activity chat = open(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "13002"));
        Activity paid = tap(chat, R.id.btn_xiadan);
        paid.findViewById(R.id.messageTB).performClick();
        // Choosing the text service sets the amount due to 30, the same sum deducted from the
        // balance below.
        assertEquals("30", ((TextView) paid.findViewById(R.id.xuzhifuLabel)).getText().toString());
        Activity payway = tap(paid, R.id.xiadanBtn);
        payway.findViewById(R.id.zhifuBtn).performClick();
        Activity hint = open(started());
        JSONObject order = lastOrder("13001");
        assertEquals("2", order.getString("serviceType"));
        assertEquals("1", order.getString("status"));
        // Paying from the balance records the order as serviceType 2 with status 1 and lowers the
        // money by exactly 30 at once, with no wait in between.
        assertEquals(new BigDecimal(before).subtract(new BigDecimal("30")).toPlainString(), field("users", "13001", "money"));
        assertEquals(HintWebActivity.class, hint.getClass());
        hint.findViewById(R.id.apply_lister_paging).performClick();
        // The result code is read through the Robolectric shadow, since nothing consumes the hint
        // screen's result in this test.
        assertEquals(Activity.RESULT_OK, shadowOf(hint).getResultCode());

        // a listener of the listener tab can be ordered from too: the call's unit price shows
        Activity listener = tap(open(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "8001")), R.id.btn_xiadan);
        listener.findViewById(R.id.speedTB).performClick();
        // The unit price is shown with two decimals, 1.00, once the call option is selected.
        assertEquals("1.00", ((TextView) listener.findViewById(R.id.danjiaLabel)).getText().toString());
        // a minute count past int's range is capped as any count over 90
        EditText minutes = (EditText) listener.findViewById(R.id.fenzhongET);
        minutes.setText("99999999999");
        assertEquals("90", minutes.getText().toString());
    }

    @Test
    public void payingTheRestByAlipayOrWeChatLeavesTheOrderUnpaid() throws Exception {
        // The taps are nested to go from the Mine tab to the property screen and on to the coin
        // top-up screen.
        Activity topUp = tap(tap(mine("pay-device-3", "13003"), R.id.zichan_btn), R.id.btn_chongzhi_gold);
        ListView packs = (ListView) topUp.findViewById(R.id.listview);
        // Row 1, the second pack, is bought here; the part left to be paid outside the balance is
        // stored as thirdPayMoney 18.00 while the status stays 0.
        packs.getAdapter().getView(1, null, packs).findViewById(R.id.tv_price).performClick();
        Activity payway = open(nextStarted());
        payway.findViewById(R.id.zhifuBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付已取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("0", lastOrder("13003").getString("status"));
        assertEquals("18.00", lastOrder("13003").getString("thirdPayMoney"));

        // The same pack is bought a second time, this time choosing the other payment option
        // before confirming, so lastOrder then reads the newer order.
        packs.getAdapter().getView(1, null, packs).findViewById(R.id.tv_price).performClick();
        payway = open(nextStarted());
        payway.findViewById(R.id.pay_weipay_are).performClick();
        payway.findViewById(R.id.zhifuBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null means nothing new has started yet; the wait ends on the first started
                // intent whose class name ends with the payment entry screen's name.
                Intent wx = nextStarted();
                return wx != null && wx.getComponent().getClassName().endsWith("WXPayEntryActivity");
            }
        });
        assertEquals("2", lastOrder("13003").getString("payType"));
        // Neither attempt completed, so the coin count stays at 0.
        assertEquals("0", field("users", "13003", "goldNum"));
    }

    @Test
    public void tipALiveHostFromTheBalance() throws Exception {
        signInRetryingAs("pay-device-1", "13001");
        final String before = field("users", "13001", "money");
        // The watch screen takes every field as a string extra, including liveStatus and isSale.
        Intent watch = new Intent(RuntimeEnvironment.getApplication(), ZhiboWatchActivity.class);
        watch.putExtra("id", "14001").putExtra("uid", "14001").putExtra("title", "如何走出情绪低谷").putExtra("liveStatus", "2")
                .putExtra("groupId", "room14001").putExtra("aipaiUrl", "http://video.live.example/14001/live.m3u8")
                .putExtra("username", "晨光讲堂").putExtra("isSale", "0");
        final Activity live = open(watch);
        // The gift counter must be filled before rewarding, so the later wait for 1 is not read
        // against a label that has not loaded yet.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) live.findViewById(R.id.zhibo_gift_num)).getText().length() > 0;
            }
        });
        live.findViewById(R.id.rewardBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) live.findViewById(R.id.zhibo_gift_num)).getText().toString());
            }
        });
        JSONObject order = lastOrder("13001");
        assertEquals("13", order.getString("type"));
        // param holds a JSON string rather than an object, so it is parsed a second time to read
        // liveId.
        assertEquals("14001", new JSONObject(order.getString("param")).getString("liveId"));
        // The tip lowers the balance by 16; for example a stored 50.00 becomes 34.00.
        assertEquals(new BigDecimal(before).subtract(new BigDecimal("16")).toPlainString(), field("users", "13001", "money"));
    }

    @Test
    public void redeemACouponThenUseItOnAnOrder() throws Exception {
        Activity coupons = tap(mine("pay-device-5", "13005"), R.id.coupon_btn);
        // An unknown code produces the invalid-code toast at once, since redeem settles before it
        // returns.
        redeem(coupons, "NOPE");
        assertEquals("优惠码无效", ShadowToast.getTextOfLatestToast());
        redeem(coupons, "XIN5");
        // The coupon list reloads only after the redemption, so the wait polls its shown text
        // until the new coupon's name appears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(coupons, R.id.couListView).contains("新人5元券");
            }
        });
        // The same code a second time is refused with the already-claimed toast.
        redeem(coupons, "XIN5");
        assertEquals("您已领取过该优惠券", ShadowToast.getTextOfLatestToast());

        Activity chat = open(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "13002"));
        Activity paid = tap(chat, R.id.btn_xiadan);
        paid.findViewById(R.id.messageTB).performClick();
        tapShown(paid.findViewById(R.id.layout_coupon));
        // The picking intent is kept because receiveResult below needs the same intent to hand the
        // list's result back to the order screen.
        Intent pick = started();
        Activity list = open(pick);
        // a code may be redeemed from the order's coupon list too
        redeem(list, "NOPE");
        assertEquals("优惠码无效", ShadowToast.getTextOfLatestToast());
        // The redeem path must also have been requested over TLS, according to the backend's own
        // record.
        assertTrue(backend.overTls("/app/userPromoCode/add"));
        // The coupon list wraps its real list in a pull-to-refresh view, so the rows are reached
        // through getRefreshableView.
        AbsListView rows = (AbsListView) ((PullToRefreshBase<?>) list.findViewById(R.id.couListView)).getRefreshableView();
        tapShown(shownRow(rows, 1).findViewById(R.id.coupon_area));
        list.findViewById(R.id.coupon_commit).performClick();
        // Robolectric does not pass results between activities by itself, so the list's result
        // code and intent are delivered to the order screen by hand.
        shadowOf(paid).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The 5 coupon brings the 30 text service down to 25, which is also the money stored on
        // the order.
        assertEquals("25", ((TextView) paid.findViewById(R.id.xuzhifuLabel)).getText().toString());
        open(tapped(paid, R.id.xiadanBtn)).findViewById(R.id.zhifuBtn).performClick();
        open(started());
        JSONObject order = lastOrder("13005");
        assertEquals("5", order.getString("promoCodeMoney"));
        assertEquals("25.00", order.getString("money"));
        // Using the coupon turns isEnable to 0 on the user's first coupon row.
        assertEquals("0", backend.store().first("coupons", "uid", "13005").getString("isEnable"));
    }

    /**
     * Opens the add dialog, types the code, confirms with the positive button and settles, so
     * callers can read the toast straight away; getLatestAlertDialog relies on the click having
     * shown a new dialog.
     */
    private static void redeem(Activity coupons, String code) throws Exception {
        coupons.findViewById(R.id.coupon_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void endATextServiceInTheChatAndReviewTheListener() throws Exception {
        signInRetryingAs("pay-device-3", "13003");
        Activity chat = open(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "13002"));
        Button end = (Button) chat.findViewById(R.id.btn_shoudong);
        // The button label is checked before the click so a wrongly labelled button fails here
        // rather than in a later step.
        assertEquals("手动结束", end.getText().toString());
        end.performClick();
        Activity after = open(started());
        assertEquals(EvaluatePhoneActivity.class, after.getClass());
        Activity review = tap(after, R.id.btnPingjia);
        assertEquals(EvaluateActivity.class, review.getClass());
        // Ending the service moves order 13005 to serviceStatus 3 before any review is sent.
        assertEquals("3", backend.store().first("orders", "id", "13005").getString("serviceStatus"));
        review.findViewById(R.id.btnPublish).performClick();
        // Publishing without a rating is refused with the prompt toast, and nothing is saved.
        assertEquals("请打分！", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) review.findViewById(R.id.detailET)).setText("谢谢你的陪伴");
        review.findViewById(R.id.btnPublish).performClick();
        settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = backend.store().first("reviews", "oid", "13005");
        // A rating of 4 stars is stored as score 8, and the order then moves on to serviceStatus
        // 4.
        assertEquals("8", saved.getString("score"));
        assertEquals("4", backend.store().first("orders", "id", "13005").getString("serviceStatus"));
    }

    @Test
    public void myOrdersByStatus() throws Exception {
        MainActivity main = mine("pay-device-1", "13001");
        Activity orders = tap(main, R.id.order_btn);
        String all = shown(orders, R.id.ptrListView);
        assertTrue(all, all.contains("未完成") && all.contains("待评价") && all.contains("已结束") && all.contains("夜航船"));
        // Choosing the unfinished filter reloads the list, so settle runs before the rows are read
        // again.
        tapShown(find(orders.findViewById(R.id.order_rg1), "未完成"));
        settle();
        String open = shown(orders, R.id.ptrListView);
        assertTrue(open, open.contains("未完成") && !open.contains("已结束"));
        // left by the Back key, the screen shows all orders again on the next visit
        orders.onBackPressed();
        // Reopening from the same main screen must list finished orders again, which shows the
        // filter was not kept.
        all = shown(tap(main, R.id.order_btn), R.id.ptrListView);
        assertTrue(all, all.contains("已结束"));
    }

    @Test
    public void aRowReusedForAnUnpaidOrderOffersNoStart() throws Exception {
        // Parsing the text form builds a separate copy, so the seeded row is left untouched; the
        // id is removed before add, and the finally block reads the id back from this same object
        // to delete the copy.
        JSONObject unpaid = new JSONObject(backend.store().first("orders", "id", "13001").toString());
        unpaid.remove("id");
        backend.store().add("orders", unpaid.put("status", "0").put("serviceStatus", "0"));
        try {
            Activity orders = tap(mine("pay-device-1", "13001"), R.id.order_btn);
            // all of the user's own orders, whichever list an earlier visit chose
            orders.findViewById(R.id.textView1).performClick();
            tapShown(find(orders.findViewById(R.id.order_rg1), "全部"));
            AbsListView list = (AbsListView) ((PullToRefreshBase<?>) orders.findViewById(R.id.ptrListView)).getRefreshableView();
            // One-element arrays let the lambda write its findings, since locals captured by a
            // lambda must be effectively final.
            View[] waiting = new View[1];
            int[] unpaidRow = {-1};
            // Each poll rebuilds every row; it keeps the last row showing the waiting status and
            // the index of the last unpaid row, and ends once both are found.
            waitFor(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View shown = list.getAdapter().getView(i, null, list);
                    TextView status = (TextView) shown.findViewById(R.id.service_status);
                    if (status != null && "未完成".equals(status.getText().toString())) {
                        waiting[0] = shown;
                    } else if (status != null && "待付款".equals(status.getText().toString())) {
                        unpaidRow[0] = i;
                    }
                }
                return waiting[0] != null && unpaidRow[0] >= 0;
            });
            // the row laid out for an order waiting to start shows the unpaid one next
            assertEquals(View.VISIBLE, waiting[0].findViewById(R.id.start_service).getVisibility());
            // Passing the waiting row as the convertView makes the adapter rebind a view laid out
            // for a startable order, so the pay button must appear and the start button must be
            // hidden.
            View reused = list.getAdapter().getView(unpaidRow[0], waiting[0], list);
            assertEquals(View.VISIBLE, reused.findViewById(R.id.pay_money_btn).getVisibility());
            assertEquals(View.GONE, reused.findViewById(R.id.start_service).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the added unpaid order does not leak into
            // later tests.
            backend.store().remove("orders", "id", unpaid.getString("id"));
        }
    }

    @Test
    public void listenerSeesAnOrderAndRepliesToItsReview() throws Exception {
        Activity orders = tap(mine("pay-device-2", "13002"), R.id.order_btn);
        // The second tab view is clicked and settled before the finished filter is chosen, so the
        // filter applies to the list that tab loads.
        orders.findViewById(R.id.textView2).performClick();
        settle();
        tapShown(find(orders.findViewById(R.id.order_rg1), "已完成"));
        settle();
        // The detail screen shows the customer's review and the price formatted with a currency
        // sign and two decimals.
        Activity detail = open(rowTap(orders, R.id.ptrListView, "晒单的顾客", "订单详情"));
        assertEquals("很耐心，聊完轻松多了", ((TextView) detail.findViewById(R.id.pinjia)).getText().toString());
        assertEquals("￥30.00", ((TextView) detail.findViewById(R.id.order_price)).getText().toString());
        detail.findViewById(R.id.img_btn_huifu).performClick();
        ((EditText) detail.findViewById(R.id.edt_huifu)).setText("祝你一切顺利");
        // The toast count is taken before the sending click so the wait ends only on a new toast,
        // not on one left from earlier.
        final int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.img_btn_huifu).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The reply is stored as a review row whose reply_id is 13001.
        assertEquals("祝你一切顺利", backend.store().first("reviews", "reply_id", "13001").getString("content"));
    }

    @Test
    public void askForARefundAndSeeSuggestedListeners() throws Exception {
        Activity orders = tap(mine("pay-device-1", "13001"), R.id.order_btn);
        Activity payBack = open(rowTap(orders, R.id.ptrListView, "视频服务", "申请退款"));
        ((EditText) payBack.findViewById(R.id.ed_contect)).setText("1");
        ((EditText) payBack.findViewById(R.id.ed_reason)).setText("临时有事去不了");
        payBack.findViewById(R.id.btn_commit).performClick();
        // A contact of a single digit is refused, and no refund screen is started.
        assertEquals("请输入有效的联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) payBack.findViewById(R.id.ed_contect)).setText("13800000000");
        payBack.findViewById(R.id.btn_commit).performClick();
        Activity refund = open(started());
        assertEquals(RefundActivity.class, refund.getClass());
        // Only the valid submission stores a refund row for order 13006, carrying the typed
        // reason.
        assertEquals("临时有事去不了", backend.store().first("refunds", "orderId", "13006").getString("reason"));
        final AbsListView listeners = (AbsListView) refund.findViewById(R.id.listview);
        // The suggested listeners load asynchronously, so the adapter count is polled before row 0
        // is built.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listeners.getAdapter().getCount() > 0;
            }
        });
        StringBuilder names = new StringBuilder();
        texts(listeners.getAdapter().getView(0, null, listeners), names);
        assertTrue(names.toString(), names.toString().contains("好评") && !names.toString().contains("夜航船"));
    }

    @Test
    public void moveAnOrderToAnotherListener() throws Exception {
        Activity orders = tap(mine("pay-device-1", "13001"), R.id.order_btn);
        Activity move = open(rowTap(orders, R.id.ptrListView, "通话服务", "申请退款"));
        AbsListView listeners = (AbsListView) move.findViewById(R.id.listview);
        // A click with a null view at position 0 picks the first listener; the support-library
        // dialog that follows is confirmed with its positive button.
        listeners.performItemClick(null, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The order's seller becomes the listener whose chat was started, and that listener must
        // not be 13004.
        assertEquals(chat.getStringExtra("uid"), backend.store().first("orders", "id", "13001").getString("sell_uid"));
        assertTrue(!"13004".equals(chat.getStringExtra("uid")));
    }

    @Test
    public void showOffAFinishedOrder() throws Exception {
        Activity orders = tap(mine("pay-device-2", "13002"), R.id.order_btn);
        orders.findViewById(R.id.textView2).performClick();
        settle();
        tapShown(find(orders.findViewById(R.id.order_rg1), "已完成"));
        settle();
        Activity release = open(rowTap(orders, R.id.ptrListView, "晒单的顾客", "晒单"));
        release.findViewById(R.id.textView1).performClick();
        // An empty body is refused with the toast and nothing is started.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.edit_content)).setText("今天帮到了一位朋友");
        release.findViewById(R.id.textView1).performClick();
        assertEquals(XinQingActivity.class.getName(), started().getComponent().getClassName());
        List<JSONObject> shows = backend.store().where("topics", "ownUid", "13002");
        assertEquals("今天帮到了一位朋友", shows.get(shows.size() - 1).getString("content"));
        // The newest topic of the user holds the typed text, and its title starts with the order
        // price followed by an underscore.
        assertTrue(shows.get(shows.size() - 1).getString("title").startsWith("30.00_"));
    }

    @Test
    public void buyAPromotedSlotFromTheBalance() throws Exception {
        signInRetryingAs("pay-device-2", "13002");
        final String before = field("users", "13002", "money");
        Activity slots = open(new Intent(RuntimeEnvironment.getApplication(), PopularOrderListActivity.class));
        Activity buy = tap(slots, R.id.tv_right);
        buy.findViewById(R.id.btnPop_pay).performClick();
        // Paying without a display signature is refused with the toast before any payment screen
        // opens.
        assertEquals("请填写展示签名", ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.etPop_Signature)).setText("深夜也在");
        Activity payway = tap(buy, R.id.btnPop_pay);
        payway.findViewById(R.id.zhifuBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ad order is written later, so the wait polls until the user has two of them.
                return backend.store().where("adOrders", "uid", "13002").size() == 2;
            }
        });
        assertEquals(new BigDecimal(before).subtract(new BigDecimal("30")).toPlainString(), field("users", "13002", "money"));
        // The purchase lowers the balance by 30 and leaves 1 remaining in the first show entry of
        // the slot titled with the emotion category.
        assertEquals(1, backend.store().first("adSlots", "title", "情感").getJSONArray("show").getJSONObject(0).getInt("remain"));
    }

    @Test
    public void slotOrdersAndTheirClicks() throws Exception {
        Activity slots = tap(tap(mine("pay-device-2", "13002"), R.id.listener_btn), R.id.siv_popular);
        assertEquals(PopularOrderListActivity.class, slots.getClass());
        AbsListView list = (AbsListView) ((PullToRefreshBase<?>) slots.findViewById(R.id.ptrListView)).getRefreshableView();
        // Every row is built straight from the adapter, and each one whose text carries the order
        // number is clicked; started then reads the intent those clicks began.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            if (row.toString().contains("订单号：13001")) {
                list.performItemClick(null, i, 0);
            }
        }
        Activity data = open(started());
        // The data screen shows the slot's click count and its tips text exactly as stored.
        assertEquals("42", ((TextView) data.findViewById(R.id.tvPop_clickValue)).getText().toString());
        assertEquals("陪你度过难熬的夜", ((TextView) data.findViewById(R.id.tvPop_tips)).getText().toString());
    }

    @Test
    public void sendACallPackAsACoinGift() throws Exception {
        signInRetryingAs("pay-device-1", "13001");
        long coins = Long.parseLong(field("users", "13001", "goldNum"));
        Intent gift = new Intent(RuntimeEnvironment.getApplication(), GiftPlayTourActivity.class);
        gift.putExtra("type", "3").putExtra("toUid", "13002").putExtra("subId", "0").putExtra("isCounselor", "0");
        Activity gifts = open(gift);
        GridView grid = (GridView) gifts.findViewById(R.id.gridview);
        // The gift at grid position 10 is picked by a click with a null view before confirming.
        grid.performItemClick(null, 10, 0);
        gifts.findViewById(R.id.btn_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gifts.isFinishing();
            }
        });
        // The call pack costs 64 coins; for example 200 coins before leave 136 after.
        assertEquals(String.valueOf(coins - 64), field("users", "13001", "goldNum"));
        assertEquals(Activity.RESULT_OK, shadowOf(gifts).getResultCode());
        assertEquals("通话礼包", lastOrder("13001").getString("title"));
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardAListenerOrGiftATextPack() throws Exception {
        signInRetryingAs("pay-device-5", "13005");
        final String before = field("users", "13005", "money");
        UserEntity listener = new UserEntity();
        // The listener is parsed from the backend's user data into a UserEntity so both screens
        // receive it as an extra.
        listener.parse(backend.user("13002"));
        Intent reward = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("user", listener).putExtra("sid", "0");
        Activity payway = tap(open(reward), R.id.layout_listener);
        payway.findViewById(R.id.zhifuBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payway.isFinishing();
            }
        });
        // The reward is recorded as type 5 and lowers the balance by 16.
        assertEquals("5", lastOrder("13005").getString("type"));
        assertEquals(new BigDecimal(before).subtract(new BigDecimal("16")).toPlainString(), field("users", "13005", "money"));

        Intent pack = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("user", listener).putExtra("sid", "0");
        Activity gift = open(pack);
        // The second radio option picks the text pack, which is recorded with status 1 once the
        // screen finishes.
        tapShown(gift.findViewById(R.id.rb2));
        gift.findViewById(R.id.btnSong).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gift.isFinishing();
            }
        });
        assertEquals("文字礼包", lastOrder("13005").getString("title"));
        assertEquals("1", lastOrder("13005").getString("status"));
    }

    /** Taps the control that says the word in the row of the list that shows the text, as the list lays the row out; returns what that started. */
    private static Intent rowTap(Activity screen, int listId, String text, String word) throws Exception {
        // Each candidate row is built fresh to test its text and whether the control showing the
        // word is visible, then the same control is tapped in the row as laid out on screen, since
        // a freshly built row is not attached to the list. If no row qualifies, the test fails
        // naming the text.
        View view = screen.findViewById(listId);
        AbsListView list = (AbsListView) ((PullToRefreshBase<?>) view).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            texts(row, texts);
            View control = find(row, word);
            if (texts.toString().contains(text) && control != null && control.getVisibility() == View.VISIBLE) {
                tapShown(find(shownRow(list, i), word));
                return started();
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the view and returns the intent it started. */
    private static Intent tapped(Activity screen, int id) throws Exception {
        // Unlike tap, this checks nothing and opens nothing; the caller gets the intent as it is.
        screen.findViewById(id).performClick();
        return started();
    }

    /**
     * Signs the seeded user of this device in; tries again when the sign-up request was lost on a
     * pooled connection the previous test left behind.
     */
    private static MainActivity signInRetryingAs(String device, String uid) throws Exception {
        // At most three attempts: each polls up to 150 rounds of idling the main looper and
        // sleeping 20 ms, about 3 seconds. The first two failures pass the assertion because 1 and
        // 2 are below 3, and the third fails it.
        for (int attempt = 1; ; attempt++) {
            MainActivity main = signIn(device);
            for (int i = 0; i < 150 && !uid.equals(Account.getInstance().getUid()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (uid.equals(Account.getInstance().getUid())) {
                return main;
            }
            assertTrue("not signed in as " + uid, attempt < 3);
        }
    }

    /** The text of every row the list's adapter shows, in order. */
    private static String shown(Activity screen, int listId) {
        View view = screen.findViewById(listId);
        // Accepts either a pull-to-refresh wrapper or a plain list, so tests can use the same
        // helper for both kinds of screen.
        AbsListView list = view instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) view).getRefreshableView() : (AbsListView) view;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), text);
        }
        return text.toString();
    }

    /**
     * Walks the views depth first and appends the text of every TextView whose own visibility is
     * VISIBLE, each followed by '|'. Buttons and EditTexts count as TextViews, and the visibility
     * of the enclosing groups is not checked.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
