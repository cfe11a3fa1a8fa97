/*
 * Shows the signed-in account's orders as a paged pull-to-refresh list, filtered by role and by
 * order status. The static type and status fields hold the filters. The radio listeners set them,
 * empty the shared list and the adapter, and call queryData, which disables the filter buttons and
 * asks the adapter to reload with mQueryCallback. The adapter pulls pages from OrderDataQuery,
 * which posts the filters with page and pageSize to the order-list service, parses the entities
 * into the shared static list and reports back through the response it was given. Each row is
 * bound by status and role to show start, comment, detail, refund and show-order actions that open
 * other screens, and a finished evaluation comes back through onActivityResult to reload the list.
 */
package com.app.pinealgland.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.EvaluateActivity;
import com.app.pinealgland.activity.RefundActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.utils.DataUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyOrderActivity extends BaseActivity {
    /**
     * Static, so it outlives the activity. OrderDataQuery picks the uid or sell_uid parameter from
     * it, row binding picks the counterpart and the button set from it, and the detail screen
     * receives it. The back button, the Back key and the show-order button set it back to 1 on the
     * way out.
     */
    static int type = 1;//1:用户2：咨询师
    /**
     * Status filter sent to the server as a number: 0 for all, or 2, 3, 4 or 5 from the filter
     * buttons. It also persists across instances, and only the two back paths reset it to 0.
     */
    static int status = 0;
    /**
     * Static page buffer shared by every instance. OrderDataQuery clears and refills it on each
     * successful response and hands it to the adapter's response, and the filter listeners also
     * clear it before reloading.
     */
    private static List<OrderEntity> list = new ArrayList<>();
    private OrderAdapter adapter;
    private PullToRefreshListView ptrListView;
    /**
     * Request code for EvaluateActivity. onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int ACTION_ADD_COMMENT = 0; // 评论请求码


    /**
     * Shown in place of the list when the server reports a count of zero, and hidden again when a
     * later response has orders.
     */
    private LinearLayout emptyOrderArea;
    private RadioButton textView1;
    private RadioButton textView2;
    private RadioButton order_all;
    private RadioButton order_finish;
    private RadioButton order_unfinish;
    private RadioButton order_tuikuan;
    private RadioButton order_pinjia;
    /**
     * Made visible by the filter listeners before a reload, and hidden again by both paths of
     * mQueryCallback.
     */
    private ProgressBar pb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        pb = (ProgressBar) this.findViewById(R.id.loadingBar);
        ImageView backBtn = (ImageView) findViewById(R.id.my_order_back);
        emptyOrderArea = (LinearLayout) findViewById(R.id.empty_order_area);
        // init must run before the setAdapter call below, because it is what creates the adapter.
        // The first query waits for onResume.
        init();
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the static filters so the next visit starts from type 1 orders in all
                // statuses.
                type = 1;
                status = 0;
                finish();
            }
        });
        initPtrListView();
        ptrListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume: the first one after onCreate, and each return from a screen
        // opened from a row.
        queryData();
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The Back key leaves like the back button: the next visit starts from all orders.
        type = 1;
        status = 0;
        super.onBackPressed();
    }

    TextView order_nolistner;
    private RadioGroup order_rg;

    /**
     * Binds the filter buttons, creates the adapter with a page size of 20, and uses the account
     * type to decide whether the role toggle is shown.
     */
    void init() {
        textView1 = (RadioButton) findViewById(R.id.textView1);
        textView2 = (RadioButton) findViewById(R.id.textView2);
        RadioGroup order_rg1 = (RadioGroup) findViewById(R.id.order_rg1);
        order_all = (RadioButton) findViewById(R.id.order_all);
        order_unfinish = (RadioButton) findViewById(R.id.order_unfinish);
        order_pinjia = (RadioButton) findViewById(R.id.order_pinjia);
        order_finish = (RadioButton) findViewById(R.id.order_finish);
        order_tuikuan = (RadioButton) findViewById(R.id.order_tuikuan);
        adapter = new OrderAdapter(MyOrderActivity.this, 20);
        order_nolistner = (TextView) findViewById(R.id.order_nolistner);
        order_rg = (RadioGroup) findViewById(R.id.order_rg);
        // 只有心理咨询用户
        if (!TextUtils.isEmpty(Account.getInstance().getType()) && Account.getInstance().getType().equals("1")) {
            order_nolistner.setVisibility(View.GONE);
            order_rg.setVisibility(View.VISIBLE);
        } else {
            order_nolistner.setVisibility(View.VISIBLE);
            order_rg.setVisibility(View.GONE);
        }

        // Switching role swaps the background and sets type, empties both the static buffer and
        // the adapter, shows the progress bar and reloads. status is not touched, so the current
        // status filter carries over to the other role.
        order_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.textView1) {
                    order_rg.setBackgroundResource(R.drawable.order_left);
                    type = 1;
                    adapter.clear();
                    list.clear();
                    pb.setVisibility(View.VISIBLE);
                    queryData();
                } else if (checkedId == R.id.textView2) {
                    order_rg.setBackgroundResource(R.drawable.order_right);
                    type = 2;
                    list.clear();
                    adapter.clear();
                    pb.setVisibility(View.VISIBLE);
                    queryData();
                }
            }
        });
        // Each status button maps to a server status: order_all 0, order_unfinish 2, order_pinjia
        // 3, order_finish 4 and order_tuikuan 5. All of them except order_all also uncheck
        // order_all explicitly before reloading with the new value.
        order_rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.order_all) {
                    status = 0;
                    adapter.clear();
                    list.clear();
                    pb.setVisibility(View.VISIBLE);
                    queryData();

                } else if (checkedId == R.id.order_unfinish) {
                    order_all.setChecked(false);
                    status = 2;
                    adapter.clear();
                    list.clear();
                    pb.setVisibility(View.VISIBLE);
                    queryData();
                } else if (checkedId == R.id.order_pinjia) {
                    order_all.setChecked(false);
                    status = 3;
                    adapter.clear();
                    list.clear();
                    pb.setVisibility(View.VISIBLE);
                    queryData();
                } else if (checkedId == R.id.order_finish) {
                    order_all.setChecked(false);
                    status = 4;
                    adapter.clear();
                    list.clear();
                    pb.setVisibility(View.VISIBLE);
                    queryData();
                } else if (checkedId == R.id.order_tuikuan) {
                    order_all.setChecked(false);
                    status = 5;
                    adapter.clear();
                    list.clear();
                    pb.setVisibility(View.VISIBLE);
                    queryData();

                }
            }
        });
    }

    /**
     * Pull-down restarts the listing through refleshAsync, and pull-up asks the adapter for more
     * through queryDataAsync. Both hand over mQueryCallback, which ends the refresh animation
     * either way.
     */
    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Acts only while the widget is in the REFRESHING state.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });
    }

    //网络查询
    private void queryData() {
        // Disables every filter button so taps cannot start another query while this one runs.
        // mQueryCallback re-enables them on both success and failure.
        textView1.setEnabled(false);
        textView2.setEnabled(false);
        order_all.setEnabled(false);
        order_finish.setEnabled(false);
        order_unfinish.setEnabled(false);
        order_tuikuan.setEnabled(false);
        order_pinjia.setEnabled(false);
        // Empties the adapter first, then asks it to reload through refleshAsync with
        // mQueryCallback receiving the outcome.
        adapter.clear();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * The adapter obtains this through getDataQuery. The network work happens only in queryAsync.
     */
    class OrderDataQuery implements IDataQuery<OrderEntity> {
        @Override
        public List<OrderEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, final int pageSize, final IQueryDataResponse<List<OrderEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            if (type == 1) {
                map.put("uid", Account.getInstance().getUid());
            } else if (type == 2) {
                map.put("sell_uid", Account.getInstance().getUid());
            }
            map.put("status", "" + status);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.service-host.example/app/newOrder/orderListV12", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // Clears the shared buffer first, so the list handed to iResponse holds only
                    // this response's entities.
                    list.clear();
                    JSONObject jso;
                    try {
                        JSONObject data = response.getJSONObject("data");
                        MyLog.e(data.toString());
                        // A count of zero swaps the list view for emptyOrderArea. A positive count
                        // parses each element of data.list into an OrderEntity, in server order,
                        // and shows the list view.
                        if (data.getInt("count") > 0) {
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                OrderEntity entity = new OrderEntity();
                                jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                list.add(entity);
                            }
                            emptyOrderArea.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);
                        } else {
                            emptyOrderArea.setVisibility(View.VISIBLE);
                            ptrListView.setVisibility(View.GONE);
                        }
                        // Reached on both branches, so an empty result also counts as a success
                        // for the adapter.
                        iResponse.onSuccess(list);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A missing or malformed field lands in this handler's own onFail with the
                        // no-more-data message. The adapter then gets a failure instead of the
                        // entities parsed so far.
                        this.onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // Uses the no-network message in place of the server's message whenever the
                    // application-wide connection flag is false.
                    if (!AppApplication.isConnected) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                }
            });
        }
    }

    /**
     * Both outcomes end the pull-to-refresh animation, re-enable the buttons disabled by queryData
     * and hide the progress bar. Only a failure shows a toast, and only when its message is
     * non-empty.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            textView1.setEnabled(true);
            textView2.setEnabled(true);
            order_all.setEnabled(true);
            order_finish.setEnabled(true);
            order_unfinish.setEnabled(true);
            order_tuikuan.setEnabled(true);
            order_pinjia.setEnabled(true);
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            textView1.setEnabled(true);
            textView2.setEnabled(true);
            order_all.setEnabled(true);
            order_finish.setEnabled(true);
            order_unfinish.setEnabled(true);
            order_tuikuan.setEnabled(true);
            order_pinjia.setEnabled(true);
            pb.setVisibility(View.GONE);
            ptrListView.onRefreshComplete();
            if (!TextUtils.isEmpty(msg)) {
                showToast(msg, false);
            }
        }
    };


    /**
     * Holds the views of one item_my_order row, all looked up once in the constructor.
     */
    class OrderViewHolder extends BaseViewHolder {
        ImageView order_v;
        ImageView thumb;
        ImageView img_serv_type;
        TextView serviceTypeLabel;
        TextView serviceStatusLabel;
        TextView nameLabel;
        TextView orderPrice;
        TextView payMoneyBtn;// 立即付款 btn
        TextView payBackBtn;// 申请退款 btn
        TextView orderDate;
        TextView servicTime;
        TextView startBtn;
        TextView orderCommentBtn;
        TextView apply_xiangqing;
        RelativeLayout payArea;
        RelativeLayout mine_order_are;

        TextView btnShowOrder;

        public OrderViewHolder(View view) {
            super(view);
            btnShowOrder = (TextView) view.findViewById(R.id.tv_showOrder);

            order_v = (ImageView) view.findViewById(R.id.order_v);
            thumb = (ImageView) view.findViewById(R.id.my_order_thumb);
            img_serv_type = (ImageView) view.findViewById(R.id.img_serv_type);
            serviceTypeLabel = (TextView) view.findViewById(R.id.order_type);
            serviceStatusLabel = (TextView) view.findViewById(R.id.service_status);
            apply_xiangqing = (TextView) view.findViewById(R.id.apply_xiangqing);
            nameLabel = (TextView) view.findViewById(R.id.my_order_nameLabel);
            servicTime = (TextView) view.findViewById(R.id.last_time);
            orderPrice = (TextView) view.findViewById(R.id.order_price);
            payBackBtn = (TextView) view.findViewById(R.id.apply_get_back_money);
            payMoneyBtn = (TextView) view.findViewById(R.id.pay_money_btn);
            startBtn = (TextView) view.findViewById(R.id.start_service);
            orderCommentBtn = (TextView) view.findViewById(R.id.order_comment);
            payArea = (RelativeLayout) view.findViewById(R.id.pay_area);
            mine_order_are = (RelativeLayout) view.findViewById(R.id.mine_order_are);
            orderDate = (TextView) view.findViewById(R.id.order_date);
        }
    }


    /**
     * Pages OrderEntity rows through OrderDataQuery and binds each row's labels, button visibility
     * and click targets from the order's fields.
     */
    class OrderAdapter extends PageAdapter<OrderEntity, OrderViewHolder> {
        // 服务类型
        public static final String SERVICE_CALL = "1";// 电话
        public static final String SERVICE_TEXT = "2";// 文字
        public static final String SERVICE_VIDEO = "3";// 视频


        // 订单状态
        public static final int SERVICE_STATUS_WAIT_PAID = 0;// 待支付
        public static final int SERVICE_STATUS_WAIT_START = 1;//待开始，未完成
        public static final int SERVICE_STATUS_STARTING = 2;//开始中
        public static final int SERVICE_STATUS_WAIT_COMMENT = 3;//待评价
        public static final int SERVICE_STATUS_FINISH = 4;//已完成
        public static final int SERVICE_PAID_BACK = 5;//退款

        public OrderAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_order;
        }

        @Override
        protected OrderViewHolder getVieHolder(View view, int position) {
            return new OrderViewHolder(view);
        }

        @Override
        protected void setViewHanlder(OrderViewHolder viewHolder, final OrderEntity entity, int position) {
            // The level badge belongs to the other party: the seller's id when viewing as type 1,
            // and the buyer's id as type 2.
            if (type == 1) {//用户加载
                UserViewHelper.loadAllUserTypeLevelImg(viewHolder.order_v, entity.getSell_uid(), entity.getUserInfo().getType(), entity.getUserInfo().getIsV());
            }
            if (type == 2) {//咨询师加载
                UserViewHelper.loadAllUserTypeLevelImg(viewHolder.order_v, entity.getBuy_uid(), entity.getUserInfo().getType(), entity.getUserInfo().getIsV());
            }
            Picasso.with(getContext()).load(entity.getUserInfo().getPic().getSmall()).into(viewHolder.thumb);
            // time must parse as a long; DataUtil.format turns it into the date text shown.
            viewHolder.orderDate.setText(DataUtil.format(Long.parseLong(entity.getTime())));
            viewHolder.nameLabel.setText(entity.getUserInfo().getName());
            viewHolder.serviceTypeLabel.setText(entity.getTitle());
            viewHolder.orderPrice.setText("￥" + entity.getMoney());
            // Pack type "0" takes the duration and the icon from the service type. Any other pack
            // type takes both the name and the duration text from the title instead.
            if ("0".equals(entity.getPackType())) {
                if (entity.getServiceType().equals(SERVICE_CALL)) {//电话
                    viewHolder.servicTime.setText("时长" + entity.getServiceDuration() + "分钟");
                    viewHolder.img_serv_type.setImageResource(R.drawable.img_voice);
                    // For call orders, order type "5" hides the duration line, and every other
                    // order type shows it.
                    if (entity.getOrderType().equals("5")) {
                        viewHolder.servicTime.setVisibility(View.GONE);
                    } else {
                        viewHolder.servicTime.setVisibility(View.VISIBLE);
                    }
                }
                // Text orders clear the duration text but leave its visibility as it was.
                if (entity.getServiceType().equals(SERVICE_TEXT)) {//文字
                    viewHolder.servicTime.setText("");
                    viewHolder.img_serv_type.setImageResource(R.drawable.img_word);

                }
                if (entity.getServiceType().equals(SERVICE_VIDEO)) {//视频
                    viewHolder.servicTime.setText("时长" + entity.getServiceDuration() + "分钟");
                    viewHolder.img_serv_type.setImageResource(R.drawable.order_vedio);
                }

            } else {// 套餐：标题按 "_" 分成名称和时长
                // titles[1] requires at least one underscore in the title. For example, "Weekly_3
                // sessions" gives the label "Weekly" and the time text "3 sessions".
                String[] titles = entity.getTitle().split("_");
                viewHolder.serviceTypeLabel.setText(titles[0]);
                viewHolder.servicTime.setText(titles[1]);
                viewHolder.servicTime.setVisibility(View.VISIBLE);
            }
            // serviceStatus must be a numeric string. A value outside 0 to 5 matches no case, so
            // the status label and buttons keep whatever they showed before.
            switch (Integer.parseInt(entity.getServiceStatus())) {
                case SERVICE_STATUS_WAIT_PAID:
                    viewHolder.serviceStatusLabel.setText("待付款");
                    viewHolder.serviceStatusLabel.setTextColor(getContext().getResources().getColor(R.color.orange));
                    viewHolder.payArea.setVisibility(View.VISIBLE);
                    viewHolder.payMoneyBtn.setVisibility(View.VISIBLE);
                    viewHolder.orderCommentBtn.setVisibility(View.GONE);
                    viewHolder.startBtn.setVisibility(View.GONE);
                    viewHolder.apply_xiangqing.setVisibility(View.GONE);
                    break;
                case SERVICE_STATUS_WAIT_START://待开始
                    viewHolder.serviceStatusLabel.setText("未完成");
                    viewHolder.serviceStatusLabel.setTextColor(getContext().getResources().getColor(R.color.orange));
                    viewHolder.payArea.setVisibility(View.VISIBLE);
                    viewHolder.orderCommentBtn.setVisibility(View.GONE);
                    viewHolder.orderCommentBtn.setVisibility(View.GONE);
                    viewHolder.payMoneyBtn.setVisibility(View.GONE);
                    viewHolder.startBtn.setVisibility(View.VISIBLE);
                    viewHolder.apply_xiangqing.setVisibility(View.VISIBLE);
                    break;
                case SERVICE_STATUS_STARTING:
                    viewHolder.serviceStatusLabel.setText("开始中");
                    viewHolder.serviceStatusLabel.setTextColor(getContext().getResources().getColor(R.color.orange));
                    viewHolder.payArea.setVisibility(View.VISIBLE);
                    viewHolder.orderCommentBtn.setVisibility(View.GONE);
                    if (viewHolder.payMoneyBtn.getVisibility() != View.GONE)
                        viewHolder.payMoneyBtn.setVisibility(View.GONE);
                    if (viewHolder.startBtn.getVisibility() != View.GONE)
                        viewHolder.startBtn.setVisibility(View.GONE);
                    viewHolder.apply_xiangqing.setVisibility(View.VISIBLE);
                    break;
                case SERVICE_STATUS_WAIT_COMMENT://待评论
                    viewHolder.serviceStatusLabel.setText("待评价");
                    viewHolder.serviceStatusLabel.setTextColor(getContext().getResources().getColor(R.color.orange));
                    viewHolder.payArea.setVisibility(View.VISIBLE);

                    if (viewHolder.orderCommentBtn.getVisibility() != View.VISIBLE)
                        viewHolder.orderCommentBtn.setVisibility(View.VISIBLE);
                    if (viewHolder.payMoneyBtn.getVisibility() != View.GONE)
                        viewHolder.payMoneyBtn.setVisibility(View.GONE);
                    if (viewHolder.startBtn.getVisibility() != View.GONE)
                        viewHolder.startBtn.setVisibility(View.GONE);
                    viewHolder.apply_xiangqing.setVisibility(View.VISIBLE);
                    viewHolder.orderCommentBtn.setVisibility(View.VISIBLE);
                    break;
                // Finished and refunded orders leave payArea's visibility unchanged and show their
                // label in the default color instead of orange.
                case SERVICE_STATUS_FINISH:
                    viewHolder.serviceStatusLabel.setText("已结束");
                    viewHolder.serviceStatusLabel.setTextColor(getContext().getResources().getColor(R.color.bg_default_color));
                    viewHolder.payMoneyBtn.setVisibility(View.GONE);
                    viewHolder.startBtn.setVisibility(View.GONE);
                    viewHolder.orderCommentBtn.setVisibility(View.GONE);
                    viewHolder.apply_xiangqing.setVisibility(View.VISIBLE);
                    break;

                case SERVICE_PAID_BACK:
                    viewHolder.serviceStatusLabel.setText("已退款");
                    viewHolder.serviceStatusLabel.setTextColor(getContext().getResources().getColor(R.color.bg_default_color));
                    viewHolder.payMoneyBtn.setVisibility(View.GONE);
                    viewHolder.startBtn.setVisibility(View.GONE);
                    viewHolder.orderCommentBtn.setVisibility(View.GONE);
                    viewHolder.apply_xiangqing.setVisibility(View.VISIBLE);
                    break;
            }
            // Runs after the switch so it overrides it. As type 2, the pay, start and comment
            // buttons are always hidden, while details and show-order are always shown. Type 1
            // always hides show-order.
            if (type == 2) {//如果是咨询师
                viewHolder.payMoneyBtn.setVisibility(View.GONE);
                viewHolder.startBtn.setVisibility(View.GONE);
                viewHolder.orderCommentBtn.setVisibility(View.GONE);
                viewHolder.apply_xiangqing.setVisibility(View.VISIBLE);
                viewHolder.btnShowOrder.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btnShowOrder.setVisibility(View.GONE);
            }

            // Opens ReleaseShowOrder with the counterpart's name and the order's money, duration
            // and time. It then resets only type to 1 and closes this screen.
            viewHolder.btnShowOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyOrderActivity.this, ReleaseShowOrder.class);
                    intent.putExtra("username", entity.getUserInfo().getName());
                    intent.putExtra("money", entity.getMoney());
                    intent.putExtra("serviceTime", entity.getServiceDuration());
                    intent.putExtra("time", entity.getTime());
                    MyOrderActivity.this.startActivity(intent);
                    type = 1;
                    MyOrderActivity.this.finish();
                }
            });

            // 点击开始
            viewHolder.startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat with the counterpart, passing their user type, their uid and
                    // the order's service id.
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("type", entity.getUserInfo().getType());
                    intent.putExtra("uid", entity.getUserInfo().getUid());
                    intent.putExtra("sid", entity.getServiceId());
                    getContext().startActivity(intent);
                }
            });
            viewHolder.mine_order_are.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row's header area opens the counterpart's profile page by uid.
                    Intent intentZone = new Intent(getContext(), NewZoneActivity.class);
                    intentZone.putExtra("uid", entity.getUserInfo().getUid());
                    getContext().startActivity(intentZone);
                }
            });
            viewHolder.payMoneyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            viewHolder.apply_xiangqing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), OrderDetailActivity.class);
                    intent.putExtra("orderId", entity.getId());
                    // Sends the current static role value along with the order id.
                    intent.putExtra("type", type);
                    getContext().startActivity(intent);
                }
            });
            // Set for every row regardless of status: the refund button is visible only when
            // refunable is "1".
            viewHolder.payBackBtn.setVisibility("1".equals(entity.getRefunable()) ? View.VISIBLE : View.GONE);
            viewHolder.payBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isRefund "1" means a request is already queued, so the click shows a toast
                    // and opens nothing.
                    if ("1".equals(entity.getIsRefund())) {
                        showToast("申请已在队列中，请勿重复提交", false);
                        return;
                    }
                    Intent intent;
                    // Orders with transOrder "1" go to RefundActivity with type "move". All others
                    // go to PayBackActivity with type "1" and a title. Both receive the order id
                    // and isTaste.
                    if ("1".equals(entity.getTransOrder())) {
                        // 转单的退款处理
                        intent = new Intent(MyOrderActivity.this, RefundActivity.class);
                        intent.putExtra("orderId", entity.getId());
                        intent.putExtra("isTaste", entity.getIsTaste());
                        intent.putExtra("type", "move");
                    } else {
                        intent = new Intent(MyOrderActivity.this, PayBackActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("orderId", entity.getId());
                        intent.putExtra("title", "申请退款");
                        intent.putExtra("isTaste", entity.getIsTaste());
                    }
                    MyOrderActivity.this.startActivity(intent);
                }
            });
            viewHolder.orderCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 查询用户信息
                    Map<String, String> param = new HashMap<>();
                    // Fetches the counterpart's extra profile by uid. EvaluateActivity opens only
                    // after the response parses, and a failed request or a parse error leaves the
                    // screen as it is.
                    param.put("uid", entity.getUserInfo().getUid());
                    RequestParams p = HttpClient.getRequestParams(param);
                    HttpClient.postAsync("http://www.service-host.example/app/user/getUserExtra", p, new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject response) {
                            UserEntity userEntity = new UserEntity();
                            JSONObject respo;
                            try {
                                respo = response.getJSONObject("data");
                                userEntity.parse(respo);
                                Intent intent = new Intent(getContext(), EvaluateActivity.class);
                                intent.putExtra("user", userEntity);
                                intent.putExtra("orderId", entity.getId());
                                // Started for a result with ACTION_ADD_COMMENT, so that a
                                // successful evaluation triggers queryData in onActivityResult.
                                MyOrderActivity.this.startActivityForResult(intent, ACTION_ADD_COMMENT);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFail(Throwable error, String code, String msg) {
                        }
                    });
                }
            });
        }


        @Override
        protected IDataQuery<OrderEntity> getDataQuery() {
            // Each call returns a new OrderDataQuery. It keeps no state of its own and reads the
            // activity's static filters and shared buffer.
            return new OrderDataQuery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or otherwise unsuccessful result changes nothing. Only RESULT_OK with the
        // evaluation request code reloads the list.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ACTION_ADD_COMMENT: // 评论完成后刷新
                queryData();
                break;
            default:
                break;
        }

    }
}
