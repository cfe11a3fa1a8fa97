/*
 * Popup gift picker shown from an Activity, docked either at the bottom (horizontal) or at the
 * right edge (vertical). It splits the gift list from GiftUtil into pages of six, each a GridView
 * inside a ViewPager with a row of indicator dots, and shows the coin balance held in
 * AppApplication.goldNum. Tapping a gift checks the balance through GuobiPayHelper, lowers the
 * displayed balance, posts a purchase request and reports the gift to the OnClickGift callback.
 * The server reply or a refund broadcast then overwrites the displayed balance. The receiver is
 * registered on each show and unregistered on dismiss.
 */
package com.app.pinealgland.window;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.GuoBiTopUpActivity;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NewGiftEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.GiftUtil;
import com.app.pinealgland.utils.GuobiPayHelper;
import com.app.pinealgland.utils.UIUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物播放类
 */

public class GiftPlayTourWindow extends PopupWindow {
    /**
     * Number of grid pages, computed in initView and reused by the page listener to recolor the
     * dots.
     */
    private int pageCount;

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    /**
     * Selects the layout, the gravity and the grid column layout; any value other than VERTICAL is
     * treated as horizontal.
     */
    private int direction = HORIZONTAL;

    private Activity activity;
    private LinearLayout llDot;
    private TextView tvGuoBi;
    private String toUid, subId, type;
    private List<NewGiftEntity> data;
    private OnClickGift clickGift;
    private boolean isVertical;
    /**
     * Created once per window, then registered and unregistered on every show and dismiss cycle.
     */
    private final InnerReceiver receiver;

    public GiftPlayTourWindow(Activity context, String toUid, String subId, String type, int direction, OnClickGift clickGift) {
        this.activity = context;
        this.toUid = toUid;
        this.subId = subId;
        this.type = type;
        this.clickGift = clickGift;
        this.direction = direction;

        isVertical = direction == VERTICAL;
        // A vertical window is a full-height panel as wide as its content; a horizontal one is a
        // full-width panel as tall as its content.
        final View view = LayoutInflater.from(activity).inflate(isVertical ? R.layout.activity_gift_play_tour_vertical : R.layout.activity_gift_play_tour, null);
        setContentView(view);
        setWidth(isVertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(!isVertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable with a background set lets a touch outside dismiss
        // the popup, and dismissal also unregisters the receiver below.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        initView(view);

        // Created before any show, because showPopupWindow registers it.
        receiver = new InnerReceiver();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Relies on showPopupWindow having registered the receiver; dismissal is the
                // normal place where it is unregistered.
                activity.unregisterReceiver(receiver);
            }
        });
    }

    /**
     * 弹出一个礼物窗口controller
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle: calling it while the window is showing dismisses it instead.
        if (!this.isShowing()) {
            try {
                // Registration comes before showing so a refund broadcast that arrives while the
                // window is visible updates tvGuoBi. The balance text is read again because the
                // shared value may have changed since construction.
                activity.registerReceiver(receiver, new IntentFilter("order_refund_goldNum"));
                this.showAtLocation(parent, isVertical ? Gravity.RIGHT : Gravity.BOTTOM, 0, 0);
                tvGuoBi.setText(AppApplication.goldNum);
            } catch (Exception e) {
                e.printStackTrace();
                // If showing failed, the dismiss listener never runs, so the receiver registered
                // above is removed here. The ignored IllegalArgumentException covers the case
                // where registration itself was the step that failed.
                if (!this.isShowing()) {
                    try {
                        activity.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        } else {
            this.dismiss();
        }
    }

    private void initView(View view) {
        tvGuoBi = (TextView) view.findViewById(R.id.tv_guo_bi);
        tvGuoBi.setText(AppApplication.goldNum);
        view.findViewById(R.id.tv_top_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.startActivity(new Intent(activity, GuoBiTopUpActivity.class));
            }
        });
        llDot = (LinearLayout) view.findViewById(R.id.ll_dot);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // -----------------------------------初始化数据
        data=GiftUtil.getWindowAllGiftList();
        // Ceiling division by six. For example, 14 gifts give 14/6 = 2 with remainder 2, so 3
        // pages. An empty list gives 0 pages and no dots.
        pageCount = data.size() / 6;
        if (data.size() % 6 != 0) pageCount = pageCount + 1;
        List<View> views = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            views.add(getGridChildView(i));
            ImageView ivDot = new ImageView(activity);
            // The dots are llDot's only children, added in page order, so onPageSelected can reach
            // each one by index.
            ivDot.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(activity, 8), UIUtils.dip2px(activity, 8));
            // The first dot starts orange to match page 0, which is shown first; the rest are gray
            // and spaced 8dp apart.
            if (i != 0) {
                params.leftMargin = UIUtils.dip2px(activity, 8);
                ivDot.setBackgroundResource(R.drawable.viewpage_dot_gray);
            } else {
                ivDot.setBackgroundResource(R.drawable.viewpage_dot_orange);
            }
            ivDot.setLayoutParams(params);
            llDot.addView(ivDot);
        }
        viewPager.setAdapter(new GiftListAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int arg0) {
                // Recolors every dot so that only the selected page's dot is orange.
                for (int i = 0; i < pageCount; i++) {
                    if (arg0 == i) {
                        llDot.getChildAt(i).setBackgroundResource(R.drawable.viewpage_dot_orange);
                    } else {
                        llDot.getChildAt(i).setBackgroundResource(R.drawable.viewpage_dot_gray);
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }

    private View getGridChildView(int i) {
        View view;
        if (direction == VERTICAL) {
            view = View.inflate(activity, R.layout.gridview_column_2, null);
        } else {
            view = View.inflate(activity, R.layout.gridview_column_3, null);
        }
        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        List<NewGiftEntity> list = new ArrayList<>();
        // Page i covers gifts 6i up to 6(i+1), with the end clamped to the list size; for 14
        // gifts, page 2 takes indices 12 and 13.
        int pageSize = 6;
        int end = pageSize * (i + 1);
        if (end > data.size())
            end = data.size();
        // Copied into a new list so each page's adapter holds its own list.
        list.addAll(data.subList(i * pageSize, end));
        GiftAdapter adapter = new GiftAdapter(list, activity);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final NewGiftEntity entity = (NewGiftEntity) parent.getAdapter().getItem(position);
                // Reads the balance back from the displayed text, so it includes earlier
                // deductions made in this window; the text must hold a plain integer.
                int guobi = Integer.parseInt(tvGuoBi.getText().toString());
                // Only results 0 and 2 are handled specially; any other value is treated as having
                // enough coins for the full price.
                int jumpType = GuobiPayHelper.getInstance().hudgePay(entity.getPrice());
                if (jumpType == 0) { //不足
                    Toast.makeText(activity,"果币不足，请充值!",Toast.LENGTH_SHORT).show();
                } else if (jumpType == 2) {
                    SysAlertDialog.buildAlertDialog(activity,"确认购买，将扣除您 " + entity.getPrice() + " 果币,不足部分将由余额支付" , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //余额刷新
                            tvGuoBi.setText("0");
                            giftPlay(entity);
                        }
                    }).show();

                } else {
                    int price = entity.getPrice();
                    // Updates the display before the request; on success, giftPlay replaces it
                    // with the server's goldNum.
                    guobi = guobi - price;
                    tvGuoBi.setText(String.valueOf(guobi));
                    giftPlay(entity);
                }
            }
        });
        return gridview;
    }


    class GiftListAdapter extends PagerAdapter {
        private List<View> views;

        public GiftListAdapter(List<View> views) {
            super();
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is its own key object, so an identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }
    }


    class GiftAdapter extends BaseAdapter {
        private List<NewGiftEntity> data;
        private LayoutInflater inflater;

        public GiftAdapter(List<NewGiftEntity> data, Context context) {
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public NewGiftEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item has the same id; items are looked up by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder reuse: each row is inflated once and its child lookups are cached in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_gift_window_list, null);
                holder = new ViewHolder();
                holder.iv_gift_icon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
                holder.tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NewGiftEntity entity = data.get(position);
            holder.iv_gift_icon.setImageResource(entity.getIconID());
            holder.tv_price.setText(String.valueOf(entity.getPrice()));
            holder.tv_gift_name.setText(entity.getName());
            return convertView;
        }

        class ViewHolder {
            ImageView iv_gift_icon;
            TextView tv_gift_name;
            TextView tv_price;
        }

    }

    /**
     * Receives the chosen gift's message, type and icon resource.
     */
    public interface OnClickGift {
        void callBack(String msg, String type, int iconId);
    }

    private void giftPlay(final NewGiftEntity entity){
        // This local map shadows the data field that holds the gift list.
        Map<String, String> data = new HashMap<>();
        data.put("uid", Account.getInstance().getUid());
        data.put("toUid", toUid);
        data.put("cost", String.valueOf(entity.getPrice()));
        data.put("subId", subId);
        data.put("remark", entity.getName());
        data.put("type", type);
        RequestParams params = HttpClient.getRequestParams(data);
        // Runs asynchronously. On success, the server's remaining goldNum replaces both the shared
        // balance and the display, overriding the value the caller set. On failure, only a toast
        // with the server message appears and the display is left as the caller set it.
        HttpClient.postAsync("http://www.app-host.example/app/gift/giftPurchase", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject dataJson = response.getJSONObject("data");
                    int goldNum1 = dataJson.getInt("goldNum");
                    AppApplication.goldNum = String.valueOf(goldNum1);
                    tvGuoBi.setText(AppApplication.goldNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error,String code, String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
        // Called right after the request is queued, without waiting for its result, so the
        // callback fires even if the purchase later fails.
        clickGift.callBack(entity.getMsg(), entity.getType(), entity.getIconID());
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A balance pushed through the "order_refund_goldNum" action; the extra string is
            // stored and shown as given.
            AppApplication.goldNum = intent.getStringExtra("goldNum");
            tvGuoBi.setText(AppApplication.goldNum);
        }
    }
}
