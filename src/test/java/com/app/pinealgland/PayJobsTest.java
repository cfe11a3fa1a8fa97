package com.app.pinealgland;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.HintWebActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.ZhiboWatchActivity;
import com.app.pinealgland.entity.Account;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and payments (jobs P1–P16): billing stand-ins answer unpaid, the balance and coins settle. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends JobTest {

    /** Signs the seeded user of this device in and opens the Mine tab. */
    private static MainActivity mine(String device, final String uid) throws Exception {
        MainActivity main = signInAs(device, uid);
        main.findViewById(R.id.rb_mine).performClick();
        settle();
        return main;
    }

    /** Taps the view and opens the screen the tap started. */
    private static <T extends Activity> T tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Intent next = nextStarted();
        assertNotNull("nothing opened", next);
        return open(next);
    }

    private static JSONObject lastOrder(String uid) {
        List<JSONObject> orders = backend.store().where("orders", "buy_uid", uid);
        return orders.get(orders.size() - 1);
    }

    private static String field(String collection, String uid, String key) {
        return backend.store().first(collection, "uid", uid).optString(key);
    }

    @Test
    public void p16RechargeByAlipayStaysUnpaidAndAddsNothing() throws Exception {
        String before = field("users", "13001", "money");
        Activity property = tap(mine("pay-device-1", "13001"), R.id.zichan_btn);
        Activity recharge = tap(property, R.id.chongzhi_btn);
        ((EditText) recharge.findViewById(R.id.recharge_amount)).setText("30");
        recharge.findViewById(R.id.confirmBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付已取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject order = lastOrder("13001");
        assertEquals("3", order.getString("orderType"));
        assertEquals("30.00", order.getString("money"));
        assertEquals("0", order.getString("status"));
        assertEquals(before, field("users", "13001", "money"));
    }

    @Test
    public void p15BuyCoinsWithTheBalanceThenSeeTheRecords() throws Exception {
        Activity property = tap(mine("pay-device-2", "13002"), R.id.zichan_btn);
        Activity topUp = tap(property, R.id.btn_chongzhi_gold);
        ListView packs = (ListView) topUp.findViewById(R.id.listview);
        packs.getAdapter().getView(0, null, packs).findViewById(R.id.tv_price).performClick();
        Activity payway = open(nextStarted());
        payway.findViewById(R.id.zhifuBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "56".equals(field("users", "13002", "goldNum"));
            }
        });
        assertEquals("44.00", field("users", "13002", "money"));

        Activity records = tap(topUp, R.id.recharge_list);
        String shown = shown(records, R.id.ptrListView);
        assertTrue(shown, shown.indexOf("+36") < shown.indexOf("+132") && !shown.contains("礼物"));
    }

    @Test
    public void p01OrderATextServiceInTheChatAndPayItFromTheBalance() throws Exception {
        signInAs("pay-device-1", "13001");
        final String before = field("users", "13001", "money");
        Activity chat = open(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "13002"));
        Activity paid = tap(chat, R.id.btn_xiadan);
        paid.findViewById(R.id.messageTB).performClick();
        assertEquals("30", ((TextView) paid.findViewById(R.id.xuzhifuLabel)).getText().toString());
        Activity payway = tap(paid, R.id.xiadanBtn);
        payway.findViewById(R.id.zhifuBtn).performClick();
        Activity hint = open(started());
        JSONObject order = lastOrder("13001");
        assertEquals("2", order.getString("serviceType"));
        assertEquals("1", order.getString("status"));
        assertEquals(new BigDecimal(before).subtract(new BigDecimal("30")).toPlainString(), field("users", "13001", "money"));
        assertEquals(HintWebActivity.class, hint.getClass());
        hint.findViewById(R.id.apply_lister_paging).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hint).getResultCode());
    }

    @Test
    public void p02PayingTheRestByAlipayOrWeChatLeavesTheOrderUnpaid() throws Exception {
        Activity topUp = tap(tap(mine("pay-device-3", "13003"), R.id.zichan_btn), R.id.btn_chongzhi_gold);
        ListView packs = (ListView) topUp.findViewById(R.id.listview);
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

        packs.getAdapter().getView(1, null, packs).findViewById(R.id.tv_price).performClick();
        payway = open(nextStarted());
        payway.findViewById(R.id.pay_weipay_are).performClick();
        payway.findViewById(R.id.zhifuBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent wx = nextStarted();
                return wx != null && wx.getComponent().getClassName().endsWith("WXPayEntryActivity");
            }
        });
        assertEquals("2", lastOrder("13003").getString("payType"));
        assertEquals("0", field("users", "13003", "goldNum"));
    }

    @Test
    public void p13TipALiveHostFromTheBalance() throws Exception {
        signInAs("pay-device-1", "13001");
        final String before = field("users", "13001", "money");
        Intent watch = new Intent(RuntimeEnvironment.getApplication(), ZhiboWatchActivity.class);
        watch.putExtra("id", "14001").putExtra("uid", "14001").putExtra("title", "如何走出情绪低谷").putExtra("liveStatus", "2")
                .putExtra("groupId", "room14001").putExtra("aipaiUrl", "http://video.live.example/14001/live.m3u8")
                .putExtra("username", "晨光讲堂").putExtra("isSale", "0");
        Activity live = open(watch);
        live.findViewById(R.id.rewardBtn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(field("users", "13001", "money"));
            }
        });
        JSONObject order = lastOrder("13001");
        assertEquals("13", order.getString("type"));
        assertEquals("14001", new JSONObject(order.getString("param")).getString("liveId"));
        assertEquals(new BigDecimal(before).subtract(new BigDecimal("16")).toPlainString(), field("users", "13001", "money"));
    }

    /** Waits until the app starts a screen and returns its intent. */
    private static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextStarted();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static MainActivity signInAs(String device, final String uid) throws Exception {
        MainActivity main = signIn(device);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid.equals(Account.getInstance().getUid());
            }
        });
        return main;
    }

    /** The text of every row the list's adapter shows, in order. */
    private static String shown(Activity screen, int listId) {
        View view = screen.findViewById(listId);
        AbsListView list = view instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) view).getRefreshableView() : (AbsListView) view;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), text);
        }
        return text.toString();
    }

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
