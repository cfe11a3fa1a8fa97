/*
 * Lets the user pick a chat partner to send as a card, from the conversations supplied by
 * MsgPresenter; when type is 0 it also opens CardActivity for clients or followed users. Both
 * screens report a choice by broadcasting com.cardselect.action with uid and username. This
 * activity registers for that action in onCreate, finishes on receipt and unregisters in
 * onDestroy, so a choice made in CardActivity closes it too. The uid extra names the current user,
 * whose card cannot be picked.
 */
package com.app.pinealgland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.entity.MsgEntity;
import com.app.pinealgland.fragment.presender.MsgPresenter;
import com.app.pinealgland.fragment.view.IMsgView;
import com.app.pinealgland.logic.user.UserViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardSelectActivity extends BaseActivity implements View.OnClickListener, IMsgView {
    private View backBtn;
    private ListView listView;
    private CardSelectAdapter adapter;
    private List<MsgEntity> msgEntitys;
    private List<Map<String, String>> list;
    private View searchArea;
    private String title;
    private TextView head;
    private int type;
    private View search_layout;
    private View ll_kehu;
    private View ll_guanzhu;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private ActivityFinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_select);
        finishReceiver = new ActivityFinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter("com.cardselect.action"));
        searchArea = findViewById(R.id.searchArea);
        listView = (ListView) findViewById(R.id.listView);
        backBtn = findViewById(R.id.backBtn);
        search_layout = findViewById(R.id.search_layout);
        head = (TextView) findViewById(R.id.head);
        searchArea.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", -1);
        head.setText(title);
        // The presenter gets this activity as its IMsgView; msgEntitys is read once here and not
        // reloaded later in this class.
        MsgPresenter msgPresenter = new MsgPresenter(this);
        msgEntitys = msgPresenter.getMsgEntitys();
        initListView();
    }

    private void initListView() {
        // Type 0 adds a header holding the clients and follows entries and keeps the search bar.
        // Any other type hides search and adds no header, which changes how list positions map in
        // the click handler.
        if (type == 0) {
            View headView = getLayoutInflater().inflate(R.layout.item_cardselect_head, null, false);
            ll_kehu = headView.findViewById(R.id.ll_kehu);
            ll_guanzhu = headView.findViewById(R.id.ll_guanzhu);
            ll_kehu.setOnClickListener(this);
            ll_guanzhu.setOnClickListener(this);
            listView.addHeaderView(headView);
        } else {
            search_layout.setVisibility(View.GONE);
        }
        list = new ArrayList<Map<String, String>>();
        for (MsgEntity msgEntity : msgEntitys) {
            // Keeps only conversations whose getTalkWithZhuliByMainUid() returns an empty string
            // and whose partner uid is none of the three listed ids. Each kept entry becomes a map
            // with username and uid.
            if ("".equals(msgEntity.getTalkWithZhuliByMainUid())) {
                String uid = msgEntity.getUserInfo().getUid();
                if (!uid.equals("10000") && !uid.equals("12345") && !uid.equals("80000")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", msgEntity.getUserInfo().getName());
                    map.put("uid", uid);
                    list.add(map);
                }
            }
        }
        adapter = new CardSelectAdapter(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent("com.cardselect.action");
                intent.setPackage(getPackageName());
                // Without a header, position i maps to list index i; with one it maps to i - 1, so
                // tapping position 3 sends list.get(2).
                if (type != 0) {
                    // Matched against the uid extra, the current user; picking that user only
                    // shows a toast and keeps the screen open.
                    if (list.get(i).get("uid").equals(getIntent().getStringExtra("uid"))) {
                        showToast("不能向当前用户发送该名片~", false);
                        return;
                    }
                    intent.putExtra("username", list.get(i).get("username"));
                    intent.putExtra("uid", list.get(i).get("uid"));
                    // The broadcast also reaches finishReceiver, and finish here closes the screen
                    // either way.
                    CardSelectActivity.this.sendBroadcast(intent);
                    CardSelectActivity.this.finish();
                } else {
                    // position 0 is the header view
                    if (i == 0) {
                        return;
                    }
                    if (list.get(i - 1).get("uid").equals(getIntent().getStringExtra("uid"))) {
                        showToast("不能向当前用户发送该名片~", false);
                        return;
                    }
                    intent.putExtra("username", list.get(i - 1).get("username"));
                    intent.putExtra("uid", list.get(i - 1).get("uid"));
                    CardSelectActivity.this.sendBroadcast(intent);
                    CardSelectActivity.this.finish();
                }
            }
        });
    }

    /**
     * One listener serves back, search and the two header entries; ll_kehu and ll_guanzhu exist
     * only when type is 0.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.searchArea:
                intent.setClass(this, SearchActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_kehu:
                // Opens CardActivity through the private overload below, type 2001 for clients and
                // 2002 for followed users.
                startActivity("我的客户", 2001);
                break;
            case R.id.ll_guanzhu:
                startActivity("我的关注", 2002);
                break;
        }
    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    @Override
    public void setDelTipsVisiable(int visibility) {

    }

    @Override
    public void gotoChatAcitivity(String uid, int chatType) {

    }

    @Override
    public void gotoSysChatAcitivity() {

    }

    /**
     * The only IMsgView callback here with behavior: it opens ChatActivity with the partner uid
     * and the main uid under talkWithZhuliByMainUid.
     */
    @Override
    public void gotoZhuliChatAcitivity(String uid, String mainUid) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("talkWithZhuliByMainUid", mainUid);
        startActivity(intent);
    }

    @Override
    public void gotoAccountActivity() {

    }

    /**
     * Wraps the same list object the activity filled, so positions in the click handler index into
     * the data this adapter shows; getItemId returns the position.
     */
    class CardSelectAdapter extends BaseAdapter {
        private List<Map<String, String>> list;

        public CardSelectAdapter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through the holder stored in its tag, and each bind reloads the
         * avatar through setHead and sets the name.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_card_select, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String name = list.get(i).get("username");
            setHead(list.get(i).get("uid"), holder);
            holder.nameLabel.setText(name);
            return view;
        }
    }

    class ViewHolder extends BaseViewHolder {

        ImageView thumb;

        TextView nameLabel;

        public ViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * Finishes this screen on any com.cardselect.action broadcast, whichever activity sent it.
     */
    class ActivityFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CardSelectActivity.this.finish();
        }
    }

    /**
     * Same avatar path as in CardActivity, uid mod 255 and then the uid: uid "300" gives 300 % 255
     * = 45 and .../user/45/300/normal.png. A non-numeric uid makes Long.parseLong throw
     * NumberFormatException.
     */
    private void setHead(String uid, ViewHolder holder) {
        long uidL = Long.parseLong(uid);
        String url = "http://avatar.app.example/user/" + uidL % 255 + "/" + uid + "/normal.png";
        UserViewHelper.loadAllUserHead(uid, url, holder.thumb);
    }

    /**
     * Overloads Activity.startActivity with a title and type, and forwards this activity's
     * userType and uid extras so CardActivity can block the same current user.
     */
    private void startActivity(String title, int type) {
        Intent intent = new Intent(this, CardActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("userType", getIntent().getStringExtra("userType"));
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        startActivity(intent);
    }
}
