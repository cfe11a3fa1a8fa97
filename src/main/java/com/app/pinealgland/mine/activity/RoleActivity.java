/*
 * Lists a user's sub-account roles in a paged pull-to-refresh list, and lets the user add, switch
 * to or delete a role. onCreate reads the uid, builds the list and its adapter, then sets up the
 * header and the name field; a posted task then starts the first load. UserAdapter draws each row
 * through UserViewHolder and gets its pages from UserQueryData, which POSTs uid, page and pageSize
 * and parses data.list into UserEntity objects. Adding and deleting each ask for confirmation in a
 * PGAlertDialog before POSTing, and adjust AppApplication.subUserCount on success. Switching runs
 * changeSubUser, then login, then the calling SDK's logout, and finishes with RESULT_OK.
 */
package com.app.pinealgland.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.cppphone.core.SDKCoreHelper;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.RandomNameUtil;
import com.app.pinealgland.utils.SystemUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleActivity extends BaseActivity {

    /**
     * Its pull gestures are disabled in initPtrListView, so loading starts only from queryData.
     */
    private PullToRefreshListView ptrListView;
    /**
     * Assigned from the same loadingBar id in both initPtrListView and initTop; the query callback
     * hides it when a load ends.
     */
    private ProgressBar pb;
    /**
     * Created in initPtrListView during onCreate; add, onDestroy and the query callback all rely
     * on it being non-null.
     */
    private UserAdapter adapter;
    /**
     * Bound in initBottom; add, randomName and the add dialog all read or write it, so they need
     * onCreate to have finished.
     */
    private EditText etName;
    /**
     * Uid from the "uid" intent extra, or the logged-in account's uid when the extra is missing or
     * empty; deleting is offered only when it equals the account uid.
     */
    private String mUid;
    /**
     * Set to the parent of the checkbox in the last bound row whose uid matches the logged-in
     * account.
     */
    private ViewParent viewParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_role);

        MobclickAgent.onEvent(this, "my_tabrole");

        // Runs first so mUid is set before any row can be long-pressed; initBottom must run before
        // add or randomName can read etName.
        getArgument();
        initPtrListView();

        initTop();
        initBottom();
    }

    private void getArgument() {
        mUid = RoleActivity.this.getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(mUid)) {
            mUid = Account.getInstance().getUid();
        }
    }

    private void initTop() {

        RelativeLayout app_header = (RelativeLayout) findViewById(R.id.app_header);
        View btn_back = app_header.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleActivity.this.finish();
            }
        });

        ((TextView) app_header.findViewById(R.id.tv_title)).setText("角色");

        ((ImageView) app_header.findViewById(R.id.img_right)).setVisibility(View.GONE);

        pb = (ProgressBar) findViewById(R.id.loadingBar);
    }

    /**
     * Takes a View argument, which is the form an XML onClick handler needs. If the name resource
     * throws IOException, the field keeps its current text.
     */
    public void randomName(View view) {

        try {
            etName.setText(RandomNameUtil.getRandomNameRes(RoleActivity.this));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The limit of 10 counts only the rows currently held by the adapter. For example, with 10
     * loaded rows a toast appears and no dialog opens.
     */
    public void add(View view) {

        final String name = etName.getText().toString();

        if (adapter.getCount() >= 10) {
            showToast("最多创建10个账号", false);
        } else {
            showDialogAdd(name);
        }

    }

    /**
     * The token is the device's Android ID. On success a UserEntity is built from data.username,
     * data.uid and data.pic and appended to the list, and subUserCount goes up by one. A missing
     * key throws JSONException, which is only printed, so no row is added and no toast appears.
     */
    private void addRole(String name) {
        String token = SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext());

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("nickname", name);

        RequestParams params = HttpClient.getRequestParams(map);

        HttpClient.postAsync("https://www.app-host.example/app/newUser/addRole", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");

                    String name = data.getString("username");
                    String uid = data.getString("uid");
                    Entity.Pic pic = new Entity.Pic();
                    pic.parse(data.getJSONObject("pic"));
                    UserEntity userEntity = new UserEntity();
                    userEntity.setPic(pic);
                    userEntity.setUid(uid);
                    userEntity.setUsername(name);
                    adapter.addItem(userEntity);
                    AppApplication.subUserCount++;
                    showToast("成功添加新角色", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
            }
        });

    }

    /**
     * Pre-fills the name field with a random nickname so a role can be added without typing.
     */
    private void initBottom() {

        etName = (EditText) findViewById(R.id.et_name);
        try {
            etName.setText(RandomNameUtil.getRandomNameRes(RoleActivity.this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the adapter's backing list when the screen is destroyed; the adapter always
        // exists because onCreate creates it.
        adapter.getList().clear();
        cancelLoadingDialog();
    }



    private void initPtrListView() {

        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both refresh listeners act only in the REFRESHING state; pull-down reloads from
                // the start and pull-up fetches the next page.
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

        // postAtTime takes an uptime in milliseconds, and 1000 lies in the past on any running
        // device, so the task runs as soon as the main looper gets to it. That is after onCreate
        // returns, so the adapter created below already exists.
        new Handler().postAtTime(new Runnable() {

            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        adapter = new UserAdapter(this, 20 );
        ptrListView.setAdapter(adapter);
        // With gestures disabled, the user cannot refresh the list; only queryData and list
        // changes update it.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void queryData() {
        // Shows the refresh indicator first, so that the callback's onRefreshComplete has a
        // refresh to end.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Shared by the first load and both refresh directions. Both outcomes end the refresh
     * animation and hide the progress bar; a failure also shows the message.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {

        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            showToast(msg,false);
            pb.setVisibility(View.GONE);
        }
    };

    /**
     * The prompt re-reads etName, while the name to add is the value captured by add; at that
     * moment both are the same. The first listener only dismisses. On confirm, the field gets a
     * new random name before addRole runs, and both steps share one try, so if the name resource
     * throws IOException no role is added.
     */
    private void showDialogAdd(final String name) {
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this, "您确定添加“" + etName.getText().toString()+"”该新角色吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    etName.setText(RandomNameUtil.getRandomNameRes(RoleActivity.this));
                    addRole(name);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setTitle("提示");
        dialog.show();
    }

    /**
     * Pages of 20 rows. Each row shows a thumbnail, a name, and a checkbox that marks the
     * logged-in account.
     */
    class UserAdapter extends PageAdapter<UserEntity, UserViewHolder> {

        public UserAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_role;
        }

        @Override
        protected UserViewHolder getVieHolder(View view, int position) {
            return new UserViewHolder(view);
        }

        @Override
        protected void setViewHanlder(final UserViewHolder viewHolder, final UserEntity entity, final int position) {
            // Only the row whose uid equals the logged-in account's uid is checked, so the
            // checkbox shows which role is active.
            if (entity.getUid().equals(Account.getInstance().getUid())) {
                viewHolder.cbRole.setChecked(true);
                viewParent = viewHolder.cbRole.getParent();
            } else {
                viewHolder.cbRole.setChecked(false);
            }
            Picasso.with(getContext()).load(entity.getPic().getSmall()).into(viewHolder.thumb);
            viewHolder.tvName.setText(entity.getUsername());
            // && binds tighter than ||, so when the account's subuid is "0" every row is coloured
            // red. Otherwise a row is red only when its non-null uid equals the account's subuid.
            if (entity.getUid() != null && entity.getUid().equals(Account.getInstance().getSubuid()) || Account.getInstance().getSubuid().equals("0")) {
                viewHolder.tvName.setTextColor(getContext().getResources().getColor(R.color.listener_tag_red));
            } else {
                viewHolder.tvName.setTextColor(getContext().getResources().getColor(R.color.gray_normal));
            }
            viewHolder.cbRole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox flips its state before this listener runs, so isChecked being
                    // true means the row was unchecked. It is set back to unchecked, and the
                    // switch dialog decides whether the change happens.
                    if(viewHolder.cbRole.isChecked()) {
                        viewHolder.cbRole.setChecked(false);
                        showDialogChange(entity.getUid(), entity.getUsername());
                    }
                }
            });
            viewHolder.layoutBtnRole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row area asks to switch only for rows that are not the active
                    // role.
                    if(!viewHolder.cbRole.isChecked()){
                        showDialogChange(entity.getUid(), entity.getUsername());
                    }
                }
            });
            viewHolder.layoutBtnRole.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Checks run in order. A main user (its uid equals its own subuid, or the
                    // account subuid is "0") cannot be deleted, and neither can the row at
                    // position 0. Otherwise the delete dialog opens only when this screen shows
                    // the logged-in account's own roles. The long press is consumed in every case.
                    if (entity.getUid().equals(entity.getSubuid()) || Account.getInstance().getSubuid().equals("0")) {
                        showToast("您不能删除主用户", true);
                    } else {
                        if(position == 0){
                            showToast("您不能删除当前用户",true);
                        }else{
                            if(Account.getInstance().getUid().equals(mUid)) {
                                showDialogDel(mUid,position,entity.getUsername());
                            }
                        }

                    }
                    return true;
                }
            });
        }

        /**
         * Only the uid is sent. The row has already been removed locally by then, so a failure
         * shows a toast but does not put the row back.
         */
        private void deleteData(final UserEntity entity){
            // delete
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid",entity.getUid());
            RequestParams params = HttpClient.getRequestParams(map);

            HttpClient.postAsync("https://www.app-host.example/app/user/delRole", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.v(response.toString());
                    AppApplication.subUserCount --;
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    showToast(msg, false);
                }
            });
        }

        @Override
        protected IDataQuery<UserEntity> getDataQuery() {
            return new UserQueryData();
        }

        /**
         * Confirming shows a loading dialog, which changeAccount's failure and logout callbacks
         * dismiss.
         */
        private void showDialogChange(final String currentUid, String name) {
            PGAlertDialog dialog = PGAlertDialog.buildAlert(RoleActivity.this, "确定切换到“"+name+"”吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoadingDialog("角色切换中，请稍后...");
                    changeAccount(currentUid);
                }
            });
            dialog.setTitle("重要提醒");
            dialog.show();
        }

        private void showDialogDel(final String currentUid,final int position, String name) {
            PGAlertDialog dialog = PGAlertDialog.buildAlert(RoleActivity.this, "您确定删除“"+name+"”该账户吗？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is the one captured when the row was bound. The entity
                            // is removed from the backing list and through remove, and the list is
                            // redrawn before the server request is sent.
                            UserEntity entity = (UserEntity) adapter.getItem(position);
                            adapter.getList().remove(entity);
                            adapter.remove(entity);
                            adapter.notifyDataSetChanged();
                            deleteData(entity);
                        }
                    }
            );

            dialog.setTitle("确定删除？");
            dialog.show();
        }
    }

    class UserViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView tvName;
        RelativeLayout layoutBtnRole;
        CheckBox cbRole;

        public UserViewHolder(View view) {
            super(view);
            this.thumb = (ImageView) view.findViewById(R.id.thumb);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.layoutBtnRole = (RelativeLayout) view.findViewById(R.id.layout_btn_role);
            this.cbRole = (CheckBox) view.findViewById(R.id.cb_role);
        }
    }

    /**
     * Supplies the adapter's pages. The synchronous query returns null, so rows come only through
     * queryAsync.
     */
    class UserQueryData implements IDataQuery<UserEntity> {

        @Override
        public List<UserEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, final int pageSize, final IQueryDataResponse<List<UserEntity>> iResponse) {
            String token = SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext());

            Map<String, String> map = new HashMap<String, String>();
            // Requests the logged-in account's list, not mUid's.
            map.put("uid", Account.getInstance().getUid());
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            map.put("token", token);

            RequestParams params = HttpClient.getRequestParams(map);

            HttpClient.postAsync("http://www.app-host.example/app/user/UserListBySubNew", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response) {
                    List<UserEntity> list = new ArrayList<UserEntity>();
                    try {
                        // Each element of data.list fills one UserEntity through its own parse. A
                        // malformed response is passed to onFail with a "no more data" message.
                        JSONArray jsa = response.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsa.length(); i++) {
                            UserEntity entity = new UserEntity();
                            JSONObject jso = jsa.getJSONObject(i);
                            entity.parse(jso);
                            list.add(entity);
                        }
                        iResponse.onSuccess(list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(null, "", "没有更多的数据可更新~");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the device is offline, the server message is replaced with a no-network
                    // message.
                    if(!AppApplication.isConnected) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                }
            });
        }
    }

    /**
     * The order matters. changeSubUser moves from the current uid to the chosen one, login then
     * refreshes the session, and the calling SDK logs out. Only after logout does the account load
     * the new user, set RESULT_OK and close the screen.
     */
    private void changeAccount(final String currentUid) {
        Account.getInstance().changeSubUser(currentUid, Account.getInstance().getUid(), new Account.ChangeCallBack() {

            @Override
            public void onChangeFail(String msg) {
                // A failed change is logged, the loading dialog is closed, and the message is
                // shown.
                MyLog.v(msg);
                cancelLoadingDialog();
                showToast(msg, false);
            }

            @Override
            public void onChangeSuccess() {
                Account.getInstance().login(new Account.LoginCallBack() {

                    @Override
                    public void onSuccess() {
                        SDKCoreHelper.logout(new ECDevice.OnLogoutListener() {

                            @Override
                            public void onLogout() {
                                cancelLoadingDialog();
                                Account.getInstance().loginOtherAccount(RoleActivity.this, false, currentUid);
                                setResult(RESULT_OK);
                                RoleActivity.this.finish();
                            }
                        });

                        // 发送广播
                        RoleActivity.this.sendBroadcast(new Intent("change_user"));
                    }

                    @Override
                    public void onFail(String msg) {
                        // A login failure only closes the loading dialog; no message is shown and
                        // the screen stays open.
                        RoleActivity.this.cancelLoadingDialog();
                    }
                });
            }
        });
    }

    /**
     * Reports whether an add succeeded, passing the new UserEntity on success.
     */
    public interface AddAccountCallback {
        void addSuccess(UserEntity entity);

        void addFail();
    }
}
