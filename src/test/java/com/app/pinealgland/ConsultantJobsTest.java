package com.app.pinealgland;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.ExpandListActivity;
import com.app.pinealgland.mine.activity.GainMyGiftActivity;
import com.app.pinealgland.mine.activity.MyGiftActivity;
import com.app.pinealgland.mine.activity.WithdrawActicity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;

import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.mine.activity.MyPropertyActivity;
import com.app.pinealgland.mine.activity.PropertyListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs K (consultant application and settings) and W (property, gifts, withdrawals). */
@RunWith(RobolectricTestRunner.class)
public class ConsultantJobsTest extends JobTest {
    private static final String LISTENER = "16001";
    private static final String USER = "16002";

    /** Signs in on the seeded device of this uid (a fresh start: the cached user of another device is dropped). */
    private static MainActivity signInAs(String device, final String uid) throws Exception {
        java.lang.reflect.Field user = Account.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(Account.getInstance(), null);
        MainActivity main = signIn(device);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid.equals(Account.getInstance().getUid());
            }
        });
        return main;
    }

    /** Opens the Mine tab and taps the row with this id; returns the screen that row starts. */
    private static Intent fromMine(MainActivity main, int row) throws Exception {
        main.findViewById(R.id.rb_mine).performClick();
        settle();
        main.findViewById(row).performClick();
        return nextStarted();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void later() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The text of each row the list shows (its text views joined by "|"). */
    private static List<String> rows(View list) {
        ListView view = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) >= 0 && adapter.isEnabled(i)) {
                StringBuilder out = new StringBuilder();
                collect(adapter.getView(i, null, view), out);
                rows.add(out.toString());
            }
        }
        return rows;
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static JSONObject row(String collection, String field, String value) {
        synchronized (backend.store()) {
            return backend.store().first(collection, field, value);
        }
    }

    // ---- W1, W2: property by month and income by category ----

    @Test
    public void seeMonthlyPropertyAndIncomeByCategory() throws Exception {
        MainActivity main = signInAs("consultant-listener", LISTENER);
        MyPropertyActivity property = open(fromMine(main, R.id.zichan_btn));
        assertEquals("120.00", text(property, R.id.yue_tv));
        assertEquals("70.50", text(property, R.id.income_tv));
        assertEquals("50", text(property, R.id.tv_goldNum));
        property.findViewById(R.id.last_btn).performClick();
        settle();
        assertEquals("45.00", text(property, R.id.income_tv));
        property.findViewById(R.id.btn_ZongShouRuMingXi).performClick();
        PropertyListActivity list = open(nextStarted());
        later();
        assertEquals("当月总收入:￥45.00", text(list, R.id.month_gain));
    }


    // ---- W3: the bill ----

    @Test
    public void seeMyBill() throws Exception {
        MainActivity main = signInAs("consultant-listener", LISTENER);
        MyPropertyActivity property = open(fromMine(main, R.id.zichan_btn));
        property.findViewById(R.id.zhangdan_btn).performClick();
        ExpandListActivity bill = open(nextStarted());
        later();
        List<String> income = rows(bill.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ptrListView));
        assertEquals(2, income.size());
        assertTrue(income.get(0), income.get(0).contains("语音倾诉收入"));
    }

    // ---- W4, W5: gifts received, and exchanging them for cash ----

    @Test
    public void seeGiftsReceived() throws Exception {
        MainActivity main = signInAs("consultant-listener", LISTENER);
        MyGiftActivity gifts = open(fromMine(main, R.id.gift_btn));
        later();
        List<String> shown = rows(gifts.findViewById(R.id.ptrListView));
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("送礼的小周"));
    }

    @Test
    public void exchangeAllGiftsForCash() throws Exception {
        MainActivity main = signInAs("consultant-user", USER);
        GainMyGiftActivity gifts = open(fromMine(main, R.id.gift_btn));
        later();
        assertEquals(3, rows(gifts.findViewById(R.id.ptrListView)).size());
        ((CheckBox) gifts.findViewById(R.id.gain_gift_Box)).setChecked(true);
        assertEquals("￥7.00", text(gifts, R.id.all_gift_money));
        gifts.findViewById(R.id.gain_gift_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
        waitFor(() -> gifts.isFinishing());
        assertEquals("17.00", Account.getInstance().getMoney());
        assertEquals("1", row("receivedGifts", "id", "16002").getString("status"));
    }

    // ---- W6: withdraw to Alipay ----

    @Test
    public void withdrawBalanceToAlipay() throws Exception {
        MainActivity main = signInAs("consultant-listener", LISTENER);
        MyPropertyActivity property = open(fromMine(main, R.id.zichan_btn));
        property.findViewById(R.id.tixian_btn).performClick();
        WithdrawActicity withdraw = open(nextStarted());
        withdraw.findViewById(R.id.get_bind_code).performClick();
        waitFor(() -> row("phoneCodes", "to", "13800016001") != null);
        ((EditText) withdraw.findViewById(R.id.bind_phone_code)).setText(row("phoneCodes", "to", "13800016001").getString("code"));
        withdraw.findViewById(R.id.phone_bind_next_btn).performClick();
        waitFor(() -> withdraw.findViewById(R.id.tixian_root2).getVisibility() == View.VISIBLE);
        ((EditText) withdraw.findViewById(R.id.et_zhifubao)).setText("listener@alipay.example");
        ((EditText) withdraw.findViewById(R.id.et_username)).setText("林小倾");
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("60");
        withdraw.findViewById(R.id.phone_bind_next_btn).performClick();
        waitFor(() -> row("withdrawals", "uid", LISTENER) != null);
        assertEquals("60.00", backend.user(LISTENER).getString("money"));
    }

    // ---- K5: online switch ----

    @Test
    public void goOfflineAndOnline() throws Exception {
        MainActivity main = signInAs("consultant-listener", LISTENER);
        main.findViewById(R.id.rb_mine).performClick();
        settle();
        CheckBox state = (CheckBox) main.findViewById(R.id.cb_state);
        state.performClick();
        waitFor(() -> "0".equals(backend.user(LISTENER).optString("online")));
        settle();
        assertEquals("0", Account.getInstance().getOnline());
    }
}
